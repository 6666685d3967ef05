package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.CentralConstants;
import jeus.sessionmanager.central.CentralSessionServer;
import jeus.sessionmanager.central.Entry;
import jeus.sessionmanager.central.SessionManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;

public final class ServiceHandler implements SMCode {
	// ///////////////////////////////////////////////////////////////////////
	// static field definition
	// ///////////////////////////////////////////////////////////////////////
	private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

	// ///////////////////////////////////////////////////////////////////////
	// field definition
	// ///////////////////////////////////////////////////////////////////////
	private SessionServerAcceptor acceptor;
	/**
	 * These thread-locals hold the handler id, socket id and stream of the packet being processed.
	 * The handler is shared across threads, so each thread sees only its own connection. They are
	 * set in receivePacket and cleared in its finally block.
	 */
	private ThreadLocal handlerId;
	private ThreadLocal socketId;
	private ThreadLocal sockStream;
	/**
	 * Each of these maps a SocketID to a table keyed by session manager name. They hold the
	 * partially sent backup list and the resume position, so a large dump can span several
	 * request/reply rounds per connection.
	 */
	private Hashtable backupData, backupDataIndex;
	private Hashtable backupDataDB, backupDataDBIndex;

	// ///////////////////////////////////////////////////////////////////////
	// constructor(s)
	// ///////////////////////////////////////////////////////////////////////
	public ServiceHandler(SessionServerAcceptor acceptor) {
		this.acceptor = acceptor;
		handlerId = new ThreadLocal();
		socketId = new ThreadLocal();
		sockStream = new ThreadLocal();
		backupData = new Hashtable();
		backupDataIndex = new Hashtable();
		backupDataDB = new Hashtable();
		backupDataDBIndex = new Hashtable();
	}

	// ///////////////////////////////////////////////////////////////////////
	// public methods
	// ///////////////////////////////////////////////////////////////////////
	public void destroy() {
		// Tables are emptied before the references are nulled. Every handler method checks these
		// fields for null, so later calls log and return.
		clearDataByAllSocketId();
		backupData = null;
		backupDataIndex = null;
		backupDataDB = null;
		backupDataDBIndex = null;
		handlerId = null;
		socketId = null;
		sockStream = null;
		acceptor = null;
	}

	/**
	 * Receive a packet.
	 * @param message     received packet.
	 * @param sockStream  SocketStream for socket included in the thread that has
	 *                    received a call.
	 * @param Id          Unique name of handler.
	 */
	public void receivePacket(byte[] message, SocketStream sockStream,
			String Id) {
		// After destroy() these fields are null, so a packet arriving late is logged and ignored.
		if (handlerId == null || socketId == null || this.sockStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Receiving a packet failed."));
			}
			return;
		}
		// The thread-locals must be set before service() runs, because every handler method reads
		// the stream and ids from them rather than from parameters.
		SocketID socketId = sockStream.getSocketID();
		// Set Tld.
		handlerId.set(Id);
		this.socketId.set(socketId);
		this.sockStream.set(sockStream);
		try {
			// Decompose a packet and create.
			Packet rcvpkt = new Packet();
			rcvpkt.receive(message);
			// Execute it according to each packet.
			service(rcvpkt);
		} catch (IOException e) {
			// Close the current connection and tell the acceptor to drop this handler.
			e.printStackTrace();
			// On any failure the connection's stream is destroyed and the handler removed.
			// shutdown() reads the thread-local stream, which is why it runs before the finally
			// block clears it.
			shutdown();
			acceptor.removeHandler(Id);
		} catch (Throwable t) {
			t.printStackTrace();
			shutdown();
			acceptor.removeHandler(Id);
		} finally {
			// Remove Tld.
			handlerId.set(null);
			this.socketId.set(null);
			this.sockStream.set(null);
		}
	}

	/**
	 * This closes only the stream bound to the calling thread. Called outside receivePacket, it
	 * finds no stream and just logs.
	 */
	public void shutdown() {
		if (sockStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Shutting down failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Shutting down failed."));
			}
			return;
		}
		// Invoke destroy() of current SocketStream.
		socketStream.destroy();
	}

	// ///////////////////////////////////////////////////////////////////////
	// private methods
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Request of Client is distributed to each execution method according to the
	 * type through Packet and created.
	 * @param rcvpkt          request packet
	 */
	private void service(Packet rcvpkt) {
		if (handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Servicing a packet failed."));
			}
			return;
		}
		// Check packet type.
		short opcode = rcvpkt.getOpcode();
		// Look for SessionManager using session manager name.
		// Stop here for session manager not included.
		String smname = rcvpkt.getName();
		// A missing or unknown session manager name gets an error reply (opcode 18) instead of
		// being silently dropped.
		if (smname == null) {
			if (logger.isLoggable(JeusMessage_Session2._22008_LEVEL)) {
				logger.log(	JeusMessage_Session2._22008_LEVEL,
							JeusMessage_Session2._22008,
							new Object[] { handlerId.get(), smname });
			}
			returnError(rcvpkt);
			return;
		}
		SessionManager mngr = CentralSessionServer.getSessionManager(smname);
		if (mngr == null) {
			if (logger.isLoggable(JeusMessage_Session2._22008_LEVEL)) {
				logger.log(	JeusMessage_Session2._22008_LEVEL,
							JeusMessage_Session2._22008,
							new Object[] { handlerId.get(), smname });
			}
			returnError(rcvpkt);
			return;
		}
		// Opcodes 31, 33 and 35 are the no-reply versions of 1, 3 and 34. Opcode 19 closes the
		// connection without a reply.
		switch (opcode) {
		// add session
		case SMCode.ADD_SESSION:
			addSession(mngr, rcvpkt, false, false);
			break;
		// remove session
		case SMCode.REMOVE_SESSION:
			removeSession(mngr, rcvpkt, false);
			break;
		// get session
		case SMCode.GET_SESSION:
			getSession(mngr, rcvpkt);
			break;
		// isAlive internal
		case SMCode.ALIVE:
			isAlive(mngr, rcvpkt);
			break;
		// getServletSession session
		case SMCode.GET_SERVLET_SESSION:
			getServletSession(mngr, rcvpkt);
			break;
		// getAllSessionsSize
		case SMCode.ALL_LIST_COUNT:
			getAllSessionsSize(mngr, rcvpkt);
			break;
		// getActiveSessionsSize
		case SMCode.ACTIVE_LIST_COUNT:
			getActiveSessionsSize(mngr, rcvpkt);
			break;
		// getPassivateSessionsSize
		case SMCode.PASSIVATE_LIST_COUNT:
			getPassivateSessionsSize(mngr, rcvpkt);
			break;
		// dumpBackup
		case SMCode.DUMP_BACKUP:
			dumpBackup(mngr, rcvpkt);
			break;
		// getBackupData
		case SMCode.BACKUP_DATA:
			getBackupData(smname, mngr, rcvpkt);
			break;
		// setCheckTO
		case SMCode.SET_CHECKTO:
			setCheckTO(mngr, rcvpkt);
			break;
		// setBackupTrigger
		case SMCode.SET_BACKUPTRIGGER:
			setBackupTrigger(mngr, rcvpkt);
			break;
		// setRemovalTO
		case SMCode.SET_REMOVETO:
			setRemovalTO(mngr, rcvpkt);
			break;
		// setPassivationTO
		case SMCode.SET_PASSIVATIONTO:
			setPassivationTO(mngr, rcvpkt);
			break;
		// recovery
		case SMCode.IS_RECOVERY:
			isRecovery(mngr, rcvpkt);
			break;
		// addNewSession
		case SMCode.ADD_NEW_SESSION:
			addSession(mngr, rcvpkt, false, true);
			break;
		// addSessionAsync
		case SMCode.ADD_SESSION_ASYNC:
			addSession(mngr, rcvpkt, true, false);
			break;
		// removeSessionAsync
		case SMCode.REMOVE_SESSION_ASYNC:
			removeSession(mngr, rcvpkt, true);
			break;
		// addNewSessionAsync
		case SMCode.ADD_NEW_SESSION_ASYNC:
			addSession(mngr, rcvpkt, true, true);
			break;
		// finalize central server: close this connection
		case SMCode.SHUTDOWN_REQUEST:
			// This destroys the current stream directly, without removing the handler from the
			// acceptor.
			SocketStream socketStream = (SocketStream) sockStream.get();
			if (socketStream != null) {
				socketStream.destroy();
			}
			break;
		// getBackupDataDB
		case SMCode.BACKUP_DATA_DB:
			getBackupDataDB(smname, mngr, rcvpkt);
			break;
		// An unknown opcode is logged and no reply is sent, so the peer gets no answer for it.
		default:
			if (logger.isLoggable(JeusMessage_Session2._22009_LEVEL)) {
				logger.log(	JeusMessage_Session2._22009_LEVEL,
							JeusMessage_Session2._22009,
							new Object[] { handlerId.get(), String.valueOf(opcode) });
			}
			break;
		}
	}

	/**
	 * Execution method of addSession()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 * @param async      If true, no reply is sent.
	 * @param isNew      Whether the session is added as a new session.
	 */
	private void addSession(SessionManager sessionMan, Packet rcvpkt,
			boolean async, boolean isNew) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Adding a session failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Adding a session failed."));
			}
			return;
		}
		// Pick up received value.
		Object key = rcvpkt.getKey();
		byte[] contents = rcvpkt.getValue();
		// Return error if key or contents is null.
		if (key == null) {
			if (logger.isLoggable(JeusMessage_Session2._22010_LEVEL)) {
				logger.log(	JeusMessage_Session2._22010_LEVEL,
							JeusMessage_Session2._22010,
							handlerId.get());
			}
			returnError(rcvpkt);
			return;
		}
		if (contents == null) {
			if (logger.isLoggable(JeusMessage_Session2._22011_LEVEL)) {
				logger.log(	JeusMessage_Session2._22011_LEVEL,
							JeusMessage_Session2._22011,
							handlerId.get());
			}
			returnError(rcvpkt);
			return;
		}
		// Add session.
		try {
			// isNew selects addNewSession over addSession. async only controls whether a reply is
			// sent after the store succeeds.
			if (isNew) {
				sessionMan.addNewSession(key, contents);
			} else {
				sessionMan.addSession(key, contents);
			}
			// No need to return reply if addSessionAsync() protocol.
			if (async) {
				return;
			}
			// Send current packet as reply packet. (Since Socket is already set,
			// you just need to call Send().

			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			// When NEW_SESSION_CONSISTENT is set and a new session fails, including when the reply
			// cannot be sent, the session is removed again. The peer then never holds a session
			// the server lacks.
			if (CentralConstants.NEW_SESSION_CONSISTENT && isNew) {
				if (logger.isLoggable(JeusMessage_Session2._22123_LEVEL)) {
					logger.log(	JeusMessage_Session2._22123_LEVEL,
								JeusMessage_Session2._22123,
								new Object[] { handlerId.get(), key },
								ie);
				}
				sessionMan.removeSession(key);
			} else {
				if (logger.isLoggable(JeusMessage_Session2._22012_LEVEL)) {
					logger.log(	JeusMessage_Session2._22012_LEVEL,
								JeusMessage_Session2._22012,
								new Object[] { handlerId.get(), key },
								ie);
				}
			}
		} catch (Exception e) {
			if (CentralConstants.NEW_SESSION_CONSISTENT && isNew) {
				if (logger.isLoggable(JeusMessage_Session2._22123_LEVEL)) {
					logger.log(	JeusMessage_Session2._22123_LEVEL,
								JeusMessage_Session2._22123,
								new Object[] { handlerId.get(), key },
								e);
				}
				sessionMan.removeSession(key);
			} else {
				if (logger.isLoggable(JeusMessage_Session2._22012_LEVEL)) {
					logger.log(	JeusMessage_Session2._22012_LEVEL,
								JeusMessage_Session2._22012,
								new Object[] { handlerId.get(), key },
								e);
				}
			}
		}
	}

	/**
	 * Execution method of getSession()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	private void getSession(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Getting a session failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Getting a session failed."));
			}
			return;
		}
		// Pick up received value.
		Object key = rcvpkt.getKey();
		// Return error if key is null.
		if (key == null) {
			if (logger.isLoggable(JeusMessage_Session2._22013_LEVEL)) {
				logger.log(	JeusMessage_Session2._22013_LEVEL,
							JeusMessage_Session2._22013,
							handlerId.get());
			}
			returnError(rcvpkt);
			return;
		}
		// Get session.
		try {
			// A missing session is still answered, with a null value, so the peer can tell "not
			// found" apart from no reply.
			byte[] contents = sessionMan.getSession(key);
			// Send current packet as reply packet. (Since Socket is already set,
			// you just need to call Send().
			if (contents != null) {
				rcvpkt.setValue(contents);
				rcvpkt.sendReply(socketStream);
			} else {
				rcvpkt.setValue(null);
				rcvpkt.sendReply(socketStream);
			}
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22014_LEVEL)) {
				logger.log(	JeusMessage_Session2._22014_LEVEL,
							JeusMessage_Session2._22014,
							new Object[] { handlerId.get(), key },
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22014_LEVEL)) {
				logger.log(	JeusMessage_Session2._22014_LEVEL,
							JeusMessage_Session2._22014,
							new Object[] { handlerId.get(), key },
							e);
			}
		}
	}

	/**
	 * Execution method of removeSession()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 * @param async  If true, no reply is sent.
	 */
	private void removeSession(SessionManager sessionMan, Packet rcvpkt,
			boolean async) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Removing a session failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Removing a session failed."));
			}
			return;
		}
		// Pick up received value.
		Object key = rcvpkt.getKey();
		// Return error if key is null.
		if (key == null) {
			if (logger.isLoggable(JeusMessage_Session2._22015_LEVEL)) {
				logger.log(	JeusMessage_Session2._22015_LEVEL,
							JeusMessage_Session2._22015,
							handlerId.get());
			}
			returnError(rcvpkt);
			return;
		}
		// Remove session.
		try {
			sessionMan.removeSession(key);
			// No need to return reply if removeSessionAsync() protocol.
			if (async) {
				return;
			}
			// Send current packet as reply packet. (Since Socket is already set,
			// you just need to call Send().

			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22016_LEVEL)) {
				logger.log(	JeusMessage_Session2._22016_LEVEL,
							JeusMessage_Session2._22016,
							new Object[] { handlerId.get(), key },
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22016_LEVEL)) {
				logger.log(	JeusMessage_Session2._22016_LEVEL,
							JeusMessage_Session2._22016,
							new Object[] { handlerId.get(), key },
							e);
			}
		}
	}

	/**
	 * Execution method of isAlive()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	private void isAlive(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Processing failed. isAlive()"));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Processing failed. isAlive()"));
			}
			return;
		}
		try {
			sessionMan.alive();
			// Reply as current packet because it replies using current packet
			// no matter what protocol is applied.
			if (logger.isLoggable(JeusMessage_Session2._22017_LEVEL)) {
				logger.log(	JeusMessage_Session2._22017_LEVEL,
							JeusMessage_Session2._22017,
							handlerId.get());
			}
			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22018_LEVEL)) {
				logger.log(	JeusMessage_Session2._22018_LEVEL,
							JeusMessage_Session2._22018,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22018_LEVEL)) {
				logger.log(	JeusMessage_Session2._22018_LEVEL,
							JeusMessage_Session2._22018,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Execution method of getAllSessionsSize()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	private void getAllSessionsSize(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Getting all sessions size failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Getting all sessions size failed."));
			}
			return;
		}
		try {
			int size = sessionMan.getAllSessionsSize();
			rcvpkt.setValue(size);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22019_LEVEL)) {
				logger.log(	JeusMessage_Session2._22019_LEVEL,
							JeusMessage_Session2._22019,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22019_LEVEL)) {
				logger.log(	JeusMessage_Session2._22019_LEVEL,
							JeusMessage_Session2._22019,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Execution method of getActiveSessionsSize()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	private void getActiveSessionsSize(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception(
									"Getting the actual size of the active session " +
									"failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception(
									"Getting the actual size of the active session " +
									"failed."));
			}
			return;
		}
		try {
			int size = sessionMan.getActiveSessionsSize();
			rcvpkt.setValue(size);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22020_LEVEL)) {
				logger.log(	JeusMessage_Session2._22020_LEVEL,
							JeusMessage_Session2._22020,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22020_LEVEL)) {
				logger.log(	JeusMessage_Session2._22020_LEVEL,
							JeusMessage_Session2._22020,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Execution method of getPassivateSessionsSize()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	private void getPassivateSessionsSize(SessionManager sessionMan,
			Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception(
									"Getting the actual size of the passive session " +
									"failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception(
									"Getting the actual size of the passive session " +
									"failed."));
			}
			return;
		}
		try {
			int size = sessionMan.getPassivateSessionsSize();
			rcvpkt.setValue(size);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22021_LEVEL)) {
				logger.log(	JeusMessage_Session2._22021_LEVEL,
							JeusMessage_Session2._22021,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22021_LEVEL)) {
				logger.log(	JeusMessage_Session2._22021_LEVEL,
							JeusMessage_Session2._22021,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * setCheckTO() Execution method
	 * @param sessionMan SessionManager to be set
	 * @param rcvpkt pkt; // reused
	 */
	public void setCheckTO(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Setting failed. CheckTO()"));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Setting failed. CheckTO()"));
			}
			return;
		}
		try {
			// The new setting arrives in the packet's value index field.
			int i = rcvpkt.getValueIndex();
			sessionMan.setCheckTO(i);
			// Reply as current packet because it replies using current packet
			// no matter what protocol is applied.
			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22022_LEVEL)) {
				logger.log(	JeusMessage_Session2._22022_LEVEL,
							JeusMessage_Session2._22022,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22022_LEVEL)) {
				logger.log(	JeusMessage_Session2._22022_LEVEL,
							JeusMessage_Session2._22022,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * setBackupTrigger() Execution method
	 * @param sessionMan SessionManager to be set
	 * @param rcvpkt pkt; // reused
	 */
	public void setBackupTrigger(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Setting failed.backup trigger"));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Setting failed.backup trigger"));
			}
			return;
		}
		try {
			int i = rcvpkt.getValueIndex();
			sessionMan.setBackupTrigger(i);
			// Reply as current packet because it replies using current packet
			// no matter what protocol is applied.
			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22023_LEVEL)) {
				logger.log(	JeusMessage_Session2._22023_LEVEL,
							JeusMessage_Session2._22023,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22023_LEVEL)) {
				logger.log(	JeusMessage_Session2._22023_LEVEL,
							JeusMessage_Session2._22023,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * setRemovalTO() Execution method
	 * @param sessionMan SessionManager to be set
	 * @param rcvpkt pkt; // reused
	 */
	public void setRemovalTO(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Setting failed. RemovalTO"));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Setting failed. RemovalTO"));
			}
			return;
		}
		try {
			int i = rcvpkt.getValueIndex();
			sessionMan.setRemovalTO(i);
			// Reply as current packet because it replies using current packet
			// no matter what protocol is applied.
			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22024_LEVEL)) {
				logger.log(	JeusMessage_Session2._22024_LEVEL,
							JeusMessage_Session2._22024,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22024_LEVEL)) {
				logger.log(	JeusMessage_Session2._22024_LEVEL,
							JeusMessage_Session2._22024,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * setPassivationTO() Execution method
	 * @param sessionMan SessionManager to be set
	 * @param rcvpkt pkt; // reused
	 */
	public void setPassivationTO(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Setting failed. PassivationTO"));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Setting failed. PassivationTO"));
			}
			return;
		}
		try {
			int i = rcvpkt.getValueIndex();
			sessionMan.setPassivationTO(i);
			// Reply as current packet because it replies using current packet
			// no matter what protocol is applied.
			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22025_LEVEL)) {
				logger.log(	JeusMessage_Session2._22025_LEVEL,
							JeusMessage_Session2._22025,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22025_LEVEL)) {
				logger.log(	JeusMessage_Session2._22025_LEVEL,
							JeusMessage_Session2._22025,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * isRecovery() Execution method
	 * @param sessionMan SessionManager to be set
	 * @param rcvpkt pkt; // reused
	 */
	public void isRecovery(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Processing failed. isRecovery()"));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Processing failed. isRecovery()"));
			}
			return;
		}
		try {
			// The boolean is sent as an int: 1 for true, 0 for false.
			boolean recovery = sessionMan.isRecovery();
			int value;
			if (recovery) {
				value = 1;
			} else {
				value = 0;
			}
			// Send current packet as reply packet. (Since Socket is already set,
			// you just need to call Send().

			rcvpkt.setValue(value);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22026_LEVEL)) {
				logger.log(	JeusMessage_Session2._22026_LEVEL,
							JeusMessage_Session2._22026,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22026_LEVEL)) {
				logger.log(	JeusMessage_Session2._22026_LEVEL,
							JeusMessage_Session2._22026,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Execution method of getServletSession()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	public void getServletSession(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Getting a servlet session failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Getting a servlet session failed."));
			}
			return;
		}
		// Pick up received value.
		Object key = rcvpkt.getKey();
		// Return error if key is null.
		if (key == null) {
			if (logger.isLoggable(JeusMessage_Session2._22013_LEVEL)) {
				logger.log(	JeusMessage_Session2._22013_LEVEL,
							JeusMessage_Session2._22013,
							handlerId.get());
			}
			returnError(rcvpkt);
			return;
		}
		// Get session.
		try {
			byte[] contents = sessionMan.getServletSession(key);
			// Send current packet as reply packet. (Since Socket is already set,
			// you just need to call Send().
			if (contents != null) {
				rcvpkt.setValue(contents);
				rcvpkt.sendReply(socketStream);
			} else {
				rcvpkt.setValue(null);
				rcvpkt.sendReply(socketStream);
			}
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22014_LEVEL)) {
				logger.log(	JeusMessage_Session2._22014_LEVEL,
							JeusMessage_Session2._22014,
							new Object[] { handlerId.get(), key },
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22014_LEVEL)) {
				logger.log(	JeusMessage_Session2._22014_LEVEL,
							JeusMessage_Session2._22014,
							new Object[] { handlerId.get(), key },
							e);
			}
		}
	}

	/**
	 * Execution method of dumpBackup()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	private void dumpBackup(SessionManager sessionMan, Packet rcvpkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Dumping the backup failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Dumping the backup failed."));
			}
			return;
		}
		// Dump backup.
		try {
			// list.size() is used in the log below, so a null entry list ends in the catch block
			// and no reply is sent.
			Vector list = rcvpkt.getEntryList();
			sessionMan.dumpBackup(list);
			if (logger.isLoggable(JeusMessage_Session2._22027_LEVEL)) {
				logger.log(	JeusMessage_Session2._22027_LEVEL,
							JeusMessage_Session2._22027,
							new Object[] { handlerId.get(), String.valueOf(list.size())});
			}
			// Send the current packet as a reply packet. (Socket has been already
			// set, send() just needs to be called)
			rcvpkt.setValue(null);
			rcvpkt.sendReply(socketStream);
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22028_LEVEL)) {
				logger.log(	JeusMessage_Session2._22028_LEVEL,
							JeusMessage_Session2._22028,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22028_LEVEL)) {
				logger.log(	JeusMessage_Session2._22028_LEVEL,
							JeusMessage_Session2._22028,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Execution method of getBackupData()
	 * @param sessionMan SessionManager to which the addition is done
	 * @param rcvpkt pkt; // reused
	 */
	private void getBackupData(String smname, SessionManager sessionMan,
			Packet rcvpkt) {
		boolean accepted;
		int count;
		if (sockStream == null || socketId == null || handlerId == null
				|| backupData == null || backupDataIndex == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Getting backup data failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		SocketID id = (SocketID) socketId.get();
		if (socketStream == null || id == null) {
			if (logger.isLoggable(JeusMessage_Session2._22074_LEVEL)) {
				logger.log(	JeusMessage_Session2._22074_LEVEL,
							JeusMessage_Session2._22074,
							new Exception("Getting backup data failed."));
			}
			return;
		}
		Hashtable tempBackupData = (Hashtable) backupData.get(id);
		Hashtable tempBackupDataIndex = (Hashtable) backupDataIndex.get(id);
		// The per-socket tables exist only after makeDataPerSocketId was called for this socket.
		// Without them no cursor can be kept, so the request is dropped without a reply.
		if (tempBackupData == null || tempBackupDataIndex == null) {
			if (logger.isLoggable(JeusMessage_Session2._22075_LEVEL)) {
				logger.log(	JeusMessage_Session2._22075_LEVEL,
							JeusMessage_Session2._22075,
							id,
							new Exception("Getting backup data failed."));
			}
			return;
		}
		// Get Backup Data.
		int index = 0;
		// A cached list here means an earlier reply for this socket and manager name ended early.
		// The stored index is where that reply stopped. Index and list are always stored and
		// removed together, so storedIndex is non-null whenever list is.
		Vector list = (Vector) tempBackupData.get(smname);
		Integer storedIndex = (Integer) tempBackupDataIndex.get(smname);
		if (list != null) {
			index = storedIndex.intValue();
		} else {
			list = sessionMan.getBackupData();
		}
		try {
			// Dump list content.
			// Since list is cache pointing to backup data in hash,
			// it must be removed to respond to the next call.
			if (list != null && list.size() > 0) {
				// Each reply starts with a 256 KiB buffer (262144 bytes). If even the first entry
				// does not fit, the buffer is doubled (512 KiB, 1 MiB, ...) until that entry fits,
				// so one large entry can always be sent alone.
				byte[] dumpBuffer = new byte[262144];
				int size = list.size();
				count = index;
				int acceptcnt = 0;
				rcvpkt.setEmptyValue(dumpBuffer);
				while (count < size) {
					accepted = rcvpkt.dumpEntry((Entry)list.get(count));
					// This branch is taken only when nothing has been accepted into the current
					// reply. Once at least one entry is in, a rejection ends the reply instead of
					// growing the buffer.
					if (accepted == false && acceptcnt == 0) {
						// A single entry does not fit: grow the buffer and retry.
						dumpBuffer = new byte[dumpBuffer.length * 2];
						rcvpkt.setEmptyValue(dumpBuffer);
						continue;
					} else if (accepted) {
						count++;
						acceptcnt++;
					}
					// The reply stops either at the first rejected entry after at least one was
					// accepted, or when the list is exhausted. The value index then carries the
					// number of entries packed into this reply. For example, with 10 entries where
					// 4 fit, the count goes from 0 to 4 and the value index is 4.
					if ((accepted == false) & (acceptcnt > 0) || count == size) {
						rcvpkt.setValueIndex(acceptcnt);
						break;
					}
				}
				// When entries remain, the reply opcode becomes 17 so the peer knows to ask again.
				// The list and the next start position are stored under this socket and manager
				// name, so the next request resumes at position count and does not rebuild the
				// list.
				if (count < size) {
					rcvpkt.setOpcode(SMCode.BACKUP_DATA_MORE);
					tempBackupData.put(smname, list);
					tempBackupDataIndex.put(smname, new Integer(count));
				} else {
					// Once the list is fully sent, the cached cursor is dropped. The next request
					// for this manager name then fetches a fresh list from the session manager.
					tempBackupData.remove(smname);
					tempBackupDataIndex.remove(smname);
				}
				if (logger.isLoggable(JeusMessage_Session2._22029_LEVEL)) {
					logger.log(	JeusMessage_Session2._22029_LEVEL,
								JeusMessage_Session2._22029,
								new Object[] {handlerId.get(), 
								String.valueOf(count), 
								String.valueOf(size)});
				}
				
				// Send the current packet as a reply packet. (Socket is already
				// set, send() will be called).
				rcvpkt.sendReply(socketStream);
			} else {
				rcvpkt.setValue(null);
				rcvpkt.sendReply(socketStream);
			}
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22030_LEVEL)) {
				logger.log(	JeusMessage_Session2._22030_LEVEL,
							JeusMessage_Session2._22030,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22030_LEVEL)) {
				logger.log(	JeusMessage_Session2._22030_LEVEL,
							JeusMessage_Session2._22030,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Refer to the getBackupData() method.
	 */

	private void getBackupDataDB(String smname, SessionManager sessionMan,
			Packet rcvpkt) {
		boolean accepted;
		int count;
		if (sockStream == null || socketId == null || handlerId == null
				|| backupDataDB == null || backupDataDBIndex == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception(
									"Getting the backup data database failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		SocketID id = (SocketID) socketId.get();
		if (socketStream == null || id == null) {
			if (logger.isLoggable(JeusMessage_Session2._22074_LEVEL)) {
				logger.log(	JeusMessage_Session2._22074_LEVEL,
							JeusMessage_Session2._22074,
							new Exception(
									"Getting the backup data database failed."));
			}
			return;
		}
		Hashtable tempBackupDataDB = (Hashtable) backupDataDB.get(id);
		Hashtable tempBackupDataDBIndex = (Hashtable) backupDataDBIndex
							.get(id);
		// The DB cursor tables must already exist for this socket (see makeDataPerSocketId).
		// Otherwise the request is dropped without a reply.
		if (tempBackupDataDB == null || tempBackupDataDBIndex == null) {
			if (logger.isLoggable(JeusMessage_Session2._22076_LEVEL)) {
				logger.log(	JeusMessage_Session2._22076_LEVEL,
							JeusMessage_Session2._22076,
							id,
							new Exception(
									"Getting the backup data database failed."));
			}
			return;
		}
		// Get Backup Data DB.
		int index = 0;
		Vector list = (Vector) tempBackupDataDB.get(smname);
		Integer storedIndex = (Integer) tempBackupDataDBIndex.get(smname);
		// Same resume rule as getBackupData: a cached list means a partial dump is in progress for
		// this socket and manager name.
		if (list != null) {
			index = storedIndex.intValue();
		} else {
			list = sessionMan.getBackupDataDB();
		}
		try {
			// Dump list contents.
			// Since list is cache pointing to backup data in hash,
			// it must be removed to respond to the next call.
			if (list != null && list.size() > 0) {
				byte[] dumpBuffer = new byte[262144];
				Entry e;
				int size = list.size();
				count = index;
				int acceptcnt = 0;
				rcvpkt.setEmptyValue(dumpBuffer);
				while (count < size) {
					// Entries in the DB list are filled with their contents here, one at a time,
					// just before packing, rather than all at fetch time. A retry after the buffer
					// grows reloads the same entry.
					e = (Entry) list.get(count);
					e.contents = sessionMan.getDBData(e);

					accepted = rcvpkt.dumpEntry(e);
					if (accepted == false && acceptcnt == 0) {
						// A single entry does not fit: grow the buffer and retry.
						dumpBuffer = new byte[dumpBuffer.length * 2];
						rcvpkt.setEmptyValue(dumpBuffer);
						continue;
					} else if (accepted) {
						count++;
						acceptcnt++;
					}
					// The rule matches the one in getBackupData: stop at the first rejected entry
					// after at least one was accepted, or at the end of the list.
					if ((accepted == false) & (acceptcnt > 0) || count == size) {
						rcvpkt.setValueIndex(acceptcnt);
						break;
					}
				}
				if (count < size) {
					// Opcode 24 is the continuation marker for DB dumps. The cursor is kept in the
					// DB tables, separate from the ones used by getBackupData.
					rcvpkt.setOpcode(SMCode.BACKUP_DATA_DB_MORE);
					tempBackupDataDB.put(smname, list);
					tempBackupDataDBIndex.put(smname, new Integer(count));
				} else {
					tempBackupDataDB.remove(smname);
					tempBackupDataDBIndex.remove(smname);
				}
				if (logger.isLoggable(JeusMessage_Session2._22029_LEVEL)) {
					logger.log(	JeusMessage_Session2._22029_LEVEL,
								JeusMessage_Session2._22029,
								new Object[] { handlerId.get(), 
								String.valueOf(count),
								String.valueOf(size)});
				}
				// Send the current packet as a reply packet. (Socket is already
				// set, send() will be called)
 
				rcvpkt.sendReply(socketStream);
			} else {

				rcvpkt.setValue(null);
				rcvpkt.sendReply(socketStream);
			}
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_Session2._22030_LEVEL)) {
				logger.log(	JeusMessage_Session2._22030_LEVEL,
							JeusMessage_Session2._22030,
							handlerId.get(),
							ie);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22030_LEVEL)) {
				logger.log(	JeusMessage_Session2._22030_LEVEL,
							JeusMessage_Session2._22030,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Method returning error
	 * @param pkt pkt; // reused
	 */
	private void returnError(Packet pkt) {
		if (sockStream == null || handlerId == null) {
			if (logger.isLoggable(JeusMessage_Session2._22072_LEVEL)) {
				logger.log(	JeusMessage_Session2._22072_LEVEL,
							JeusMessage_Session2._22072,
							new Exception("Returning the error failed."));
			}
			return;
		}
		SocketStream socketStream = (SocketStream) sockStream.get();
		if (socketStream == null) {
			if (logger.isLoggable(JeusMessage_Session2._22073_LEVEL)) {
				logger.log(	JeusMessage_Session2._22073_LEVEL,
							JeusMessage_Session2._22073,
							new Exception("Returning the error failed."));
			}
			return;
		}
		// Send reply value for the current packet.
		try {

			// An error reply is opcode 18 with the key and value cleared. Failures while sending
			// it are only logged.
			pkt.setOpcode(SMCode.ERROR_REPLY);
			pkt.setKey(null);
			pkt.setValue(null);
			pkt.sendReply(socketStream);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._22033_LEVEL)) {
				logger.log(	JeusMessage_Session2._22033_LEVEL,
							JeusMessage_Session2._22033,
							handlerId.get(),
							e);
			}
		}
	}

	/**
	 * Returns the table for this socket, creating it if absent. Repeated calls for the same id
	 * keep the existing cursors. A null outer table (after destroy) yields null.
	 */
	private Hashtable makeSpecialDataBySocketId(Hashtable table, SocketID id) {
		if (table == null) {
			return null;
		}
		Hashtable data = (Hashtable) table.get(id);
		if (data == null) {
			data = new Hashtable();
			table.put(id, data);
		}
		return data;
	}

	/**
	 * Removes and empties this socket's table, dropping any in-progress dump cursors for that
	 * connection.
	 */
	private void clearSpecialDataBySocketId(Hashtable table, SocketID id) {
		if (table == null) {
			return;
		}
		Hashtable data = (Hashtable) table.remove(id);
		if (data != null) {
			data.clear();
		}
	}

	/**
	 * Empties every socket's table and then the outer table, under the outer table's lock.
	 */
	private void clearSpecialDataByAllSocketId(Hashtable table) {
		if (table != null) {
			synchronized (table) {
				if (table != null) {
					Iterator iter = table.values().iterator();
					Hashtable data;
					while (iter.hasNext()) {
						data = (Hashtable) iter.next();
						data.clear();
					}
					table.clear();
					table = null;
				}
			}
		}
	}

	/**
	 * Creates the per-socket dump state tables.
	 * @param id     socket's unique ID
	 */
	public void makeDataPerSocketId(SocketID id) {
		if (logger.isLoggable(JeusMessage_Session2._22077_LEVEL)) {
			logger.log(	JeusMessage_Session2._22077_LEVEL,
						JeusMessage_Session2._22077,
						id);
		}
		// All four tables get an entry for the socket, and the backup handlers require both
		// members of their pair to be present.
		makeSpecialDataBySocketId(backupData, id);
		makeSpecialDataBySocketId(backupDataIndex, id);
		makeSpecialDataBySocketId(backupDataDB, id);
		makeSpecialDataBySocketId(backupDataDBIndex, id);
	}

	/**
	 * Cleans up unique dump point information per socket.
	 * @param id     socket.
	 */
	public void clearDataPerSocketId(SocketID id) {
		if (logger.isLoggable(JeusMessage_Session2._22078_LEVEL)) {
			logger.log(	JeusMessage_Session2._22078_LEVEL,
						JeusMessage_Session2._22078,
						id);
		}
		// This should be called when a socket closes. Otherwise its cached lists stay referenced
		// by this handler.
		clearSpecialDataBySocketId(backupData, id);
		clearSpecialDataBySocketId(backupDataIndex, id);
		clearSpecialDataBySocketId(backupDataDB, id);
		clearSpecialDataBySocketId(backupDataDBIndex, id);
	}

	/**
	 * Cleans up all unique dump information.
	 */
	private void clearDataByAllSocketId() {
		clearSpecialDataByAllSocketId(backupData);
		clearSpecialDataByAllSocketId(backupDataIndex);
		clearSpecialDataByAllSocketId(backupDataDB);
		clearSpecialDataByAllSocketId(backupDataDBIndex);
	}
}
