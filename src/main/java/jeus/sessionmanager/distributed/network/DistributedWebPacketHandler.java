/*
 * Handles session packets addressed to web session managers; this is the handler kind the shared
 * listener instance is built with. Migrate, backup and remove all follow the same order of steps.
 * Each returns EDESTROYED if the connection has dropped and ENONAME if no manager is registered
 * under the packet's name, and only then acts on the manager. Backup and remove replies are the
 * request packet with a REPLY opcode and no contents. A migrate reply is built by the manager
 * itself.
 */
package jeus.sessionmanager.distributed.network;

import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.distributed.DistributedWebSessionManager;
import jeus.transport.Transport;
import jeus.util.message.JeusMessage_Session3;

public class DistributedWebPacketHandler extends DistributedPacketHandler {
	
	public DistributedWebPacketHandler(ConcurrentHashMap managerMap) {
		super(managerMap);
	}

	/**
	 * Only DistributedWebSessionManager entries are expected under a name. Any other value throws
	 * ClassCastException, which the dispatcher reports as EUNEXPECTED, while an unknown name
	 * returns null.
	 */
	private DistributedWebSessionManager findManagerFromPacket(SessionPacket receivePacket) {
		if (receivePacket == null) {
			return null;
		}
		
		DistributedWebSessionManager result = (DistributedWebSessionManager) managerMap.get(receivePacket.getName());
		
		return result;
	}
	
	@Override
	public SessionPacket handleMigrateSession(SessionPacket receivePacket, Transport transport) {
		// Used only in log messages; it stays null until the peer has announced its server name.
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		// This check comes before the manager lookup, so a dropped connection is reported as
		// EDESTROYED even when the name is also unknown.
		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)){
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(MIGRATE_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, MIGRATE_SESSION, EDESTROYED);
		}
		
		DistributedWebSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)) {
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(MIGRATE_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, MIGRATE_SESSION, ENONAME);
		}


		// The flag is read as bit options here. A flag holding both FROM_BACKUP and FULL_SEARCH
		// sets both booleans, and a flag of zero sets neither.
		boolean fromBackup = (receivePacket.getFlag() & FROM_BACKUP) != 0;
		boolean isFullSearch = (receivePacket.getFlag() & FULL_SEARCH) != 0;
		// The session id is the packet contents decoded with the platform default charset.
		String sessionId = new String(receivePacket.getContents());
		if (sessionId == null) {
			return setErrorSessionPacket(receivePacket, MIGRATE_SESSION, EINVAL);
		}
		// The manager both performs the migration and builds the reply packet returned to the
		// sender.
		return manager.migrate(sessionId, receivePacket, fromBackup, isFullSearch);
	}

	@Override
	public SessionPacket handleBackupSession(SessionPacket receivePacket, Transport transport) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());

		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)){
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(BACKUP_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, BACKUP_SESSION, EDESTROYED);
		}
		
		DistributedWebSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)){
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(BACKUP_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, BACKUP_SESSION, ENONAME);
		}

		// Here the same flag field is read as a plain count of sessions in the contents. For
		// example, a flag of 3 passes 3 to addBackupSession, while 0 or a negative value skips
		// storage.
		int sessionCount = receivePacket.getFlag();
		if (sessionCount <= 0) {
			receivePacket.setOpcode(REPLY + BACKUP_SESSION);
			receivePacket.setContents(null);
			return receivePacket;
		}
		
		byte[] backupContents = receivePacket.getContents();
		// The server name passed here comes from the remote address map and may be null.
		manager.addBackupSession(sessionCount, backupContents, serverName);
		
		receivePacket.setOpcode(REPLY + BACKUP_SESSION);
		// The stored bytes are not echoed back; the reply contents are cleared.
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
		
		DistributedWebSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)) {
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(REMOVE_SESSION), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, REMOVE_SESSION, ENONAME);
		}

		// FROM_BACKUP marks a request to drop a backup copy. Without it, or with empty contents,
		// nothing is removed, yet the sender still gets a normal reply.
		boolean fromBackup = (receivePacket.getFlag() & FROM_BACKUP) != 0;
		if(fromBackup && receivePacket.getContents().length > 0) {
			// The contents carry the internal id of the backup session, decoded with the default
			// charset.
			String internalId = new String(receivePacket.getContents());
			if (logger.isLoggable(JeusMessage_Session3._37089_LEVEL)) {
				logger.log(JeusMessage_Session3._37089_LEVEL, JeusMessage_Session3._37089, new String[] {serverName, internalId});
			}
			manager.removeBackupSession(internalId);
		}
		
		receivePacket.setOpcode(REPLY + REMOVE_SESSION);
		receivePacket.setContents(null);
		return receivePacket;
	}
}
