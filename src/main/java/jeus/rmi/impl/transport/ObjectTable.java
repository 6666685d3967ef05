package jeus.rmi.impl.transport;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import jeus.rmi.spec.server.ObjID;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

/**
 * The table of exported objects, found by object id for incoming calls and by the object itself
 * for stubs and unexport.
 */
public final class ObjectTable {

    /**
     * One lock guards both maps, so they always hold the same targets.
     */
    private static final Object tableLock = new Object();

    private static final Map<ObjID, Target> objTable = new HashMap<ObjID, Target>();

    /**
     * An identity map: an object is found only as itself, and two equal but distinct objects are
     * exported apart.
     */
    private static final Map<Remote, Target> implTable = new IdentityHashMap<Remote, Target>();

    private ObjectTable() {
    }

    static void putTarget(Target target) throws ExportException {
        ObjID id = target.getObjID();
        Remote impl = target.getImpl();
        if (impl == null) {
            throw new ExportException(JeusMessageBundles.getMessage(JeusMessage_RMI._2901));
        }
        synchronized (tableLock) {
            // Both checks come before any put, so a refused export leaves both maps unchanged.
            if (objTable.containsKey(id)) {
                throw new ExportException(JeusMessageBundles.getMessage(JeusMessage_RMI._2902));
            } else if (implTable.containsKey(impl)) {
                throw new ExportException(JeusMessageBundles.getMessage(JeusMessage_RMI._2903));
            }
            objTable.put(id, target);
            implTable.put(impl, target);
        }
    }

    public static Target getTarget(ObjID id) {
        synchronized (tableLock) {
            return objTable.get(id);
        }
    }

    public static Target getTarget(Remote impl) {
        synchronized (tableLock) {
            return implTable.get(impl);
        }
    }

    /**
     * Returns the stub of an exported object.
     *
     * @throws NoSuchObjectException if the object is not exported
     */
    public static Remote getStub(Remote impl) throws NoSuchObjectException {
        Target target = getTarget(impl);
        if (target == null) {
            throw new NoSuchObjectException(JeusMessageBundles.getMessage(JeusMessage_RMI._2900));
        }
        // The stub is read after the lock in getTarget has been let go.
        return target.getStub();
    }

    /**
     * Removes an exported object from the table; without force only when no call is running.
     *
     * @return true if the object was removed
     * @throws NoSuchObjectException if the object is not exported
     */
    public static boolean unexportObject(Remote impl, boolean force) throws NoSuchObjectException {
        synchronized (tableLock) {
            Target target = implTable.get(impl);
            if (target == null) {
                throw new NoSuchObjectException(JeusMessageBundles.getMessage(JeusMessage_RMI._2900));
            }
            // The target decides; when it refuses, both maps keep their entries.
            if (!target.unexport(force)) {
                return false;
            }
            objTable.remove(target.getObjID());
            implTable.remove(impl);
            // Marked only after both entries are gone, still under the lock.
            target.markRemoved();
            return true;
        }
    }
}
