/*
 * Mutable statistics container for a session manager: the constructor registers eight count
 * statistics under fixed string keys, and the public getters fetch them back by key. Code that
 * owns the holder updates these values, and toValueObject copies the current statistic
 * implementations into a SessionManagerStatsImpl snapshot. Each key here must equal the key of the
 * same name in SessionManagerStatsImpl, or the snapshot getters cannot find the values.
 */
package jeus.sessionmanager.management;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;

public class SessionManagerStatsHolder extends StatsHolder {

	/**
	 * Key names shared with SessionManagerStatsImpl; changing one here without changing it there
	 * breaks snapshot lookups.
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
	 * Registers every key a getter reads, so each getter's key is present once construction ends.
	 */
	public SessionManagerStatsHolder(){
		createTotalSessionMemory();
		createSessionPeakMemory();
		createMemory1MinuteAverage();
		createMemory5MinuteAverage();
		createMemory15MinuteAverage();
		
		createActiveSessionCount();
		createPassivatedSessionCount();
		createTotalSessionCount();

	}
	
	/**
	 * Each create method builds a statistic with its key, unit label, and description, then stores
	 * it with setStatistic; the returned holder is not used by the constructor.
	 */
	private CountStatisticHolder createTotalSessionMemory(){
		CountStatisticHolder stat = new CountStatisticHolder(TOTAL_SESSION_MEMORY, "bytes", "the memory of in-memory sessions");
        setStatistic(stat);
        return stat;
	}
	public CountStatisticHolder getTotalSessionMemory(){
		return (CountStatisticHolder)getStatistic(TOTAL_SESSION_MEMORY);
	}
	
	/**
	 * Also measured in bytes, and kept separately from the total.
	 */
	private CountStatisticHolder createSessionPeakMemory(){
		CountStatisticHolder stat = new CountStatisticHolder(SESSION_PEAK_MEMORY, "bytes", "the peak memory of in-memory sessions");
        setStatistic(stat);
        return stat;
	}
	public CountStatisticHolder getSessionPeakMemory(){
		return (CountStatisticHolder)getStatistic(SESSION_PEAK_MEMORY);
	}
	
	/**
	 * Stored under the 1 minute key, which getMemory1MinuteDifference reads.
	 */
	private CountStatisticHolder createMemory1MinuteAverage(){
		CountStatisticHolder stat = new CountStatisticHolder(SESSION_MEMORY_1_MIN, "bytes", "the memory of in-memory sessions(1min)");
        setStatistic(stat);
        return stat;
	}
	/**
	 * The cast assumes the entry under this key is a CountStatisticHolder, as the create method
	 * stores.
	 */
	public CountStatisticHolder getMemory1MinuteDifference(){
		return (CountStatisticHolder)getStatistic(SESSION_MEMORY_1_MIN);
	}
	
	private CountStatisticHolder createMemory5MinuteAverage(){
		CountStatisticHolder stat = new CountStatisticHolder(SESSION_MEMORY_5_MIN, "bytes", "the memory of in-memory sessions(5min)");
        setStatistic(stat);
        return stat;
	}
	public CountStatisticHolder getMemory5MinuteDifference(){
		return (CountStatisticHolder)getStatistic(SESSION_MEMORY_5_MIN);
	}
	
	private CountStatisticHolder createMemory15MinuteAverage(){
		CountStatisticHolder stat = new CountStatisticHolder(SESSION_MEMORY_15_MIN, "bytes", "the memory of in-memory sessions(15min)");
        setStatistic(stat);
        return stat;
	}
	public CountStatisticHolder getMemory15MinuteDifference(){
		return (CountStatisticHolder)getStatistic(SESSION_MEMORY_15_MIN);
	}
    

    
    /**
     * Count statistics use the unit label "count", and memory statistics use "bytes".
     */
    private CountStatisticHolder createActiveSessionCount() {
        CountStatisticHolder stat = new CountStatisticHolder(ACTIVE_SESSION_COUNT, "count", "the number of in-memory sessions");
        setStatistic(stat);
        return stat;
    }
    public CountStatisticHolder getActiveSessionCount() {
        return (CountStatisticHolder)getStatistic(ACTIVE_SESSION_COUNT);
    }
    
    private CountStatisticHolder createPassivatedSessionCount() {
        CountStatisticHolder stat = new CountStatisticHolder(PASSIVATED_SESSION_COUNT, "count", "the number of passivated sessions");
        setStatistic(stat);
        return stat;
    }
    public CountStatisticHolder getPassivatedSessionCount() {
        return (CountStatisticHolder)getStatistic(PASSIVATED_SESSION_COUNT);
    }
    
    private CountStatisticHolder createTotalSessionCount() {
        CountStatisticHolder stat = new CountStatisticHolder(TOTAL_SESSION_COUNT, "count", "the number of sessions");
        setStatistic(stat);
        return stat;
    }
    public CountStatisticHolder getTotalSessionCount() {
        return (CountStatisticHolder)getStatistic(TOTAL_SESSION_COUNT);
    }
    
    
    /**
     * Wraps the map of statistic implementations from the base class, so the snapshot is read by
     * the same key names.
     */
    public SessionManagerStatsImpl toValueObject() {
        return new SessionManagerStatsImpl(getStatisticImplMap());
    }
    
	
}
