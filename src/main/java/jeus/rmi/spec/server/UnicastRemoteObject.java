package jeus.rmi.spec.server;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import jeus.rmi.impl.server.UnicastServerRef;
import jeus.rmi.impl.transport.EndpointCreator;
import jeus.rmi.impl.transport.ObjectTable;

/**
 * Exports remote objects on this runtime's unicast transport, as
 * java.rmi.server.UnicastRemoteObject. A cluster type (0 home, 1 stateless, 2 stateful, 3
 * entity) gives the proxy stub of an EJB its cluster support; -1 exports without one.
 */
public class UnicastRemoteObject extends RemoteServer {

    private static final long serialVersionUID = 4974527148936298033L;

    protected UnicastRemoteObject() throws RemoteException {
        // Port 0, no socket factories and no cluster type.
        this(0);
    }

    /**
     * Exports this object during construction, so it can take calls before a subclass constructor
     * has finished.
     */
    protected UnicastRemoteObject(int port) throws RemoteException {
        exportObject(this, port);
    }

    public static Remote exportObject(Remote obj, int port) throws RemoteException {
        // -1 means no cluster type, as in every overload without one.
        return exportObject(obj, port, null, null, -1);
    }

    public static Remote exportObject(Remote obj, int port, int clusterType) throws RemoteException {
        return exportObject(obj, port, null, null, clusterType);
    }

    public static Remote exportObject(Remote obj, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf)
            throws RemoteException {
        return exportObject(obj, port, csf, ssf, -1);
    }

    public static Remote exportObject(Remote obj, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf,
                                      int clusterType) throws RemoteException {
        // A new server reference for each export. For a RemoteObject it also becomes the object's
        // own ref, so exporting the same object again replaces it.
        UnicastServerRef sref = new UnicastServerRef(EndpointCreator.getLocalEndpoint(port, csf, ssf));
        if (obj instanceof RemoteObject) {
            ((RemoteObject) obj).ref = sref;
        }
        return sref.exportObject(obj, clusterType);
    }

    /**
     * Removes the object from the runtime, so it takes no more calls. Without force this fails
     * while calls are running.
     *
     * @return true if the object was unexported
     * @throws NoSuchObjectException if the object is not exported
     */
    public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
        // The object table decides; with force false it refuses while calls are running.
        return ObjectTable.unexportObject(obj, force);
    }
}
