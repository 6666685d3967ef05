package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

/**
 * This is WebModuleStats interface
 */
public interface WebModuleStats extends Stats {

    /**
     * This method should return total number of requests from all servlet
     *
     * @return total number of requests
     */
    CountStatistic getRequestCount();

    /**
     * This method should return total number of successfull requests from all servlet
     *
     * @return total number of successfull requests
     */
    CountStatistic getSuccessfulRequestCount();

    /**
     * This method should return total number of processed request time as milliseconds.
     *
     * @return total number of processed request time
     */
    CountStatistic getProcessingTime();

    /**
     * This method should return total number of asynchronous processed request count.
     *
     * @return total number of asynchronous processed request time
     */
    CountStatistic getAsynchronousProcessingCount();

    /**
     * This returns the number of all sessions in the WebApplication.
     *
     * @return the number of all sessions
     */
    CountStatistic getAllSessionsSize();

    /**
     * This returns the number of active sessions in the WebApplication.
     *
     * @return the number of active sessions
     */
    CountStatistic getActiveSessionsSize();

    /**
     * This returns the number of passivate sessions in the WebApplication.
     *
     * @return the number of passivate sessions
     */
    CountStatistic getPassivateSessionsSize();

    /**
     * This returns the number of local(in-memory) sessions in the WebApplication.
     *
     * @return the number of local(in-memory) sessions
     */
    CountStatistic getLocalSessionsSize();

}
