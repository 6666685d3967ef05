package jeus.schedule;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Controls a registered task: gives its settings and cancels it.
 */
public interface ScheduleController extends Remote {
	/**
	 * Cancels the task; it does not run again.
	 */
	void cancel() throws RemoteException;

	/**
	 * Returns the time between two runs in milliseconds.
	 */
	long getPeriod() throws RemoteException;

	/**
	 * Returns the time after which the task does not run, or null.
	 */
	Date getEndTime() throws RemoteException;

	/**
	 * Returns the largest number of runs; a negative value means no limit.
	 */
	long getMaxCount() throws RemoteException;
}
