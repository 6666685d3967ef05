/*
 * Wraps one scheduled listener and drives its runs on a SchedulerExecutor. start() checks the
 * limits and hands a TimerTaskWrapper to the executor. When the wrapper fires, it checks the count
 * and the end time, then passes the listener's onTime to the executor as a Worker. After each run,
 * afterOnTime schedules a fresh wrapper for Schedule tasks and fixed-delay periods, while
 * fixed-rate tasks stay on the executor's repeating schedule. The atomic flags started, finished
 * and executedCount are shared by the starting thread, timer callbacks and worker threads; start
 * may be called only once, and stop at any time.
 */
package jeus.schedule;

import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Scheduler;

class TaskHandler {
    private static JeusLogger logger = Logger.logger;

    private SchedulerExecutor executor;
    private ScheduleListener task;
    private boolean instanceOfSchedule;
    private boolean fixedRate = false;
    private Date firstTime;
    private long period;
    private boolean periodic;
    private Date endTime;
    private long maxcount;
    private boolean daemon;

    private TimerTaskWrapper timerTask;
    // The RMI runtime holds an exported controller only weakly until a client's reference to it is
    // counted: the handler, reachable from the executor while the job runs, holds it that long.
    ScheduleControllerImpl controller;
    private AtomicBoolean started = new AtomicBoolean();
    private AtomicBoolean finished = new AtomicBoolean();
    private AtomicInteger executedCount = new AtomicInteger(0);

    TaskHandler(SchedulerExecutor executor, Schedule task, boolean daemon, boolean isFixedRate) {
        instanceOfSchedule = true;

        // A Schedule computes its first run from the current time; a result of zero or less marks
        // the handler finished at once, so start() only logs and returns.
        long nextTime = task.nextTime(System.currentTimeMillis());

        // Period 1 makes periodic true and maxcount -1 turns the count limit off; later run times
        // come from nextTime after each run.
        init(executor, task, new Date(nextTime), 1, null, -1, daemon, isFixedRate);

        if (nextTime <= 0) {
            finished.set(true);
        }
    }

    TaskHandler(
            SchedulerExecutor executor, ScheduleListener task, Date firstTime, long period, Date endTime, long maxcount,
            boolean daemon, boolean isFixedRate
    ) {
        init(executor, task, firstTime, period, endTime, maxcount, daemon, isFixedRate);
    }

    TaskHandler(
            SchedulerExecutor executor, ScheduleListener task, long delay, long period, Date endTime,
            long maxcount, boolean daemon, boolean isFixedRate) {
        long current = System.currentTimeMillis();
        // The delay is added in milliseconds to the construction time, so a delay of 500 puts the
        // first run half a second later.
        Date firstTime = new Date(current + delay);

        init(executor, task, firstTime, period, endTime, maxcount, daemon, isFixedRate);
    }

    private void init(
            SchedulerExecutor executor, ScheduleListener task, Date firstTime, long period,
            Date endTime, long maxcount, boolean daemon, boolean isFixedRate
    ) {
        assert executor != null && task != null;

        this.executor = executor;
        this.task = task;
        this.firstTime = firstTime;
        this.period = period;
        this.endTime = endTime;
        this.maxcount = maxcount;
        this.daemon = daemon;

        // A zero or negative period leaves periodic false, so afterOnTime never reschedules a
        // non-Schedule task with such a period.
        if (period > 0) {
            periodic = true;
        }
        fixedRate = isFixedRate;
    }

    private boolean isSetMaxCount() {
        return maxcount > 0;
    }

    private boolean isFinished() {
        return finished.get();
    }

    void start() {
        // Only the first call gets past the compare-and-set; a second call throws even if the
        // first found the task already finished.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._32));
        }

        if (logger.isLoggable(JeusMessage_Scheduler._24_LEVEL)) {
            logger.log(JeusMessage_Scheduler._24_LEVEL, JeusMessage_Scheduler._24, task.toString());
        }

        long current = System.currentTimeMillis();

        // A maxcount of 0 means no runs at all, while negative values mean no limit (see
        // isSetMaxCount).
        if (maxcount == 0) {
            finished.set(true);
        } else if (endTime != null && endTime.getTime() < current) {
            finished.set(true);
        } else if (firstTime != null && (endTime != null && endTime.before(firstTime))) {
            finished.set(true);
        }

        if (finished.get()) {
            if (logger.isLoggable(JeusMessage_Scheduler._15_LEVEL)) {
                logger.log(JeusMessage_Scheduler._15_LEVEL, JeusMessage_Scheduler._15, task.toString());
            }
            return;
        }

        //start
        timerTask = new TimerTaskWrapper();
        // Fixed-rate repetition is left to the executor only for plain listeners; a Schedule
        // always gets a one-shot entry and is rescheduled from afterOnTime.
        if (fixedRate && !instanceOfSchedule) {
            executor.scheduleAtFixedRate(timerTask, firstTime, period);
        } else {
            executor.schedule(timerTask, firstTime);
        }
    }


    /**
     * Cancels only the pending timer entry; a worker already handed to the executor still runs
     * onTime.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    void stop() {
        // getAndSet makes stop idempotent, so only the call that flips finished cancels and logs.
        if (!finished.getAndSet(true)) {
            cancelTask();
            if (logger.isLoggable(JeusMessage_Scheduler._15_LEVEL)) {
                logger.log(JeusMessage_Scheduler._15_LEVEL, JeusMessage_Scheduler._15, task.toString());
            }
        }
    }

    /**
     * Each wrapper is one timer entry: the fixed-rate one fires repeatedly, and the others fire
     * once each.
     */
    private class TimerTaskWrapper extends TimerTask {
        Worker worker = new Worker();
        AtomicLong executionStartTime = new AtomicLong();

        public void run() {
            try {
                if (!beforeOnTime()) {
                    // never executed
                    return;
                }
                // Recorded at hand-off so a fixed-delay period counts from the run's start: with
                // period 1000, a run handed off at 5000 that lasts 300 ms is next scheduled at
                // 6000, not 6300.
                executionStartTime.set(System.currentTimeMillis());
                executor.execute(worker);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private class Worker implements Runnable {

            public void run() {
                try {
                    task.onTime();
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Scheduler._6_LEVEL)) {
                        logger.log(JeusMessage_Scheduler._6_LEVEL, JeusMessage_Scheduler._6, task.toString(), t);
                    }
                }
                // Called even when onTime threw, so a failing run does not end rescheduling.
                afterOnTime();
            }
        }

        private boolean beforeOnTime() {
            boolean shouldCancel = false;
            boolean shouldStopNow = false; // Stop should invoked not onTime().

            // The count rises when a firing is accepted, before onTime runs; with maxcount 3 the
            // third firing cancels the timer entry but still runs.
            if (isSetMaxCount()) {
                int count = executedCount.incrementAndGet();

                if (count >= maxcount) {
                    shouldCancel = true;
                }
            }

            long currentTime = System.currentTimeMillis();
            // Once past the end time, the firing is dropped and the handler stopped; unlike the
            // count limit, no run takes place.
            if (endTime != null && currentTime >= endTime.getTime()) {
                shouldCancel = true;
                shouldStopNow = true;
            }

            if (shouldCancel) {
                cancelTask();
            }

            if (shouldStopNow) {
                stop();
            }

            return !shouldStopNow;
        }

        private void afterOnTime() {
            // A task stopped while it ran, for example cancelled from onTime, is not scheduled
            // again.
            if (isFinished()) {
                return;
            }
            // This local flag shadows the field and only decides whether stop() is called below.
            boolean finished = false;

            long currentTime = System.currentTimeMillis();
            long nextTime;

            // Fixed-rate plain listeners reach stop() only through this or the end-time branch;
            // otherwise their repeating entry keeps firing.
            if (isSetMaxCount() && executedCount.get() >= maxcount) {
                // max has been reached. No need to schedule more.
                finished = true;
            } else if (endTime != null && currentTime >= endTime.getTime()) {
                finished = true;
            } else if (instanceOfSchedule || periodic && !fixedRate) {
                if (instanceOfSchedule) {
                    try {
                        nextTime = ((Schedule) task).nextTime(currentTime);
                    } catch (Throwable t) {
                        if (logger.isLoggable(JeusMessage_Scheduler._25_LEVEL)) {
                            logger.log(JeusMessage_Scheduler._25_LEVEL, JeusMessage_Scheduler._25, task.toString(), t);
                        }
                        // A nextTime that throws is treated like a zero result and ends the
                        // schedule.
                        nextTime = 0;
                    }
                } else {
                    nextTime = executionStartTime.get() + period;
                }

                if (nextTime <= 0) {
                    finished = true;
                } else {
                    try {
                        // The field is replaced so cancelTask and stop act on the newest pending
                        // entry.
                        timerTask = new TimerTaskWrapper();
                        executor.schedule(timerTask, new Date(nextTime));
                    } catch (IllegalStateException ignore) {
                        // TimerTask says if this task has been cancelled, or timer was cancelled or terminated.
                    }
                }
            }

            // Goes through stop() so the pending entry is cancelled and the end logged exactly
            // once.
            if (finished) {
                stop();
            }

        }
    }

    long getPeriod() {
        return period;
    }

    Date getEndTime() {
        return endTime;
    }

    long getMaxCount() {
        return maxcount;
    }

    boolean isDaemon() {
        return daemon;
    }
}
