package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

/**
 * Statistics interface for jeus webengine.
 *
 */
public interface WebEngineStats extends Stats {

    /**
     * This method should return current total (allocated) heap memory size of the jvm.
     * Unit of returning value is kilobytes.
     *
     * @return total memory size
     */
    CountStatistic getTotalMemory();

    /**
     * This method should return current free memory size of the jvm.
     * Unit of returning value is kilobytes.
     *
     * @return free memory size
     */
    CountStatistic getFreeMemory();
}
