/*
 * Schedules a one-shot task on the shared ScheduledExecutor that replays OTS recovery for a
 * resource waiting on a transaction decision once JeusTMProperties.otsDecisionTO has passed, and
 * lets the caller cancel that task.
 */
package jeus.transaction.ots;

import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusTMProperties;

public class OtsDecisionWaitingTimer {
    private WaitingTimerTask task;

    public void startOtsDecisionWaitingTimer(ResourceImpl rsc) {
        task = new WaitingTimerTask(rsc);
        ScheduledExecutor.getInstance().schedule(task, JeusTMProperties.otsDecisionTO);
    }

    /**
     * Uses the task stored by startOtsDecisionWaitingTimer, so start must run first; a second
     * start overwrites the field, and only the newest task can then be cancelled here.
     */
    public void cancelOtsDecisionWaitingTimer() {
        task.cancel();
    }

    // ------------------------------------------------------------------------
    // - TimerTask/Schedule Threads
    // ------------------------------------------------------------------------
    private class WaitingTimerTask extends ScheduleTask {

        private ResourceImpl waitingResource;

        WaitingTimerTask(ResourceImpl rsc) {
            waitingResource = rsc;
        }

        public void run() {
            if (waitingResource == null) {
                return;
            }

            try {
                // replay the OTS recovery for the waiting resource
                OTSRecoveryThread.replayOtsRecovery(waitingResource);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
