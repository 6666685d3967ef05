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
        // Sub-millisecond remainders carry over to the next call, e.g. 1.9 ms elapsed removes 1 ms now.
        long elapsedMillis = diff / 1000000;
        leftTime -= elapsedMillis;
        if (leftTime < 0) leftTime = 0;
        lastCheckTime += elapsedMillis * 1000000;
        return leftTime;
    }

    public long leftTime() {
        return leftTime;
    }
}
