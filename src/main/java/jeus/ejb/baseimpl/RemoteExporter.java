/*
 * Makes remote objects reachable by returning their stubs, optionally tagged with an application
 * id, and unexports them, with an optional force.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteExporter {
    Remote export(Remote obj) throws RemoteException;
    Remote export(Remote obj, String appId) throws RemoteException;
    void unexport(Remote obj, boolean force) throws NoSuchObjectException;
}
