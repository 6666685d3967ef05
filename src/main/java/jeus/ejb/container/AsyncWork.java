/*
 * Runs one asynchronous session-bean invocation as a Callable under the caller's subject and
 * tracks its life in an atomic AsyncWorkStatus. Once submitted, the work needs setSubmittedFuture
 * before cancel, getResult or getRunnable are used, since those act on that Future. Callers get an
 * AsyncHandle from getHandle or getRemoteHandle, and the handle's Future calls come back to
 * cancel, isDone and getResult here. call moves the status from NOT_STARTED to RUNNING to
 * COMPLETED, and cancel takes effect only while the status is still NOT_STARTED.
 */
package jeus.ejb.container;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jeus.ejb.EJBLoggers;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class AsyncWork implements Callable {
    private static final JeusLogger logger = EJBLoggers.getLogger("jeus.ejb.container.session.async");

    /**
     * Created on the first remote handle; incrementAndGet makes the first id 1, the next 2, and so
     * on.
     */
    private static AtomicInteger futureIdGen;

    private static int accessTO;


    private final SessionContainer container;
    private final InvocationRequest invocation;
    private final Subject callerSubject;
    private Future future;
    private AsyncHandle handle;
    private final AtomicReference<AsyncWorkStatus> status = new AtomicReference<AsyncWorkStatus>(AsyncWorkStatus.NOT_STARTED);
    /**
     * Set by every cancel call, even one that returns false, so isDone reports true after any
     * cancel attempt.
     */
    private boolean requestedTobeCancelled;
    private boolean cancelFlagIfRunning;
    private long createdTime;
    private long dispatchedTime;
    private long finishedTime;

    private Object returnValue;
    private Throwable returnException;

    /**
     * Non-null only while call is executing; interruptCallThread uses it to reach the thread
     * running the bean.
     */
    private Thread currentCallThread = null;


    public AsyncWork(SessionContainer container, InvocationRequest invocation, Subject callerSubject) {
        assert container != null;
        assert callerSubject != null;
        this.container = container;
        this.invocation = invocation;
        this.callerSubject = callerSubject;
        this.createdTime = System.currentTimeMillis();
    }

    public Future getHandle() {
        handle = new AsyncHandle(this);
        return handle;
    }

    /**
     * The proxy is built for the name of the interface the bean was invoked through.
     */
    public Future getRemoteHandle() throws RemoteException {
        if (futureIdGen == null)
            futureIdGen = new AtomicInteger(0);
        handle = new AsyncHandle(this, container, futureIdGen.incrementAndGet());
        return handle.getClientProxy(invocation.getInvokedInterface().getName());
    }

    /**
     * @see java.util.concurrent.Callable#call()
     */
    public Object call() throws Exception {
        // RUNNING is set first, so from here a cancel returns false instead of withdrawing the
        // work.
        status.set(AsyncWorkStatus.RUNNING);
        dispatchedTime = System.currentTimeMillis();
        currentCallThread = Thread.currentThread();
        try {
            if (logger.isLoggable(JeusMessage_EJB12._9209_LEVEL))
                logger.log(JeusMessage_EJB12._9209_LEVEL, JeusMessage_EJB12._9209, invocation.getMethod(),
                        callerSubject.getPrincipal().getName());

            // The bean runs with the caller's subject logged in; the inner finally logs out even
            // when the invocation throws, and logout failures are only printed.
            SecurityCommonService.loginDefault(callerSubject);
            try {
                Object result = container.invoke(invocation);
                // A Future returned by the bean is unwrapped with get, so the caller's Future
                // yields the value itself and not a nested Future.
                if (result == null)
                    returnValue = null;
                else if (result instanceof Future)
                    returnValue = ((Future) result).get();
                else
                    returnValue = result;
                return returnValue;
            } finally {
                try {
                    SecurityCommonService.logout();
                } catch (Throwable e) {
                    // ignore exceptions...
                    e.printStackTrace();
                }
            }
        } catch (Throwable ex) {
            // The throwable is kept in returnException; Exceptions and Errors are rethrown
            // unchanged, and any other Throwable is wrapped in an Exception because call may throw
            // only Exception.
            returnException = ex;
            if (logger.isLoggable(JeusMessage_EJB12._9210_LEVEL))
                logger.log(JeusMessage_EJB12._9210_LEVEL, JeusMessage_EJB12._9210, invocation.getMethod(), ex);
            if (ex instanceof Exception)
                throw (Exception) ex;
            else if (ex instanceof Error)
                throw (Error) ex;
            throw new Exception(ex);
        } finally {
            // COMPLETED is set whether the invocation succeeded or failed, so isDone becomes true
            // after a failure too.
            currentCallThread = null;
            finishedTime = System.currentTimeMillis();
            this.status.set(AsyncWorkStatus.COMPLETED);
            if (logger.isLoggable(JeusMessage_EJB12._9211_LEVEL))
                logger.log(JeusMessage_EJB12._9211_LEVEL, JeusMessage_EJB12._9211, invocation.getMethod());
        }

    }

    public AsyncWorkStatus getStatus() {
        return this.status.get();
    }

    public void setSubmittedFuture(Future future) {
        this.future = future;
    }

    public boolean getCancelFlagIfRunning() {
        return this.cancelFlagIfRunning;
    }

    /**
     * mayInterruptIfRunning is only stored for getCancelFlagIfRunning; a RUNNING, COMPLETED or
     * already CANCELLED work returns false. A NOT_STARTED work is marked CANCELLED, its submitted
     * Future is cancelled, and it is removed from the container and its queue, returning true.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        this.requestedTobeCancelled = true;
        if (logger.isLoggable(JeusMessage_EJB12._9212_LEVEL))
            logger.log(JeusMessage_EJB12._9212_LEVEL, JeusMessage_EJB12._9212, invocation.getMethod(),
                    this.getStatus());
        this.cancelFlagIfRunning = mayInterruptIfRunning;

        switch (getStatus()) {
            case CANCELLED:
            case COMPLETED:
            case RUNNING:
                return false;
            case NOT_STARTED:
                status.set(AsyncWorkStatus.CANCELLED);
                future.cancel(mayInterruptIfRunning);
                container.removeAsyncWork(this);
                container.removeAsyncWorkFromQueue(this);
                return true;
            default:
                return false;
        }
    }

    public void interruptCallThread() {
        if (this.currentCallThread != null)
            currentCallThread.interrupt();
    }

    public boolean isCancelledSuccessfully() {
        return getStatus() == AsyncWorkStatus.CANCELLED;
    }

    /**
     * True after completion or after any cancel request, even one that failed on a running work.
     */
    public boolean isDone() {
        return getStatus() == AsyncWorkStatus.COMPLETED || requestedTobeCancelled;
    }


    /**
     * Blocks on the submitted Future, so setSubmittedFuture must have been called first.
     */
    public Object getResult() throws InterruptedException, ExecutionException {
        return this.future.get();
    }

    public Object getResult(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return this.future.get(timeout, unit);
    }

    /**
     * The submitted Future must also be a Runnable, such as a FutureTask, or the cast throws
     * ClassCastException.
     */
    public Runnable getRunnable() {
        return (Runnable) this.future;
    }

    public long getFinishedTime() {
        return finishedTime;
    }

    /**
     * Does nothing if no handle was issued; otherwise the handle is made unusable and, if remote,
     * unexported.
     */
    public void removeHandle() {
        if (handle != null)
            handle.remove();
    }
}
