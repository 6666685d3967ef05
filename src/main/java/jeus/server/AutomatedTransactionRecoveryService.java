/*
 * Publishes this server's transaction manager info and transaction log directory in its cluster
 * member info, and recovers a failed member's transactions under a cluster lock. startService
 * hands an optional SCFContext to LifeCycleSupport.start; doStart falls back to the cluster
 * context, registers the listener and writes both attributes, while doStop deregisters it and
 * clears them. When a member fails, the listener reads those attributes from that member, takes a
 * lock keyed by the member name and this component without waiting, and starts recovery only if it
 * got the lock. An update from a member stops any recovery running for its TMInfo, and
 * getRecoveryLock lets other callers wait on the same kind of lock.
 */
package jeus.server;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import jeus.scf.MemberInfo;
import jeus.scf.SCFContext;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.LeaderChange;
import jeus.scf.event.Leave;
import jeus.scf.event.Update;
import jeus.scf.listener.FailureRecoveryListener;
import jeus.scf.listener.FinegrainedMembershipListener;
import jeus.scf.listener.Listener;
import jeus.scf.listener.annotations.DisableLoopback;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.logging.AutomatedHowlLogManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;
import jeus.sessionmanager.LifeCycleSupport;

/**
 * This class 'AutomatedTransactionRecoveryService' do the following two more thing
 * 1. it puts TMInfo and TxLogDir into MemberInfo
 * 2. when recovering a failed member, get lock first.
 */
public class AutomatedTransactionRecoveryService extends LifeCycleSupport {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus");
	/**
	 * Eager singleton; every caller shares this instance and its context and listener fields.
	 */
	private static final AutomatedTransactionRecoveryService instance = new AutomatedTransactionRecoveryService();

	private static final String COMPONENT = "AutomatedTransactionRecoveryService";

	/**
	 * Wait per tryLock attempt in getRecoveryLock: 30 000 ms.
	 */
	private static final long FENCE_LOWERED_SLEEP_TIME = 30 * 1000;

	/**
	 * The loop runs while the counter is at least zero, so up to 61 attempts, about 30.5 minutes,
	 * before giving up.
	 */
	private static final int FENCE_LOWERED_MAX_COUNT = 60;

	public static AutomatedTransactionRecoveryService getInstance() {
		return instance;
	}

	private SCFContext context;

	private Listener listener;

	/**
	 * Failures are only logged, so a caller cannot tell from here whether the service started; a
	 * null context becomes null params so doStart resolves the cluster context.
	 */
	public void startService(SCFContext cntx) {
		try {
			if (cntx == null) {
				start(null);
			} else {
				start(new Object[] { cntx });
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Server._710_LEVEL)) {
				logger.log(JeusMessage_Server._710_LEVEL, JeusMessage_Server._710, t);
			}
		}
	}

	/**
	 * Null params make doStop resolve the cluster context rather than the one passed to
	 * startService; any failure is swallowed.
	 */
	public void stopService() {
		try {
			stop(null);
		} catch (Throwable t) {
		}
	}

	protected void doStart(Object[] params) throws Throwable {
		if ((params != null) && (params.length > 0) && (params[0] instanceof SCFContext)) {
			context = (SCFContext) params[0];
		} else {
			context = JEUSGroupManagementService.getClusterSCFContext();
		}

		if (context == null) {
			throw new JeusServerException(JeusMessage_Server._711);
		}

		listener = new AutomatedTransactionRecoveryListener();
		context.registerListener(listener);

		// The clone is filled and passed to updateMyInfo, so peers can read these attributes from
		// this member's MemberInfo in memberFailed and memberUpdated.
		MemberInfo myInfo = (MemberInfo) context.getMyInfo().getClone();
		myInfo.setAttribute(TransactionManagerKeys.TM_INFO, TMServer.getTMInfo());
		myInfo.setAttribute(TransactionManagerKeys.TX_LOG_DIR, TMServer.getTxLogDir());
		context.updateMyInfo(myInfo);
	}

	protected void doStop(Object[] params) throws Throwable {
		if ((params != null) && (params.length > 0) && (params[0] instanceof SCFContext)) {
			context = (SCFContext) params[0];
		} else {
			context = JEUSGroupManagementService.getClusterSCFContext();
		}

		if (context == null) {
			throw new JeusServerException(JeusMessage_Server._711);
		}

		// Removes the listener created in doStart, so this server no longer reacts to other
		// members' failures.
		context.deregisterListener(listener);

		MemberInfo myInfo = (MemberInfo) context.getMyInfo().getClone();
		// Null values clear the attributes, so if this member later fails, peers find no TMInfo
		// and memberFailed returns early.
		myInfo.setAttribute(TransactionManagerKeys.TM_INFO, null);
		myInfo.setAttribute(TransactionManagerKeys.TX_LOG_DIR, null);
		context.updateMyInfo(myInfo);
	}

	/**
	 * Private enum constants serve as the attribute keys, so only this class reads or writes these
	 * attributes.
	 */
	private enum TransactionManagerKeys {
		TM_INFO, TX_LOG_DIR;
	}

	/**
	 * Returns null for a null token, when every attempt times out, or when the wait is interrupted;
	 * otherwise returns the lock for the caller to release.
	 */
	public static Lock getRecoveryLock(SCFContext scfContext, String memberToken) {
		if (memberToken == null) {
			return null;
		}

		// The counter is checked after the loop to tell a timeout from a successful tryLock.
		int i = FENCE_LOWERED_MAX_COUNT;

		Lock lock = scfContext.getLock(memberToken, COMPONENT);
		try {
			// Example: if every attempt times out, i goes from 60 down to 0 and then to -1, the
			// loop ends, and the i < 0 check returns null.
			while (i >= 0) {
				if (lock.tryLock(FENCE_LOWERED_SLEEP_TIME, TimeUnit.MILLISECONDS))
					break;

				if (logger.isLoggable(JeusMessage_Server._718_LEVEL)) {
					logger.log(JeusMessage_Server._718_LEVEL, JeusMessage_Server._718, memberToken,
							FENCE_LOWERED_SLEEP_TIME, i);
				}

				i--;
			}
		} catch (InterruptedException e) {
			if (logger.isLoggable(JeusMessage_Server._719_LEVEL)) {
				logger.log(JeusMessage_Server._719_LEVEL, JeusMessage_Server._719, memberToken,
						FENCE_LOWERED_SLEEP_TIME, i, e);
			}
			// Restores the interrupt flag cleared when InterruptedException was thrown, so callers
			// up the stack can still see it.
			Thread.currentThread().interrupt();
			return null;
		}

		if (i < 0) {
			if (logger.isLoggable(JeusMessage_Server._720_LEVEL)) {
				logger.log(JeusMessage_Server._720_LEVEL, JeusMessage_Server._720, memberToken);
			}
			return null;
		}

		return lock;
	}

	@DisableLoopback
	private class AutomatedTransactionRecoveryListener implements FinegrainedMembershipListener, FailureRecoveryListener {
		public String getComponentName() {
			return COMPONENT;
		}

		public void memberJoined(Join event) {
			// No Join event
		}

		public void memberLeft(Leave event) {
			// No Leave event
		}

		/**
		 * Both attributes must be present with the expected types; a member that never published
		 * them, or cleared them in doStop, is ignored.
		 */
		public void memberFailed(Fail event) {
			if (context == null)
				return;

			String sourceMemberName = event.getConcerned().getName();

			MemberInfo fm = event.getConcerned();

			Object obj = fm.getAttribute(TransactionManagerKeys.TM_INFO);
			if (!(obj instanceof TMInfo))
				return;
			TMInfo failedTMInfo = (TMInfo) obj;

			obj = fm.getAttribute(TransactionManagerKeys.TX_LOG_DIR);
			if (!(obj instanceof String))
				return;
			String txLogDir = (String) obj;

			// tryLock without a timeout means only the member that wins the lock starts recovery;
			// the others log _723 and return at once.
			Lock lock = context.getLock(sourceMemberName, COMPONENT);
			boolean locked = false;
			try {
				locked = lock.tryLock();
				if (locked) {
					if (logger.isLoggable(JeusMessage_Server._714_LEVEL)) {
						logger.log(JeusMessage_Server._714_LEVEL, JeusMessage_Server._714, sourceMemberName,
								failedTMInfo);
					}

					// The lock is released in finally once this call returns, whatever the
					// outcome.
					AutomatedHowlLogManager
							.startAutomatedTransactionRecovery(sourceMemberName, failedTMInfo, txLogDir);

					// After the start call, _715 is logged if no recovery is running for the
					// TMInfo, and _716 if one is.
					if (!AutomatedHowlLogManager.isAutomatedTransactionRecoveryRunning(failedTMInfo)) {
						if (logger.isLoggable(JeusMessage_Server._715_LEVEL)) {
							logger.log(JeusMessage_Server._715_LEVEL, JeusMessage_Server._715,
									sourceMemberName, failedTMInfo);
						}
					} else {
						if (logger.isLoggable(JeusMessage_Server._716_LEVEL)) {
							logger.log(JeusMessage_Server._716_LEVEL, JeusMessage_Server._716,
									sourceMemberName, failedTMInfo);
						}
					}
				} else {
					if (logger.isLoggable(JeusMessage_Server._723_LEVEL)) {
						logger.log(JeusMessage_Server._723_LEVEL, JeusMessage_Server._723,
								sourceMemberName);
					}
				}
			} finally {
				if (locked) {
					lock.unlock();
				}
			}
		}

		/**
		 * Any update whose member carries a TMInfo stops a recovery running for that TMInfo;
		 * updates without one are ignored.
		 */
		public void memberUpdated(Update event) {
			if (context == null)
				return;

			MemberInfo fm = event.getConcerned();

			Object obj = fm.getAttribute(TransactionManagerKeys.TM_INFO);
			if (!(obj instanceof TMInfo))
				return;
			TMInfo failedTMInfo = (TMInfo) obj;

			if (AutomatedHowlLogManager.isAutomatedTransactionRecoveryRunning(failedTMInfo)) {
				AutomatedHowlLogManager.stopAutomatedTransactionRecovery(failedTMInfo);
			}
		}

		public void leaderChanged(LeaderChange event) {
		}
	}
}
