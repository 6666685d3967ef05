/*
 * Serializable message that carries a persistent timer's handle and an expiration time between
 * cluster members; the handle is fixed at construction, while the expiration time can be replaced
 * through its setter.
 */
package jeus.ejb.timer.cluster;

import java.io.Serializable;

import jeus.ejb.timer.persistent.TimerHandleImpl;

public class ClusterWideTimerMessage implements Serializable {
	private static final long serialVersionUID = 70L;

	private final TimerHandleImpl timerHandleImpl;
	private long expirationTime;

	public ClusterWideTimerMessage(TimerHandleImpl timerHandleImpl, long expirationTime) {
		this.timerHandleImpl = timerHandleImpl;
		this.expirationTime = expirationTime;
	}

	public TimerHandleImpl getTimerHandleImpl() {
		return timerHandleImpl;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
}
