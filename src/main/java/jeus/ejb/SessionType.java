/*
 * Enumerates three session kinds: stateless, stateful and singleton.
 */
package jeus.ejb;

public enum SessionType {
	STATELESS, STATEFUL, SINGLETON;
}
