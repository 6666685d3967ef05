/*
 * Gives callers of an asynchronous bean method a Future backed by an AsyncWork, passing cancel,
 * isCancelled, isDone and get through to that work until remove clears it. A local handle is
 * returned as is. A remote handle is numbered by AsyncWork, and its getClientProxy exports a
 * RemoteFutureInvokerServer. It then returns a dynamic Future proxy whose
 * RemoteFutureClientHandler sends calls back into invoke, which maps them onto the same Future
 * methods. Fetching a result or calling remove unexports the server, drops any same-JVM
 * registration and removes the work from the container, so the remote handle's life ends there.
 */
package jeus.ejb.container;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.ejb.EJBException;

import jeus.ejb.baseimpl.RemoteFutureInvokerServer;
import jeus.ejb.client.RemoteFutureClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class AsyncHandle implements Future, RemoteInvokerHandler {
    public static String classname = AsyncHandle.class.getName();
    protected static JeusLogger logger = JeusLogger.getLogger(classname);

    /**
     * Set to null by remove; from then on every Future method throws EJBException instead of
     * reaching the work.
     */
    private AsyncWork work;

    /**
     * Created on the first export and null until then; for a local handle it stays null.
     */
    protected RemoteFutureInvokerServer remoteInvoker;

    // proxy constructors cached per class loader name
    private static ConcurrentMap<String, Constructor> constructorCache = new ConcurrentHashMap<String, Constructor>(10);

    private SessionContainer container;
    /**
     * Decimal text of the number from AsyncWork's counter; ejbId + futureId is the key in the
     * same-JVM registry, e.g. ejbId "ejbA" with id 7 gives "ejbA7".
     */
    private String futureId;
    private String loaderId;
    private String ejbId;


    /**
     * Constructor of a Proxy class that implements Future as loaded by the container's class
     * loader, taking the InvocationHandler to wrap.
     */
    private Constructor proxyConstructor;
    /**
     * True only for handles made by the three-argument constructor; it decides whether get and
     * remove unexport.
     */
    private boolean isRemote;


    AsyncHandle(AsyncWork work) {
        this.work = work;
    }

    /**
     * Remote handle: records the container identity and finds or builds the proxy constructor for
     * the container's loader.
     */
    AsyncHandle(AsyncWork work, SessionContainer container, int futureId) {
        this(work);
        this.isRemote = true;
        this.futureId = String.valueOf(futureId);
        this.container = container;
        this.ejbId = container.getEJBId();
        ArchiveArrayClassLoader loader = (ArchiveArrayClassLoader) container.getClassLoader();
        this.loaderId = loader.getLoaderName();

        // Lookup and put are separate steps, so two threads may both build a constructor;
        // Proxy.getProxyClass returns the same class for the same loader and interface, so either
        // stored value serves.
        proxyConstructor = constructorCache.get(loaderId);
        if (proxyConstructor == null) {
            Class intf = null;
            try {
                // Future is loaded through the application loader so the proxy class is defined
                // there and the client handler's calls resolve against that loader.
                intf = loader.loadClass(Future.class.getName());
                Class proxy = Proxy.getProxyClass(loader, intf);
                Constructor constructor = proxy.getConstructor(InvocationHandler.class);
                this.proxyConstructor = constructor;
                constructorCache.put(loaderId, constructor);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (work == null)
            throw new EJBException("already removed because of timeout");
        return work.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        if (work == null)
            throw new EJBException("already removed because of timeout");
        return work.isCancelledSuccessfully();
    }

    public boolean isDone() {
        if (work == null)
            throw new EJBException("already removed because of timeout");
        return work.isDone();
    }

    /**
     * For a remote handle the server is unexported and the work removed from the container before
     * blocking on the result, so a second remote get cannot reach this handle.
     */
    public Object get() throws InterruptedException, ExecutionException {
        if (work == null)
            throw new EJBException("already removed because of timeout");
        if (isRemote)
            unexport();
        return work.getResult();
    }

    public Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (work == null)
            throw new EJBException("already removed because of timeout");
        // Only success or ExecutionException unexports; a TimeoutException or InterruptedException
        // leaves the handle exported so the caller can ask again.
        Object result;
        try {
            result = work.getResult(timeout, unit);
        } catch (ExecutionException e) {
            if (isRemote)
                unexport();
            throw e;
        }
        if (isRemote)
            unexport();
        return result;
    }

    /**
     * Returns this for a local handle; otherwise exports first so the handler can be built with
     * the server's stub.
     */
    public Future getClientProxy(String interfaceName) throws RemoteException {
        if(!isRemote)
            return this;
        export();
        RemoteFutureClientHandler handler =
                new RemoteFutureClientHandler(ejbId,
                        futureId,
                        interfaceName,
                        remoteInvoker.getStub());
        Future remotProxy = (Future) newProxyInstance(handler);

        // With local invocation optimised, the handler calls this handle directly and the handle
        // is registered under ejbId + futureId; unexport removes that entry.
        if (container.isLocalInvocationOptimized()) {
            handler.setLocalCallHandler(this);
            RemoteFutureClientHandler.putEJBInfoInSameJVM(ejbId + futureId,
                    this,
                    container.getClassLoader());
        }
        return remotProxy;
    }

    private Object newProxyInstance(RemoteFutureClientHandler handler) {
        try {
            return proxyConstructor.newInstance(handler);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * Synchronized and repeatable: the server is created once and exported only when it is not
     * exported yet.
     */
    private synchronized void export() throws RemoteException {
        if (remoteInvoker == null) {
            remoteInvoker = new RemoteFutureInvokerServer(this, container.getRemoteExporter());
        }

        if (!remoteInvoker.isExported()) {
            remoteInvoker.export();
            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL))
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, this.toString());
        }
    }

    /**
     * Undoes getClientProxy and export: unexports the server, drops the same-JVM entry and removes
     * the work from the container's set of async works.
     */
    synchronized void unexport() {
        if (remoteInvoker != null) {
            remoteInvoker.unexport(true);
            if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL))
                logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, this.toString());
        }

        if (container.isLocalInvocationOptimized()) {
            RemoteFutureClientHandler.removeLocalHandler(ejbId + futureId);
        }

        container.removeAsyncWork(work);
    }

    /**
     * For descriptors that start with the method name, position 2 is 'C' in isCancelled, 'D' in
     * isDone, 'n' in cancel and 't' in get; null values selects the no-argument get, otherwise
     * values hold the Long timeout and the TimeUnit.
     */
    public Object invoke(String remoteObjectId, String methodDesc, Object[] values)
            throws Exception {
        // the third character tells the Future methods apart
        switch (methodDesc.charAt(2)) {
            case 'C':
                return isCancelled();
            case 'D':
                return isDone();
            case 'n':
                return cancel((Boolean) values[0]);
            case 't':
                if (values == null)
                    return get();
                return get((Long) values[0], (TimeUnit) values[1]);

            default:
                throw new EJBException(remoteObjectId + '#' + methodDesc + " is not one of Future Methods");
        }
    }

    /**
     * The work is cleared before unexporting, so calls racing with removal fail with EJBException
     * rather than reaching the work.
     */
    public void remove() {
        work = null;
        if (isRemote)
            unexport();
    }

    /**
     * A remote handle prints as ejbId@futureId, which is what the export and unexport log messages
     * show.
     */
    public String toString() {
        if (this.isRemote)
            return "AsyncHandle[" + ejbId + "@" + futureId + "]";
        return super.toString();
    }

    /**
     * Returns whether an entry was removed; the static map holds the proxy constructor, and
     * through it the proxy class defined in the loader, for as long as the entry stays.
     */
    public static boolean clearConstructorCache(ArchiveArrayClassLoader loader) {
        if (loader == null)
            throw new IllegalArgumentException("loader must not be null.");
        String loaderNameToRemove = loader.getLoaderName();
        if(constructorCache.containsKey(loaderNameToRemove)) {
            constructorCache.remove(loaderNameToRemove);
            return true;
        } else {
            return false;
        }
    }
}
