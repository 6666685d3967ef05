/*
 * Kinds of binding change, add or remove, passed with clustering messages.
 */
package jeus.jndi;

public enum Action {
    ADD,
    REMOVE,
}
