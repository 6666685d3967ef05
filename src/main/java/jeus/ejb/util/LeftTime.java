package jeus.ejb.util;

/**
 * This class represents left time based on Timeout
 * Basically it use System.nanoTime() API
 */
public class LeftTime {
    private long leftTime;
    private long lastCheckTime;

    public LeftTime(long originalLeftTimeInMillis) {
        this.leftTime = originalLeftTimeInMillis;
        this.lastCheckTime = System.nanoTime();
    }

    /**
     * Subtracts elapsed whole milliseconds since the last call and clamps at 0; once 0 it stays 0
     * without reading the clock.
     */
    public long check() {
        if (leftTime == 0) return 0;
        long time = System.nanoTime();
        long diff = time - lastCheckTime;
        // Sub-millisecond remainders are dropped, e.g. 1.9 ms elapsed removes only 1 ms.
        leftTime -= (diff / 1000000);
        if (leftTime < 0) leftTime = 0;
        lastCheckTime = time;
        return leftTime;
    }

    public long leftTime() {
        return leftTime;
    }
}
