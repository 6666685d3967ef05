/*
 * Adds an afterBegin callback to the JeusSynchronization callbacks.
 */
package jeus.ejb.container;

import jeus.transaction.JeusSynchronization;

public interface EJBSynchronization extends JeusSynchronization {
    public void afterBegin();
}
