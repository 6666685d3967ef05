/*
 * Runs the server's scheduler as a lifecycle service through one shared instance. startService
 * reads the scheduler descriptor from the server configuration. It starts the underlying scheduler
 * with that descriptor's thread pooling and jobs only when the descriptor is present, enabled and
 * not already started. It then registers a domain listener that applies later scheduler
 * configuration changes. stopService stops the underlying scheduler and clears the started flag,
 * and job registration and thread-pool lookup go to the same underlying scheduler.
 */
package jeus.server.service;

import java.rmi.RemoteException;
import java.util.List;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.jeusserver.JobDescriptor;
import jeus.descriptor.jeusserver.SchedulerDescriptor;
import jeus.schedule.JEUSSchedulerService;
import jeus.security.resource.ResourcePermission;
import jeus.server.config.SchedulerTypeObserver;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.JeusException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server1;

public class SchedulerService implements JeusLifeCycleService {

	private ResourcePermission schedulerPermission;

	private JEUSSchedulerService schedulerService;
	
	private static final SchedulerService instance = new SchedulerService();
	
	/**
	 * Volatile so that a stop on one thread is seen by a later start on another; while it is true,
	 * a second startService does nothing until stopService runs.
	 */
	private volatile boolean isSchedulerServicestarted = false;
		
	private boolean startOnBoot = true;
	
	private static final String ServiceName = "SchedulerService";

	@Override
	public String getServiceName() {
		return ServiceName;
	}
	
	public static SchedulerService getInstance() {
		return instance;
	}
	
	public SchedulerService() {
			schedulerService  = new JEUSSchedulerService();
	}
	
	@Override
	public void startService() throws JeusException {
		JEUSServerDescriptor serverDesc = JEUSConfigurationRoot.getInstance().getServerDescriptor();
		
		// A missing server descriptor is an error, whereas a missing or disabled scheduler
		// descriptor just leaves the service unstarted.
		if (serverDesc == null) {
			throw new JeusException(JeusMessageBundles
					.getMessage(JeusMessage_Server1._824));
		}

		SchedulerDescriptor schedulerDesc = serverDesc.getSchedulerDescriptor();

		if( !isSchedulerServicestarted && schedulerDesc != null && schedulerDesc.isEnabled()) {
			schedulerService.startServerSchedulerService(schedulerDesc.getThreadPoolingDescriptor(), schedulerDesc.getJobDescriptor());
			isSchedulerServicestarted = true;
			ConfigurationManagerAgentService
			.addDomainListener(new SchedulerTypeObserver());
		}
	}

	@Override
	public void stopService() {
		// The finally clears the flag even when stopping throws, so a later startService can try
		// again.
		try{
			schedulerService.stopServerService();
		} finally {
			isSchedulerServicestarted = false;
		}
	}

	public void registerSchedule(List<JobDescriptor> jobDescriptorList) throws RemoteException {
		schedulerService.registerSchedule(jobDescriptorList);
 	}
	
	public ManagedThreadPool getThreadPool () {
		return schedulerService.getSchedulerThreadPool();
	}
	
	@Override
	public boolean isStartOnBoot (){
		return startOnBoot;
	}
	
	@Override
	public void setStartOnBoot (boolean start){
		startOnBoot = start;
	}
}
