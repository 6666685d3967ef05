/*
 * Enumerates eight method interface kinds as named constants, in fixed ordinal order.
 */
package jeus.ejb;

public enum MethodInterfaceType {
	Home, Remote, LocalHome, Local, ServiceEndpoint, Timer, MessageEndpoint, LifecycleCallback;
}
