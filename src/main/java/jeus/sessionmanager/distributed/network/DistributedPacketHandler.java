/*
 * Decodes incoming session requests, dispatches them by opcode to the ping, migrate, remove and
 * backup handlers, and builds the reply packet. Subclasses share two maps: session managers keyed
 * by name, filled by the register and unregister calls, and peer server names keyed by remote
 * address, filled by setServerName. A request that cannot be decoded, or an exception thrown out
 * of handleSessionPacket, stops the transport and returns null. An exception inside one opcode's
 * handler instead becomes an error reply with EUNEXPECTED.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.SessionManager;
import jeus.transport.Request;
import jeus.transport.Transport;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

public abstract class DistributedPacketHandler implements SCConstants {
	protected static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

	/**
	 * Raw map whose values are cast by each subclass to its own manager type.
	 */
	protected ConcurrentHashMap managerMap;
	protected ConcurrentHashMap<String, String> remoteAddressMap;
	
	/**
	 * A null map is replaced by a new empty one. A caller can pass a map to share managers with
	 * another handler, or null to get a private one.
	 */
	public DistributedPacketHandler(ConcurrentHashMap managerMap) {
		if (managerMap == null) {
			this.managerMap = new ConcurrentHashMap();
		} else {
			this.managerMap = managerMap;
		}
		this.remoteAddressMap = new ConcurrentHashMap<String, String>();
	}

	/**
	 * Once this runs, any later register, unregister or manager lookup throws
	 * NullPointerException.
	 */
	public void destroy() {
		managerMap = null;
	}
	
	public Object handleSessionRequest(Transport transport, Request request) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		SessionPacket receivePacket = null;
		try {
			// A decoding failure is logged under the generic header-length message, whatever the
			// real cause.
			receivePacket = SessionPacket.recv(request.getMessage());
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session3._37110_LEVEL)) {
				logger.log(JeusMessage_Session3._37110_LEVEL, JeusMessage_Session3._37110, serverName, new IOException(
					"<distributed-session> The message is null or has an invalid header length."));
			}
			try {
				// Stopping the transport ends the connection with this peer. A failure while
				// stopping is only printed.
				transport.stop();
			} catch (Throwable ee) {
				ee.printStackTrace();
			}
			return null;
		}
		
		try {
			return handleSessionPacket(receivePacket, transport);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session3._37110_LEVEL)){
				logger.log(JeusMessage_Session3._37110_LEVEL, JeusMessage_Session3._37110, serverName, e);
			}
			try {
				transport.stop();
			} catch (Throwable ee) {
				ee.printStackTrace();
			}
			return null;
		}
	}
	
	protected SessionPacket handleSessionPacket(SessionPacket receivePacket, Transport transport) {
		// A disconnected transport gets a null result here. The opcode handlers behave
		// differently: when they find the connection gone, they answer EDESTROYED.
		if (!transport.isConnected()) {
			return null;
		}
		
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		SessionPacket replyPacket = null;
		int opcode = receivePacket.getOpcode();
		
		try {
			switch (opcode) {
			case PING_REQ:
				replyPacket = handlePingSession(receivePacket, transport);
				break;
				
			case MIGRATE_SESSION:
				replyPacket = handleMigrateSession(receivePacket, transport);
				break;
			
			case REMOVE_SESSION:
				replyPacket = handleRemoveSession(receivePacket, transport);
				break;
				
			case BACKUP_SESSION:
				replyPacket = handleBackupSession(receivePacket, transport);
				break;

			// An unknown opcode is answered with EINVAL, and the connection is kept open.
			default:
				if (logger.isLoggable(JeusMessage_Session3._37011_LEVEL)) {
					logger.log(JeusMessage_Session3._37011_LEVEL, JeusMessage_Session3._37011,
							new String[] { serverName, Integer.toHexString(opcode), receivePacket.getName() });
				}
				replyPacket = setErrorSessionPacket(receivePacket, opcode, EINVAL);
				break;
			}

		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session3._37017_LEVEL)) {
				logger.log(JeusMessage_Session3._37017_LEVEL, JeusMessage_Session3._37017,
						new String[] { serverName, Integer.toHexString(opcode), receivePacket.getName() }, e);
			}
			replyPacket = setErrorSessionPacket(receivePacket, opcode, EUNEXPECTED);
		}
		return replyPacket;
	}
	
	/**
	 * Error replies reuse the request packet. For example, a failed MIGRATE_SESSION comes back
	 * with opcode MIGRATE_SESSION + EREPLY, no contents and the given error code.
	 */
	protected SessionPacket setErrorSessionPacket(SessionPacket receivePacket, int opcode, int errorCode) {
		receivePacket.setOpcode(opcode + EREPLY);
		receivePacket.setContents(null);
		receivePacket.setErrorCode(errorCode);
		return receivePacket;
	}
	
	private SessionPacket handlePingSession(SessionPacket receivePacket, Transport transport) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)) {
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, new String[] {serverName, Integer.toHexString(PING_REQ),
						receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, PING_REQ, EDESTROYED);
		}
		
		// A ping reply echoes the packet, contents included, with only the opcode changed to REPLY
		// + PING_REQ.
		receivePacket.setOpcode(REPLY + PING_REQ);
		return receivePacket;
	}
	
	public abstract SessionPacket handleMigrateSession(SessionPacket receivePacket, Transport transport);
	
	public abstract SessionPacket handleBackupSession(SessionPacket receivePacket, Transport transport);

	public abstract SessionPacket handleRemoveSession(SessionPacket receivePacket, Transport transport);

	/**
	 * A later call for the same address overwrites the name. Nothing in these classes removes an
	 * entry.
	 */
	public void setServerName(String remoteAddress, String serverName) {
		remoteAddressMap.put(remoteAddress, serverName);
	}
	
	/**
	 * Registering again under the same name replaces the earlier manager.
	 */
	public void registerSessionManager(String name, SessionManager manager) {
		managerMap.put(name, manager);
	}
	
	public void unRegisterSessionManager(String name) {
		managerMap.remove(name);
	}
}
