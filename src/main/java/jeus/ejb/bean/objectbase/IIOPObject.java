package jeus.ejb.bean.objectbase;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import jeus.ejb.container.ContainerException;

/**
 * IIOPObject is an interface for all of IIOP EJB Stub in JEUS EJB Container.
 */
public interface IIOPObject {
    /**
     * Export this IIOPEJBObject using IIOP Container
     */
    void export() throws RemoteException;

    /**
     * UnExport this IIOPEJBObject using IIOP Container
     */
    void unexport() throws NoSuchObjectException;

    /**
     * return the IIOP EJBObject itself
     */
    EJBObject getIIOPStub() throws ContainerException;
}
