package jeus.schedule;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Runs tasks at given times. The server's scheduler is bound as "jeus_service/Scheduler"; each
 * registration returns a {@link ScheduleController} for the task.
 */
public interface Scheduler extends Remote {
	/**
	 * Stops the scheduler; no registered task runs again.
	 */
	void cancel() throws RemoteException;

	/**
	 * Registers a task that gives its own run times.
	 */
	ScheduleController registerSchedule(Schedule task, boolean daemon) throws RemoteException;

	/**
	 * Registers a {@link Schedule} by class name; a {@link RemoteSchedule} gets the parameters.
	 */
	ScheduleController registerSchedule(String taskClassName, Hashtable parameters, boolean daemon)
			throws RemoteException;

	/**
	 * Like the three-argument form, with the isCreateSchedulerContext flag passed along.
	 */
	ScheduleController registerSchedule(String taskClassName, Hashtable parameters, boolean daemon,
			boolean isCreateSchedulerContext) throws RemoteException;

	/**
	 * Registers a task that runs once at the given time.
	 */
	ScheduleController registerSchedule(ScheduleListener task, Date time, boolean daemon) throws RemoteException;

	/**
	 * Registers a task that runs once after the given delay in milliseconds.
	 */
	ScheduleController registerSchedule(ScheduleListener task, long delay, boolean daemon) throws RemoteException;

	/**
	 * Registers a task that runs from the first time, each period after the start of the last run,
	 * until the end time or maxcount runs.
	 */
	ScheduleController registerSchedule(ScheduleListener task, Date firstTime, long repeatTime, Date endTime,
			long maxcount, boolean daemon) throws RemoteException;

	/**
	 * Like the form with a first time, but the first run comes delay milliseconds after
	 * registration. Each later run starts period milliseconds after the last run started.
	 */
	ScheduleController registerSchedule(ScheduleListener task, long delay, long period, Date endTime,
			long maxcount, boolean daemon) throws RemoteException;

	/**
	 * The task is made from its class name; times work as in the listener form with a first time.
	 */
	ScheduleController registerSchedule(String taskClassName, Date firstTime, long period, Date endTime,
			long maxcount, boolean daemon) throws RemoteException;

	/**
	 * The task is made from its class name; times work as in the listener form with a delay.
	 */
	ScheduleController registerSchedule(String taskClassName, long delay, long period, Date endTime,
			long maxcount, boolean daemon) throws RemoteException;

	/**
	 * Registers a task that runs from the first time at a fixed rate, until the end time or
	 * maxcount runs.
	 */
	ScheduleController registerScheduleAtFixedRate(ScheduleListener task, Date firstTime, long repeatTime,
			Date endTime, long maxcount, boolean daemon) throws RemoteException;

	/**
	 * Runs are counted in periods from the first run, so a late run does not shift later ones.
	 * With delay 0 and period 1000, a run that starts 300 late is still followed by one at 1000,
	 * not at 1300.
	 */
	ScheduleController registerScheduleAtFixedRate(ScheduleListener task, long delay, long period,
			Date endTime, long maxcount, boolean daemon) throws RemoteException;

	/**
	 * Fixed rate as above, with the task made from its class name.
	 */
	ScheduleController registerScheduleAtFixedRate(String taskClassName, Date firstTime, long repeatTime,
			Date endTime, long maxcount, boolean daemon) throws RemoteException;

	/**
	 * Fixed rate, with the task made from its class name and started after the delay.
	 */
	ScheduleController registerScheduleAtFixedRate(String taskClassName, long delay, long period,
			Date endTime, long maxcount, boolean daemon) throws RemoteException;

	/**
	 * Returns the first time, counted in periods from the given time, that is not before now.
	 */
	Date getTimeAfterNow(Date time, long period) throws RemoteException;
}
