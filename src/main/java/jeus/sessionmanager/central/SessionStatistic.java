/*
 * Tracks the total memory of stored sessions and how it changes over 1, 5 and 15 minute windows.
 * gather adjusts an atomic running total as entries are added and removed and keeps the highest
 * total seen. After start, three Statistic tasks run periodically on a shared ScheduledExecutor,
 * each recording the change in the total since its previous run. The getters look the tasks up by
 * window length in seconds, so before start or after stop they return 0.
 */
package jeus.sessionmanager.central;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import jeus.util.pool.ScheduledExecutor;

/**
 * 저장된 세션 정보를 기반으로 통계를 추출하는 클래스
 *
 * */
public class SessionStatistic {
    /**
     * Guards start and stop so the tasks are scheduled only once and cancelled only when
     * scheduled.
     */
    private boolean started = false;

    private ScheduledExecutor countAverageExecutor;
    private Statistic lastMinuteStat = new Statistic(60);
    private Statistic lastFiveMinuteStat = new Statistic(60 * 5);
    private Statistic lastFifteenMinuteStat = new Statistic(60 * 15);
    private final static Integer SECONDS_1MINUTE = new Integer(60);
    private final static Integer SECONDS_5MINUTE = new Integer(60 * 5);
    private final static Integer SECONDS_15MINUTE = new Integer(60 * 15);

    private ConcurrentHashMap stats = new ConcurrentHashMap();
    private Future[] futures = new Future[3];

    private AtomicLong totalSessionMemory = new AtomicLong();
    private long sessionPeakMemory;

    public SessionStatistic(int port, String threadPrefix) {
        countAverageExecutor = ScheduledExecutor.getInstance();
    }

    public void start() {
        if (started)
            return;

        // Each task first runs after 1 second and then once per its own window length, so the 5
        // minute figure is refreshed only every 300 seconds.
        futures[0] =  countAverageExecutor.scheduleAtFixedRate(lastMinuteStat, 1, lastMinuteStat.getSeconds(), TimeUnit.SECONDS);
        futures[1] =  countAverageExecutor.scheduleAtFixedRate(lastFiveMinuteStat, 1, lastFiveMinuteStat.getSeconds(), TimeUnit.SECONDS);
        futures[2] =  countAverageExecutor.scheduleAtFixedRate(lastFifteenMinuteStat, 1, lastFifteenMinuteStat.getSeconds(), TimeUnit.SECONDS);

        stats.put(lastMinuteStat.getSecondsInt(), lastMinuteStat);
        stats.put(lastFiveMinuteStat.getSecondsInt(), lastFiveMinuteStat);
        stats.put(lastFifteenMinuteStat.getSecondsInt(), lastFifteenMinuteStat);

        started = true;
    }

    public void stop() {
        if (!started)
            return;

        for (int i=0; i<futures.length; i++) {
            // cancel(true) may interrupt a running task; clearing the map makes the getters return
            // 0 until start runs again.
            futures[i].cancel(true);
        }
        stats.clear();
        started = false;
    }

    public void finish() {

    }

    /**
     * Adds the size of the new entry and subtracts the size of the removed one, skipping sizes of
     * 0 or less, so a replacement records only the net change: removing 300 and adding 500 raises
     * the total by 200. A null on either side means nothing added or removed.
     */
    public boolean gather(Entry remove, Entry add) {
        int add_size = 0;
        if (add != null ) {
            add_size = add.getSize();
        }

        if (add_size > 0) {
            totalSessionMemory.addAndGet(add_size);
        }

        int remove_size = 0;
        if (remove != null) {
            remove_size = remove.getSize();
        }

        if (remove_size > 0) {
            totalSessionMemory.addAndGet(-remove_size);
        }

        if (totalSessionMemory.get() > sessionPeakMemory) {
            sessionPeakMemory = totalSessionMemory.get();
        }

        return true;
    }

    public long getMemory1MinuteDifference() {
        return getMemoryDifference(SECONDS_1MINUTE);
    }

    public long getMemory5MinuteDifference() {
        return getMemoryDifference(SECONDS_5MINUTE);
    }

    public long getMemory15MinuteDifference() {
        return getMemoryDifference(SECONDS_15MINUTE);
    }

    private long getMemoryDifference(Integer seconds){
        Statistic stat = null;

        // Keyed by the Integer window length, so SECONDS_1MINUTE (60) finds the task registered
        // under getSecondsInt() for 60; a missing key yields 0.
        Object obj = stats.get(seconds);

        if (obj instanceof Statistic) {
            stat = (Statistic) obj;
        }

        return (stat == null)? 0 : stat.difference();
    }

    public long getTotalSessionMemory() {
        return totalSessionMemory.get();
    }

    public long getSessionPeakMemory() {
        return sessionPeakMemory;
    }

    class Statistic implements Runnable {
        long lastSize = 0;
        long difference = 0;

        int seconds;

        Integer secondsInt;

        public Statistic(int seconds) {
            this.seconds = seconds;
            secondsInt = new Integer(seconds);
        }

        /**
         * Stores the current total minus the total at the previous run, then remembers the current
         * total; totals of 1000 and then 1500 one window apart give 500. The first run compares
         * against 0 and so reports the whole total.
         */
        @Override
        public void run() {
            long total = totalSessionMemory.get();
            difference = total - lastSize;
            lastSize = total;
        }

        public long difference() {
            return difference;
        }

        public int getSeconds() {
            return this.seconds;
        }

        public Integer getSecondsInt() {
            if (secondsInt == null) {
                secondsInt = new Integer(seconds);
            }

            return secondsInt;
        }
    }

    @Override
    public String toString() {
        return null;
    }
}
