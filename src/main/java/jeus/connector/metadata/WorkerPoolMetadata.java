/*
 * Wraps a worker pool descriptor element and exposes its sizing and timing values read-only. When
 * given null, the constructor builds a fresh element instead. It then fills default values into
 * whichever element it keeps, so each getter reads from that filled descriptor.
 */
package jeus.connector.metadata;

import javax.xml.bind.JAXBException;

import jeus.util.XmlUtils;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.JcaWorkerPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class WorkerPoolMetadata
{
	private final JcaWorkerPoolType workerPoolType;

	public WorkerPoolMetadata(JcaWorkerPoolType jcaWorkerPoolType) throws JAXBException
	{
		if (jcaWorkerPoolType == null)
		{
			ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
			jcaWorkerPoolType = objectFactory.createJcaWorkerPoolType();
		}
		// Applies to the caller's element as well as to one created just above, since that same
		// reference is kept.
		XmlUtils.fillDefault(jcaWorkerPoolType);
		this.workerPoolType = jcaWorkerPoolType;
	}

	public int getMinSize()
	{
		return workerPoolType.getMin();
	}

	public int getMaxSize()
	{
		return workerPoolType.getMax();
	}

	public long getKeepAliveTime()
	{
		return workerPoolType.getKeepAliveTime();
	}

	public long getShutdownTimeout()
	{
		return workerPoolType.getShutdownTimeout();
	}

	public int getQueueSize()
	{
		return workerPoolType.getQueueSize();
	}
}
