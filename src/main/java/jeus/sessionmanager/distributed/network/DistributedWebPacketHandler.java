package jeus.sessionmanager.distributed.network;

import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.distributed.DistributedWebSessionManager;
import jeus.transport.Transport;
import jeus.util.message.JeusMessage_Session3;

/**
 * Packet handler whose managers are DistributedWebSessionManager instances, looked up by the name
 * carried in each packet.
 */
public class DistributedWebPacketHandler extends DistributedPacketHandler {
	
	public DistributedWebPacketHandler(ConcurrentHashMap managerMap) {
		super(managerMap);
	}

	/**
	 * Returns null when the packet is null or no manager has the packet's name; a manager of
	 * another type fails the cast.
	 */
	private DistributedWebSessionManager findManagerFromPacket(SessionPacket receivePacket) {
		if (receivePacket == null) {
			return null;
		}
		
		DistributedWebSessionManager result = (DistributedWebSessionManager) managerMap.get(receivePacket.getName());
		
		return result;
	}
	
	/**
	 * Error code 4 means the transport is disconnected and 3 that no manager is registered under
	 * the packet name.
	 */
	@Override
	public SessionPacket handleMigrateSession(SessionPacket receivePacket, Transport transport) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)){
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(256), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, 256, 4);
		}
		
		DistributedWebSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)) {
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(256), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, 256, 3);
		}


		// Bit 4 of the flag selects the backup copy and bit 8 a full search.
		boolean fromBackup = (receivePacket.getFlag() & 4) != 0;
		boolean isFullSearch = (receivePacket.getFlag() & 8) != 0;
		String sessionId = new String(receivePacket.getContents());
		if (sessionId == null) {
			return setErrorSessionPacket(receivePacket, 256, 1);
		}
		return manager.migrate(sessionId, receivePacket, fromBackup, isFullSearch);
	}

	@Override
	public SessionPacket handleBackupSession(SessionPacket receivePacket, Transport transport) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());

		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)){
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(259), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, 259, 4);
		}
		
		DistributedWebSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)){
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(259), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, 259, 3);
		}

		// In a backup packet the flag is the session count; zero or less is acknowledged with
		// nothing stored.
		int sessionCount = receivePacket.getFlag();
		if (sessionCount <= 0) {
			receivePacket.setOpcode(65795);
			receivePacket.setContents(null);
			return receivePacket;
		}
		
		byte[] backupContents = receivePacket.getContents();
		manager.addBackupSession(sessionCount, backupContents, serverName);
		
		// Reply opcode is 259 plus 65536.
		receivePacket.setOpcode(65795);
		receivePacket.setContents(null);
		return receivePacket;
	}

	@Override
	public SessionPacket handleRemoveSession(SessionPacket receivePacket, Transport transport) {
		String serverName = remoteAddressMap.get(transport.getRemoteAddress());
		
		if (!transport.isConnected()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL)) {
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, 
						new String[] { serverName, Integer.toHexString(258), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, 258, 4);
		}
		
		DistributedWebSessionManager manager = findManagerFromPacket(receivePacket);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL)) {
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, 
						new String[] { serverName, Integer.toHexString(258), receivePacket.getName() });
			}
			return setErrorSessionPacket(receivePacket, 258, 3);
		}

		// The internal id is taken from the contents only when bit 4 is set and the contents are
		// non-empty.
		boolean fromBackup = (receivePacket.getFlag() & 4) != 0;
		if(fromBackup && receivePacket.getContents().length > 0) {
			String internalId = new String(receivePacket.getContents());
			if (logger.isLoggable(JeusMessage_Session3._37089_LEVEL)) {
				logger.log(JeusMessage_Session3._37089_LEVEL, JeusMessage_Session3._37089, new String[] {serverName, internalId});
			}
			manager.removeBackupSession(internalId);
		}
		
		// Acknowledges with 258 plus 65536 whether or not anything was removed.
		receivePacket.setOpcode(65794);
		receivePacket.setContents(null);
		return receivePacket;
	}
}
