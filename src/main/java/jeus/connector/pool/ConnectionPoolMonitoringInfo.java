/*
 * Serializable snapshot of one connection pool's state for monitoring: configured bounds, step and
 * resize period, current active, idle and disposable counts, the active-connection average and
 * peak, and waiting and status flags. Each field is set and read through plain accessors with no
 * checks or synchronization. Instances sort by pool id, and toString returns that id, so a list of
 * snapshots can be ordered and printed by pool.
 */
package jeus.connector.pool;

import java.io.Serializable;

/**
 * Raw Comparable, so compareTo takes Object and the element type of a sorted collection is not
 * checked at compile time.
 */
public class ConnectionPoolMonitoringInfo implements Serializable, Comparable
{
	private static final long serialVersionUID = -5261668708579243604L;

	private String poolId;
	private String jndiExportName;

	/* dynamic info */
	private int min, max, step;
	private long resizingPeriod;

	private int active;
	private int idle;
	private int disposable;

	/**
	 * Copied in by the caller; nothing in this class computes it.
	 */
	private float averageOfActiveConnectionPerTime;
	private int maximumActiveConnectionNumber;

	private boolean waiting;
	private long waitingTime;
	private boolean working;
	private boolean initialized;

	public String getPoolId()
	{
		return poolId;
	}

	public void setPoolId(String poolId)
	{
		this.poolId = poolId;
	}

	public String getJndiExportName()
	{
		return jndiExportName;
	}

	public void setJndiExportName(String jndiExportName)
	{
		this.jndiExportName = jndiExportName;
	}

	public int getMin()
	{
		return min;
	}

	public void setMin(int min)
	{
		this.min = min;
	}

	public int getMax()
	{
		return max;
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	public int getStep()
	{
		return step;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	public long getResizingPeriod()
	{
		return resizingPeriod;
	}

	public void setResizingPeriod(long resizingPeriod)
	{
		this.resizingPeriod = resizingPeriod;
	}

	public int getActive()
	{
		return active;
	}

	public void setActive(int active)
	{
		this.active = active;
	}

	public int getIdle()
	{
		return idle;
	}

	public void setIdle(int idle)
	{
		this.idle = idle;
	}

	public boolean isWaiting()
	{
		return waiting;
	}

	public void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
	}

	public long getWaitingTime()
	{
		return waitingTime;
	}

	public void setWaitingTime(long waitingTime)
	{
		this.waitingTime = waitingTime;
	}

	public boolean isWorking()
	{
		return working;
	}

	public void setWorking(boolean working)
	{
		this.working = working;
	}

	@Override
	public String toString()
	{
		// Returns null when no pool id has been set.
		return poolId;
	}

	public void setDisposable(int disposable)
	{
		this.disposable = disposable;
	}

	public int getDisposable()
	{
		return disposable;
	}

	public void setAverageOfActiveConnectionPerTime(float averageOfActiveConnectionPerTime)
	{
		this.averageOfActiveConnectionPerTime = averageOfActiveConnectionPerTime;
	}

	/**
	 * @return the average of the recorded active connection numbers
	 */
	public float getAverageOfActiveConnectionPerTime()
	{
		return averageOfActiveConnectionPerTime;
	}

	public void setMaximumActiveConnectionNumber(int maximumActiveConnectionNumber)
	{
		this.maximumActiveConnectionNumber = maximumActiveConnectionNumber;
	}

	public int getMaximumActiveConnectionNumber()
	{
		return maximumActiveConnectionNumber;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	@Override
	public int compareTo(Object o)
	{
		if (o instanceof ConnectionPoolMonitoringInfo)
		{
			ConnectionPoolMonitoringInfo info = (ConnectionPoolMonitoringInfo) o;
			// Orders by String order of pool ids; a null id on either side throws
			// NullPointerException.
			return getPoolId().compareTo(info.getPoolId());
		}
		else
		{
			// Any argument that is not a snapshot, including null, compares as equal to this one.
			return 0;
		}

	}
}
