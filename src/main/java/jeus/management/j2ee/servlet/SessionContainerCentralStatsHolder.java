/*
 * Statistics holder for a central-clustering session container that adds four count statistics to
 * those of SessionContainerStatsHolder. The constructor creates each count and stores it through
 * setStatistic under a key string. The public getters look the same keys up through getStatistic
 * and cast the result back. toValueObject passes the holder's statistic map to
 * SessionContainerCentralStatsImpl, whose key constants have the same values, so each count can be
 * found again in the returned snapshot.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

/**
 * This class extends SessionContainerStatsHolder and is used for session
 * clustering of central type. This provides CountStatistic creator methods.
 */
public class SessionContainerCentralStatsHolder
		extends SessionContainerStatsHolder {
	
	/**
	 * These keys must match the same-named constants in SessionContainerCentralStatsImpl, or its
	 * getters would not find the statistics stored here.
	 */
	public static final String REMOTE_ACTIVE_SESSION_COUNT = "RemoteActiveSessionCount";
	
	public static final String REMOTE_PASSIVATED_SESSION_COUNT = "RemotePassivatedSessionCount";

	public static final String TOTAL_CONNECTION_COUNT = "TotalConnectionCount";

	public static final String INUSE_CONNECTION_COUNT = "InuseConnectionCount";

	/**
	 * All four counts are stored here, so the getters work as soon as the object exists. The
	 * holders returned by the create methods are discarded because setStatistic has already stored
	 * them.
	 */
	public SessionContainerCentralStatsHolder() {
		createRemoteActiveSessionCount();
		createRemotePassivatedSessionCount();
		createTotalConnectionCount();
		createInuseConnectionCount();
	}

	private CountStatisticHolder createRemoteActiveSessionCount() {
		// Each statistic is built from its key and two bundle messages. The first message is the
		// same for all four statistics; only the second differs.
		CountStatisticHolder stat = new CountStatisticHolder(
				REMOTE_ACTIVE_SESSION_COUNT, JeusMessageBundles
						.getMessage(JeusMessage_JMX._279), JeusMessageBundles
						.getMessage(JeusMessage_JMX._208));
		setStatistic(stat);
		return stat;
	}

	public CountStatisticHolder getRemoteActiveSessionCount() {
		// The cast holds because the constructor stores a CountStatisticHolder under this key.
		return (CountStatisticHolder) getStatistic(REMOTE_ACTIVE_SESSION_COUNT);
	}

	private CountStatisticHolder createRemotePassivatedSessionCount() {
		CountStatisticHolder stat = new CountStatisticHolder(
				REMOTE_PASSIVATED_SESSION_COUNT, JeusMessageBundles
						.getMessage(JeusMessage_JMX._279), JeusMessageBundles
						.getMessage(JeusMessage_JMX._209));

		setStatistic(stat);
		return stat;
	}

	public CountStatisticHolder getRemotePassivatedSessionCount() {
		return (CountStatisticHolder) getStatistic(
				REMOTE_PASSIVATED_SESSION_COUNT);
	}

	private CountStatisticHolder createTotalConnectionCount() {
		CountStatisticHolder stat = new CountStatisticHolder(
				TOTAL_CONNECTION_COUNT, JeusMessageBundles
						.getMessage(JeusMessage_JMX._279), JeusMessageBundles
						.getMessage(JeusMessage_JMX._210));

		setStatistic(stat);
		return stat;
	}

	public CountStatisticHolder getTotalConnectionCount() {
		return (CountStatisticHolder) getStatistic(TOTAL_CONNECTION_COUNT);
	}

	private CountStatisticHolder createInuseConnectionCount() {
		CountStatisticHolder stat = new CountStatisticHolder(
				INUSE_CONNECTION_COUNT, JeusMessageBundles
						.getMessage(JeusMessage_JMX._279), JeusMessageBundles
						.getMessage(JeusMessage_JMX._211));

		setStatistic(stat);
		return stat;
	}

	public CountStatisticHolder getInuseConnectionCount() {
		return (CountStatisticHolder) getStatistic(INUSE_CONNECTION_COUNT);
	}

	/**
	 * Called from getstats after the container has refreshed the counts, which turns the live
	 * holder into a SessionContainerCentralStatsImpl value.
	 */
	public SessionContainerCentralStatsImpl toValueObject() {
		return new SessionContainerCentralStatsImpl(getStatisticImplMap());
	}
}
