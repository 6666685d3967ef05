/*
 * Holds what the server needs to dispatch calls to one exported remote object: its id, stub,
 * dispatcher and implementation, the access control context captured at construction, and the
 * context class loader to install during calls. The dispatcher field also acts as the exported
 * flag. Once unexport clears it, incrementCallCount refuses new calls. callCount tracks calls in
 * progress, so a non-forced unexport succeeds only when none are running. The call-count and
 * unexport methods synchronize on the target.
 */
package jeus.rmi.impl.transport;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.security.AccessControlContext;
import java.security.AccessController;

import jeus.rmi.impl.server.Dispatcher;
import jeus.rmi.spec.server.ObjID;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

public final class Target {

    private final ObjID id;
    private Remote strongImpl;
    private Dispatcher disp;
    private final Remote stub;
    private final AccessControlContext acc;
    private final ClassLoader ccl;

    private int callCount = 0;

    private boolean removed = false;

    private Transport exportedTransport = null;

    public Target(Remote impl, Dispatcher disp, Remote stub, ObjID id) {
        this.disp = disp;
        this.stub = stub;
        this.id = id;
        this.acc = AccessController.getContext();
        ClassLoader threadContextLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader serverLoader = impl.getClass().getClassLoader();
        // Keeps the creating thread's context loader when the implementation's loader is that
        // loader or one of its ancestors; otherwise it falls back to the implementation's own
        // loader.
        if (checkLoaderAncestry(threadContextLoader, serverLoader)) {
            ccl = threadContextLoader;
        } else {
            ccl = serverLoader;
        }

        strongImpl = impl;
    }

    private static boolean checkLoaderAncestry(ClassLoader child, ClassLoader ancestor) {
        // A null ancestor stands for the bootstrap loader, which is an ancestor of every loader,
        // so the check succeeds; a null child cannot reach a non-null ancestor.
        if (ancestor == null) return true;
        if (child == null) return false;
        for (ClassLoader parent = child; parent != null; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    public Remote getStub() {
        return stub;
    }

    ObjID getObjID() {
        return id;
    }

    public Dispatcher getDispatcher() {
        return disp;
    }

    AccessControlContext getAccessControlContext() {
        return acc;
    }

    public ClassLoader getContextClassLoader() {
        return ccl;
    }

    public synchronized Remote getImpl() {
        return strongImpl;
    }

    public void setExportedTransport(Transport exportedTransport) {
        // Only the first non-null transport is kept; later calls are ignored.
        if (this.exportedTransport == null) {
            this.exportedTransport = exportedTransport;
        }
    }

    public Transport getExportedTransport() {
        return exportedTransport;
    }

    synchronized boolean unexport(boolean force) {
        // A non-forced unexport fails while calls are active. Clearing disp makes later
        // incrementCallCount calls throw NoSuchObjectException.
        if (force || callCount == 0 || disp == null) {
            disp = null;
            return true;
        } else {
            return false;
        }
    }

    synchronized void markRemoved() {
        if (removed) {
            // Marking the same target removed twice breaks an invariant and raises AssertionError.
            throw new AssertionError();
        } else {
            removed = true;
        }
    }

    public synchronized void incrementCallCount() throws NoSuchObjectException {
        if (disp != null) {
            callCount++;
        } else {
            throw new NoSuchObjectException(JeusMessageBundles.getMessage(JeusMessage_RMI._3200));
        }
    }

    public synchronized void decrementCallCount() {
        // A negative count means a decrement had no matching increment.
        if (--callCount < 0) {
            throw new Error(JeusMessageBundles.getMessage(JeusMessage_RMI._3201));
        }
    }
}
