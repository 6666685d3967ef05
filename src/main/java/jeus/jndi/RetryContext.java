/*
 * Wraps one JNSContext delegate behind the full set of naming and directory operations, and
 * retries an operation after reconnecting when its failure looks like a lost connection. Each
 * operation gets the delegate through getCurrentContext, which refuses calls after close and
 * rebuilds the delegate from env when its client is not running. On a NamingException the
 * operation asks stopFailover whether to give up. Otherwise it passes the exception to
 * handleContextOperationException, or for lookup and lookupLink to
 * handleContextOperationExceptionForLookup. A normal return from the handler sends the loop round
 * again, and a throw ends the call. Threads share the volatile context field, the isClosed flag
 * and env, and connectLock serializes replacing the delegate.
 */
package jeus.jndi;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.Reference;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingListener;

import jeus.jndi.jns.common.DLRNameNotFoundException;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDI;

/**
 * Holds one delegate at a time. In this class serverName is set once from the first link and never
 * moves through linkNames. The protected hooks handleFailedServer, stopFailover and
 * failoverForNameNotFoundException can be overridden to change the retry policy.
 */
public class RetryContext implements CacheableContext {

	/**
	 * Environment every new delegate is built from. It is the same table passed to the
	 * constructor, and initFailover writes PROVIDER_URL into it. getEnvironment hands out clones
	 * of it.
	 */
	protected final Hashtable env;

	/**
	 * Server addresses given at construction. Here only the first element becomes the provider
	 * URL, and the whole array appears in the fatal-failure log of the lookup handler.
	 */
	protected String[] linkNames;

	/**
	 * Current delegate. It is volatile because the fast paths in getAliveContext and
	 * getCurrentContext read it without connectLock, while replacement happens under the lock.
	 */
	protected volatile JNSContext context;
	/**
	 * Address the delegate was built for. The handlers pass it to handleFailedServer and to log
	 * messages, and a plain NameNotFoundException records it in the lookup's not-found list.
	 */
	protected String serverName;

	/**
	 * Starts true so no operation can run before the constructor has a live delegate. close sets
	 * it back exactly once, and getCurrentContext then refuses every call.
	 */
	protected AtomicBoolean isClosed = new AtomicBoolean(true);

	// serializes reconnection attempts to the naming server
	private ReentrantLock connectLock = new ReentrantLock();

	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi");

	/**
	 * Static and public, so it affects every instance. When false, the handlers skip logging
	 * JeusMessage_JNDI._73 for the exceptions they throw. A NameNotFoundException is never logged
	 * there either way.
	 */
	public static boolean showException = true;

	/**
	 * The order matters: initFailover must put PROVIDER_URL into env before getAliveContext builds
	 * the first delegate, and isClosed is cleared only after that succeeds. An empty links array
	 * fails in initFailover with ArrayIndexOutOfBoundsException. A failed connection escapes as
	 * ServiceUnavailableException.
	 */
	public RetryContext(String[] links, Hashtable env) throws NamingException {
		this.env = env;
		linkNames = links;
		initFailover();
		getAliveContext();
		isClosed.set(false);
	}

	/**
	 * Picks the first link as the server and stores it as the provider URL in env, replacing any
	 * value the caller had put there.
	 */
	protected void initFailover() {
		serverName = linkNames[0];
		env.put(Context.PROVIDER_URL, serverName);
	}

	/**
	 * Makes sure context holds a delegate whose client is running. The unlocked check returns at
	 * once in the common case. The check is repeated under connectLock so threads arriving
	 * together build only one new delegate. connectLock is reentrant, so the handlers can call
	 * this while already holding it: the hold count goes from one to two, and the finally drops it
	 * back to one for the caller to release.
	 */
	protected void getAliveContext() throws ServiceUnavailableException {
		if (context != null && context.getJNDIClient() != null && context.getJNDIClient().isRunning()) {
			return;
		}

		connectLock.lock();
		try {
			if (context != null && context.getJNDIClient() != null && context.getJNDIClient().isRunning()) {
				return;
			}

			// The new delegate replaces the field only when creation succeeds. On failure the old,
			// dead delegate stays in place and the next call tries again.
			context = (JNSContext) JNSContextFactory.getInternalInitialContext(env, false);
		} catch (ServiceUnavailableException sue) {
			// Passed through unchanged. Any ServiceUnavailableException from here later meets
			// isFailoverException, which never treats it as a failover case, so a failed reconnect
			// inside getCurrentContext is not retried.
			throw sue;
		} catch (NamingException ne) {
			// Every other naming failure becomes a ServiceUnavailableException, so callers see one
			// type for an unreachable server. Its cause is the root cause if set, else the plain
			// cause, else the original. For example, a NamingException whose root cause is an
			// IOException yields a ServiceUnavailableException caused by that IOException.
			ServiceUnavailableException sue = new ServiceUnavailableException(ne.getMessage());
			sue.initCause(ne.getRootCause() != null ? ne.getRootCause() : ne.getCause() != null ? ne.getCause() : ne);
			throw sue;
		} finally {
			// Runs for the early return as well as for success and failure, releasing the one hold
			// taken at the start of this method.
			if (connectLock.isHeldByCurrentThread())
				connectLock.unlock();
		}
	}

	/**
	 * Reports whether a live delegate could be obtained. Any Throwable from getAliveContext,
	 * errors included, becomes false, so the lookup handler can end with the lookup's own
	 * exception instead of a connection error.
	 */
	protected boolean getAliveContextForLookup(List<String> notFoundServerList) {
		try {
			getAliveContext();
			return true;
		} catch (Throwable th) {
			return false;
		}
	}

	/**
	 * Returns the delegate every operation runs on. A closed wrapper fails fast with
	 * ServiceUnavailableException, which the retry loops rethrow without another attempt. A
	 * running delegate is returned without locking. A stale one is logged and replaced through
	 * getAliveContext.
	 */
	protected JNSContext getCurrentContext() throws ServiceUnavailableException {
		if (isClosed.get()) {
			throw new ServiceUnavailableException("context is already closed");
		}

		if (context != null && context.getJNDIClient() != null && context.getJNDIClient().isRunning()) {
			return context;
		}

		if (context != null) {
			if (logger.isLoggable(JeusMessage_JNDI._14_LEVEL)) {
				logger.log(JeusMessage_JNDI._14_LEVEL, JeusMessage_JNDI._14, context);
			}
		}

		getAliveContext();

		assert context != null;

		return context;
	}

	/**
	 * Does nothing in this class. Both handlers call it with serverName before closing the failed
	 * delegate, so an override sees each server that fails.
	 */
	protected void handleFailedServer(String serverName) {
		return;
	}

	/**
	 * Decides whether any operation other than lookup and lookupLink may retry: a normal return
	 * means retry, and a throw ends the call. It is synchronized on this, so only one thread at a
	 * time classifies a failure and reconnects. Example: a bind whose delegate client has stopped
	 * fails with an IOException root cause. The handler closes the old client and context, builds
	 * a new delegate and returns, so bind makes its second and last attempt.
	 */
	private synchronized void handleContextOperationException(NamingException ne) throws NamingException {
		try {
			// Works on a snapshot of the field, so the checks and closing all apply to the
			// delegate that failed, even if another thread installs a new one meanwhile.
			final JNSContext theContext = context;

			if (isFailoverException(ne, theContext, false)) {
				Throwable rootCause = ne.getRootCause();
				// Checked before the running test and before the IOException branch, since
				// InterruptedIOException is itself an IOException. An interrupted call closes only
				// the client and is rethrown without reconnecting, whatever the delegate's state.
				if (rootCause instanceof InterruptedIOException) {
					handleFailedServer(this.serverName);

					if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
						logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74,
								new Object[] { "An InterruptedIOException occurred during lookup." });
					}
					if (theContext != null && theContext.getJNDIClient() != null)
						theContext.getJNDIClient().close();
					throw ne;
				}

				// check again to avoid unnecessary server connection failure.
				if (theContext == null || theContext.getJNDIClient() == null
						|| theContext.getJNDIClient().isRunning() == false) {
					// If the snapshot was still running, the outer else returned and the operation
					// is retried on the same delegate. Otherwise connectLock is taken and the
					// snapshot's running state is read again after waiting for the lock.
					connectLock.lock();
					if (theContext == null || theContext.getJNDIClient() == null
							|| theContext.getJNDIClient().isRunning() == false) {
						// Only these root causes lead to reconnection. Any other root cause, or
						// none, falls to the throw after this block, and the operation fails
						// without a retry.
						if ((rootCause instanceof JeusException) || (rootCause instanceof java.io.IOException)
								|| (rootCause instanceof JeusRuntimeException)) {
							if (logger.isLoggable(JeusMessage_JNDI._72_LEVEL)) {
								logger.log(JeusMessage_JNDI._72_LEVEL, JeusMessage_JNDI._72,
										new Object[] { serverName, rootCause.getMessage() }, rootCause);
							}

							handleFailedServer(this.serverName);

							if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
								logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74,
										new Object[] { "exception occurred during JNDI operation" });
							}

							// The client and the context are both closed before getAliveContext,
							// which takes a nested hold of connectLock. If it cannot connect, its
							// ServiceUnavailableException leaves this method instead of ne.
							if (theContext != null && theContext.getJNDIClient() != null)
								theContext.getJNDIClient().close();
							if (theContext != null)
								theContext.close();
							getAliveContext();
							return;
						}
					} else {
						return;
					}
					throw ne;
				} else {
					return;
				}
			} else {
				throw ne;
			}

		} catch (NamingException ex) {
			// Every exception leaving the try passes through here to be logged once, including
			// deliberate rethrows of ne. The test looks at the original ne, not at ex.
			if (showException && !(ne instanceof NameNotFoundException)) {
				if (logger.isLoggable(JeusMessage_JNDI._73_LEVEL)) {
					logger.log(JeusMessage_JNDI._73_LEVEL, JeusMessage_JNDI._73, ex);
				}
			}
			throw ex;
		} finally {
			// Releases the hold taken before the recheck, but only when that branch ran. Paths
			// that never locked skip the unlock.
			if (connectLock.isHeldByCurrentThread()) {
				connectLock.unlock();
			}
		}
	}

	/**
	 * Failure handler for lookup and lookupLink, with the same contract: return to allow a retry,
	 * throw to end the call. It differs from the general handler in three ways. It is not
	 * synchronized. A NameNotFoundException can trigger a switch when
	 * failoverForNameNotFoundException allows it. A failed reconnection ends in the lookup's own
	 * exception rather than a ServiceUnavailableException.
	 */
	private void handleContextOperationExceptionForLookup(NamingException ne, List<String> nameNotFoundContextList)
			throws NamingException {
		try {
			final JNSContext theContext = context;

			// With checkNNF true, a NameNotFoundException reaches this branch only if
			// failoverForNameNotFoundException returns true. With the default false, it goes
			// straight to the final throw.
			if (isFailoverException(ne, theContext, true)) {
				// check again to avoid unnecessary server connection failure.
				if (ne instanceof NameNotFoundException || theContext == null || theContext.getJNDIClient() == null
						|| theContext.getJNDIClient().isRunning() == false) {
					connectLock.lock();
					// Name-not-found from a server: the delegate is closed, its server is recorded
					// in the call's list, and a new delegate is sought. A DLRNameNotFoundException
					// supplies the server that answered and is replaced by the
					// NameNotFoundException it carries. That inner exception is what gets thrown
					// if no new delegate can be obtained.
					if (ne instanceof NameNotFoundException) {
						theContext.close();
						if (ne instanceof DLRNameNotFoundException) {
							nameNotFoundContextList.add(((DLRNameNotFoundException) ne).getServerName());
							ne = ((DLRNameNotFoundException) ne).getNNF();
						} else {
							nameNotFoundContextList.add(this.serverName);
						}

						if (getAliveContextForLookup(nameNotFoundContextList)) {
							return;
						}
					} else if (theContext == null || theContext.getJNDIClient() == null
							|| theContext.getJNDIClient().isRunning() == false) {
						Throwable rootCause = ne.getRootCause();
						// Unlike the general handler, the interrupted case is reached only when
						// the delegate is not running. A running delegate with an interrupted call
						// is retried instead. Here the context is closed as well as its client
						// before rethrowing.
						if (rootCause instanceof InterruptedIOException) {
							handleFailedServer(this.serverName);

							if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
								logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74,
										new Object[] { "An InterruptedIOException occurred during lookup." });
							}
							if (theContext != null && theContext.getJNDIClient() != null)
								theContext.getJNDIClient().close();
							if (theContext != null)
								theContext.close();
							throw ne;
						}

						// Same fatal root causes as the general handler, but the log adds
						// linkNames. If reconnection fails, that is only logged as
						// JeusMessage_JNDI._61 and ne is thrown. Any other root cause is logged as
						// JeusMessage_JNDI._75 and thrown without touching the delegate.
						if ((rootCause instanceof JeusException) || (rootCause instanceof java.io.IOException)
								|| (rootCause instanceof JeusRuntimeException)) {
							if (logger.isLoggable(JeusMessage_JNDI._72_LEVEL)) {
								logger.log(JeusMessage_JNDI._72_LEVEL, JeusMessage_JNDI._72,
										new Object[] { serverName, linkNames, rootCause.getMessage() }, rootCause);
							}

							handleFailedServer(this.serverName);

							if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
								logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74,
										new Object[] { "fatal exception occurred during lookup" });
							}

							if (theContext != null && theContext.getJNDIClient() != null)
								theContext.getJNDIClient().close();
							if (theContext != null)
								theContext.close();
							if (getAliveContextForLookup(nameNotFoundContextList)) {
								return;
							} else {
								if (logger.isLoggable(JeusMessage_JNDI._61_LEVEL)) {
									logger.log(JeusMessage_JNDI._61_LEVEL, JeusMessage_JNDI._61, ne);
								}
							}
						} else {
							if (logger.isLoggable(JeusMessage_JNDI._75_LEVEL)) {
								logger.log(JeusMessage_JNDI._75_LEVEL, JeusMessage_JNDI._75,
										new Object[] { ne.toString(), rootCause });
							}
						}
					} else {
						// The snapshot was running once the lock was held, so the lookup is
						// retried on it.
						return;
					}
				} else {
					// The delegate is running and the failure is not a name-not-found, so the
					// lookup is retried on the same delegate.
					return;
				}
			}
			// Reached when the failure is not a failover case, when a switch after name-not-found
			// or a fatal error found no new delegate, or when the root cause did not call for
			// reconnecting.
			throw ne;
		} catch (NamingException ex) {
			if (showException && !(ne instanceof NameNotFoundException)) {
				if (logger.isLoggable(JeusMessage_JNDI._73_LEVEL)) {
					logger.log(JeusMessage_JNDI._73_LEVEL, JeusMessage_JNDI._73, ex);
				}
			}
			throw ex;
		} finally {
			if (connectLock.isHeldByCurrentThread())
				connectLock.unlock();
		}
	}

	/**
	 * Classifies a failure as one that reconnecting may cure. NoPermissionException and
	 * ServiceUnavailableException never qualify, and neither does anything from a delegate whose
	 * getFailoverException is false. A null snapshot skips that test. Without checkNNF, a
	 * NameNotFoundException qualifies like any other exception, so in the general handler it earns
	 * one retry on a running delegate.
	 */
	private boolean isFailoverException(NamingException ne, JNSContext theContext, boolean checkNNF)
			throws NamingException {
		if (ne instanceof NoPermissionException)
			return false;

		if (ne instanceof ServiceUnavailableException)
			return false;

		if (theContext != null && theContext.getFailoverException() == false)
			return false;

		if (checkNNF && ne instanceof NameNotFoundException) {
			return failoverForNameNotFoundException();
		}

		return true;
	}

	/**
	 * Decides when a retry loop gives up, given the number of retries already made. Counting from
	 * zero, each operation makes at most two attempts. Attempt one fails with count 0 and the
	 * handler reconnects. The count becomes 1, and a second failure is thrown directly without
	 * calling the handler.
	 */
	protected boolean stopFailover(int retryCount) {
		return retryCount > 0;
	}

	/**
	 * Default false keeps a name-not-found from a lookup as a final answer instead of a reason to
	 * change delegate.
	 */
	protected boolean failoverForNameNotFoundException() {
		return false;
	}

	/** {@inheritDoc} */
	public Object lookup(Name name) throws NamingException {
		// The not-found list lives for one call and is shared by its retries, so the lookup
		// handler can add each server that reported the name missing.
		int retryCount = 0;
		List<String> nameNotFoundContextList = new Vector<String>();
		while (true) {
			// This local shadows the field, so the log and the call both use the delegate fetched
			// in this pass.
			JNSContext context = null;
			try {
				context = getCurrentContext();
				if (logger.isLoggable(JeusMessage_JNDI._64_LEVEL)) {
					logger.log(JeusMessage_JNDI._64_LEVEL, JeusMessage_JNDI._64,
							new Object[] { "lookup", name, context.env.get(Context.PROVIDER_URL) });
				}
				return context.lookup(name);
			} catch (NamingException ne) {
				if (logger.isLoggable(JeusMessage_JNDI._60_LEVEL)) {
					// stopFailover is evaluated here only so the log shows whether this failure
					// will end the call.
					logger.log(JeusMessage_JNDI._60_LEVEL, JeusMessage_JNDI._60, name, stopFailover(retryCount), ne);
				}
				// Checked before the handler, so the final failure is thrown exactly as the
				// delegate raised it, with no reconnection and no handler logging.
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationExceptionForLookup(ne, nameNotFoundContextList);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Object lookup(String name) throws NamingException {
		// Same loop as the Name form, with its own not-found list for this call.
		int retryCount = 0;
		List<String> nameNotFoundContextList = new Vector<String>();
		while (true) {
			JNSContext context = null;
			try {
				context = getCurrentContext();
				if (logger.isLoggable(JeusMessage_JNDI._64_LEVEL)) {
					logger.log(JeusMessage_JNDI._64_LEVEL, JeusMessage_JNDI._64,
							new Object[] { "lookup", name, context.env.get(Context.PROVIDER_URL) });
				}
				return context.lookup(name);
			} catch (NamingException ne) {
				if (logger.isLoggable(JeusMessage_JNDI._60_LEVEL)) {
					logger.log(JeusMessage_JNDI._60_LEVEL, JeusMessage_JNDI._60, name, stopFailover(retryCount), ne);
				}
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationExceptionForLookup(ne, nameNotFoundContextList);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void bind(Name name, Object obj) throws NamingException {
		// Pattern shared by the operations below. The delegate is fetched afresh on each pass, so
		// after the handler reconnects the retry runs on the new delegate. A handler that throws
		// ends the loop with its own exception, which can be a ServiceUnavailableException from
		// reconnection rather than ne.
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().bind(name, obj);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void bind(String name, Object obj) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().bind(name, obj);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void rebind(Name name, Object obj) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().rebind(name, obj);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void rebind(String name, Object obj) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().rebind(name, obj);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void unbind(Name name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().unbind(name);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void unbind(String name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().unbind(name);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void rename(Name oldName, Name newName) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().rename(oldName, newName);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void rename(String oldName, String newName) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().rename(oldName, newName);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public NamingEnumeration list(Name name) throws NamingException {
		// Only obtaining the enumeration is retried. Failures while iterating it happen after this
		// method returns and are not handled here.
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().list(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public NamingEnumeration list(String name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().list(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public NamingEnumeration listBindings(Name name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().listBindings(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public NamingEnumeration listBindings(String name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().listBindings(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void destroySubcontext(Name name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().destroySubcontext(name);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public void destroySubcontext(String name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				getCurrentContext().destroySubcontext(name);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Context createSubcontext(Name name) throws NamingException {
		// The returned context is the delegate's own result and is not wrapped, so operations on
		// it get no retry from this class.
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().createSubcontext(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Context createSubcontext(String name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().createSubcontext(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Object lookupLink(Name name) throws NamingException {
		// Follows the lookup path, including the name-not-found handling, but asks the delegate
		// for lookupLink.
		int retryCount = 0;
		List<String> nameNotFoundContextList = new Vector<String>();
		while (true) {
			JNSContext context = null;
			try {
				context = getCurrentContext();
				if (logger.isLoggable(JeusMessage_JNDI._64_LEVEL)) {
					logger.log(JeusMessage_JNDI._64_LEVEL, JeusMessage_JNDI._64,
							new Object[] { "lookupLink", name, context.env.get(Context.PROVIDER_URL) });
				}
				return context.lookupLink(name);
			} catch (NamingException ne) {
				if (logger.isLoggable(JeusMessage_JNDI._60_LEVEL)) {
					logger.log(JeusMessage_JNDI._60_LEVEL, JeusMessage_JNDI._60, name, stopFailover(retryCount), ne);
				}
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationExceptionForLookup(ne, nameNotFoundContextList);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Object lookupLink(String name) throws NamingException {
		int retryCount = 0;
		List<String> nameNotFoundContextList = new Vector<String>();
		while (true) {
			JNSContext context = null;
			try {
				context = getCurrentContext();
				if (logger.isLoggable(JeusMessage_JNDI._64_LEVEL)) {
					logger.log(JeusMessage_JNDI._64_LEVEL, JeusMessage_JNDI._64,
							new Object[] { "lookupLink", name, context.env.get(Context.PROVIDER_URL) });
				}
				return context.lookupLink(name);
			} catch (NamingException ne) {
				if (logger.isLoggable(JeusMessage_JNDI._60_LEVEL)) {
					logger.log(JeusMessage_JNDI._60_LEVEL, JeusMessage_JNDI._60, name, stopFailover(retryCount), ne);
				}
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationExceptionForLookup(ne, nameNotFoundContextList);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public NameParser getNameParser(Name name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().getNameParser(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public NameParser getNameParser(String name) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().getNameParser(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Name composeName(Name name, Name prefix) throws NamingException {
		// Even local operations such as composing names go through the delegate and this loop, so
		// they fail with ServiceUnavailableException once the wrapper is closed.
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().composeName(name, prefix);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public String composeName(String name, String prefix) throws NamingException {
		int retryCount = 0;
		while (true) {
			try {
				return getCurrentContext().composeName(name, prefix);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		// Changes the current delegate's environment through its own method. This method does not
		// write env, and getEnvironment reports env.
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().addToEnvironment(propName, propVal);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Object removeFromEnvironment(String propName) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().removeFromEnvironment(propName);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/** {@inheritDoc} */
	public Hashtable getEnvironment() throws NamingException {
		// Hashtable.clone makes a shallow copy, so callers cannot add or remove entries in env
		// through the result, but the values themselves are shared.
		return (Hashtable) env.clone();
	}

	/** {@inheritDoc} */
	public void close() throws NamingException {
		// compareAndSet lets only the first call close the delegate, and later calls do nothing.
		// The field keeps its reference, so removeCache still reaches the closed delegate.
		if (isClosed.compareAndSet(false, true)) {
			if (context != null) {
				context.close();
			}
		}
	}

	/**
	 * Makes a single attempt with no retry count. When the handler reconnects and returns
	 * normally, the call is not reissued on the new delegate, and the method simply returns.
	 */
	public void setNameInNamespace(String nameInNamespace) throws NamingException {
		try {
			getCurrentContext().setNameInNamespace(nameInNamespace);
		} catch (NamingException ne) {
			handleContextOperationException(ne);
		}
	}

	public String getNameInNamespace() throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getNameInNamespace();
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/**
	 * Directory operations use the general handler, so a missing name here follows the general
	 * rules, not the lookup-specific name-not-found handling.
	 */
	public Attributes getAttributes(Name name) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getAttributes(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public Attributes getAttributes(String name) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getAttributes(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getAttributes(name, attrIds);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getAttributes(name, attrIds);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().modifyAttributes(name, mod_op, attrs);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void modifyAttributes(String name, int mod_op, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().modifyAttributes(name, mod_op, attrs);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().modifyAttributes(name, mods);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().modifyAttributes(name, mods);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().bind(name, obj, attrs);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void bind(String name, Object obj, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().bind(name, obj, attrs);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().rebind(name, obj, attrs);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().rebind(name, obj, attrs);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().createSubcontext(name, attrs);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().createSubcontext(name, attrs);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public DirContext getSchema(Name name) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getSchema(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public DirContext getSchema(String name) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getSchema(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public DirContext getSchemaClassDefinition(Name name) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getSchemaClassDefinition(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public DirContext getSchemaClassDefinition(String name) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getSchemaClassDefinition(name);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/**
	 * As with list, once the enumeration is returned, iterating it is outside the retry loop.
	 */
	public NamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn)
			throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, matchingAttributes, attributesToReturn);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn)
			throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, matchingAttributes, attributesToReturn);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, matchingAttributes);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, matchingAttributes);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, filter, cons);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, filter, cons);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons)
			throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, filterExpr, filterArgs, cons);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons)
			throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().search(name, filterExpr, filterArgs, cons);
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/**
	 * The listener is registered on the current delegate only. A later reconnection builds a new
	 * delegate from env, and nothing in this class moves listeners to it.
	 */
	public void addNamingListener(Name target, int scope, NamingListener l) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().addNamingListener(target, scope, l);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void addNamingListener(String target, int scope, NamingListener l) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().addNamingListener(target, scope, l);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/**
	 * Goes to whichever delegate is current. After a reconnection, that differs from the one the
	 * listener was added to.
	 */
	public void removeNamingListener(NamingListener l) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().removeNamingListener(l);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public boolean targetMustExist() throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().targetMustExist();
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void addNamingListener(Name target, String filter, SearchControls ctls, NamingListener l)
			throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().addNamingListener(target, filter, ctls, l);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void addNamingListener(String target, String filter, SearchControls ctls, NamingListener l)
			throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().addNamingListener(target, filter, ctls, l);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void addNamingListener(Name target, String filter, Object[] filterArgs, SearchControls ctls,
			NamingListener l) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().addNamingListener(target, filter, filterArgs, ctls, l);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public void addNamingListener(String target, String filter, Object[] filterArgs, SearchControls ctls,
			NamingListener l) throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				getCurrentContext().addNamingListener(target, filter, filterArgs, ctls, l);
				return;
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	public Reference getReference() throws NamingException {
		int retryCount = 0;

		while (true) {
			try {
				return getCurrentContext().getReference();
			} catch (NamingException ne) {
				if (stopFailover(retryCount)) {
					throw ne;
				}
				handleContextOperationException(ne);
				retryCount++;
			}
		}
	}

	/**
	 * Synchronized on the same monitor as handleContextOperationException, so cache removal waits
	 * while that handler classifies a failure or reconnects. Returns null when no delegate was
	 * ever set, and isClosed is not checked.
	 */
	public synchronized Object removeCache(String name) {
		if (context == null)
			return null;
		return context.removeCache(name);
	}

	/**
	 * Same locking and null rule as the one-argument form, passing obj through to the delegate.
	 */
	public synchronized Object removeCache(String name, Object obj) {
		if (context == null)
			return null;
		return context.removeCache(name, obj);
	}
}
