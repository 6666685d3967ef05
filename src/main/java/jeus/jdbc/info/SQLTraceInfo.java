package jeus.jdbc.info;

import java.io.Serializable;

/**
 * The SQL that a physical connection runs now, or ran last, and when it started.
 */
public class SQLTraceInfo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 5164812307455218433L;

	private String sql;
	private long startingTime;

	public synchronized void setSqlStatus(String sql, long startingTime)
	{
		// Both values change under one lock, so clone always copies a statement together with its
		// own starting time.
		this.sql = sql;
		this.startingTime = startingTime;
	}

	public synchronized String getSql()
	{
		return sql;
	}

	public synchronized long getStartingTime()
	{
		return startingTime;
	}

	public synchronized Object clone()
	{
		try {
			// Cannot fail, because the class implements Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString()
	{
		return sql + " (" + startingTime + ")";
	}
}
