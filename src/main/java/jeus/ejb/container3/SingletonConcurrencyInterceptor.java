package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.ConcurrentAccessTimeoutException;
import javax.ejb.EJBException;
import javax.ejb.IllegalLoopbackException;

import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.LockAttr;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;

/**
 * Applies singleton concurrency locks around each business call. The lock objects come from the
 * container, so every call on that singleton shares one read-write lock.
 */
public class SingletonConcurrencyInterceptor extends Interceptor {
	/**
	 * The logger to print the log messages
	 */
	protected static JeusLogger logger = JeusLogger.getLogger("jeus.ejb");

	/**
	 * the container which this interceptor belongs to
	 */
	protected SingletonSessionContainer container;
	private SessionBeanInfo beanInfo;
	private String beanName;
	private String moduleName;
	private ReentrantReadWriteLock reentrantRWLock;
	private ReentrantReadWriteLock.ReadLock readLock;
	private ReentrantReadWriteLock.WriteLock writeLock;

	/**
	 * Creates a new SingletonConcurrencyInterceptor with the specified
	 * container
	 * 
	 * @param container
	 *            the container which this interceptor belongs to
	 */
	public SingletonConcurrencyInterceptor(final SingletonSessionContainer container) {
		this.container = container;
		beanInfo = (SessionBeanInfo) container.getBeanInfo();
		beanName = beanInfo.getBeanName();
		moduleName = beanInfo.getModuleId();

		reentrantRWLock = container.getReentrantRWLock();
		readLock = container.getReadLock();
		writeLock = container.getWriteLock();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "Singleton Concurrency Interceptor";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object invoke(final Invocation invocation) throws Exception {
		final Method method = invocation.getMethod();
		// look up the lock type of the invoked method
		final LockAttr lockAttr = beanInfo.getLockTable().get(method, invocation.getMethodInterfaceType());
		// The lock type comes from the lock table entry for this method and interface.
		final Lock lock = lockAttr.isReadLock() ? readLock : writeLock;

		// reentrant.
		// There is a chance to acquire a readLock within a writeLockCall.
		// In case of acquiring a writeLock within a readLock while the same thread have a readLock,
		// Exception should be thrown
		if (reentrantRWLock.getReadHoldCount() > 0 && !reentrantRWLock.isWriteLockedByCurrentThread() && lockAttr.isWriteLock()) {
			throw new IllegalLoopbackException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9429, moduleName, beanName, method));
		}

		// lock and execute
		Object result = null;
		try {
			// A waiting thread that is interrupted raises InterruptedException, which is reported
			// below as an EJBException.
			boolean acquiredLock = lock.tryLock(lockAttr.getTimeout(), lockAttr.getTimeUnit());
			if (!acquiredLock) {
				throw new ConcurrentAccessTimeoutException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9430, moduleName,
						beanName, lockAttr.isReadLock() ? "read" : "write", lockAttr.getTimeout(), lockAttr.getTimeUnit()));
			}

			if (logger.isLoggable(JeusMessage_EJB12._9418_LEVEL)) {
				logger.log(JeusMessage_EJB12._9418_LEVEL, JeusMessage_EJB12._9418, new Object[] { moduleName, beanName, method,
						lockAttr.isReadLock() ? "read" : "write" });
			}

			try {
				result = invocation.invokeNext();
			} finally {
				// Unlocking happens only once the lock was taken, since a failed tryLock throws
				// before this try block.
				lock.unlock();
				if (logger.isLoggable(JeusMessage_EJB12._9419_LEVEL)) {
					logger.log(JeusMessage_EJB12._9419_LEVEL, JeusMessage_EJB12._9419, new Object[] { moduleName, beanName,
							method, lockAttr.isReadLock() ? "read" : "write" });
				}
			}
		} catch (final InterruptedException e) {
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9431, moduleName, beanName,
					lockAttr.isReadLock() ? "read" : "write", lockAttr.getTimeout(), lockAttr.getTimeUnit()));
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPriority() {
		// The priority decides where this interceptor sits relative to the others in the chain.
		return INTERCEPTOR_2;
	}
}
