package jeus.schedule;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Scheduler;

/**
 * All instances with the same scope share one SchedulerExecutor, and so share one timer and one
 * thread pool.
 */
public class JEUSScheduler implements Scheduler, Serializable {

	/* scope control */
	protected Integer scope;
	static final Integer SERVER_SCOPE = new Integer(0);
	static final Integer CLIENT_CONTAINER_SCOPE = new Integer(1);
	
	/* thread pool configuration */
	private ThreadPoolingDescriptor desc;
	
	/**
	 * Indexed by scope.intValue(), so scope must be SERVER_SCOPE (0) or CLIENT_CONTAINER_SCOPE
	 * (1).
	 */
	private static final SchedulerExecutor[] executors = 
		new SchedulerExecutor[2]; /* scope size */
	
	private static final Object executorsLock = new Object();
	/**
	 * Create Scheduler in the client container.
	 */
	public JEUSScheduler() {
		this(CLIENT_CONTAINER_SCOPE, null);
	}

	JEUSScheduler(Integer scope, ThreadPoolingDescriptor desc) {
		this.scope = scope;
		this.desc = desc;
	}
	
	/**
	 * Only the first call for a scope creates the executor. Later descriptors for that scope are
	 * ignored.
	 */
	protected static void init(Integer scope, ThreadPoolingDescriptor desc) {
		synchronized(executorsLock) {
			SchedulerExecutor executor = executors[scope.intValue()];
			if(executor == null) {
				executor = new SchedulerExecutor(scope, desc);
				executors[scope.intValue()] = executor;
			}
		}
	}

	static void stop(Integer scope) {
		synchronized(executorsLock) {
			SchedulerExecutor executor = executors[scope.intValue()];
			if(executor != null)
				executor.shutdown();
		}
	}
	
	/**
	 * Creates the executor lazily under the lock, so concurrent callers all get the same instance.
	 * The desc argument only matters for whichever call comes first.
	 */
	static SchedulerExecutor getExecutor(Integer scope, ThreadPoolingDescriptor desc) {
		synchronized(executorsLock) {
			SchedulerExecutor executor = executors[scope.intValue()];
			
			if(executor == null) {
				executor = new SchedulerExecutor(scope, desc);
				executors[scope.intValue()] = executor;
			}
			
			return executor;
		}
		
	}

	protected SchedulerExecutor getExecutor() {
		return getExecutor(scope, desc);
	}
	/**
	 * stop the scheduler
	 */
	public void cancel() {
		// Cancels the timer shared by every scheduler in this scope. The next registration starts
		// a new timer.
		getExecutor().cancel();
		
		if (Logger.logger.isLoggable(JeusMessage_Scheduler._21_LEVEL)) {
			Logger.logger.log(JeusMessage_Scheduler._21_LEVEL, JeusMessage_Scheduler._21);
		}
	}
	
	/**
	 * put a task object with no time infomation
	 * @param task
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerSchedule(Schedule task, boolean daemon)
			throws RemoteException {
		validate(task);
		// Same as the Date variants: the task is checked first, and the handler is only built once
		// the task has passed.
		TaskHandler handler = new TaskHandler(getExecutor(), task, daemon,false);
		
		return postRegister(handler);
	}

	/**
	 * put a task name with parameter Hashtable to establish infomation of a
	 * task to be executed
	 * 
	 * @param taskClassName
	 * @param parameters
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 * @throws JeusSchedulerException
	 */
	public synchronized ScheduleController registerSchedule(String taskClassName, Hashtable parameters, boolean daemon)
			throws RemoteException {
		
		ScheduleListener task = instantiateScheduleListener(taskClassName);
		
		// The class only has to be a ScheduleListener to be loaded, but this overload also needs
		// it to be a Schedule.
		if (task instanceof Schedule == false) {
			throw new JeusSchedulerException(JeusMessage_Scheduler._903,
					new String[] { taskClassName, Schedule.class.getName() });
		}
		
		// Parameters reach only RemoteSchedule tasks, and they arrive before the task is
		// registered. Other tasks never see the table.
		if(task instanceof RemoteSchedule)
			((RemoteSchedule) task).initialize(parameters);
		
		return registerSchedule((Schedule) task, daemon);
	}

	/**
	 * put a task name with parameter Hashtable to establish infomation of a
	 * task to be executed
	 * 
	 * @param taskClassName
	 * @param parameters
	 * @param daemon
	 * @param isCreateSchedulerContext
	 * @return
	 * @throws java.rmi.RemoteException
	 * @throws JeusSchedulerException
	 */
	public synchronized ScheduleController registerSchedule(String taskClassName, Hashtable parameters, 
			boolean daemon, boolean isCreateSchedulerContext) throws RemoteException {
		return registerSchedule(taskClassName, parameters, daemon);
	}

	/**
	 * put a task object with time specification When time is past, scheduling
	 * will be done immediately.
	 * 
	 * @param task
	 * @param time
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerSchedule(ScheduleListener task, Date time, boolean daemon)
			throws RemoteException {
		// A repeat time of 1 only satisfies validate's positive-period check. The handler itself
		// gets period 0, which makes this a single run.
		validate(task, time, 1L, null, -1L);
		TaskHandler handler = new TaskHandler(getExecutor(), task,
				time, 0L, null, -1L, daemon, false);
		return postRegister(handler);
	}

	/**
	 * put a task object with time specification
	 * 
	 * @param task
	 * @param delay
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerSchedule(ScheduleListener task, long delay, boolean daemon)
			throws RemoteException {
		// Same as the Date overload: delay is checked, a dummy period of 1 is validated, and
		// period 0 is stored.
		validate(task, delay, 1L, null, -1L);
		TaskHandler handler = new TaskHandler(getExecutor(), task,
				delay, 0L, null, -1L, daemon, false);
		return postRegister(handler);
	}

	/**
	 * put a task object with periodic time execution Schedule first execution
	 * by given fist time second execution will be done after repeatTime each
	 * time after first time Execution of the task will be terminated at
	 * endTime. It will also be terminated if it ran more than the given
	 * maxcount times
	 * 
	 * @param task
	 * @param firstTime
	 * @param repeatTime
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerSchedule(ScheduleListener task, Date firstTime, long repeatTime,
			Date endTime, long maxcount, boolean daemon) throws RemoteException {
		validate(task, firstTime, repeatTime, endTime, maxcount);
		TaskHandler handler = new TaskHandler(getExecutor(), task,
				firstTime, repeatTime, endTime, maxcount, daemon, false);
		return postRegister(handler);
	}

	/**
	 * put a task object with periodic time execution Schedule first execution
	 * by given delay second execution will be done after repeatTime each time
	 * after first time Execution of the task will be terminated at endTime. It
	 * will also be terminated if it ran more than the given maxcount times
	 * 
	 * @param task
	 * @param delay
	 * @param period
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerSchedule(ScheduleListener task, long delay, long period, Date endTime,
			long maxcount, boolean daemon) throws RemoteException {
		validate(task, delay, period, endTime, maxcount);
		TaskHandler handler = new TaskHandler(getExecutor(), task,
				delay, period, endTime, maxcount, daemon, false);
		return postRegister(handler);
	}
	
	/**
	 * put a task object with periodic time execution Schedule first execution
	 * by given first time second execution will be done after period each time
	 * after first time Execution of the task will be terminated at endTime. It
	 * will also be terminated if it ran more than the given maxcount times
	 * 
	 * @param taskClassName
	 * @param firstTime
	 * @param period
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerSchedule(String taskClassName, Date firstTime, 
			long period, Date endTime, long maxcount, boolean daemon)
		throws RemoteException {
		
		ScheduleListener task = instantiateScheduleListener(taskClassName);
		return registerSchedule(task, firstTime, period, endTime, maxcount, daemon);
	}
	
	/**
	 * put a task object with periodic time execution Schedule first execution
	 * by given delay second execution will be done after period each time
	 * after first time Execution of the task will be terminated at endTime. It
	 * will also be terminated if it ran more than the given maxcount times
	 * 
	 * @param taskClassName
	 * @param delay
	 * @param period
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerSchedule(String taskClassName, long delay, 
			long period, Date endTime, long maxcount, boolean daemon)
		throws RemoteException {
		
		ScheduleListener task = instantiateScheduleListener(taskClassName);
		return registerSchedule(task, delay, period, endTime, maxcount, daemon);
	}

	/**
	 * put a task object with periodic task time-fixed execution Schedule first
	 * execution by given fist time second execution will be done after
	 * repeatTime each time after first time Execution of the task will be
	 * terminated at endTime. It will also be terminated if it ran more than the
	 * given maxcount times
	 * 
	 * @param task
	 * @param firstTime
	 * @param repeatTime
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerScheduleAtFixedRate(ScheduleListener task, Date firstTime,
			long repeatTime, Date endTime, long maxcount, boolean daemon) throws RemoteException {
		validate(task, firstTime, repeatTime, endTime, maxcount);
		// The last argument true selects fixed-rate timing, where the registerSchedule variants
		// pass false.
		TaskHandler handler = new TaskHandler(getExecutor(), task,
				firstTime, repeatTime, endTime, maxcount, daemon, true);
		return postRegister(handler);
	}

	/**
	 * put a task object with periodic task time-fixed execution Schedule first
	 * execution by given delay second execution will be done after repeatTime
	 * each time after first time Execution of the task will be terminated at
	 * endTime. It will also be terminated if it ran more than the given
	 * maxcount times
	 * 
	 * @param task
	 * @param delay
	 * @param period
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerScheduleAtFixedRate(ScheduleListener task, long delay, long period,
			Date endTime, long maxcount, boolean daemon) throws RemoteException {
		validate(task, delay, period, endTime, maxcount);
		TaskHandler handler = new TaskHandler(getExecutor(), task,
				delay, period, endTime, maxcount, daemon, true);
		return postRegister(handler);
	}
	
	/**
	 * put a task object with periodic task time-fixed execution Schedule first
	 * execution by given first time second execution will be done after
	 * repeatTime each time after first time Execution of the task will be
	 * terminated at endTime. It will also be terminated if it ran more than the
	 * given maxcount times
	 * 
	 * @param taskClassName
	 * @param firstTime
	 * @param repeatTime
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerScheduleAtFixedRate(String taskClassName, Date firstTime,
			long repeatTime, Date endTime, long maxcount, boolean daemon) throws RemoteException {
	
		ScheduleListener task = instantiateScheduleListener(taskClassName);
		return registerScheduleAtFixedRate(task, firstTime, repeatTime, endTime, maxcount, daemon);
	}

	/**
	 * put a task object with periodic task time-fixed execution Schedule first
	 * execution by given delay second execution will be done after period
	 * each time after first time Execution of the task will be terminated at
	 * endTime. It will also be terminated if it ran more than the given
	 * maxcount times
	 * 
	 * @param taskClassName
	 * @param delay
	 * @param period
	 * @param endTime
	 * @param maxcount
	 * @param daemon
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public synchronized ScheduleController registerScheduleAtFixedRate(String taskClassName, long delay,
			long period, Date endTime, long maxcount, boolean daemon) throws RemoteException {
		
		ScheduleListener task = instantiateScheduleListener(taskClassName);
		return registerScheduleAtFixedRate(task, delay, period, endTime, maxcount, daemon);
	}

	/**
	 * receive the next execution time of a task
	 * 
	 * @param time
	 * @param period
	 * @return
	 */
	public Date getTimeAfterNow(Date time, long period) {
		if (time == null) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._26));
		} else if (period <= 0) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._27));
		} else {
			Date now = new Date();
			long currentTime = now.getTime();
			long givenTime = time.getTime();
			Date firstTime;
			if (givenTime < currentTime) {
				long diff = currentTime - givenTime;
				long nextTime = currentTime + (period - (diff % period));
				firstTime = new Date(nextTime);
			} else {
				firstTime = new Date(givenTime);
			}
			return firstTime;
		}
	}

	/**
	 * The class is loaded through the calling thread's context class loader and needs a public
	 * no-argument constructor.
	 */
	private ScheduleListener instantiateScheduleListener(String taskClass) throws JeusSchedulerException {
		try {
			Class schedClass = Thread.currentThread().getContextClassLoader().loadClass(taskClass);
			if (!ScheduleListener.class.isAssignableFrom(schedClass)) {
				// Thrown here so that it lands in the ClassCastException handler and is reported
				// with the expected interface name.
				throw new ClassCastException(taskClass);
			}
			return (ScheduleListener) schedClass.newInstance();
		} catch (ClassNotFoundException ex) {
			throw new JeusSchedulerException("", ex);
		} catch (InstantiationException ex) {
			throw new JeusSchedulerException(JeusMessage_Scheduler._902, new String[] { taskClass }, ex);
		} catch (ClassCastException ex) {
			throw new JeusSchedulerException(JeusMessage_Scheduler._903,
					new String[] { taskClass, ScheduleListener.class.getName() }, ex);
		} catch (Throwable t) {
			throw new JeusSchedulerException(JeusMessage_Scheduler._900, new String[] { taskClass }, t);
		}
	}

	protected void validate(ScheduleListener task) throws IllegalStateException, IllegalArgumentException {
		if (task == null) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._28));
		}
	}

	protected void validate(ScheduleListener task, Date firstTime, long repeatTime, Date endTime, long maxcount)
			throws IllegalStateException, IllegalArgumentException {
		if (task == null) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._28));
		} else if (firstTime == null) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._29));
		} else if (repeatTime <= 0) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._30));
		}
	}

	/**
	 * A delay of 0 is accepted and means the first run is as soon as possible. The repeat time
	 * must be at least 1.
	 */
	protected void validate(ScheduleListener task, long delay, long repeatTime, Date endTime, long maxcount)
			throws IllegalStateException, IllegalArgumentException {
		if (task == null) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._28));
		} else if (delay < 0) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._31));
		} else if (repeatTime <= 0) {
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_Scheduler._30));
		}
	}

	protected ScheduleController postRegister(TaskHandler handler) throws RemoteException {
		// The constructor also links the handler back to this controller.
		ScheduleControllerImpl controller = new ScheduleControllerImpl(handler);
		ScheduleController control;
		// Only server scope exports the controller over RMI and returns its stub. The client
		// container gets the local object.
		if (scope.equals(SERVER_SCOPE))
			control = controller.export();
		else
			control = controller;
		
		// Started only after the export succeeds, so a failed export never leaves a running task
		// with no controller.
		handler.start();
		
		return control;
	}

}
