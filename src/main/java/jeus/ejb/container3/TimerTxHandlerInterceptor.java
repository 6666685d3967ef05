package jeus.ejb.container3;

import java.util.Date;

import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerSynchronization;
import jeus.transaction.TxHelper;

/**
 * Runs inside the transaction of a timeout callback and decides what becomes of the timer: when a
 * transaction runs, its outcome does (through a TimerSynchronization); otherwise the timer is
 * scheduled again, retried after a failure, or removed when it has no more expirations.
 */
public class TimerTxHandlerInterceptor extends Interceptor {

	public TimerTxHandlerInterceptor(BaseBeanContainer container) {
	}

	public String getName() {
		return "TimerTxHandlerInterceptor";
	}

	public int getPriority() {
		return INTERCEPTOR_3;
	}

	public Object invoke(Invocation invocation) throws Exception {
		TimerImpl timerImpl = (TimerImpl) invocation.getContext("ejbTimerImpl");
		// Calls that are not timer callbacks pass straight through.
		if (timerImpl == null) {
			return invocation.invokeNext();
		}

		// Stays true when invokeNext throws anything, Errors included, so the finally block sees
		// the failure.
		boolean failed = true;
		try {
			Object result = invocation.invokeNext();
			failed = false;
			return result;
		} finally {
			// Runs on success and on failure; any exception still propagates afterwards.
			handleTimerCases(EJBTimerExecutor.currentTimerExecutor(), timerImpl, failed);
		}
	}

	/**
	 * Handles the timer after its timeout callback ran.
	 *
	 * @param failed whether the callback threw
	 */
	public static void handleTimerCases(EJBTimerExecutor timerExecutor, TimerImpl timerImpl, boolean failed) {
		// A cancelled timer is left alone.
		if (timerImpl.isCancelled()) {
			return;
		}

		Date next = timerImpl.getNextExpirationTimeAfterCurrent();
		// Inside a transaction the decision waits for its outcome: schedule when there is a next
		// expiration, stop otherwise. The failed flag is not consulted here.
		if (TxHelper.isTransactionActive()) {
			if (next != null) {
				timerExecutor.updateTimerHandleImpl(timerImpl);
				timerExecutor.registerTimerSynchronization(timerImpl, TimerSynchronization.TIMER_TO_BE_SCHEDULED);
			} else {
				timerExecutor.registerTimerSynchronization(timerImpl, TimerSynchronization.TIMER_TO_BE_STOPPED);
			}
		} else if (failed) {
			// A failure without a transaction is retried instead of moving on to the next
			// expiration.
			timerExecutor.retryTimerWhenTxRolledBack(timerImpl);
		} else if (next != null) {
			timerExecutor.updateTimerHandleImpl(timerImpl);
			timerExecutor.scheduleTimerWorker(timerImpl, next);
		} else {
			// Last expiration: the timer is removed from its container, marked not persisted, and
			// cancelled.
			timerImpl.getBeanContainer().removeTimerInstance(timerImpl);
			timerImpl.getTimerHandleImpl().setPersisted(false);
			timerImpl.cancelInternally();
		}
	}
}
