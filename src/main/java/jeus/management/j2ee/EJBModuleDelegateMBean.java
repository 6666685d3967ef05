/*
 * Management interface for the delegate, adding nothing to EJBModuleMBean.
 */
package jeus.management.j2ee;

public interface EJBModuleDelegateMBean extends EJBModuleMBean {

}
