/*
 * Read-only view of session manager statistics, each given as a JMX CountStatistic, that
 * SessionManagerStatsImpl implements as a snapshot.
 */
package jeus.sessionmanager.management;

import javax.management.Description;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

@Description("")
public interface SessionManagerStats extends Stats {
	@Description("")
	CountStatistic getTotalSessionMemory();
	
	@Description("")
	CountStatistic getSessionPeakMemory();
	
	/**
	 * The 1, 5, and 15 minute variants are kept under their own keys by the holder and measured in
	 * bytes.
	 */
	@Description("")
	CountStatistic getMemory1MinuteDifference();
	
	@Description("")
	CountStatistic getMemory5MinuteDifference();
	
	@Description("")
	CountStatistic getMemory15MinuteDifference();
	
	@Description("")
	CountStatistic getPassivatedSessionCount();
	
	@Description("")
	CountStatistic getTotalSessionCount();
}
