/*
 * Serializable holder pairing a live reference's serialized bytes with transaction manager info;
 * both are set in the constructor and only read afterwards.
 */
package jeus.ejb.container;

import java.io.Serializable;

import jeus.transaction.TMInfo;

/**
 * LiveRef와 현재 TMInfo를 담는다.
 *
 */
public class LiveRefWrapper implements Serializable {
	private byte[] liveRefBytes;
	private TMInfo tmInfo;

	public LiveRefWrapper(byte[] liveRefBytes, TMInfo tmInfo) {
		this.liveRefBytes = liveRefBytes;
		this.tmInfo = tmInfo;
	}

	public byte[] getLiveRefBytes() {
		return liveRefBytes;
	}

	public TMInfo getTmInfo() {
		return tmInfo;
	}
}
