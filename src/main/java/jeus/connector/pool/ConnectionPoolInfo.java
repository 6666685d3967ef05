/*
 * Holds the configurable settings of one connection pool, from size bounds and resize step to
 * wait, validation, leak and trace options, and is meant to be subclassed and serialized. Most
 * tunables are volatile, so a value set at runtime is seen by other threads without locking. It
 * also keeps a sliding window of up to 720 active-connection samples plus the peak seen, from
 * which an average and maximum are read. A generation counter, not serialized and reset to zero on
 * deserialization, supports compare-and-set claims. validateNumerics checks a set of numeric
 * settings and throws on the first invalid one.
 */
package jeus.connector.pool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

public abstract class ConnectionPoolInfo implements Serializable
{
	private static final long serialVersionUID = -6381603074035726977L;

	public static final int FAILED_CONNECTION_ONLY = 0;
	public static final int ALL_CONNECTIONS = 1;

	private String connectionPoolId;

	private String jndiExportName;

	private ConnectionPoolType poolType;

	private boolean localTxSupported;

	private boolean jtaSupported;

	private volatile int minPoolSize = 2;

	private volatile int maxPoolSize = 30;

	private volatile int poolSizeStep = 1;

	/**
	 * 600 * 60 * 1000 = 36,000,000 ms, computed in int arithmetic and then widened to long; it
	 * stays well below Integer.MAX_VALUE.
	 */
	private volatile long poolPeriod = 600 * 60 * 1000; // 10 hours

	private volatile boolean shouldWaitForConnection;

	private volatile long waitTimeoutInMillis;

	private volatile int maxUseCount;

	private volatile boolean useConnectionValidation;

	private volatile long nonValidationInterval;

	private volatile long connectionValidationPeriod;

	private volatile int validationRetrialCount;

	private volatile int destroyPolicy;

	private volatile boolean useConnectionTrace;

	private volatile boolean useGetConnectionTrace;

	private volatile boolean useLocalTransactionTrace;

	protected volatile int actionOnConnectionLeak;

	private volatile long destroyTimeout = 10000;

	private boolean matchNeeded;

	private boolean allowDisposableConnectionWhenMatchFailed;

	/**
	 * Transient, so readObject must rebuild it; without that a deserialized copy would hold null
	 * and getGeneration would throw.
	 */
	private transient AtomicInteger generation;

	private boolean sharing;

	/**
	 * May stay null; getProperties then hands back a new empty set instead.
	 */
	private Set<ResourceConfigurationProperty> properties;

	// For connection pool monitoring
	private ArrayList<Integer> activeConnectionAtPeriodicTimeList;
	/**
	 * Highest value ever passed to periodicallyRecordActiveConnectionNumber; it is not lowered
	 * when old samples drop out of the window.
	 */
	private int maximumActiveConnectionNumber;

	public ConnectionPoolInfo()
	{
		generation = new AtomicInteger();
		// Pools count as shared unless setShared(false) is called.
		sharing = true;
		// Initial capacity matches the 720-sample cap in periodicallyRecordActiveConnectionNumber,
		// so the list never needs to grow.
		activeConnectionAtPeriodicTimeList = new ArrayList<Integer>(720);
	}

	public void setPoolType(ConnectionPoolType poolType)
	{
		this.poolType = poolType;
	}

	public ConnectionPoolType getPoolType()
	{
		return poolType;
	}

	public void setShared(boolean shared)
	{
		this.sharing = shared;
	}

	public boolean getShared()
	{
		return sharing;
	}

	public boolean isLocalTxSupported()
	{
		return localTxSupported;
	}

	public void setLocalTxSupported(boolean localTxSupported)
	{
		this.localTxSupported = localTxSupported;
	}

	public boolean isJtaSupported()
	{
		return jtaSupported;
	}

	public void setJtaSupported(boolean jtaSupported)
	{
		this.jtaSupported = jtaSupported;
	}

	public int getMinPoolSize()
	{
		return minPoolSize;
	}

	public void setMinPoolSize(int min)
	{
		this.minPoolSize = min;
	}

	public int getMaxPoolSize()
	{
		return maxPoolSize;
	}

	public void setMaxPoolSize(int max)
	{
		this.maxPoolSize = max;
	}

	public Set<ResourceConfigurationProperty> getProperties()
	{
		// A null field yields a new empty set on each call; that set is not stored, so adding to
		// it leaves properties null.
		if (properties == null)
		{
			return new HashSet<ResourceConfigurationProperty>();
		}
		else
		{
			return properties;
		}
	}

	public void setProperties(Set<ResourceConfigurationProperty> properties)
	{
		this.properties = properties;
	}

	public int getPoolSizeStep()
	{
		return poolSizeStep;
	}

	public void setPoolSizeStep(int step)
	{
		this.poolSizeStep = step;
	}

	public long getPoolPeriod()
	{
		return poolPeriod;
	}

	public void setPoolPeriod(long poolPeriod)
	{
		this.poolPeriod = poolPeriod;
	}

	public boolean shouldWaitForConnection()
	{
		return shouldWaitForConnection;
	}

	public void setShouldWaitForConnection(boolean shouldWaitForConnection)
	{
		this.shouldWaitForConnection = shouldWaitForConnection;
	}

	public long getWaitTimeoutInMillis()
	{
		return waitTimeoutInMillis;
	}

	public void setWaitTimeoutInMillis(long waitTimeoutInMillis)
	{
		this.waitTimeoutInMillis = waitTimeoutInMillis;
	}

	public String getConnectionPoolId()
	{
		return connectionPoolId;
	}

	public void setConnectionPoolId(String connectionPoolId)
	{
		this.connectionPoolId = connectionPoolId;
	}

	public void setJndiExportName(String jndiExportName)
	{
		this.jndiExportName = jndiExportName;
	}

	public String getJndiExportName()
	{
		return jndiExportName;
	}

	public int getGeneration()
	{
		return generation.get();
	}

	public void incrementGeneration()
	{
		generation.incrementAndGet();
	}

	public boolean compareAndIncrementGeneration(int expected)
	{
		// Succeeds only when the current generation equals expected; if two threads both read 3
		// and pass 3, one moves it to 4 and gets true, the other gets false.
		return generation.compareAndSet(expected, expected + 1);
	}

	public int getMaxUseCount()
	{
		return maxUseCount;
	}

	public void setMaxUseCount(int maxUseCount)
	{
		this.maxUseCount = maxUseCount;
	}

	/* property for connection check query period */
	public long getConnectionValidationPeriod()
	{
		return connectionValidationPeriod;
	}

	public void setConnectionValidationPeriod(long period)
	{
		connectionValidationPeriod = period;
	}

	/* property for connection check query non-working interval */
	public long getNonValidationInterval()
	{
		return nonValidationInterval;
	}

	public void setNonValidationInterval(long interval)
	{
		nonValidationInterval = interval;
	}

	public int getDestroyPolicyOnConnectionValidation()
	{
		return destroyPolicy;
	}

	public void setDestroyPolicyOnConnectionValidation(int policy)
	{
		destroyPolicy = policy;
	}

	public int getValidationRetrialCount()
	{
		return validationRetrialCount;
	}

	public void setValidationRetrialCount(int validationRetrialCount)
	{
		this.validationRetrialCount = validationRetrialCount;
	}

	public boolean needConnectionValidation()
	{
		return useConnectionValidation;
	}

	public void setNeedConnectionValidation(boolean needConnectionValidation)
	{
		useConnectionValidation = needConnectionValidation;
	}

	public boolean isConnectionMatchNeeded()
	{
		return matchNeeded;
	}

	public void setUseMatchConnection(boolean matchNeeded)
	{
		this.matchNeeded = matchNeeded;
	}

	public void setAllowDisposableConnectionWhenMatchFailed(boolean allowDisposableConnectionWhenMatchFailed)
	{
		this.allowDisposableConnectionWhenMatchFailed = allowDisposableConnectionWhenMatchFailed;
	}

	public boolean isAllowDisposableConnectionWhenMatchFailed()
	{
		return allowDisposableConnectionWhenMatchFailed;
	}

	public int getActionOnConnectionLeak()
	{
		return actionOnConnectionLeak;
	}

	public void setActionOnConnectionLeak(int action)
	{
		this.actionOnConnectionLeak = action;
	}

	public long getDestroyTimeout()
	{
		return destroyTimeout;
	}

	public void setDestroyTimeout(long destroyTimeout)
	{
		this.destroyTimeout = destroyTimeout;
	}

	public void setConnectionTraceEnabled(boolean connectionTraceEnabled)
	{
		this.useConnectionTrace = connectionTraceEnabled;
	}

	public boolean isConnectionTraceEnabled()
	{
		return useConnectionTrace;
	}

	public boolean isUseLocalTransactionTrace()
	{
		// Sub-trace flags only count while connection trace is on: useLocalTransactionTrace true
		// with useConnectionTrace false returns false, and the stored flag applies again once
		// trace is re-enabled.
		if (isConnectionTraceEnabled())
		{
			return useLocalTransactionTrace;
		}
		else
		{
			return false;
		}
	}

	public void setUseLocalTransactionTrace(boolean useLocalTransactionTrace)
	{
		this.useLocalTransactionTrace = useLocalTransactionTrace;
	}

	public boolean isUseGetConnectionTrace()
	{
		// Same gating as isUseLocalTransactionTrace.
		if (isConnectionTraceEnabled())
		{
			return useGetConnectionTrace;
		}
		else
		{
			return false;
		}
	}

	public void setUseGetConnectionTrace(boolean useGetConnectionTrace)
	{
		this.useGetConnectionTrace = useGetConnectionTrace;
	}

	/**
	 * Appends one sample, dropping the oldest once 720 are held so the list is a fixed-length
	 * sliding window, then raises the stored maximum if this sample exceeds it.
	 */
	public void periodicallyRecordActiveConnectionNumber(int activeConnectionNumber)
	{
		if (activeConnectionAtPeriodicTimeList.size() < 720)
		{
			activeConnectionAtPeriodicTimeList.add(Integer.valueOf(activeConnectionNumber));
		}
		else
		{
			// Removing index 0 shifts every remaining element down, so each call on a full window
			// copies 719 entries.
			activeConnectionAtPeriodicTimeList.remove(0);
			activeConnectionAtPeriodicTimeList.add(Integer.valueOf(activeConnectionNumber));
		}

		if (maximumActiveConnectionNumber < activeConnectionNumber)
		{
			maximumActiveConnectionNumber = activeConnectionNumber;
		}
	}

	/**
	 * @return the average of the recorded active connection numbers, rounded to two decimal places
	 */
	public float getAverageOfActiveConnectionPerTime()
	{
		float sumOfActiveConnectionNumber = 0;
		for (Integer activeConnectionAtPeriodicTime : activeConnectionAtPeriodicTimeList)
		{
			sumOfActiveConnectionNumber += activeConnectionAtPeriodicTime;
		}

		// With no samples the sum and size are both zero, giving NaN; Math.round of NaN is 0, so
		// the method then returns 0.0.
		float averageOfActiveConnectionPerTime = sumOfActiveConnectionNumber / activeConnectionAtPeriodicTimeList.size();

		// Scales by 100, rounds to an int, divides back: an average of 3.456 becomes 345.6, rounds
		// to 346 and returns 3.46.
		return Math.round(averageOfActiveConnectionPerTime * 100) / 100f;
	}

	public int getMaximumActiveConnectionNumber()
	{
		return maximumActiveConnectionNumber;
	}

	/**
	 * This Method validates the numeric values that are used in the ConnectionPool
	 * <li> min >= 0
	 * <li> max >= 0
	 * <li> min <= max
	 * <li> step > 0, or step == 0 if min == max
	 * <li> waitingTime >= 0 if enableWait == true
	 * <li> poolPeriod >= 0
	 * <li> maxUseCount >= 0
	 * <li> checkQueryPeriod >= 0
	 */
	public static void validateNumerics(String dataSourceId, int min, int max, int step, boolean enableWait, long waitingTime, long poolPeriod,
		int maxUseCount, long checkQueryPeriod) throws DBDataSourceException
	{
		// Checks run in a fixed order and the first failure throws, so min = -1 with max = -5
		// reports only the min error.
		if (min < 0)
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._47, dataSourceId, min));
		if (max < 0)
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._48, dataSourceId, min, max));
		// Shares the negative-max message; min 10 with max 5 fails here.
		if (min > max)
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._48, dataSourceId, min, max));

		// Step zero is allowed only for a fixed-size pool: min = max = 5 with step 0 passes, while
		// min 2 and max 30 with step 0 throws.
		if (step == 0)
		{
			if (min != max)
				throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._56, dataSourceId, step));
		}
		else if (step < 0)
		{
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._49, dataSourceId, step));
		}

		// Waiting time is checked only when waiting is enabled, so a negative value passes with
		// enableWait false.
		if (enableWait && waitingTime < 0)
		{
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._51, dataSourceId, waitingTime));
		}

		if (poolPeriod < 0)
		{
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._50, dataSourceId, poolPeriod));
		}

		if (maxUseCount < 0)
		{
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._53, dataSourceId, maxUseCount));
		}

		if (checkQueryPeriod < 0)
		{
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._80, dataSourceId, checkQueryPeriod));
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Restores all non-transient fields first, then gives generation a fresh counter at 0, so
		// a deserialized copy does not carry the sender's generation.
		in.defaultReadObject();
		generation = new AtomicInteger();
	}
}
