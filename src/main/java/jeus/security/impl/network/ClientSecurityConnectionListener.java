/*
 * Client-side listener that decodes each incoming byte payload and passes it to the base class's
 * reply slot, so every message on this side is handled as a reply, never as a request. Processing
 * runs on the thread that calls runDelegatedTask. When a connection closes after a remote
 * environment was recorded, cached entries keyed by that peer's host and security port are removed
 * from each ClientService of each known domain.
 */
package jeus.security.impl.network;

import java.util.Vector;

import jeus.net.SocketStream;
import jeus.security.base.ClientService;
import jeus.security.base.Domain;
import jeus.security.base.Service;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * ClientSecurityConnectionListener is a connection event handler that receives
 * reply messages on the client side.
 */
public class ClientSecurityConnectionListener extends SecurityConnectionListener {
	public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
		// No pool is used here; the processor runs on whichever thread invoked this method.
		messageProcessor.run();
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
		// Every decoded message is treated as a reply, which wakes the sender blocked in getReply.
		receiveReply(message);
	}
	
	public void connectionClosed(Exception exception, SocketStream socketStream) {
		if (remoteEnv != null) {
			// The cache key joins host and port, for example "hostA" and 9736 give "hostA:9736".
			String node = remoteEnv.localHostName + ":" + remoteEnv.baseSecurityPort;
			Vector<Domain> ds = new Vector<>();
			
			// The domains are copied into a local Vector, and the loop iterates over that copy.
			ds.addAll(Domain.getDomains());
			
			for (Domain d1 : ds) {
				for (Service s : d1.getServices()) {
					if (s instanceof ClientService) {
						try {
							ClientService cs = (ClientService)s;
							cs.removeCache(node);
						} catch (Throwable th) {
							// A failure on one service is skipped so the remaining services are
							// still cleared.
							continue;
						}
					}
				}
			}
		}
	}
}
