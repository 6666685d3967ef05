package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

/**
 * This is a statistics facade which will be returned for outside monitoring
 * classes. It adds the remote active/passivated session counts and the
 * total/in-use connection counts of central session clustering.
 */
public class SessionContainerCentralStatsImpl extends SessionContainerStatsImpl
		implements SessionContainerCentralStats {
	private static final long serialVersionUID = 6032320561679464572L;

	/**
	 * Must match the key strings in SessionContainerCentralStatsHolder.
	 */
	public static final String REMOTE_ACTIVE_SESSION_COUNT = "RemoteActiveSessionCount";

	public static final String REMOTE_PASSIVATED_SESSION_COUNT = "RemotePassivatedSessionCount";

	public static final String TOTAL_CONNECTION_COUNT = "TotalConnectionCount";

	public static final String INUSE_CONNECTION_COUNT = "InuseConnectionCount";

	/**
	 * No-argument constructor kept for serialization or bean tooling; the inherited map is then
	 * left to the superclass.
	 */
	public SessionContainerCentralStatsImpl() {

	}

	public SessionContainerCentralStatsImpl(Hashtable<String, Statistic> statMap) {
		super(statMap);
	}

	public CountStatistic getRemoteActiveSessionCount() {
		// Returns null if the statistic map has no entry for this key.
		return (CountStatistic) getStatistic(REMOTE_ACTIVE_SESSION_COUNT);
	}

	public CountStatistic getRemotePassivatedSessionCount() {
		return (CountStatistic) getStatistic(REMOTE_PASSIVATED_SESSION_COUNT);
	}

	public CountStatistic getTotalConnectionCount() {
		return (CountStatistic) getStatistic(TOTAL_CONNECTION_COUNT);
	}

	public CountStatistic getInuseConnectionCount() {
		return (CountStatistic) getStatistic(INUSE_CONNECTION_COUNT);
	}

}
