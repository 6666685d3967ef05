/*
 * Serves session packets meant for EJB session managers. Each operation first checks that the
 * transport is still connected. It then finds the target manager by the packet's name in the
 * shared manager map and migrates, stores or drops session data on that manager. The received
 * packet is reused as the reply: its opcode is turned into a reply or error code and its contents
 * are cleared. Migration is the exception, since its reply is whatever the manager's migrate
 * returns. Failures before the manager is reached return an error packet and log the peer's server
 * name, taken from the remote address map.
 */
package jeus.sessionmanager.distributed.network;

import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.distributed.DistributedSessionManager;
import jeus.transport.Transport;
import jeus.util.message.JeusMessage_Session3;

public class DistributedEjbPacketHandler extends DistributedPacketHandler {

	public DistributedEjbPacketHandler(ConcurrentHashMap managerMap) {
		super(managerMap);
	}
	
	/**
	 * A name with no entry yields null. An entry of another type throws ClassCastException, which
	 * handleSessionPacket turns into an EUNEXPECTED reply.
	 */
	private DistributedSessionManager findManagerFromPacket(SessionPacket receivePacket) {
		if (receivePacket == null) {
			return null;
		}

		DistributedSessionManager result = (DistributedSessionManager) managerMap.get(receivePacket.getName());
		
		return result;
	}

	@Override
	public SessionPacket handleMigrateSession(SessionPacket receivePacket, Transport transport) {
		// Looked up only for logging; it is null when the peer never sent its name.
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)) {
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(MIGRATE_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, MIGRATE_SESSION, EDESTROYED);
		}
		
		DistributedSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)) {
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(MIGRATE_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, MIGRATE_SESSION, ENONAME);
		}
		// Both options are read as bits of the packet flag and passed to migrate unchanged. For
		// example, a flag with only the FROM_BACKUP bit set gives fromBackup true and isFullSearch
		// false.
		boolean fromBackup = (receivePacket.getFlag() & FROM_BACKUP) != 0;
		boolean isFullSearch = (receivePacket.getFlag() & FULL_SEARCH) != 0;
		// The contents hold the session id as bytes, decoded with the platform default charset.
		String sessionId = new String(receivePacket.getContents());
		if (sessionId == null) {
			return setErrorSessionPacket(receivePacket, MIGRATE_SESSION, EINVAL);
		}
		return manager.migrate(sessionId, receivePacket, fromBackup, isFullSearch);
	}
	
	@Override
	public SessionPacket handleBackupSession(SessionPacket receivePacket, Transport transport) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());

		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)) {
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(BACKUP_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, BACKUP_SESSION, EDESTROYED);
		}
		
		DistributedSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)){
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(BACKUP_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, BACKUP_SESSION, ENONAME);
		}

		// For backup packets the flag field holds a session count, not bit options. A count of
		// zero or less means nothing to store, so a plain reply is sent and the manager is not
		// called.
		int sessionCount = receivePacket.getFlag();
		if (sessionCount <= 0) {
			receivePacket.setOpcode(REPLY + BACKUP_SESSION);
			receivePacket.setContents(null);
			return receivePacket;
		}
		
		byte[] backupContents = receivePacket.getContents();
		// The whole contents array and the sender's server name are given to the manager
		// unchanged, along with the count.
		manager.addBackupSession(sessionCount, backupContents, serverName);
		
		receivePacket.setOpcode(REPLY + BACKUP_SESSION);
		receivePacket.setContents(null);
		return receivePacket;
	}
	
	@Override
	public SessionPacket handleRemoveSession(SessionPacket receivePacket, Transport transport) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)) {
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(REMOVE_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, REMOVE_SESSION, EDESTROYED);
		}
		
		DistributedSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)) {
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019,
						new String[] { serverName, Integer.toHexString(REMOVE_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, REMOVE_SESSION,
					ENONAME);
		}

		// Only a removal flagged FROM_BACKUP that carries a non-empty id removes anything. Any
		// other removal still gets a success reply.
		boolean fromBackup = (receivePacket.getFlag() & FROM_BACKUP) != 0;
		if(fromBackup && receivePacket.getContents().length > 0) {
			String internalId = new String(receivePacket.getContents());
			if (logger.isLoggable(JeusMessage_Session3._37089_LEVEL)) {
				logger.log(JeusMessage_Session3._37089_LEVEL, JeusMessage_Session3._37089, new String[] {serverName, internalId});
			}
			manager.removeBackupSession(internalId);
		}
		
		// Clearing the contents means the reply carries only the opcode back, not the id.
		receivePacket.setOpcode(REPLY + REMOVE_SESSION);
		receivePacket.setContents(null);
		return receivePacket;
	}
}
