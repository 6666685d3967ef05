/*
 * Server-side listener that checks each incoming security connection and answers it with the local
 * Environment. It then handles each decoded message as a reply or a request, depending on
 * waitForReply. Message processing is handed to a ManagedThreadPool instead of running on the
 * caller's thread. A closed connection is only logged when it ended with an exception.
 */
package jeus.security.impl.network;

import java.io.IOException;

import jeus.net.NetworkControlPacket;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Environment;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.Work;

/**
 * ServerSecurityConnectionListener is a connection event handler that receives
 * security network messages on the server side.
 */
public class ServerSecurityConnectionListener extends SecurityConnectionListener {
	private static JeusLogger logger = JeusLogger.getLogger("jeus.security");
	
	private ManagedThreadPool managedThreadPool;
	
	public ServerSecurityConnectionListener(ManagedThreadPool managedThreadPool) {
		this.managedThreadPool = managedThreadPool;
	}
	
	public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
		// Each processor is wrapped in a Work item and scheduled on the pool, so the caller
		// returns without waiting for the message to be handled.
		managedThreadPool.schedule(new Work() {
			public String getName() {
				return "SecurityNetworkService";
			}
			public void release() {
			}
			public void run() {
				messageProcessor.run();
			}
		});
	}
	
	public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData) throws IOException {
		String localDomainPassword = SecurityInstaller.getGlobalPassword();
		// The array layout matches SecurityNetworkClient.connect: index 0 holds the password and
		// index 1 the remote Environment.
		Object[] data = (Object[]) piggybackedData;

		String remotePW = (String) data[0];
		boolean authenticated = localDomainPassword.equals(remotePW);
		
		Environment sc = (Environment) data[1];
		// Client peers are accepted without a password check and have their master and slave flags
		// cleared.
		if (sc.client) {
			sc.master = false;
			sc.slave = false;

			remoteEnv = sc;
		} else {
			// A non-client peer whose password does not match is rejected by this exception,
			// before the control packet is written.
			if (!authenticated) {
				throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._28));
			}
			remoteEnv = sc;
		}

		remoteEnv.setNodeInfo((NodeInfo) sockStream.getSocketID());
		// The local environment goes back to the peer inside the control packet.
		packet.setData(SecurityInstaller.getEnvironment());
		sockStream.write(packet);
	}
	
	public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) {
		Object message;
		// try to convert messages and throw runtime exception on failure
		try {
			message = SecurityNetUtil.convertFromStream((byte[])obj);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._88), e);
		}
		// While waitForReply is set, every incoming message is treated as a reply to this side's
		// own request rather than as a new request.
		if (waitForReply) {
			receiveReply(message);
		} else {
			receiveRequest(message, sockStream);
		}
	}

	public void connectionClosed(Exception exception, SocketStream socketStream) {
		// Only closes that carry an exception are logged. remoteEnv is left as it was.
		if (exception != null && LoggerUtil.logger.isLoggable(JeusMessage_Security._85_LEVEL)) {
			LoggerUtil.logger.log(JeusMessage_Security._85_LEVEL, JeusMessage_Security._85, exception);
		}
	}
}
