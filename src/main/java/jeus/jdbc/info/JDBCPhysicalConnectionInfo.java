package jeus.jdbc.info;

import java.io.Serializable;

import jeus.connector.pool.PhysicalConnectionInfo;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.jdbc.util.SimpleLRUCache;

/**
 * An class represents the information of physical connections
 */
public class JDBCPhysicalConnectionInfo extends PhysicalConnectionInfo implements Serializable
{
	private static final long serialVersionUID = -7003467973230841783L;

	/**
	 * Stays null unless SQL tracing was requested in the constructor, and every trace method
	 * checks for that null.
	 */
	private SQLTraceInfo sqlTraceInfo;
	/**
	 * Transient, so after deserialization getPhysicalConnection returns null while the cache
	 * counters and trace data remain.
	 */
	private transient JDBCPhysicalConnection jdbcPhyConn;

	private int hitCount;
	private int missCount;
	private int accessCount;
	private int addCount;
	private int removeCount;
	private int currentSize;

	public JDBCPhysicalConnectionInfo()
	{
	}

	public JDBCPhysicalConnectionInfo(JDBCPhysicalConnection phyConn, String connectionId, boolean isActive,
					 int useCount, long stateChangedTime, int generation, boolean disposable, boolean useSQLTrace)
	{
		super(phyConn, connectionId, isActive, useCount, stateChangedTime, generation, disposable);
		this.jdbcPhyConn = phyConn;

		if(useSQLTrace) {
			sqlTraceInfo = new SQLTraceInfo();
		}
	}

	public void setSQLStatement(String sql, long startingTime)
	{
		if(sqlTraceInfo != null) {
			sqlTraceInfo.setSqlStatus(sql, startingTime);
		}
	}

	/**
	 * Retrieve a copy of the current SQL trace information.
	 *
	 * @return cloned sql trace information if useSQLTrace is true, null otherwise
	 */
	public SQLTraceInfo getCurrentSQLTraceInfo()
	{
		if(sqlTraceInfo != null) {
			return (SQLTraceInfo)sqlTraceInfo.clone();
		} else {
			return null;
		}
	}

	/**
	 * whether the JDBC connection trace information is required or not
	 *
	 * @return true if the super class requires it or sqlTraceInfo is not null, false otherwise
	 */
	@Override
	public boolean shouldShowTraceInformation()
	{
		return super.shouldShowTraceInformation() || (sqlTraceInfo != null);
	}

	@Override
	public JDBCPhysicalConnection getPhysicalConnection()
	{
		return jdbcPhyConn;
	}

	/**
	 * Copies a snapshot of the cache counters; a null cache keeps the previous values.
	 */
	public void setStatementCacheInfo(SimpleLRUCache cache)
	{
		if(cache == null) return;

		this.accessCount = cache.getAccessCount();
		this.addCount = cache.getAddCount();
		this.currentSize = cache.getCurrentSize();
		this.hitCount = cache.getHitCount();
		this.missCount = cache.getMissCount();
		this.removeCount = cache.getRemoveCount();
	}

	public int getAccessCount()
	{
		return accessCount;
	}

	public int getHitCount()
	{
		return hitCount;
	}

	public int getMissCount()
	{
		return missCount;
	}

	public int getAddCount()
	{
		return addCount;
	}

	public int getRemoveCount()
	{
		return removeCount;
	}

	public int getCurrentSize()
	{
		return currentSize;
	}

}
