/*
 * Session monitoring that adds details about the central session server.
 */
package jeus.sessionmanager.central;

import jeus.sessionmanager.SessionMonitoring;

public interface CentralSessionMonitoring extends SessionMonitoring {

	public abstract CentralSessionServerInfo getServerInfo();

}
