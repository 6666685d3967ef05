/*
 * Empty marker interface; implementing it adds no methods.
 */
package jeus.ejb.container3;

public interface EJBIfObjectPool {}
