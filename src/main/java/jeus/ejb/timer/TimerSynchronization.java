package jeus.ejb.timer;

import java.util.Date;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import jeus.ejb.BeanContainer;
import jeus.transaction.TxStatus;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.message.JeusMessage_EJB4;

/**
 * Ties one pending timer change to a transaction. Once the transaction finishes, the change is
 * applied on commit or undone on any other outcome, depending on timerStatus.
 */
public class TimerSynchronization implements Synchronization {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer");

	public static final int HANDLE_CREATED					= 0;
	public static final int TIMER_CANCELLED					= 1;
	public static final int TIMER_TO_BE_SCHEDULED		= 2;
	public static final int TIMER_TO_BE_STOPPED			= 3;
	
	private final BeanContainer beanContainer;
	private final TimerImpl timerImpl;
	/**
	 * Captured when the synchronization is built. Rescheduling after a create or a rolled-back
	 * cancel uses this time, not the timer's current one.
	 */
	private final Date nextExpirationTime;
	/**
	 * Can be changed through setStatus until completion; the value held when afterCompletion runs
	 * decides the action.
	 */
	private int timerStatus;
	
	public TimerSynchronization(TimerImpl timerImpl, int timerStatus) {
		this.timerImpl = timerImpl;
		this.beanContainer = timerImpl.getBeanContainer();
		this.nextExpirationTime = timerImpl.getExpirationTime();
		this.timerStatus = timerStatus;
	}
	
	@Override
	public void afterCompletion(int status) {
		if (logger.isLoggable(JeusMessage_EJB10._6551_LEVEL)) {
			logger.log(JeusMessage_EJB10._6551_LEVEL, JeusMessage_EJB10._6551, TxStatus.getState(status));
		}
		
		// detach this synchronization from the timer
		timerImpl.setTimerSynchronization(null);
		
		EJBTimerExecutor timerExecutor = EJBTimerExecutor.currentTimerExecutor();
		
		// A status value outside the four constants does nothing beyond detaching.
		switch (timerStatus) {
		case HANDLE_CREATED:
			// Any outcome other than committed, including unknown, is handled as a rollback.
			if (status != Status.STATUS_COMMITTED) {
				// the timer creation transaction did not commit,
				// so remove the timer from the container
				if (logger.isLoggable(JeusMessage_EJB4._3054_LEVEL)) {
					logger.log(JeusMessage_EJB4._3054_LEVEL, JeusMessage_EJB4._3054, new Object[] { timerImpl.getModuleId(),
							timerImpl.getBeanName(), timerImpl.getFullMethodName(),
							timerImpl, "; timer created but tx rolled back" });
				}
				
				beanContainer.removeTimerInstance(timerImpl);
				timerImpl.getTimerHandleImpl().setPersisted(false);
			} else {
				// timer created and tx committed successfully
				if (logger.isLoggable(JeusMessage_EJB4._3052_LEVEL)) {
					logger.log(JeusMessage_EJB4._3052_LEVEL, JeusMessage_EJB4._3052, new Object[] { timerImpl.getModuleId(),
							timerImpl.getBeanName(), timerImpl.getFullMethodName(),
							timerImpl, nextExpirationTime });
				}
				
				timerExecutor.scheduleTimerWorker(timerImpl, nextExpirationTime);
			}
			break;
		case TIMER_CANCELLED:
			if (status != Status.STATUS_COMMITTED) {
				// the timer cancellation transaction did not commit
				if (logger.isLoggable(JeusMessage_EJB4._3053_LEVEL)) {
					logger.log(JeusMessage_EJB4._3053_LEVEL, JeusMessage_EJB4._3053, new Object[] { timerImpl.getModuleId(),
							timerImpl.getBeanName(), timerImpl.getFullMethodName(),
							timerImpl, nextExpirationTime });
				}
				
				// The cancellation is undone before the timer is scheduled again at its saved
				// expiration.
				timerImpl.rescindCancellation();
				timerExecutor.scheduleTimerWorker(timerImpl, nextExpirationTime);
			} else {
				// timer cancelled and tx committed successfully
				// so remove the timer from the container
				if (logger.isLoggable(JeusMessage_EJB4._3054_LEVEL)) {
					logger.log(JeusMessage_EJB4._3054_LEVEL, JeusMessage_EJB4._3054, new Object[] { timerImpl.getModuleId(),
							timerImpl.getBeanName(), timerImpl.getFullMethodName(),
							timerImpl, "; timer canceled" });
				}
				
				beanContainer.removeTimerInstance(timerImpl);
				timerImpl.getTimerHandleImpl().setPersisted(false);
			}
			break;
		case TIMER_TO_BE_SCHEDULED:
			if (status != Status.STATUS_COMMITTED) {
				// the timer expiration tx did not commit,
				// so retry the timer
				timerExecutor.retryTimerWhenTxRolledBack(timerImpl);
			} else {
				// schedule the next expiration
				timerExecutor.scheduleTimerWorker(timerImpl,
					timerImpl.getNextExpirationTimeAfterCurrent());
			}
			break;
		case TIMER_TO_BE_STOPPED:
			if (status != Status.STATUS_COMMITTED) {
				// the timer stop tx did not commit,
				// so retry the timer
				timerExecutor.retryTimerWhenTxRolledBack(timerImpl);
			} else {
				// timer stopped and tx committed successfully
				// so remove the timer from the container
				if (logger.isLoggable(JeusMessage_EJB4._3054_LEVEL)) {
					logger.log(JeusMessage_EJB4._3054_LEVEL, JeusMessage_EJB4._3054, new Object[] { timerImpl.getModuleId(),
							timerImpl.getBeanName(), timerImpl.getFullMethodName(),
							timerImpl, "; timer stopped" });
				}
				
				beanContainer.removeTimerInstance(timerImpl);
				timerImpl.getTimerHandleImpl().setPersisted(false);
				// The internal cancel runs only after the timer has been removed from the
				// container and marked as not persisted.
				timerImpl.cancelInternally();
			}
		}
	}

	@Override
	public void beforeCompletion() {
		// detach this synchronization from the timer
		timerImpl.setTimerSynchronization(null);
	}
	
	public void setStatus(int status) {
		this.timerStatus = status;
	}
}
