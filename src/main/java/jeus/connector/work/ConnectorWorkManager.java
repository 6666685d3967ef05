/*
 * Runs resource-adapter Work on a managed thread pool that is created lazily on the first
 * submission and destroyed by shutdown. Each submission is wrapped in a WorkWrapper which, on the
 * pool thread, picks up the work's contexts, sets up security and then the transaction, runs the
 * work under the application class loader and tears the contexts down in reverse order. A
 * WorkListenerImpl per submission turns pool events into connector WorkEvents, forwards them to
 * the caller's listener and opens a latch when the work starts. doWork blocks until start and
 * completion, startWork until start only, and scheduleWork returns once the pool has taken the
 * work.
 */
package jeus.connector.work;

import static jeus.util.message.JeusMessage_JCA1.*;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.resource.spi.XATerminator;
import javax.resource.spi.security.PasswordCredential;
import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.HintsContext;
import javax.resource.spi.work.SecurityContext;
import javax.resource.spi.work.TransactionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkCompletedException;
import javax.resource.spi.work.WorkContext;
import javax.resource.spi.work.WorkContextLifecycleListener;
import javax.resource.spi.work.WorkContextProvider;
import javax.resource.spi.work.WorkEvent;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkManager;
import javax.resource.spi.work.WorkRejectedException;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.management.j2ee.statistics.BoundedRangeStatisticHolder;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.JCAWorkManagerStatsHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.security.impl.callback.ConnectorSecurityInflowCallbackHandler;
import jeus.transaction.TMXAResource;
import jeus.transaction.util.XidToString;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.WorkItem;
import jeus.util.pool.WrappedWorkException;

public class ConnectorWorkManager implements WorkManager {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connector.work");

	public static final String STANDARD_HINT_NAME = "javax.resource.Name";
	public static final String STANDARD_HINT_LONG_RUNNING = "javax.resource.LongRunning";

	/**
	 * Context types accepted by isWorkContextSupported when strict is true.
	 */
	private static final Set<Class<? extends WorkContext>> supportedWorkContexts = new HashSet<Class<? extends WorkContext>>();

	static {
		supportedWorkContexts.add(TransactionContext.class);
		supportedWorkContexts.add(SecurityContext.class);
		supportedWorkContexts.add(HintsContext.class);
	}

	/**
	 * Stays null until initWorkManagerPool runs, and is assigned only while initLock is held.
	 */
	private ManagedThreadPool managedThreadPool;
	private final TMXAResource xaResource;
	private final Object initLock = new Object();
	/**
	 * initiated becomes true once and stays true, while running is set false by shutdown. A call
	 * to checkStatus after shutdown therefore finds the pool initiated but not running, and it
	 * throws instead of building a new pool.
	 */
	private final AtomicBoolean initiated = new AtomicBoolean();
	private final AtomicBoolean running = new AtomicBoolean();

	protected final TimeStatisticHolder acceptTime;
	protected final TimeStatisticHolder rejectTime;
	protected final TimeStatisticHolder startTime;
	protected final TimeStatisticHolder completeTime;
	protected final TimeStatisticHolder useTime;
	protected final CountStatisticHolder createCount;
	protected final CountStatisticHolder shrinkCount;
	protected final CountStatisticHolder acquireFailCount;
	protected final BoundedRangeStatisticHolder freeThreads;
	protected final BoundedRangeStatisticHolder pooledThreads;
	protected final RangeStatisticHolder waitingThreadCount;

	private final JCAWorkManagerStatsHolder workStats;

	private final String workManagerName;
	/*
	 * Worker pool metadata for the work manager
	 */
	private final WorkerPoolMetadata metadata;
	private final ClassLoader appClassLoader;

	/**
	 * Creates the statistic holders and hands each one to the supplied stats holder. The free and
	 * pooled thread ranges are bounded by the metadata's maximum pool size and start at zero. The
	 * thread pool is not built here; checkStatus builds it on the first submission.
	 */
	public ConnectorWorkManager(WorkerPoolMetadata metadata, JCAWorkManagerStatsHolder workStats, String moduleName, ClassLoader appClassLoader) {
		// For moduleName "ra1" this gives "ra1-JCAWorkManager", and the same name is used for the
		// XA resource, the thread pool and the log messages.
		workManagerName = moduleName + "-JCAWorkManager";
		this.xaResource = new TMXAResource(workManagerName);
		this.metadata = metadata;
		this.workStats = workStats;
		this.appClassLoader = appClassLoader;

		this.acceptTime = new TimeStatisticHolder("AcceptTime", "millisecond",
				"the time spent waiting for accepting requested work");
		this.rejectTime = new TimeStatisticHolder("RejectTime", "millisecond",
				"the time interval from request issued to work rejected");
		this.startTime = new TimeStatisticHolder("StartTime", "millisecond",
				"the time spent waiting for starting requested work");
		this.completeTime = new TimeStatisticHolder("CompleteTime", "millisecond",
				"the time spent for completing requested work");
		this.useTime = new TimeStatisticHolder("UseTime", "millisecond", "the time spent using a worker");
		this.createCount = new CountStatisticHolder("CreateCount", "workers", "the number of created workers");
		this.shrinkCount = new CountStatisticHolder("ShrinkCount", "workers",
				"the number of shrinked workers by pooled timeout");
		this.acquireFailCount = new CountStatisticHolder("AcquireFailCount", "count",
				"the number of failure of acquirng worker");
		this.freeThreads = new BoundedRangeStatisticHolder("FreeThreads", "workers",
				"the number of free workers in the pool", metadata.getMaxSize(), 0L);
		this.pooledThreads = new BoundedRangeStatisticHolder("PooledThreads", "workers", "the size of the worker pool", metadata.getMaxSize(), 0L);
		this.waitingThreadCount = new RangeStatisticHolder("WaitingThreadCount", "workers",
				"the number of threads waiting for a worker");

		freeThreads.set(0L);
		pooledThreads.set(0L);

		workStats.setStatistic(acceptTime);
		workStats.setStatistic(rejectTime);
		workStats.setStatistic(startTime);
		workStats.setStatistic(completeTime);
		workStats.setStatistic(useTime);
		workStats.setStatistic(createCount);
		workStats.setStatistic(shrinkCount);
		workStats.setStatistic(acquireFailCount);
		workStats.setStatistic(waitingThreadCount);
		workStats.setStatistic(pooledThreads);
		workStats.setStatistic(freeThreads);
	}

	/**
	 * checkStatus tests initiated without holding the lock, so the test is repeated here under
	 * initLock. When several first submissions arrive at once, only one of them creates the pool.
	 */
	private void initWorkManagerPool() {
		synchronized (initLock) {
			if (initiated.get()) {
				return;
			}

			managedThreadPool = ManagedThreadPoolFactory.createManagedThreadPool(workManagerName,
					metadata.getMinSize(), metadata.getMaxSize(), metadata.getKeepAliveTime(),
					metadata.getQueueSize(), true);

			// initiated is set only after the pool field is assigned, so a thread that reads it as
			// true outside the lock also sees the pool.
			initiated.set(true);
			running.set(true);

			logger.log(_1851_LEVEL, _1851, workManagerName);
		}
	}

	/**
	 * A zero start timeout makes waitUntilStarted wait without limit, and no execution context or
	 * listener is passed.
	 */
	public void doWork(Work work) throws WorkException {
		doWork(work, 0L, null, null);
	}

	/**
	 * If the pool refuses the work, the caller gets a WorkRejectedException. A start timeout or an
	 * interrupt before the work starts also rejects it. A failure reported by the pool's result
	 * becomes a WorkCompletedException. If the work finishes without such a failure, the exception
	 * carried by the last converted event, if any, is thrown.
	 */
	public void doWork(Work work, long startTimeout, ExecutionContext executionCtx, WorkListener workListener)
			throws WorkException {

		checkStatus();

		checkTransactionContextCollision(work, executionCtx);

		WorkWrapper workWrapper = new WorkWrapper(work, executionCtx, workListener);
		WorkListenerImpl listener = workWrapper.getWrappedWorkListener();

		WorkItem workControl;
		try {
			workControl = managedThreadPool.schedule(workWrapper, listener);
		} catch (Throwable th) {
			throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(_2003), th);
		}

		// The start wait happens before getResult, so the start timeout is enforced separately
		// from the work's own running time.
		listener.waitUntilStarted(startTimeout);

		try {
			workControl.getResult();
		} catch (jeus.util.pool.WorkException e) {
			throw new WorkCompletedException(ErrorMsgManager.getLocalizedString(_2004), e);
		}

		WorkEvent lastWorkEvent = listener.getLastWorkEvent();
		if (lastWorkEvent.getException() != null) {
			throw lastWorkEvent.getException();
		}
	}

	/**
	 * A Work that supplies its own contexts must not also be given an ExecutionContext. Either one
	 * alone is accepted, and the combination is rejected before anything is scheduled.
	 */
	private void checkTransactionContextCollision(Work work, ExecutionContext executionCtx)
			throws WorkRejectedException {
		if ((work instanceof WorkContextProvider) && (executionCtx != null)) {
			// Throw WorkRejectionException and let caller
			// process it.
			throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(_2005));
		}
	}

	public long startWork(Work work) throws WorkException {
		return startWork(work, 0L, null, null);
	}

	/**
	 * The last event is read once start has been signalled. If the work finished quickly, that
	 * event may already be the completion event, and its exception is then thrown here.
	 */
	public long startWork(Work work, long startTimeout, ExecutionContext executionCtx, WorkListener workListener)
			throws WorkException {

		checkStatus();

		// Check execution context availablity
		checkTransactionContextCollision(work, executionCtx);

		WorkWrapper workWrapper = new WorkWrapper(work, executionCtx, workListener);
		WorkListenerImpl listener = workWrapper.getWrappedWorkListener();

		try {
			managedThreadPool.schedule(workWrapper, listener);
		} catch (Throwable th) {
			throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(_2006), th);
		}

		// Unlike scheduleWork, this waits for the start event. It returns the accept-to-start
		// delay in milliseconds, or UNKNOWN when that delay cannot be computed.
		listener.waitUntilStarted(startTimeout);
		WorkEvent lastWorkEvent = listener.getLastWorkEvent();
		if (lastWorkEvent.getException() != null) {
			throw lastWorkEvent.getException();
		}

		return listener.getElapsedTimeFromAcceptedUntilStarted();
	}

	public void scheduleWork(Work work) throws WorkException {
		scheduleWork(work, 0L, null, null);
	}

	/**
	 * Only scheduling failures reach this caller. Whatever happens to the work later is reported
	 * only through the supplied listener's events.
	 */
	public void scheduleWork(Work work, long startTimeout, ExecutionContext executionCtx, WorkListener workListener)
			throws WorkException {

		checkStatus();
		checkTransactionContextCollision(work, executionCtx);

		WorkWrapper workWrapper = new WorkWrapper(work, executionCtx, workListener);
		WorkListenerImpl listener = workWrapper.getWrappedWorkListener();

		try {
			managedThreadPool.schedule(workWrapper, listener);
		} catch (Throwable th) {
			throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(_2007), th);
		}
	}

	/**
	 * Every submission path calls this first. It builds the pool on first use, and once shutdown
	 * has run it throws a WorkException whose message begins with the manager name.
	 */
	private void checkStatus() throws WorkException {
		if (!initiated.get()) {
			initWorkManagerPool();
		}

		if (!running.get()) {
			throw new WorkException(workManagerName + ErrorMsgManager.getLocalizedString(_2008));
		}
	}

	/**
	 * This is the same TMXAResource that WorkWrapper uses to begin and end imported transaction
	 * branches.
	 */
	public XATerminator getXaResource() {
		return this.xaResource;
	}

	/**
	 * Does nothing if no work was ever submitted. running is cleared before the pool is destroyed,
	 * so submissions arriving during destruction are refused by checkStatus. The shutdown timeout
	 * from the metadata is passed to the pool factory.
	 */
	public void shutdown() {
		if (!initiated.get()) {
			return;
		}

		running.set(false);

		ManagedThreadPoolFactory.destroyJeusThreadPool(managedThreadPool, metadata.getShutdownTimeout());

		if (logger.isLoggable(_1852_LEVEL)) {
			logger.log(_1852_LEVEL, _1852, workManagerName);
		}
	}

	public String toString() {
		return workManagerName;
	}

	public String getName() {
		return workManagerName;
	}

	/**
	 * With strict set to false every class is accepted. With strict set to true only the
	 * transaction, security and hints context classes are accepted.
	 */
	public static boolean isWorkContextSupported(Class<? extends WorkContext> workContextClass, boolean strict) {
		if (strict) {
			return supportedWorkContexts.contains(workContextClass);
		} else {
			return true;
		}
	}

	/**
	 * Adapts a connector Work to the pool's Work interface and carries the per-submission context
	 * state. run sets that state up and clears it on the pool thread. The started and released
	 * flags let a caller that stops waiting cancel the work before it begins.
	 */
	private class WorkWrapper implements jeus.util.pool.Work {
		private final Work actualWork;
		private final String name;

		// Once WorkContext collision checking is done,
		// we change it to transaction context;
		private ExecutionContext executionContext;

		// There could be only single workcontext for each
		// transaction, security and hint.
		private TransactionContext txContext;
		private final List<WorkContext> workContextList;
		private SecurityContext securityContext = null;
		private Subject executionSubject;
		private Subject serviceSubject;
		private ConnectorSecurityInflowCallbackHandler securityInflowCallbackHandler;
		private jeus.security.base.Subject subjectToLogin;
		private boolean isLoggedIn = false;
		private HintsContext hintsContext;
		private WorkListenerImpl wrappedWorkListener;
		private final AtomicBoolean started = new AtomicBoolean();
		private final AtomicBoolean released = new AtomicBoolean();

		/**
		 * Construct a work wrapper.
		 * 
		 * @param work
		 * @param executionContext
		 *            considered as TransactionContext type.
		 * @param actualWorkListener
		 *            user-defined work listener
		 */
		WorkWrapper(Work work, ExecutionContext executionContext, WorkListener actualWorkListener) {
			// The name joins the work's toString with the manager name and appears in every log
			// and error message for this submission.
			this.name = work.toString() + " by " + workManagerName;
			this.actualWork = work;
			this.executionContext = executionContext;

			// The work's contexts are read once, when the wrapper is built.
			// prepareWorkContextAssignment later checks them on the pool thread.
			if (work instanceof WorkContextProvider) {
				this.workContextList = ((WorkContextProvider) work).getWorkContexts();
			} else {
				this.workContextList = new ArrayList<WorkContext>();
			}

			// Each wrapper owns exactly one listener, which the submit methods fetch to wait on
			// and to read events from.
			this.wrappedWorkListener = new WorkListenerImpl(this, actualWorkListener);
		}

		public String getName() {
			return this.name;
		}

		/**
		 * While the work is running, the release is passed on to the real Work. Before the work
		 * starts, the wrapper is only flagged, and run then skips the work and undoes any context
		 * it has already set up.
		 */
		public void release() {
			if (started.get()) {
				actualWork.release();
			} else {
				// Work did not start
				// do nothing just mark object as not available for
				// later use
				released.set(true);
			}
		}

		public void run() {

			// Work did not start
			// do nothing just return.
			if (released.get()) {
				// The flag is set when waitUntilStarted gave up before the work started, so
				// nothing is set up and the work never runs.
				return;
			}

			// Pick up the work contexts provided by the work.
			prepareWorkContextAssignment();

			// Set security context up if there is
			setupSecurityContext();

			// recheck released mark
			if (released.get()) {
				// A release can arrive while the security context is being set up, so the pushed
				// security context is removed before returning.
				unsetupSecurityContext();
				return;
			}

			Xid xid = null;

			String ctxInfoOnError = null;

			// If the transaction setup throws, the security context that is already in place is
			// removed before the exception is rethrown.
			try {
				xid = setupTransactionContext(ctxInfoOnError);
			} catch (RuntimeException e) {
				// Cleanup security context when one is setup.
				unsetupSecurityContext();
				throw e;
			}

			// The hints listener is told that setup is complete only after security and the
			// transaction are in place. If it throws, both are undone.
			if (hintsContext != null && hintsContext instanceof WorkContextLifecycleListener) {
				try {
					((WorkContextLifecycleListener) hintsContext).contextSetupComplete();
				} catch (RuntimeException re) {
					// Cleanup security and transaction context when one is setup.
					unsetupSecurityContext();
					unsetupTransactionContext(xid);
					throw re;
				}
			}

			// recheck released mark
			if (released.get()) {
				unsetupSecurityContext();
				unsetupTransactionContext(xid);
				return;
			}

			// The work runs with the application's class loader as the thread's context loader,
			// and the previous loader is restored in finally.
			ClassLoader prevLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(appClassLoader);

			try {
				// started is true only while the work runs, so a concurrent release reaches the
				// real Work instead of setting the skip flag.
				started.set(true);
				actualWork.run();
			} catch (Throwable th) {
				// Any throwable from the work is turned into a WorkCompletedException wrapped in
				// the pool's unchecked WrappedWorkException.
				Exception we = new WorkCompletedException(JeusMessageBundles.getMessage(_1854, getName()), th);
				throw new WrappedWorkException(we);
			} finally {
				started.set(false);
				Thread.currentThread().setContextClassLoader(prevLoader);
				// Teardown reverses setup: the transaction branch ends first, and then the
				// security context is removed.
				unsetupTransactionContext(xid);
				unsetupSecurityContext();
			}
		}

		/**
		 * Begins a transaction branch only when the execution context has a non-null Xid, and
		 * returns that Xid for run to end later. When there is no Xid it returns null and nothing
		 * is begun. Any failure is logged, reported to a lifecycle-listening transaction context,
		 * and thrown as a wrapped WorkCompletedException.
		 */
		private Xid setupTransactionContext(String ctxInfoOnError) {
			Xid xid = null;

			if (executionContext != null && (xid = executionContext.getXid()) != null) {
				try {
					if (logger.isLoggable(_1855_LEVEL)) {
						if (txContext != null) {
							// The description for logs is built only when level _1855 is loggable.
							// It uses the transaction context's name and description when one was
							// supplied, and the execution context's text otherwise.
							StringBuilder builder = new StringBuilder(20);
							builder.append("name=").append(txContext.getName());
							builder.append(",desc=").append(txContext.getDescription());
							ctxInfoOnError = builder.toString();
						} else {
							ctxInfoOnError = executionContext.toString();
						}
					}

					// A timeout of zero or less falls back to the resource's default, while a
					// positive value such as 30 is passed to begin unchanged.
					long timeout = executionContext.getTransactionTimeout();
					if (timeout <= 0) {
						timeout = xaResource.getDefaultTransactionTimeout();
					}

					xaResource.begin(xid, timeout);

					// If context is an instance of WorkContextLifecycleListener,
					// we inform to it about starting work context setup completion.
					if (txContext != null && txContext instanceof WorkContextLifecycleListener) {
						((WorkContextLifecycleListener) txContext).contextSetupComplete();
					}
				} catch (Exception e) {
					// The log message depends on whether a context description was built and
					// whether the failure is an XAException. XA failures are logged with their
					// error code.
					if (ctxInfoOnError == null) {
						if (e instanceof XAException && logger.isLoggable(_1856_LEVEL)) {
							logger.log(_1856_LEVEL, _1856, this
									.getName(), XidToString.getXAErrorCode(((XAException) e).errorCode), e);
						} else {
							logger.log(_1854_LEVEL, _1854, this.getName(), e);
						}
					} else {
						if (e instanceof XAException && logger.isLoggable(_1857_LEVEL)) {
							logger.log(_1857_LEVEL, _1857, getName(), ctxInfoOnError, XidToString
									.getXAErrorCode(((XAException) e).errorCode), e);
						} else {
							logger.log(_1855_LEVEL, _1855, getName(), ctxInfoOnError, e);
						}
					}

					// A duplicate Xid fails the work with a WorkCompletedException.
					if (e instanceof XAException) {
						// A duplicate Xid is reported to the listener as "4" and thrown with code
						// "2". Any other XA error, or any other exception, is reported as "3" and
						// thrown with code "3".
						if (XAException.XAER_DUPID == ((XAException) e).errorCode) {
							if (txContext != null && txContext instanceof WorkContextLifecycleListener) {
								((WorkContextLifecycleListener) txContext).contextSetupFailed("4");
							}

							throwWrappedWorkCompletedException(XidToString.getXAErrorCode(((XAException) e).errorCode), "2");
						} else {
							if (txContext != null && txContext instanceof WorkContextLifecycleListener) {
								((WorkContextLifecycleListener) txContext).contextSetupFailed("3");
							}

							throwWrappedWorkCompletedException(XidToString.getXAErrorCode(((XAException) e).errorCode), "3");
						}
					} else {
						if (txContext != null && txContext instanceof WorkContextLifecycleListener) {
							((WorkContextLifecycleListener) txContext).contextSetupFailed("3");
						}

						throwWrappedWorkCompletedException(e.getClass().getName() + ":" + e.getMessage(), "3");
					}

				}
			}

			return xid;
		}

		/**
		 * The branch is always ended with TMSUCCESS, whatever the work's outcome. An XAException
		 * from end is ignored, and a null Xid ends nothing.
		 */
		private void unsetupTransactionContext(Xid xid) {
			if (xid != null) {
				try {
					xaResource.end(xid, XAResource.TMSUCCESS);
				} catch (XAException e) {}
			}
		}

		/**
		 * Only runs when the work supplied a SecurityContext. The adapter fills two empty Subjects
		 * through the inflow callback handler. The caller principal, and any subject the handler
		 * produced, are put into the container security context, which is then pushed. A login
		 * failure is reported to a lifecycle-listening context as "3" and thrown with code "3".
		 */
		private void setupSecurityContext() {
			if (securityContext != null) {
				// LinkedHashSet keeps insertion order, so the principal picked below is the first
				// one the adapter added.
				executionSubject = new Subject(false, new LinkedHashSet<Principal>(), new LinkedHashSet<Object>(),
						new LinkedHashSet<Object>());
				serviceSubject = new Subject(false, new LinkedHashSet<Principal>(), new LinkedHashSet<Object>(),
						new LinkedHashSet<Object>());

				securityInflowCallbackHandler = new ConnectorSecurityInflowCallbackHandler();

				securityContext.setupSecurityContext(securityInflowCallbackHandler, executionSubject, serviceSubject);
				Set<Principal> executionPrincipals = executionSubject.getPrincipals();
				executionSubject.getPrivateCredentials(PasswordCredential.class);
				serviceSubject.getPrincipals();
				serviceSubject.getPrivateCredentials(PasswordCredential.class);

				// for currently we only care about caller principal from Subject.
				jeus.security.container.shared.SecurityContext secContext = J2EESecurityUtil.getSecurityContext();
				Principal principal;
				// When the adapter added no execution principal, the principal the callback
				// handler recorded is used instead.
				if (executionPrincipals.isEmpty()) {
					principal = securityInflowCallbackHandler.getCallerPrincipal();
				} else {
					principal = executionPrincipals.iterator().next();
				}

				if (logger.isLoggable(_1986_LEVEL)) {
					logger.log(_1986_LEVEL, _1986
							, this.getName(), principal);
				}
				
				secContext.put("jeus.security.caller.principal", principal);

				subjectToLogin = securityInflowCallbackHandler.getJeusSubject();

				// A login happens only when the callback handler produced a JEUS subject.
				// isLoggedIn then tells unsetupSecurityContext to log out.
				if (subjectToLogin != null) {
					// login when caller credential is provided by work context.
					try {
						SecurityCommonService.loginDefault(subjectToLogin);
						isLoggedIn = true;
						secContext.put("jeus.security.caller.subject", subjectToLogin);
					} catch (Exception e) {
						if (securityContext instanceof WorkContextLifecycleListener) {
							((WorkContextLifecycleListener) securityContext).contextSetupFailed("3");
						}

						throwWrappedWorkCompletedException(e.getClass().getName() + ":" + e.getMessage(), "3");
					}
				}

				// The context is pushed after the principal and subject have been stored, so the
				// pushed context carries them. unsetupSecurityContext pops it.
				J2EESecurityUtil.pushSecurityContext(secContext);

				if (securityContext instanceof WorkContextLifecycleListener) {
					((WorkContextLifecycleListener) securityContext).contextSetupComplete();
				}
			}
		}

		/**
		 * Logs out only after a successful login, with any logout error ignored. The pop happens
		 * only when a security context was supplied, which matches the push in
		 * setupSecurityContext.
		 */
		private void unsetupSecurityContext() {
			if (isLoggedIn) {
				try {
					SecurityCommonService.logout();
				} catch (Exception e) {}
			}

			if (securityContext != null) {
				J2EESecurityUtil.popSecurityContext();
			}
		}

		// For first pick up of transaction, security and hint contexts.
		private void prepareWorkContextAssignment() throws WrappedWorkException {
			// At most one context of each kind is allowed. A second context of the same kind fails
			// with code "2", and any other context type fails with code "1". A TransactionContext
			// also replaces the execution context, which the collision check has already required
			// to be null for providers.
			for (WorkContext workContext : workContextList) {
				if (workContext instanceof TransactionContext) {
					if (txContext != null) {
						throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(_2009), "2");
					}
					txContext = (TransactionContext) workContext;

					// tx context exists in the execution context.
					this.executionContext = (ExecutionContext) workContext;
				} else if (workContext instanceof SecurityContext) {
					if (securityContext != null) {
						// There is more than 1 security context.
						// Throw WorkCompletedException with error code 2.
						throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(_2010), "2");
					}

					securityContext = (SecurityContext) workContext;
				} else if (workContext instanceof HintsContext) {
					if (hintsContext != null) {
						// There is more than 1 hints context.
						// Throw WorkCompletedException with error code 2.
						throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(_2011), "2");
					}
					hintsContext = (HintsContext) workContext;
					checkIfHintValueValidness();
				} else {
					// Unsupported work context
					throwWrappedWorkCompletedException(ErrorMsgManager.getLocalizedString(_2012), "1");
				}
			}
		}

		/**
		 * Boolean.valueOf(String) accepts any string, so only a LongRunning value that is not a
		 * String fails the cast. For example, a Boolean.TRUE value is rejected with code "1".
		 */
		private void checkIfHintValueValidness() {
			Map<String, Serializable> hints = hintsContext.getHints();
			Serializable longRunHint = hints.get(STANDARD_HINT_LONG_RUNNING);
			if (longRunHint != null) {
				try {
					Boolean.valueOf((String) longRunHint);
				} catch (Exception e) {
					throwWrappedWorkCompletedException(JeusMessageBundles.getMessage(_1853), "1");
				}
			}
		}

		/*
		 * It hides code-fragment noise when WrappedWorkCompletedException
		 * constructed.
		 */
		private void throwWrappedWorkCompletedException(String msg, String errorCode) {
			// The error code is stored in the WorkCompletedException, and the unchecked wrapper
			// lets it leave run and the setup methods, none of which declare checked exceptions.
			Exception we = new WorkCompletedException(msg, errorCode);
			throw new WrappedWorkException(we);
		}

		public WorkListenerImpl getWrappedWorkListener() {
			return this.wrappedWorkListener;
		}

		public Work getActualWork() {
			return this.actualWork;
		}

		public boolean isStarted() {
			return started.get();
		}
	}

	/**
	 * Adapts pool events for one submission. It records accept and start times, keeps the latest
	 * converted event for the submit methods and forwards each event to the caller's listener when
	 * there is one.
	 */
	private class WorkListenerImpl implements jeus.util.pool.WorkListener {
		private final WorkWrapper wrappedWork;
		private final WorkListener actualWorkListener;
		/**
		 * Opened only by workStarted. waitUntilStarted blocks on it.
		 */
		private final CountDownLatch workStarted = new CountDownLatch(1);
		private final AtomicReference<WorkEvent> lastWorkEvent = new AtomicReference<WorkEvent>();
		/**
		 * These are plain fields written on the callback thread. The caller reads them after the
		 * latch opens, and the countDown in workStarted comes after both writes.
		 */
		private long workAcceptedTime, workStartedTime;

		/**
		 * Construct a WorkListener
		 * 
		 * @param wrappedWork
		 * @param workListener
		 *            User-specified work listener.
		 */
		WorkListenerImpl(WorkWrapper wrappedWork, WorkListener workListener) {
			this.wrappedWork = wrappedWork;
			actualWorkListener = workListener;
		}

		/**
		 * A timeout of 0 waits without limit, and a positive timeout waits that many milliseconds.
		 * If the wait times out or is interrupted and the work has not started, the wrapper is
		 * released and the work rejected. If it started in the meantime, the method returns
		 * normally. A negative timeout gives up at once.
		 */
		void waitUntilStarted(long startTimeout) throws WorkException {
			try {
				if (startTimeout == 0L) {
					workStarted.await();
				} else {
					if (!workStarted.await(startTimeout, TimeUnit.MILLISECONDS)) {
						if (!wrappedWork.isStarted()) {
							wrappedWork.release();
							throw new WorkRejectedException("1");
						}
					}
				}
			} catch (InterruptedException e) {
				if (!wrappedWork.isStarted()) {
					wrappedWork.release();
					throw new WorkRejectedException(ErrorMsgManager.getLocalizedString(_2013));
				}
			}
		}

		/**
		 * @return the lastWorkEvent
		 */
		WorkEvent getLastWorkEvent() {
			return this.lastWorkEvent.get();
		}

		/**
		 * The result is UNKNOWN if no accept event was seen or the clocks moved backwards. For
		 * example, accepted at 1000 and started at 1250 gives 250.
		 */
		long getElapsedTimeFromAcceptedUntilStarted() {
			// A zero accept time means workAccepted never ran for this submission.
			if (workAcceptedTime == 0) {
				return WorkManager.UNKNOWN;
			}

			if (workStartedTime >= workAcceptedTime) {
				return workStartedTime - workAcceptedTime;
			} else {
				return WorkManager.UNKNOWN;
			}
		}

		/**
		 * The accept time is taken before the event is stored, so
		 * getElapsedTimeFromAcceptedUntilStarted can use it once start has been signalled.
		 */
		public void workAccepted(jeus.util.pool.WorkEvent workEvent) {
			workAcceptedTime = System.currentTimeMillis();
			WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_ACCEPTED);
			lastWorkEvent.set(event);
			if (actualWorkListener != null) {
				actualWorkListener.workAccepted(event);
			}
		}

		public void workStarted(jeus.util.pool.WorkEvent workEvent) {
			workStartedTime = System.currentTimeMillis();
			WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_STARTED);
			lastWorkEvent.set(event);
			if (actualWorkListener != null) {
				actualWorkListener.workStarted(event);
			}
			// The latch opens only after the caller's workStarted returns, so a waiting submitter
			// resumes after that listener has run.
			workStarted.countDown();
		}

		/**
		 * This event replaces the start event, and doWork and startWork read their exception from
		 * whichever event was stored last.
		 */
		public void workCompleted(jeus.util.pool.WorkEvent workEvent) {
			WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_COMPLETED);
			lastWorkEvent.set(event);
			if (actualWorkListener != null) {
				actualWorkListener.workCompleted(event);
			}
		}

		public void workRejected(jeus.util.pool.WorkEvent workEvent) {
			WorkEvent event = makeConnectorWorkEvent(workEvent, WorkEvent.WORK_REJECTED);
			lastWorkEvent.set(event);
			if (actualWorkListener != null) {
				actualWorkListener.workRejected(event);
			}
		}

		/**
		 * The cause of the pool exception is used as it is when it is already a WorkException,
		 * such as the wrapper's WorkCompletedException. Any other cause is wrapped according to
		 * the event type. For example, an IllegalStateException on a completed event becomes a
		 * WorkCompletedException.
		 */
		private WorkEvent makeConnectorWorkEvent(jeus.util.pool.WorkEvent e, int eventValue) {
			jeus.util.pool.WorkException ourWorkEx = e.getException();

			Throwable exc = null;
			if (ourWorkEx != null) {
				exc = ourWorkEx.getCause();
			}

			WorkException workException = null;
			if (exc != null) {
				if (exc instanceof WorkException) {
					workException = (WorkException) exc;
				} else {
					switch (eventValue) {
					case WorkEvent.WORK_REJECTED:
						workException = new WorkRejectedException(exc);
						break;
					case WorkEvent.WORK_COMPLETED:
						workException = new WorkCompletedException(exc);
						break;
					default:
						workException = new WorkException(exc);
						break;
					}
				}
			}

			// The event's source is this listener, and its work is the caller's original Work, not
			// the wrapper.
			return new WorkEvent(this, eventValue, wrappedWork.getActualWork(), workException);
		}
	}
}
