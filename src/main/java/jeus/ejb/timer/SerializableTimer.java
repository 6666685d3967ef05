package jeus.ejb.timer;

import java.io.IOException;

import jeus.ejb.io.SerializableObjectFactory;

/**
 * Stands in for a timer during serialization and rebuilds it by id when read back.
 */
public class SerializableTimer implements SerializableObjectFactory {
	private final long timerId;

	public SerializableTimer(long timerId) {
		this.timerId = timerId;
	}

	public TimerImpl createObject() throws IOException {
		// If we do not have the real timer instance(for non-persistent timer),
		// create a dummy timer instance.
		TimerImpl timer = EJBTimerExecutor.currentTimerExecutor().getPersistentTimer(timerId);
		if (timer == null) {
			timer = new TimerImpl(timerId);
		}
		return timer;
	}
}
