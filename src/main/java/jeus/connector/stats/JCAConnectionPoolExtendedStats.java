package jeus.connector.stats;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * Extra JCA pool statistics beyond the standard set. The counts are cumulative and the disposable
 * count is a range with watermarks.
 */
public interface JCAConnectionPoolExtendedStats {
	/**
	 * Returns statistics for the shrink count of the connection pool
	 * @return CountStatistic shrinkCount
	 */
	public CountStatistic getShrinkCount();
	
	/**
	 * Returns statistics indicating the number of connections of this
	 * pool which were determined to be invalid and had to be closed.
	 * @return CountStatistic invalidatedConnections
	 */
	public CountStatistic getInvalidationCount();
	
	/**
	 * Returns statistics indicating the frequency matching a connection fails.
	 * @return CountStatistic matchFailCount
	 */
	public CountStatistic getMatchFailCount();
	
	/**
	 * Returns statistics indicating the frequency matching a connection succeeds.
	 * @return CountStatistic matchSuccessCount
	 */
	public CountStatistic getMatchSuccessCount();
	
	/**
	 * Returns statistics indicating the number of failed connection acquisitions.
	 * @return CountStatistic acquireFailCount
	 */
	public CountStatistic getAcquireFailCount();
	
	/**
	 * Returns statistics indicating the number of disposable connections.
	 * @return RangeStatistic disposableConnections
	 */
	public RangeStatistic getDisposableConnections();
}
