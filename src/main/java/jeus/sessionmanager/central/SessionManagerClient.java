/*
 * Routes the session storage operations of one named session manager to one of two places: a
 * SessionManager running in the same server, or a central session server over the network.
 * initialize() picks the mode once. If CentralSessionServer returns a manager for smName, every
 * public operation calls that manager directly. Otherwise the client resolves the host and port,
 * builds a NodeInfo and obtains a SessionTransceiver, and each operation builds a Packet with an
 * SMCode opcode and passes it through send or sendAsync. Those two helpers share the transceiver
 * field and, when retry is enabled, may replace it after an I/O failure. initialize() must run
 * before any operation; after destroy(), remote operations fail with an IOException.
 */
package jeus.sessionmanager.central;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.net.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.sessionmanager.central.network.Packet;
import jeus.sessionmanager.central.network.SMCode;
import jeus.sessionmanager.central.network.SessionTransceiver;
import jeus.util.JeusPort;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;

import static jeus.sessionmanager.Constants.CENTRAL_SESSION_LOGGER;
import static jeus.util.ErrorMsgManager.getLocalizedString;
import static jeus.util.message.JeusMessage_Session2.*;
import static jeus.util.server.JeusEnvironment.currentServerContext;

/**
 * 从Application服务器的节点连接到Central Session Server的接口。
 */
public class SessionManagerClient {

	private static final JeusLogger logger = CENTRAL_SESSION_LOGGER;
	
	/**
	 * A flag indicating if SessionClient uses Asynchronous message
	 */
	public static boolean ASYNC_MODE = CentralConstants.ASYNC_MODE;
	
	/**
	 * 该SessionClient的名字
	 */
	private String smName;
	
	/**
	 * SessionTransceiver。发送所有的请求到Central Session Server。
	 */
	private SessionTransceiver transceiver;
	
	/**
	 * SessionManager，当session以hybrid模式运行时使用。
	 */
	private SessionManager sessionManager;
	
	/**
	 * 当SessionClient运行在hybrid模式时，为true
	 */
	private boolean local = false;

	/**
	 * The IP address of JEUS server that SessionClient accesses
	 */
	private String hostname;
	/**
	 * NodeInfo
	 */
	private NodeInfo nodeInfo;

	/**
	 * 集中式管理的Session Server的端口号
	 */
	private int port = JeusPort.JeusBase;
	
	/**
	 * Timeout to connect Central Session Server
	 */
	private long connectTimeout;
	
	/**
	 * Timeout for waiting Central Session Server's reply
	 */
	private long replyWaitTimeout;
	
	/**
	 * 这个ID仅用于区分SessionClient。从0开始。
	 */
	private static final int INVALID_SEQUENCE_NUMBER = 0;
	/**
	 * INVALID_ID marks a client whose transceiver was stopped by destroy(); DEFAULT_ID is what the
	 * three-argument constructor assigns.
	 */
	public static final int INVALID_ID               = -1;
	public static final int DEFAULT_ID               = 0;

	/**
	 * SessionManagerClient's ID.
	 */
	public int id = INVALID_ID;
	
	/**
	 * Delegates with DEFAULT_ID, so every client built this way carries id 0.
	 */
	public SessionManagerClient(String smName, long connectTimeout, long replyWaitTimeout) {
		this(DEFAULT_ID, smName, connectTimeout, replyWaitTimeout);
	}
	
	/**
	 * Only stores settings; no lookup or connection happens here. Until initialize() runs, local
	 * is false and transceiver is null, so every remote operation fails with the shutdown
	 * IOException.
	 */
	public SessionManagerClient(int id, String smName, long connectTimeout, long replyWaitTimeout) {
		this.smName = smName;
		this.connectTimeout = connectTimeout;
		
		//If SessionClient is not local, it need to wait for Central Session Server's reply
		this.replyWaitTimeout = replyWaitTimeout;
		
		this.id = id;
	}
	
	/**
	 * 开始SessionClient。首先，它在同一个JEUS Server中检查是否有SessionManager运行，
	 * 如果有，那么SessionClient以local模式（Hybrid）来运行；
	 * 否则，就取得集中式Session Server的地址和Port号，创建该SessionManagerClient对应的SessionTransceiver，
	 * 通过它和集中式Session Server传送消息。
	 * @throws Exception 如果发生错误
	 */
	public void initialize() throws Exception {
		// Check if there is SessionManager on local JEUS Server
		sessionManager = CentralSessionServer.getSessionManager(smName);
		// A null result means no manager of that name runs in this server, so the client goes
		// remote. If resolveSessionServerName throws NamingException, local stays false and
		// transceiver stays null.
		if (sessionManager == null) {
			resolveSessionServerName(smName);
			
			// Create NodeInfo for Server
			if (CentralConstants.SESSION_GLOBAL_USE_SSL) {
				// The port used here is offset by 14 from the resolved one, e.g. a resolved port
				// of 9000 gives 9014. With SSL the NodeInfo gets only the offset port; without SSL
				// it gets the resolved port plus the offset port as a string.
				nodeInfo = new NodeInfo(this.hostname, this.port + 14);
			} else {
				nodeInfo = new NodeInfo(this.hostname, this.port, String.valueOf(port + 14));
			}
			
			// Create SessionTransceiver
			transceiver = SessionTransceiver.getTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
			
			local = false;
		} else {
			// In hybrid mode nodeInfo and transceiver are left unset, and every operation goes
			// straight to sessionManager.
			local = true;
		}
	}

	/**
	 * stop并销毁SessionTransceiver，置id为初始值
	 */
	public void destroy() {
		// Nothing is released in local mode. id is reset only when a transceiver existed, so a
		// second call does nothing. Afterwards transceiver is null, and send and sendAsync report
		// that a shutdown has occurred.
		if (!local) {
			if (transceiver != null) {
				transceiver.stop();
				transceiver = null;
				id = INVALID_ID;
			}
		}
	}

	/**
	 * 查找Session Server的主机地址，找不到时通过JNDI查找。
	 * 
	 * @param smName Session Server的名字
	 * @throws NamingException 如果查找不到Session Server，抛此异常
	 */
	private void resolveSessionServerName(String smName) throws NamingException {
	    String host = null;

		// The host string comes from the server context first. A JNDI lookup under smName is tried
		// only when that hostname is null.
		host = currentServerContext().getServerHostInfo(smName).getHostname();
	
	    if (host == null) {
	        InitialContext ctx = new InitialContext();
	        host = (String)ctx.lookup(smName);
	    }
	
	    if (host == null)
	    	throw new NamingException("couldn't find " + smName + "'s host informaiton");
	
	    // A value of the form host:port is split at the first colon, e.g. "node1:9000" gives
	    // hostname node1 and port 9000. indexOf > 0 needs at least one character before the colon,
	    // so a string starting with a colon takes the else branch and is used whole as the
	    // hostname.
	    if (host.indexOf(":") > 0) {
	        this.hostname = host.substring(0, host.indexOf(":"));
	        try {
	            // An unparsable port, as in "node1:abc", leaves this.port at its current value. A
	            // parsed value of zero or less, such as "node1:0", is replaced with
	            // JeusPort.JeusBase just below.
	            this.port = Integer.parseInt(host.substring(host.indexOf(":") + 1));
	        } catch (Exception _ignore){}
	        if (this.port <= 0) {
	        	this.port = JeusPort.JeusBase;
	        }
	    } else {
	        this.hostname = host;
	        this.port = JeusPort.JeusBase;
	    }
	}
	
	/**
	 * 发送一个消息 Packet 到Session Server并立刻返回（异步消息传递）
	 * 
	 * @param sndpkt 所要发送的消息 Packet
	 * @throws IOException 如果发生错误
	 */
	private void sendAsync(Packet sndpkt) throws IOException {
    	// Hybrid clients never take the network path; any call that reaches here in local mode is
    	// turned into an IOException.
    	if (local) {
			throw new IOException("failed to send(Async) a packet because SessionManagerClient is local.");
    	}
    	
    	// transceiver is null before a successful remote initialize() and after destroy().
    	if (transceiver != null) {
	    	try {
	    		transceiver.sendAsync(sndpkt);
	    	} catch (IOException ioe) {
	    		// With IO_FAIL_RETRY the failure is logged, the broken transceiver is stopped and
	    		// replaced using the same nodeInfo and timeouts, and the packet is sent exactly
	    		// once more. An IOException from that second attempt propagates; without the flag
	    		// the first exception propagates.
	    		if (CentralConstants.IO_FAIL_RETRY) {
		    		try {
		    			if (logger.isLoggable(_21338_LEVEL)) {
			    			logger.log(_21338_LEVEL, _21338, new String[] { smName, transceiver.toString() }, ioe);
		    			}
		    			// 重新创建SessionTransceiver
		    			transceiver.stop();
		    			transceiver = SessionTransceiver.getTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
		    			transceiver.sendAsync(sndpkt);
		    		} catch(IOException ioe2) {
		    			throw ioe2;
		    		}
	    		} else {
	    			throw ioe;
	    		}
	    	}
		} else {
			throw new IOException("<SessionManagerClient> A shutdown has already occurred.");
		}
	}
	
	/**
	 * 发送一个消息 Packet 到Session Server并等待返回（同步消息传递）
	 * 
	 * @param sndpkt 所要发送的消息 Packet
	 * @throws IOException 如果发生错误
	 */
	private Packet send(Packet sndpkt, MsgSync reply) throws IOException {
		// Every path below either assigns rcvpkt from transceiver.send or throws, so callers read
		// the returned packet's fields directly.
		Packet rcvpkt = null;
    	if (local) {
			throw new IOException("failed to send a packet because SessionManagerClient is local.");
    	}
    	
    	if (transceiver != null) {
	    	try {
	    		rcvpkt = transceiver.send(sndpkt, reply);
	    	} catch (WaitTimeoutException wte) {
	    		// A reply timeout is retried differently from other I/O failures. The same
	    		// transceiver is kept, and the packet is resent once with the same MsgSync after a
	    		// pause of a quarter of its wait timeout (8000 ms gives a 2000 ms pause).
	    		if (CentralConstants.IO_FAIL_RETRY) {
		    		try {
		    			if (logger.isLoggable(_21338_LEVEL)) {
			    			logger.log(_21338_LEVEL, _21338, new String[] { smName, transceiver.toString() }, wte);
		    			}
		    			
		    			try {
		    				// Any exception from the sleep, including an interruption, is
		    				// swallowed, and the resend still happens.
		    				Thread.sleep(reply.getWaitTimeOut()/4);
		    			}catch(Exception e){
		    				
		    			}
		    			
		    			rcvpkt = transceiver.send(sndpkt, reply);
		    		} catch(IOException ioe2) {
		    			throw ioe2;
		    		}
	    		} else {
	    			throw wte;
	    		}
	    	} catch (IOException ioe) {
	    		// Other I/O failures follow the sendAsync pattern: stop the transceiver, obtain a
	    		// new one for nodeInfo, and resend once, this time waiting for the reply.
	    		if (CentralConstants.IO_FAIL_RETRY) {
		    		try {
		    			if (logger.isLoggable(_21338_LEVEL)) {
			    			logger.log(_21338_LEVEL, _21338, new String[] { smName, transceiver.toString() }, ioe);
		    			}
		    			// 重新创建SessionTransceiver
		    			transceiver.stop();
		    			transceiver = SessionTransceiver.getTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
		    			rcvpkt = transceiver.send(sndpkt, reply);
		    		} catch(IOException ioe2) {
		    			throw ioe2;
		    		}
	    		} else {
	    			throw ioe;
	    		}
	    	}
		} else {
			throw new IOException("<SessionManagerClient> A shutdown has already occurred.");
		}
		return rcvpkt;
	}

	/**
	 * 添加SessionId以及序列化的session data到Session Server。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @param key Session ID
	 * @param value 序列化的session data
	 * @throws IOException 如果发生错误
	 */
	public void addSession(Object key, byte[] value) throws IOException {
    	// Local mode hands the bytes directly to the manager. Remote mode uses either the
    	// synchronous opcode, which waits up to replyWaitTimeout for a reply that is then
    	// discarded, or the async opcode, which returns once the packet is sent. ASYNC_MODE is
    	// read twice, once for the opcode and once for the send path.
    	try {
    		if (local) {
    			sessionManager.addSession(key, value);
    		} else {
    			int opcode = SMCode.ADD_SESSION;
    			if (ASYNC_MODE) {
    				opcode = SMCode.ADD_SESSION_ASYNC;
    			}
    			// Every packet built by this class carries INVALID_SEQUENCE_NUMBER (0) as its
    			// sequence number, with smName alongside the key and value.
    			Packet sndpkt = Packet.makePacket(opcode, INVALID_SEQUENCE_NUMBER, smName, key, value);
    			
    			if (ASYNC_MODE) {
        			sendAsync(sndpkt);
    			} else {
	    			send(sndpkt, new MsgSync(replyWaitTimeout));
    			}
    		}
    	} catch (IOException ioe) {
			// Failures from either mode are logged with smName and the key, then rethrown, so
			// callers still receive the original IOException.
			if (logger.isLoggable(_21010_LEVEL)) {
				logger.log(_21010_LEVEL, getLocalizedString(_21010, new String[] { smName, key.toString() }), ioe);
			}
    		throw ioe;
		}
	}
	
	/**
	 * 添加SessionId以及序列化的session data到Session Server。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @param key Session ID
	 * @param value 序列化的session data
	 * @throws IOException 如果发生错误
	 */
	public void addSession(Object key, byte[] value, int len) throws IOException {
		// A null value is ignored silently rather than sent. len is clamped to the array length,
		// e.g. len 500 with a 300-byte array becomes 300.
		if (value == null) return;
		
		if (len > value.length) len = value.length;
    	try {
    		if (local) {
    			// 只保留前len个字节
    			if (len != value.length) {
    				byte[] tmp = new byte[len];
    				System.arraycopy(value, 0, tmp, 0, len);
    				value = tmp;
    			}
    			sessionManager.addSession(key, value);
    		} else {
    			int opcode = SMCode.ADD_SESSION;
    			if (ASYNC_MODE) {
    				opcode = SMCode.ADD_SESSION_ASYNC;
    			}
    			Packet sndpkt = Packet.makePacket(opcode, INVALID_SEQUENCE_NUMBER, smName, key, value, len);
    			
    			if (ASYNC_MODE) {
        			sendAsync(sndpkt);
    			} else {
	    			send(sndpkt, new MsgSync(replyWaitTimeout));
    			}
    		}
    	} catch (IOException ioe) {
			if (logger.isLoggable(_21010_LEVEL)) {
				logger.log(_21010_LEVEL, getLocalizedString(_21010, new String[] { smName, key.toString() }), ioe);
			}
    		throw ioe;
		}
	}
	
	/**
	 * 向Session Server添加新的SessionId以及序列化的session data。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * 
	 * @param key Session ID
	 * @param value 序列化的session data
	 * @throws IOException 如果发生错误
	 */
	public void addNewSession(Object key, byte[] value) throws IOException {
    	// Differs from addSession only in the manager method called and in the ADD_NEW_SESSION and
    	// ADD_NEW_SESSION_ASYNC opcodes; failures use the same log message.
    	try {
    		if (local) {
    			sessionManager.addNewSession(key, value);
    		} else {
    			int opcode = SMCode.ADD_NEW_SESSION;
    			if (ASYNC_MODE) {
    				opcode = SMCode.ADD_NEW_SESSION_ASYNC;
    			}
    			Packet sndpkt = Packet.makePacket(opcode, INVALID_SEQUENCE_NUMBER, smName, key, value);
    			
    			if (ASYNC_MODE) {
        			sendAsync(sndpkt);
    			} else {
	    			send(sndpkt, new MsgSync(replyWaitTimeout));
    			}
    		}
    	} catch (IOException ioe) {
			if (logger.isLoggable(_21010_LEVEL)) {
				logger.log(_21010_LEVEL, getLocalizedString(_21010, new String[] { smName, key.toString() }), ioe);
			}
    		throw ioe;
		}
	}
	
	/**
	 * 向Session Server添加新的SessionId以及序列化的session data。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛出此异常
	 * 
	 * @param key Session ID
	 * @param value 序列化的session data
	 * @throws IOException 如果发生错误
	 */
	public void addNewSession(Object key, byte[] value, int len) throws IOException {
		// Same null and len handling as the three-argument addSession, with the data routed
		// through the add-new-session operations.
		if (value == null) return;
		
		if (len > value.length) len = value.length;
    	try {
    		if (local) {
    			// 只保留前len个字节
    			if (len != value.length) {
    				byte[] tmp = new byte[len];
    				System.arraycopy(value, 0, tmp, 0, len);
    				value = tmp;
    			}
    			sessionManager.addNewSession(key, value);
    		} else {
        			int opcode = SMCode.ADD_NEW_SESSION;
        			if (ASYNC_MODE) {
        				opcode = SMCode.ADD_NEW_SESSION_ASYNC;
        			}
    			Packet sndpkt = Packet.makePacket(opcode, INVALID_SEQUENCE_NUMBER, smName, key, value, len);
    			
    			if (ASYNC_MODE) {
        			sendAsync(sndpkt);
    			} else {
	    			send(sndpkt, new MsgSync(replyWaitTimeout));
    			}
    		}
    	} catch (IOException ioe) {
			if (logger.isLoggable(_21010_LEVEL)) {
				logger.log(_21010_LEVEL, getLocalizedString(_21010, new String[] { smName, key.toString() }), ioe);
			}
    		throw ioe;
		}
	}
	
	/**
	 * 从Session Server得到SessionID对应的session data。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * 
	 * @param key 要得到session data的session的ID
	 * @return key所代表session的序列化session data
	 * @throws IOException 如果发生错误
	 */
	public byte[] getSession(Object key) throws IOException {
		byte[] response;
		Packet rcvpkt;
    	try {
    		// Always synchronous regardless of ASYNC_MODE, because the data is read from the
    		// reply. The request carries the key with a null value, and the reply's getValue() is
    		// returned as is.
    		if (local) {
    			response = sessionManager.getSession(key);
    		} else {
    			Packet sndpkt = Packet.makePacket(SMCode.GET_SESSION, INVALID_SEQUENCE_NUMBER, smName, key, null);
    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
    			response = rcvpkt.getValue();
    		}
    	} catch (IOException ioe) {
			if (logger.isLoggable(_21318_LEVEL)) {
				logger.log(_21318_LEVEL, getLocalizedString(_21318, new String[] { smName, key.toString() }), ioe);
			}
    		throw ioe;
		}
		return response;
	}
	
	/**
	 * 从Session Server中移除sessionID与序列化session data。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * 
	 * @param key 要被移除的session的ID
	 * @throws IOException 如果发生错误
	 */
	public void removeSession(Object key) throws IOException {
    	// Follows ASYNC_MODE like addSession; in synchronous mode the reply is not inspected.
    	try {
    		if (local) {
    			sessionManager.removeSession(key);
    		} else {
    			int opcode = SMCode.REMOVE_SESSION;
    			if (ASYNC_MODE) {
    				opcode = SMCode.REMOVE_SESSION_ASYNC;
    			}
    			Packet sndpkt = Packet.makePacket(opcode, INVALID_SEQUENCE_NUMBER, smName, key, null);
    			
    			if (ASYNC_MODE) {
        			sendAsync(sndpkt);
    			} else {
    				send(sndpkt, new MsgSync(replyWaitTimeout));
    			}
    		}
    	} catch (IOException ioe) {
			if (logger.isLoggable(_21319_LEVEL)) {
				logger.log(_21319_LEVEL, getLocalizedString(_21319, new String[] { smName, key.toString() }), ioe);
			}
    		throw ioe;
		}
	}
	
	/**
	 * 向Session Server发送session的备份数据。
	 * 它把全部sessionID以及序列化session data分成若干个包发送给Session Server存储。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * 
	 * @param list Session entries
	 * @throws IOException 如果发生错误
	 */
	public void dumpBackup(Vector list) throws IOException {
		// Hybrid mode sends nothing, and a null or empty list sends no packet.
		if (local)
			return;
		
        if (list == null || list.size() <= 0)
            return;
    	try {
            // Initial packet buffer size. It doubles whenever a single entry cannot fit into an
            // otherwise empty packet.
            byte[] dumpBuffer = new byte[131072];
            int size = list.size();
            int count = 0;
			
			Packet packet = Packet.makePacket(SMCode.DUMP_BACKUP, INVALID_SEQUENCE_NUMBER, smName, null, dumpBuffer);
			int acceptcnt = 0;
			packet.setEmptyValue();
			
        	while (count < size) {
				// Entries are packed into the current packet in list order until one is rejected.
				boolean accepted = packet.dumpEntry((Entry)list.get(count));
				// A rejection with nothing yet accepted means this entry alone exceeds the buffer.
				// The buffer doubles and the same entry is offered again, since count does not
				// advance; e.g. a first entry too big for 131072 bytes is retried with 262144.
				if (!accepted && acceptcnt == 0) {
					// make the size of the packet twice
					dumpBuffer = new byte[dumpBuffer.length * 2];
					packet.setEmptyValue(dumpBuffer);
				} else if (accepted) {
					count++;
					acceptcnt++;
				}
				
				// The packet is sent when an entry is rejected after at least one acceptance, or
				// when the last entry has been packed. The accepted count goes into the value
				// index, and the packet waits for a reply. Example: with entries A, B, C where C
				// does not fit after A and B, the packet goes out with index 2, and C is offered
				// to a fresh packet.
				if ((!accepted && (acceptcnt > 0)) || (count == size)) {
					packet.setValueIndex(acceptcnt);
					send(packet, new MsgSync(replyWaitTimeout));
					
        			if (count == size) {
        				break;
        			} else {
            			// The new packet reuses dumpBuffer, so a size reached by doubling is kept
            			// for the remaining entries.
            			packet = Packet.makePacket(SMCode.DUMP_BACKUP, INVALID_SEQUENCE_NUMBER, smName, null, dumpBuffer);
        				acceptcnt = 0;
        				packet.setEmptyValue();
        			}
				}
			}
	    } catch (IOException ioe) {
			if (logger.isLoggable(_21320_LEVEL)) {
				logger.log(_21320_LEVEL, getLocalizedString(_21320, smName), ioe);
			}
	    	throw ioe;
		}
	}
		
	/**
	 * 从Session Server得到session 的总数目。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * 
	 * @return session 的总数目
	 * @throws IOException 如果发生错误
	 */
	public int getAllSessionsSize() throws IOException {
		int size;
		// Only the remote branch is wrapped in the logging handler; the local manager's result is
		// returned directly.
		if (local) {
			size = sessionManager.getAllSessionsSize();
		} else {
    		Packet rcvpkt;
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.ALL_LIST_COUNT, INVALID_SEQUENCE_NUMBER, smName, null, null);
    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
    			// The remote count travels in the reply's value index, not in its value bytes.
    			size = rcvpkt.getValueIndex();
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21321_LEVEL)) {
					logger.log(_21321_LEVEL, getLocalizedString(_21321, smName), ioe);
				}
    			throw ioe;
    		}
		}
		return size;
	}

	/**
	 * 从Central Session Server得到approximate active session 的总数目。
	 * 
	 * @return approximate active session的总数目
	 * @throws IOException 如果发生错误
	 */
	public int getActiveSessionsSize() throws IOException {
		// Same shape as getAllSessionsSize, using the ACTIVE_LIST_COUNT opcode and its own log
		// message.
		int size;
		if (local) {
			size = sessionManager.getActiveSessionsSize();
		} else {
    		Packet rcvpkt;
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.ACTIVE_LIST_COUNT, INVALID_SEQUENCE_NUMBER, smName, null, null);
    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
    			// Packet的ValueIndex中存有session的数目
    			size = rcvpkt.getValueIndex();
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21322_LEVEL)) {
					logger.log(_21322_LEVEL, getLocalizedString(_21322, smName), ioe);
				}
    			throw ioe;
    		}
		}
		return size;
	}

	/**
	 * 从Session Server得到passivated session 的总数目。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @return passivated session 的总数目。
	 * @throws IOException 如果发生错误
	 */
	public int getPassivateSessionsSize() throws IOException {
		// Same shape as getAllSessionsSize, using the PASSIVATE_LIST_COUNT opcode.
		int size;
		if (local) {
			size = sessionManager.getPassivateSessionsSize();
		} else {
    		Packet rcvpkt;
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.PASSIVATE_LIST_COUNT, INVALID_SEQUENCE_NUMBER, smName, null, null);
    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
    			size = rcvpkt.getValueIndex();
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21323_LEVEL)) {
					logger.log(_21323_LEVEL, getLocalizedString(_21323, smName), ioe);
				}
    			throw ioe;
    		}
		}
		return size;
	}

	/**
	 * 向Session Server发送alive消息。
	 * 
	 * @throws IOException 如果发生错误
	 */
	public void alive() throws IOException {
		// Remote mode sends an ALIVE packet and waits for a reply. A missing reply goes through
		// send's timeout retry before anything reaches the caller.
		if (local) {
			sessionManager.alive();
		} else {
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.ALIVE, INVALID_SEQUENCE_NUMBER, smName, null, null);
    			send(sndpkt, new MsgSync(replyWaitTimeout));
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21324_LEVEL)) {
					logger.log(_21324_LEVEL, getLocalizedString(_21324, smName), ioe);
				}
    			throw ioe;
    		}
		}
	}

	/**
	 * 在Session Server设置passivation timeout。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @param timeout Timeout
	 * @throws IOException 如果发生错误
	 */
	public void setPassivationTO(int timeout) throws IOException {
		if (local) {
			sessionManager.setPassivationTO(timeout);
		} else {
    		try {
    			// The int timeout uses the makePacket overload that takes an int instead of a key
    			// and value. setRemovalTO, setBackupTrigger and setCheckTO use the same form, each
    			// with its own opcode and log message.
    			Packet sndpkt = Packet.makePacket(SMCode.SET_PASSIVATIONTO, INVALID_SEQUENCE_NUMBER, smName, timeout);
    			send(sndpkt, new MsgSync(replyWaitTimeout));
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21326_LEVEL)) {
					logger.log(_21326_LEVEL, getLocalizedString(_21326, smName), ioe);
				}
    			throw ioe;
    		}
		}
	}
	
	/**
	 * 在Session Server设置removal timeout。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @param timeout Timeout
	 * @throws IOException 如果发生错误
	 */
	public void setRemovalTO(int timeout) throws IOException {
		if (local) {
			sessionManager.setRemovalTO(timeout);
		} else {
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.SET_REMOVETO, INVALID_SEQUENCE_NUMBER, smName, timeout);
    			send(sndpkt, new MsgSync(replyWaitTimeout));
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21327_LEVEL)) {
					logger.log(_21327_LEVEL, getLocalizedString(_21327, smName), ioe);
				}
    			throw ioe;
    		}
		}
	}
	
	/**
	 * 在Session Server设置backup trigger。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @param trigger Trigger
	 * @throws IOException 如果发生错误
	 */
	public void setBackupTrigger(int trigger) throws IOException {
		if (local) {
			sessionManager.setBackupTrigger(trigger);
		} else {
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.SET_BACKUPTRIGGER, INVALID_SEQUENCE_NUMBER, smName, trigger);
    			send(sndpkt, new MsgSync(replyWaitTimeout));
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21328_LEVEL)) {
					logger.log(_21328_LEVEL, getLocalizedString(_21328, smName), ioe);
				}
    			throw ioe;
    		}
		}
	}
	
	/**
	 * 在Session Server设置checking timeout。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @param timeout Timeout
	 * @throws IOException 如果发生错误
	 */
	public void setCheckTO(int timeout) throws IOException {
		if (local) {
			sessionManager.setCheckTO(timeout);
		} else {
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.SET_CHECKTO, INVALID_SEQUENCE_NUMBER, smName, timeout);
    			send(sndpkt, new MsgSync(replyWaitTimeout));
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21329_LEVEL)) {
					logger.log(_21329_LEVEL, getLocalizedString(_21329, smName), ioe);
				}
    			throw ioe;
    		}
		}
	}
	
	/**
	 * 从Session Server得到recovery状态。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @return session的recovery状态。recovery完成时为false。
	 * @throws IOException 如果发生错误
	 */
	public boolean isRecovery() throws IOException {
		boolean recovery_flag;
		if (local) {
			recovery_flag = sessionManager.isRecovery();
		} else {
    		Packet rcvpkt;
    		try {
    			Packet sndpkt = Packet.makePacket(SMCode.IS_RECOVERY, INVALID_SEQUENCE_NUMBER, smName, null, null);
    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
    			// Only a value index of exactly 1 yields true; 0 or any other number yields false.
    			int recovered = rcvpkt.getValueIndex();
    			if (recovered == 1) {
    				recovery_flag = true;
    			} else {
    				recovery_flag = false;
    			}
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21330_LEVEL)) {
					logger.log(_21330_LEVEL, getLocalizedString(_21330, smName), ioe);
				}
    			throw ioe;
    		}
		}
		return recovery_flag;
	}
	
	/**
	 * 从Session Server得到序列化的servlet session。
	 * 当SessionClient不能向Session Server发送数据，或者从Session Server得不到响应数据时，就会抛此异常。
	 * @param key Session ID
	 * @return 序列化的servlet session data
	 * @throws IOException 如果发生错误
	 */
	public byte[] getServletSession(Object key) throws IOException {
		byte[] response;
		Packet rcvpkt;
    	try {
    		if (local) {
    			response = sessionManager.getServletSession(key);
    		} else {
    			// Uses its own opcode, distinct from getSession, but reuses getSession's log
    			// message on failure.
    			Packet sndpkt = Packet.makePacket(SMCode.GET_SERVLET_SESSION, INVALID_SEQUENCE_NUMBER, smName, key, null);
    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
    			response = rcvpkt.getValue();
    		}
    	} catch (IOException ioe) {
			if (logger.isLoggable(_21318_LEVEL)) {
				logger.log(_21318_LEVEL, getLocalizedString(_21318, new String[] { smName, key.toString() }), ioe);
			}
    		throw ioe;
		}
		return response;
	}	

	/**
	 * 从Central Session Server得到BackUpMap中的全部数据。
	 * 如果数据过多，无法保存在一个包中，就重复请求，直到获取全部的session。
	 * 
	 * @return  Backup Session Data
	 * @throws IOException 如果发生错误
	 */
	public Vector getBackupData() throws IOException {
		Vector list;
    		// Unlike the size queries, the local branch also sits inside the try, so its
    		// IOExceptions are logged before being rethrown.
    		try {
		if (local) {
			list = sessionManager.getBackupData();
		} else {
    			list = new Vector();
    			Packet rcvpkt;
    			// The same BACKUP_DATA request is sent repeatedly. Each reply's entries are
    			// appended in arrival order, and the loop ends at the first reply whose
    			// hasMoreBackupData() is false.
    			do {
	    			Packet sndpkt = Packet.makePacket(SMCode.BACKUP_DATA, INVALID_SEQUENCE_NUMBER, smName, null, null);
	    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
	    			Vector entries = rcvpkt.getEntryList();
	    			Enumeration enumeration = entries.elements();
	    			while (enumeration.hasMoreElements()) {
	    				Entry ent = (Entry)enumeration.nextElement();
	    				list.add(ent);
	    			}
    			} while (rcvpkt.hasMoreBackupData());
		}
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21331_LEVEL)) {
					logger.log(_21331_LEVEL, getLocalizedString(_21331, smName), ioe);
				}
    			throw ioe;
    		}
		return list;
	}

	/**
	 * 从Central Session Server得到sessionDB中的全部数据。
	 * 
	 * @return  Backup Session Data
	 * @throws IOException 如果发生错误
	 */
	public Vector getBackupDataDB() throws IOException {
		Vector list;
    		try {
		if (local) {
			list = sessionManager.getBackupDataDB();
		} else {
    			list = new Vector();
    			Packet rcvpkt;
    			do {
	    			// Mirror of getBackupData, using BACKUP_DATA_DB and hasMoreBackupDataDB.
	    			Packet sndpkt = Packet.makePacket(SMCode.BACKUP_DATA_DB, INVALID_SEQUENCE_NUMBER, smName, null, null);
	    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
	    			Vector entries = rcvpkt.getEntryList();
	    			Enumeration enumeration = entries.elements();
	    			while (enumeration.hasMoreElements()) {
	    				Entry ent = (Entry)enumeration.nextElement();
	    				list.add(ent);
	    			}
    			} while (rcvpkt.hasMoreBackupDataDB());
		}
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21334_LEVEL)) {
					logger.log(_21334_LEVEL, getLocalizedString(_21334, smName), ioe);
				}
    			throw ioe;
    		}
		return list;
	}

	/**
	 * 从Central Session Server得到BackUpMap中所有的session，进行session recovery。
	 * 
	 * @param manager SessionManager
	 * @throws IOException 如果发生错误
	 */
	public void doActiveSessionRecovery(SessionManager manager) throws IOException {
		// Hybrid mode recovers nothing here. Remote mode fetches the backup map in chunks like
		// getBackupData, but feeds each chunk straight into manager.dumpBackup instead of
		// collecting one Vector, so a failure midway leaves the earlier chunks already applied.
		if (local) {
		} else {
    		try {
    			Packet rcvpkt;
    			do {
	    			Packet sndpkt = Packet.makePacket(SMCode.BACKUP_DATA, INVALID_SEQUENCE_NUMBER, smName, null, null);
	    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
	    			Vector list = rcvpkt.getEntryList();
	    			manager.dumpBackup(list);
    			} while (rcvpkt.hasMoreBackupData());
    		} catch (IOException ioe) {
				if (logger.isLoggable(_21331_LEVEL)) {
					logger.log(_21331_LEVEL, getLocalizedString(_21331, smName), ioe);
				}
    			throw ioe;
    		}
		}		
	}

	/**
	 * 从Central Session Server得到sessionDB中所有的session，进行session recovery。
	 * 
	 * @param manager SessionManager
	 * @throws IOException 如果发生错误
	 */
	public void doPassivatedSessionRecovery(SessionManager manager) throws IOException {
    	try {
    		if (local) {
    			// In Hybrid mode the passivated sessions are restored from the local SessionManager.
    			Vector list = sessionManager.getBackupDataDB();
    			manager.dumpBackup(list);
    		} else {
    			Packet rcvpkt;
    			// Remote chunks come from BACKUP_DATA_DB and are applied to manager one reply at a
    			// time until hasMoreBackupDataDB() is false.
    			do {
	    			Packet sndpkt = Packet.makePacket(SMCode.BACKUP_DATA_DB, INVALID_SEQUENCE_NUMBER, smName, null, null);
	    			rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
	    			Vector list = rcvpkt.getEntryList();
	    			manager.dumpBackup(list);
    			} while (rcvpkt.hasMoreBackupDataDB());
    		}
    	} catch (IOException ioe) {
			if (logger.isLoggable(_21334_LEVEL)) {
				logger.log(_21334_LEVEL, getLocalizedString(_21334, smName), ioe);
			}
    		throw ioe;
		}
	}

	/**
	 * 返回SessionTransceiver与Central Session Server之间当前的连接数。
	 * hybrid运行时为0，SessionTransceiver不存在时也为0。
	 * 
	 * @return SessionTransceiver与Central Session Server之间的连接数。
	 */
	public int getCurrentConnections() {
		// Both local mode and a missing transceiver return 0. Only the missing-transceiver case is
		// logged, so the return value alone does not tell the two apart.
		if (local) {
			return 0;
		}
		
		if (transceiver == null) {
			if (logger.isLoggable(_21336_LEVEL)) {
				logger.log(_21336_LEVEL, _21336);
			}
			return 0;
		}

		return transceiver.getCurrentConnections();
	}

	/**
	 * Returns the SessionClient's ID
	 * @return SessionClient's ID
	 */
	public int getId() {
		return id;
	}
	
}
