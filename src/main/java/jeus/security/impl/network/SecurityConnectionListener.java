/*
 * Shared base for the client and server connection listeners. It records the peer's Environment
 * when a connection is set up, passes incoming requests to SecurityNetUtil and writes back any
 * reply, and hands replies to a waiting sender through a single-value slot guarded by lock. The
 * sender blocks in getReply until receiveReply fills reply and calls notify, or until
 * SECURITY_WAIT_TIME_OUT runs out. Subclasses read waitForReply to decide whether an incoming
 * message is a reply or a request, and getReply clears that flag.
 */
package jeus.security.impl.network;

import java.io.IOException;

import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.ServiceException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.WaitTimeoutException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.properties.JeusSecurityProperties;

public abstract class SecurityConnectionListener extends AcceptorConnectionListenerSupport {
	/**
	 * remote environment
	 */
	protected Environment remoteEnv;
	
	/**
	 * boolean value telling whether to receive reply.
	 */
	protected boolean waitForReply;
	
	/**
	 * wait lock for reply.
	 */
	private final Object lock = new Object();
	
	/**
	 * current reply
	 */
	protected volatile Object reply;

	/**
	 * @return remote environment which this listener is listening on.
	 */
	public Environment getRemoteEnvironment() {
		return remoteEnv;
	}
	
	/**
	 * wait reply. if time out occurred, throws WaitTimeoutException.
	 * @return the received reply
	 * @throws Exception
	 */
	public Object getReply() throws Exception {
		// The deadline is measured from this instant, so each pass through the loop waits only for
		// the time left. For example, with a 5000 ms timeout and a wakeup after 1200 ms with no
		// reply, the next wait is 3800 ms.
		long initialTime = System.currentTimeMillis ();
		try {
			synchronized (lock) {
				// Looping on null covers wakeups that arrive before a reply is stored.
				for (;reply == null;) {
					long waitTime = JeusSecurityProperties.SECURITY_WAIT_TIME_OUT - (System.currentTimeMillis() - initialTime);
					if (waitTime <= 0) {
						throw new WaitTimeoutException("[ERROR] A timeout occurred while waiting for the security reply message.");
					}
					lock.wait(waitTime);
				}
				// Clearing the slot after taking the value keeps a later request from picking up
				// this reply.
				waitForReply = false;
				Object result = reply;
				reply = null;
				return result;
			}
		} catch (InterruptedException e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._40_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._40_LEVEL, JeusMessage_Security._40, e);
			}
			// The interrupt is logged and rethrown, and any reply that arrives later stays in the
			// slot.
			throw e;
		}
	}
	
	/**
	 * set current listener will wait for reply.
	 */
	public void setWaitReply() {
		waitForReply = true;
	}
	
	public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) {
		// The piggybacked data must be an Environment; any other type fails here with
		// ClassCastException.
		remoteEnv = (Environment) piggybackedData;
		
		// If the peer reports security switched off, security is disabled locally as well.
		if (!remoteEnv.securitySwitch) {
			SecurityInstaller.disableSecurity();
		}
		
		String[] remoteDomains = remoteEnv.domains;
		// Each remote domain name that getDomain rejects with ServiceException is created locally
		// with a description from the message bundle. Failures to add it are ignored.
		for (int i = 0 ; i < remoteDomains.length ; i++) {
			try {
				Domain.getDomain(remoteDomains[i]);
			} catch (ServiceException e) {
				try {
					Domain.addDomain(new Domain(remoteDomains[i], JeusMessageBundles.getMessage(JeusMessage_Security._208)));
				} catch (ServiceException e1) {
					// ignore
				}
			}
		}
		
		// The socket ID of this stream is cast to NodeInfo and stored in the remote environment.
		remoteEnv.setNodeInfo((NodeInfo) sockStream.getSocketID());
	}
	
	/**
	 * receives and handles incoming security network request.
	 */
	protected void receiveRequest(Object message, SocketStream sockStream) {
		NetworkMessage msg;
		try {
			// Any payload that is not a NetworkMessage is turned into a RuntimeException. A
			// Throwable payload becomes its cause, and any other payload goes into the error text.
			if (!(message instanceof NetworkMessage)) {
				if (message instanceof Throwable) {
					throw new RuntimeException((Throwable)message);
				} else {
					throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._89, message));
				}
				
			}
			
			msg = (NetworkMessage)message;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Broadcast messages get no reply. The flag is reset before handling, so the handler sees
		// an ordinary message.
		boolean needReply = !msg.isBroadcasted();
		msg.setBroadcasted(false);
		Object reply = SecurityNetUtil.handleMessage(msg, sockStream);
		// A reply is written only for a non-broadcast message whose handler returned a non-null
		// value.
		if (needReply && reply != null) {
			try {
				sockStream.write(SecurityNetUtil.convertToStream(reply));
			} catch (IOException e) {
				// A write failure is logged and not rethrown, so the peer's getReply waits until
				// its timeout.
				if (LoggerUtil.logger.isLoggable(JeusMessage_Security._45_LEVEL)) {
					LoggerUtil.logger.log(JeusMessage_Security._45_LEVEL, JeusMessage_Security._45, e);
				}
			}
		}
	}
	
	/**
	 * receives and handles incoming reply.
	 * @param message the received reply message
	 */
	protected void receiveReply(Object message) {
		// Each accepted reply opcode stores a non-null value, because null in the slot means that
		// no reply has arrived yet.
		synchronized (lock) {
			if (message instanceof NetworkMessage) {
				NetworkMessage msg = (NetworkMessage)message;
				switch (msg.getOpcode()) {
				case NetworkUtil.OPCODE_REPLY_SUBJECT:
					reply = msg.getSubject();
					break;
				case NetworkUtil.OPCODE_REPLY_SEREALIZABLE:
					reply = msg.getArguments()[0];
					break;
				case NetworkUtil.OPCODE_REPLY_NULL:
					// An empty reply is stored as Boolean.TRUE so that getReply can tell it apart
					// from no reply.
					reply = Boolean.TRUE;
					break;
				default:
					// An unknown opcode throws before notify is called, so the waiting sender runs
					// until its timeout.
					throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._90, Byte.valueOf(((NetworkMessage)message).getOpcode())));
				}
			} else if (message instanceof Exception) {
				// A remote Exception is stored as the reply, and SecurityNetworkClient throws it
				// to its caller.
				reply = message;
			} else {
				throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._89, message));
			}
			
			// notify wakes a single waiter, which suits the single reply slot.
			lock.notify();
		}
	}
}
