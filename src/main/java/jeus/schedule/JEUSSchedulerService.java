/*
 * Starts and stops one scheduler per service instance, for either the server or the
 * client-container scope, and loads configured jobs into it. Starting first initialises the shared
 * executor for the scope and then creates the scheduler. In server scope it also exports the
 * scheduler over RMI and binds it under a fixed JNDI name. Any failure, including a job that fails
 * to register, runs stopService, which stops the executor, removes the binding and clears the
 * started flag. The synchronized start and stop methods share the started, exported and scheduler
 * fields.
 */
package jeus.schedule;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.descriptor.jeusserver.JobDescriptor;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Scheduler;
import jeus.util.message.JeusMessage_Server;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.properties.JeusManagerPropertyValues;

public final class JEUSSchedulerService {
	
	public static final JeusLogger logger = Logger.logger;
	
	private volatile JEUSScheduler scheduler;
	
	private volatile boolean started = false;
	
	private volatile boolean exported = false;
	
	
	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized void startServerSchedulerService(ThreadPoolingDescriptor threadPoolDescriptor,
			List<JobDescriptor> jobDescriptorList) 
		throws JeusException {
		startService(JEUSScheduler.SERVER_SCOPE, threadPoolDescriptor, jobDescriptorList);
	}
	
	public synchronized void startClientSchedulerService(ThreadPoolingDescriptor threadPoolDescriptor,
			List<JobDescriptor> jobDescriptorList) 
		throws JeusException {
		
		startService(JEUSScheduler.CLIENT_CONTAINER_SCOPE, threadPoolDescriptor, jobDescriptorList);
	}


	private synchronized void startService(Integer scope, ThreadPoolingDescriptor threadPoolDescriptor, 
			List<JobDescriptor> jobDescriptorList) throws JeusException {
		// A second start while the service is running returns silently, even if it asks for the
		// other scope.
		if(started)
			return;
		
		// Set before the work so that the failure paths below, which call stopService, leave it
		// false again.
		started = true;
		try {
			JEUSScheduler.init(scope, threadPoolDescriptor);
			scheduler = new JEUSScheduler(scope, threadPoolDescriptor);
			if(scope.equals(JEUSScheduler.SERVER_SCOPE)) {
				export();
			}
			
			if(logger.isLoggable(JeusMessage_Server._182_LEVEL)) {
				logger.log(JeusMessage_Server._182_LEVEL, JeusMessage_Server._182);
			}
		} catch (Throwable e) {
			stopService(scope);
			throw new JeusException(JeusMessage_Server._70, e);
		}
		
		try {
			// Jobs are registered only after the scheduler exists. If one throws, the whole
			// service stops, including the executor that earlier jobs in the list were already
			// placed on.
			registerSchedule(jobDescriptorList);
		} catch (Throwable ex) {
			if(logger.isLoggable(JeusMessage_Scheduler._100_LEVEL))
				logger.log(JeusMessage_Scheduler._100_LEVEL, JeusMessage_Scheduler._100, ex);
			
			stopService(scope);
			
			throw new JeusException(JeusMessage_Scheduler._100, ex);
		} 
	}
	
	public synchronized void stopServerService() {
		stopService(JEUSScheduler.SERVER_SCOPE);
	}
	
	public synchronized void stopClientContainerService() {
		stopService(JEUSScheduler.CLIENT_CONTAINER_SCOPE);
	}


	private synchronized void stopService(Integer scope) {
		try {
			JEUSScheduler.stop(scope);
			// The scheduler is cleared only after unexport, because unexport needs it to remove
			// the RMI object.
			if(scheduler != null) {
				unexport();
				scheduler = null;
			}
		} catch (Throwable ex) {
			if(logger.isLoggable(JeusMessage_Server._183_LEVEL))
				logger.log(JeusMessage_Server._183_LEVEL, JeusMessage_Server._183, ex);
		} finally {
			// Cleared even when stopping throws, so that a later start can run again.
			started = false;
		}
	}

	/**
	 * Export the Scheduler and bind it in the JNDI.
	 */
	private void export() throws JeusSchedulerException {
		try {
			if (!exported) {
				// The scheduler is exported on the default RMI port before it is bound, and
				// exported is set only after the bind succeeds.
				UnicastRemoteObject.exportObject(scheduler, JeusManagerPropertyValues.getDefaultRMIPort());
				Hashtable env = new Hashtable();
				env.put("jeus.jndi.jns.replicatebindings", "false");
				env.put("jeus.jndi.jns.forcedbindings", "true");
				InitialContext ctx = new InitialContext(env);

				ctx.rebind("jeus_service/Scheduler", scheduler);
				ctx.close();
				exported = true;
				if (Logger.logger.isLoggable(JeusMessage_Scheduler._22_LEVEL)) {
					Logger.logger.log(JeusMessage_Scheduler._22_LEVEL, JeusMessage_Scheduler._22,
							"jeus_service/Scheduler");
				}
			}
		} catch (Throwable ex) {
			throw new JeusSchedulerException(JeusMessage_Scheduler._2, ex);
		}
	}

	private void unexport() throws JeusSchedulerException {
		try {
			if (exported) {
				Hashtable envs = new Hashtable();
				envs.put("jeus.jndi.jns.replicatebindings", "false");
				InitialContext ctx = new InitialContext(envs);
				ctx.unbind("jeus_service/Scheduler");
				ctx.close();
				// Passing true unexports the object even if calls are still in progress.
				UnicastRemoteObject.unexportObject(scheduler, true);
				if (Logger.logger.isLoggable(JeusMessage_Scheduler._23_LEVEL)) {
					Logger.logger.log(JeusMessage_Scheduler._23_LEVEL, JeusMessage_Scheduler._23);
				}
			}
		} catch (Throwable ex) {
			throw new JeusSchedulerException(JeusMessage_Scheduler._4, ex);
		} finally {
			// Reset even when unbinding or unexporting fails, so that a later export tries again
			// from the start.
			exported = false;
		}
	}
	
	/**
	 * load jobs and register them to the scheduler
	 */
	public void registerSchedule(List<JobDescriptor> jobDescriptorList) throws RemoteException {
		if (jobDescriptorList == null || jobDescriptorList.isEmpty())
			return;

		for (JobDescriptor jobDescriptor : jobDescriptorList) {
			final String className = jobDescriptor.getClassName();
			Calendar beginTime = jobDescriptor.getBeginTime();
			Calendar endTime = jobDescriptor.getEndTime();
			long interval = jobDescriptor.getInterval();
			long count = jobDescriptor.getCount();
			Date start = null;
			if(beginTime!=null)
				start = scheduler.getTimeAfterNow(beginTime.getTime(), interval);
			Date end = null;
			if(endTime!=null)
				end = endTime.getTime();
			// Any negative count is normalised to -1 before it is handed to the scheduler.
			if(count < 0) count = -1L;
			
			if(start != null)
				scheduler.registerScheduleAtFixedRate(className, start, interval, end, count, false);
			else
				scheduler.registerScheduleAtFixedRate(className, 0L, interval, end, count, false);
			
			if(logger.isLoggable(JeusMessage_Scheduler._16_LEVEL)) {
				logger.log(JeusMessage_Scheduler._16_LEVEL, JeusMessage_Scheduler._16, className);
			}
		}
	}

	public ManagedThreadPool getSchedulerThreadPool() {
		return scheduler.getExecutor().getThreadPool();
	}

}
