package jeus.schedule;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Date;

import jeus.util.properties.JeusManagerPropertyValues;

/**
 * Controls one TaskHandler. In server scope clients reach it through its exported RMI stub.
 */
public class ScheduleControllerImpl implements ScheduleController,
		Unreferenced {
	private boolean remote = false;
	private TaskHandler taskHandler;

	ScheduleControllerImpl() {
	}

	ScheduleControllerImpl(TaskHandler handler) {
		taskHandler = handler;
		// Links the handler back to its controller. The no-argument constructor leaves taskHandler
		// null.
		handler.controller = this;
	}

	/**
	 * Exports this controller and returns its stub.
	 * @throws java.rmi.RemoteException
	 */
	ScheduleController export() throws RemoteException {
		ScheduleController stub = (ScheduleController) UnicastRemoteObject
				.exportObject(this, JeusManagerPropertyValues.getDefaultRMIPort());
		remote = true;
		return stub;
	}

	/**
	 * used to cancel current schedule
	 */
	public void cancel() {
		taskHandler.stop();
	}

	public long getPeriod() throws RemoteException {
		return taskHandler.getPeriod();
	}

	/**
	 * this returns the last time schedule will run
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public Date getEndTime() throws RemoteException {
		return taskHandler.getEndTime();
	}
	
	public long getMaxCount() throws RemoteException {
		return taskHandler.getMaxCount();
	}

	/**
	 * Unref method if vm does not have references to access scheduler
	 * controller, the task handler corresponding to the controller is terminated.
	 */
	public void unreferenced() {
		// RMI calls this when no client holds the stub any more. Only daemon tasks end then, and
		// other tasks keep running.
		if (taskHandler.isDaemon())
			taskHandler.stop();
	}
}
