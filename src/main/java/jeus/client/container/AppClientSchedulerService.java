/*
 * Starts and stops the job scheduler of an application client from the scheduler settings in its
 * descriptor pair. startService does nothing unless scheduling is enabled and the wrapped
 * scheduler is not already running. It supplies a default pool when none is configured, converts
 * the pool and each job into descriptors, and starts the scheduler only when a job list is set.
 * stopService passes the stop on to the same scheduler instance.
 */
package jeus.client.container;

import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.descriptor.bind.JobDescriptorJB;
import jeus.descriptor.bind.ThreadPoolingDescriptorJaxbHelper;
import jeus.descriptor.jeusserver.JobDescriptor;
import jeus.schedule.JEUSSchedulerService;
import jeus.util.JeusException;
import jeus.xml.binding.appclientHelper.AppClientPair;
import jeus.xml.binding.jeusDD.JobListType;
import jeus.xml.binding.jeusDD.JobType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SchedulerType;
import jeus.xml.binding.jeusDD.SharedPoolType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class AppClientSchedulerService {

	/**
	 * One scheduler per instance, created in the constructor; startService and stopService both
	 * act on it.
	 */
	private JEUSSchedulerService schedulerService;

	public AppClientSchedulerService() {
		schedulerService = new JEUSSchedulerService();
	}

	public void startService(AppClientPair appClientPair) throws JeusException {
		SchedulerType schedulerType = appClientPair.getSchedulerType();

		if (schedulerType != null && schedulerType.getEnabled()) {
			if (!schedulerService.isStarted()) {
				ThreadPoolingType threadPoolingType = schedulerType.getPooling();
				// With no pooling configured, a shared pool with zero reserved threads is built.
				// It is stored back into the scheduler settings, so later reads of those settings
				// see it.
				if (threadPoolingType == null) {
					ObjectFactory objectFactory = new ObjectFactory();
					threadPoolingType = objectFactory.createThreadPoolingType();
					SharedPoolType shared = objectFactory.createSharedPoolType();
					threadPoolingType.setShared(shared);
					shared.setReservedThreadNum(0);
					schedulerType.setPooling(threadPoolingType);
				}

				ThreadPoolingDescriptor threadPoolingDescriptor = ThreadPoolingDescriptorJaxbHelper.getThreadPoolingDescriptor(threadPoolingType);
				// Without a job list the pool descriptor is built but the scheduler is not
				// started, and isStarted stays as it was.
				if (schedulerType.isSetJobList()) {
					JobListType jobListType = schedulerType.getJobList();

					List<JobDescriptor> jobDesc = new ArrayList<JobDescriptor>();
					// Jobs are converted in the order the descriptor lists them.
					for (JobType jobType : jobListType.getJob()) {
						jobDesc.add(JobDescriptorJB.getJobDescriptor(jobType));
					}
					schedulerService.startClientSchedulerService(threadPoolingDescriptor, jobDesc);
				}
			}
		}
	}

	public void stopService() throws JeusException {
		schedulerService.stopClientContainerService();
	}
}
