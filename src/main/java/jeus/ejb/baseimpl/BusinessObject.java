/*
 * Marks business-interface session objects; adds no members to EJBSessionIfObject.
 */
package jeus.ejb.baseimpl;

public interface BusinessObject extends EJBSessionIfObject {
}
