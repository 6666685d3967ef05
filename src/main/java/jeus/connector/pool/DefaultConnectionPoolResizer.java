/*
 * Estimates how many connections a pool can shrink by from its recent idle counts. After
 * initialize, a background task samples the pool's idle count every 2 seconds into a history
 * capped at 150 entries. getSizeToBeShrinked returns the mean of that history and collapses it to
 * that single mean, which then counts as one sample in the next round. The sampler and the public
 * methods all take resizerLock, so the history is never read and written at once.
 */
package jeus.connector.pool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;

public class DefaultConnectionPoolResizer implements ConnectionPoolResizer
{
	private static final JeusLogger logger = JeusLogger.getLogger(ConnectionPoolLoggers.NO_CATEGORY);

	private PhysicalConnectionPool phyConnPool;

	private static final long SAMPLING_PERIOD = 2 * 1000;
	// 5 min
	private static final int MAX_HISTORY_SIZE = (int) (5 * 60 / (SAMPLING_PERIOD / 1000));
	/**
	 * 5 * 60 / (2000 / 1000) = 150 entries, five minutes at one sample every two seconds.
	 */
	private final List<Integer> sizeHistory = new ArrayList<Integer>(MAX_HISTORY_SIZE);

	private ConnectionPoolSizeSampler poolSizeSampler;
	private static final ScheduledExecutor periodicJobExecutor = ScheduledExecutor.getInstance();

	private final Lock resizerLock = new ReentrantLock();

	private String poolName;

	public DefaultConnectionPoolResizer()
	{
	}

	DefaultConnectionPoolResizer(PhysicalConnectionPool queue)
	{
		this.phyConnPool = queue;
	}

	void setConnectionQueue(PhysicalConnectionPool queue)
	{
		this.phyConnPool = queue;
	}

	@Override
	public void initialize(String poolName) throws ConnectionPoolException
	{
		// The sampler reads this pool, so it must be set by the constructor or setConnectionQueue
		// before this call.
		assert phyConnPool != null;

		this.poolName = poolName;

		poolSizeSampler = this.new ConnectionPoolSizeSampler();
		periodicJobExecutor.scheduleWithFixedDelay(poolSizeSampler, SAMPLING_PERIOD, SAMPLING_PERIOD);
	}

	@Override
	public int getSizeToBeShrinked(int min, int max, int current)
	{
		resizerLock.lock();

		try
		{
			/**
			 * Without any sampled history the idle number is unknown. In that case, it just returns
			 * the difference between current num and least num, or -1 if it is negative.
			 */
			if (sizeHistory.isEmpty())
			{
				// No samples yet, for example right after refresh: current 10 and min 2 gives 8,
				// current 1 and min 2 gives -1.
				int diff = current - min;
				return diff >= 0 ? diff : -1;
			}
			else
			{
				// min, max and current are ignored on this path.
				return retrieveMeanIdleNumAndClear();
			}
		}
		finally
		{
			resizerLock.unlock();
		}
	}

	// caller must hold resizerLock
	private int retrieveMeanIdleNumAndClear()
	{
		int sum = 0;
		for (int size : sizeHistory)
			sum += size;

		// Integer division truncates: samples 3, 4 and 4 sum to 11 and give 3.
		int meanOfIdle = sum / sizeHistory.size();
		sizeHistory.clear();
		// Keeping the mean as a single entry carries past samples into the next estimate instead
		// of starting empty.
		sizeHistory.add(meanOfIdle);

		if (logger.isLoggable(JeusMessage_JCA1._1714_LEVEL))
		{
			logger.log(JeusMessage_JCA1._1714_LEVEL, JeusMessage_JCA1._1714, poolName, meanOfIdle);
		}

		return meanOfIdle;
	}

	@Override
	public void refresh()
	{
		resizerLock.lock();
		try
		{
			sizeHistory.clear();
		}
		finally
		{
			resizerLock.unlock();
		}
	}

	@Override
	public void destroy()
	{
		// Requires initialize to have run, since poolSizeSampler is only created there.
		poolSizeSampler.cancel();
		refresh();
	}

	private class ConnectionPoolSizeSampler extends ScheduleTask
	{
		@Override
		public void run()
		{
			resizerLock.lock();
			try
			{
				// Collapses a full history into its mean so the list never grows past
				// MAX_HISTORY_SIZE, then records the pool's current idle count.
				if (sizeHistory.size() == MAX_HISTORY_SIZE)
				{
					retrieveMeanIdleNumAndClear();
				}
				sizeHistory.add(phyConnPool.getNumberOfIdleConnections());
			}
			finally
			{
				resizerLock.unlock();
			}
		}
	}
}
