/*
 * Management interface for the forwarding EJB bean; it adds nothing to EJBMBean.
 */
package jeus.management.j2ee;

public interface EJBDelegateMBean extends EJBMBean {}
