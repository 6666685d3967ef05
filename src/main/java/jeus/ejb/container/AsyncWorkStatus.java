/*
 * Lifecycle states of an AsyncWork, set by its call and cancel.
 */
package jeus.ejb.container;

public enum AsyncWorkStatus {
    NOT_STARTED, RUNNING, CANCELLED, COMPLETED
}
