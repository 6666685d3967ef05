/*
 * Serializable snapshot of session manager statistics built from the map of statistic
 * implementations that SessionManagerStatsHolder produces. Each getter looks up one fixed key in
 * that map and casts the result to CountStatisticImpl.
 */
package jeus.sessionmanager.management;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

public class SessionManagerStatsImpl extends StatsImpl implements SessionManagerStats {
	
	/**
	 * Fixed so serialized snapshots stay compatible between sender and receiver.
	 */
	private static final long serialVersionUID = -3834901390204342875L;


	/**
	 * Must match the holder's key strings, since the map passed in is keyed by them.
	 */
	public static final String ACTIVE_SESSION_COUNT = "ActiveSessionCount";
	public static final String PASSIVATED_SESSION_COUNT = "PassivatedSessionCount";
	public static final String TOTAL_SESSION_COUNT = "TotalSessionCount";
	
	public static final String TOTAL_SESSION_MEMORY = "TotalSessionMemory";
	public static final String SESSION_PEAK_MEMORY = "SessionPeakMemory";
	public static final String SESSION_MEMORY_1_MIN = "1minSessionMemory";
	public static final String SESSION_MEMORY_5_MIN = "5minSessionMemory";
	public static final String SESSION_MEMORY_15_MIN = "15minSessionMemory";
	
	/**
	 * Creates an empty snapshot through the base class.
	 */
	public SessionManagerStatsImpl(){
		super();
	}
	
	public SessionManagerStatsImpl(Hashtable<String,Statistic> statMap){
		super(statMap);
	}
	
	@Override
	public CountStatistic getTotalSessionMemory(){
		// A value under this key that is not a CountStatisticImpl raises ClassCastException here.
		return (CountStatisticImpl)getStatistic(TOTAL_SESSION_MEMORY);
	}
	
	@Override
	public CountStatistic getSessionPeakMemory(){
		return (CountStatisticImpl)getStatistic(SESSION_PEAK_MEMORY);
	}
	
	@Override
	public CountStatistic getMemory1MinuteDifference(){
		return (CountStatisticImpl)getStatistic(SESSION_MEMORY_1_MIN);
	}
	
	@Override
	public CountStatistic getMemory5MinuteDifference(){
		return (CountStatisticImpl)getStatistic(SESSION_MEMORY_5_MIN);
	}
	
	@Override
	public CountStatistic getMemory15MinuteDifference(){
		return (CountStatisticImpl)getStatistic(SESSION_MEMORY_15_MIN);
	}
	
	/**
	 * Not declared in SessionManagerStats, so callers reach it only through this class type.
	 */
	public CountStatistic getActiveSessionCount() {
        return (CountStatisticImpl)getStatistic(ACTIVE_SESSION_COUNT);
    }
	
	@Override
	public CountStatistic getPassivatedSessionCount(){
		return (CountStatisticImpl)getStatistic(PASSIVATED_SESSION_COUNT);
	}
	
	@Override
	public CountStatistic getTotalSessionCount(){
		return (CountStatisticImpl)getStatistic(TOTAL_SESSION_COUNT);
	}

}
