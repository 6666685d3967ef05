/*
 * Gives a blocking request/response API on top of an asynchronous MessageConnection. connect opens
 * the connection through a ClientAdmin and registers this object as its MessageReader.
 * sendWithReturn writes a request and blocks until readMessage hands over the matching response:
 * by message ID through waitingList for MBean server requests, or through notifResp for a
 * notification request. Any other incoming message goes to the SynchroCallback, and its reply is
 * written back. A state machine guarded by stateLock coordinates threads: a repeated connect
 * reconnects and fails pending requests, and close ends the connection and releases every waiter.
 */
package jeus.management.remote.generic;

import static jeus.util.message.JeusMessageBundles.getMessage;
import static jeus.util.message.JeusMessage_JMXRemote.*;

import com.sun.jmx.remote.generic.ClientAdmin;
import com.sun.jmx.remote.generic.ClientSynchroMessageConnection;
import com.sun.jmx.remote.generic.DefaultConfig;
import com.sun.jmx.remote.generic.SynchroCallback;
import com.sun.jmx.remote.opt.util.EnvHelp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.remote.generic.ConnectionClosedException;
import javax.management.remote.generic.MessageConnection;
import javax.management.remote.message.MBeanServerRequestMessage;
import javax.management.remote.message.MBeanServerResponseMessage;
import javax.management.remote.message.Message;
import javax.management.remote.message.NotificationRequestMessage;
import javax.management.remote.message.NotificationResponseMessage;

import jeus.management.remote.jeusmp.IMessageConnection;
import jeus.management.remote.jmxmp.JMXMPConnector;
import jeus.util.LeftTime;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;

public class ClientSynchroMessageNonblockingConnectionImpl
		implements  ClientSynchroMessageConnection,MessageReader {

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jmx.jmxmp");
	/* Lock on connection */
	private final Object connectionLock = new Object();
	/**
	 * Replaced by the result of connectionOpen on connect and on reconnect; every write is
	 * serialized under connectionLock.
	 */
	private MessageConnection connection;
	/**
	 * Null until connect runs, and getConnectionId and close dereference it.
	 */
	private ClientAdmin clientAdmin = null;
	/**
	 * Starts as the constructor's map and is replaced by the merged map on the first successful
	 * connect; reconnects reuse it, and sendWithReturn checks it for a request-timeout key.
	 */
	private Map env;

    /* Response waiting list */
    private final Map<Long, ResponseMsgWrapper> waitingList =
    		new HashMap<Long, ResponseMsgWrapper>();

    /* Notification response */
	private Message notifResp = null;
	/**
	 * Guards notifResp and notifEpoch.
	 */
	private final Object notifLock = new Object();
	/**
	 * Bumped on reconnect and close so that a thread waiting for a notification response stops
	 * waiting and fails.
	 */
	private long notifEpoch = 0;

	/* Connection state */
	private ConnectionState clientSynchroMessageConnectionState = ConnectionState.UNCONNECTED;
	/**
	 * Guards the state, and it is notified on every change so that checkState waiters can
	 * re-check.
	 */
	private final Object stateLock = new Object();
	/**
	 * Milliseconds one sendWithReturn attempt waits; read from the environment at connect and
	 * possibly overridden by the connector's global timeout.
	 */
	private long requestTimeout;
	/**
	 * Milliseconds checkState waits for the CONNECTED state.
	 */
	private long connectedStateWaitTimeout;

	/**
	 * Receives messages that are neither kind of response, plus connection exceptions.
	 */
	private SynchroCallback callback;

	/**
	 * Only stores its arguments and does no I/O; the connection is opened later by connect.
	 */
	public ClientSynchroMessageNonblockingConnectionImpl(
			MessageConnection mc, Map env) {

		if (mc == null) {
			throw new IllegalArgumentException(
					getMessage(_211));
		}

		connection = mc;
		this.env = env;

	}

	/**
	 * Opens the connection from UNCONNECTED, reconnects in place from CONNECTED or FAILED, and in
	 * any other state waits through checkState.
	 */
	public void connect(Map env)
			throws IOException {

		synchronized (stateLock) {
			if (clientSynchroMessageConnectionState == ConnectionState.UNCONNECTED) {

				if ( logger.isLoggable(_85_LEVEL) ) {
					logger.log(_85_LEVEL, _85, this);
				}
				// Constructor entries go in first and argument entries second, so a key present in
				// both takes the argument's value.
				Map newEnv = new HashMap();
				if (this.env != null) {
					newEnv.putAll(this.env);
				}
				if (env != null) {
					newEnv.putAll(env);
				}

				requestTimeout = DefaultConfig.getRequestTimeout(newEnv);
				connectedStateWaitTimeout =
					DefaultConfig.getTimeoutForWaitConnectedState(newEnv);

				clientAdmin = DefaultConfig.getClientAdmin(newEnv);

				// CONNECTING is set before the I/O so that other threads in checkState wait
				// instead of failing.
				clientSynchroMessageConnectionState = ConnectionState.CONNECTING;
				stateLock.notifyAll();
				try {
					connection.connect(newEnv);
				} catch (IOException e) {
					// Going back to UNCONNECTED lets a later connect call try again.
					clientSynchroMessageConnectionState = ConnectionState.UNCONNECTED;
					stateLock.notifyAll();
					throw e;
				}
				try {
					// The ClientAdmin may return a different connection object, which replaces the
					// old one.
					connection = clientAdmin.connectionOpen(connection);
				} catch (IOException e) {
					try {
						// Closing the connection that connected but failed to open; an error on
						// close is ignored so the original exception is rethrown.
						connection.close();
					} catch (IOException e1) {}
					clientSynchroMessageConnectionState = ConnectionState.UNCONNECTED;
					stateLock.notifyAll();
					throw e;
				}
				this.env = newEnv;
				((IMessageConnection)connection).setMessageReader(this);
				clientSynchroMessageConnectionState = ConnectionState.CONNECTED;
				stateLock.notifyAll();

			} else if(clientSynchroMessageConnectionState == ConnectionState.FAILED ||
 					  clientSynchroMessageConnectionState == ConnectionState.CONNECTED) {

				if ( logger.isLoggable(_86_LEVEL) ) {
					logger.log(_86_LEVEL, _86, this);
				}

				// Passes through FAILED and then CONNECTING, with a notification at each step.
				if (clientSynchroMessageConnectionState == ConnectionState.CONNECTED) {
					clientSynchroMessageConnectionState = ConnectionState.FAILED;
					stateLock.notifyAll();
				}
				clientSynchroMessageConnectionState = ConnectionState.CONNECTING;
				stateLock.notifyAll();

				// Replace the old connection with new one
				// so "stealth" reconnection is done
 				synchronized (connectionLock) {					
	 				// Holding connectionLock keeps other threads from writing while the connection
	 				// is replaced; the saved env is used.
	 				connection.connect(this.env);
					try {
						connection = clientAdmin.connectionOpen(connection);
					} catch (IOException e) {
						try {
							connection.close();
						} catch (IOException e1) {}
						throw e;
					}
				}

				if ( logger.isLoggable(_87_LEVEL) ) {
					logger.log(_87_LEVEL, _87, this);
				}

				// Pending requests
				ConnectionClosedException ce = new ConnectionClosedException(
                        getMessage(_212));
				// Every pending request fails with ConnectionClosedException, and sendWithReturn
				// retries such a request once.
				synchronized(waitingList) {
					Iterator iter = waitingList.keySet().iterator();
					while(iter.hasNext()) {
						Long id = (Long)iter.next();
						ResponseMsgWrapper rm =
							waitingList.get(id);
						synchronized (rm) {
							// A response that has already arrived is kept rather than overwritten.
							if (!rm.got) {
								rm.got = true;
								rm.msg = ce;
							}
							rm.notify();
						}
					}
					waitingList.clear();
				}

				synchronized (notifLock) {
					// A notification waiter that sees the epoch change exits its loop with no
					// response and throws.
					notifEpoch++;
					notifLock.notifyAll();
				}
	            clientSynchroMessageConnectionState = ConnectionState.CONNECTED;
	            ((IMessageConnection)connection).setMessageReader(this);
	            stateLock.notifyAll();
		    } else {
            	checkState();
			}
		}

		// Logged on every path that does not throw.
		if ( logger.isLoggable(_88_LEVEL) ) {
			logger.log(_88_LEVEL, _88, this);
		}
	}

	/**
	 * Waits for a usable state, then writes with no reply expected.
	 */
	public void sendOneWay(Message msg) throws IOException {

		if ( logger.isLoggable(_89_LEVEL) ) {
			logger.log(_89_LEVEL, _89, this);
		}
		checkState();

		synchronized(connectionLock){
			connection.writeMessage(msg);
		}
	}

	/**
	 * Only notification requests and MBean server requests are accepted; any other message raises
	 * IOException.
	 */
	public Message sendWithReturn(Message msg) throws IOException {

		checkState();
		Message ret = null;

		if ( logger.isLoggable(_90_LEVEL) ) {
			logger.log(_90_LEVEL, _90, new Object[] {msg, this});
		}

		if (msg instanceof NotificationRequestMessage) {
			notifResp = null;
			long epoch;
			synchronized (notifLock) {
				epoch = notifEpoch;
			}
			synchronized (connectionLock) {
				connection.writeMessage(msg);
			}
			synchronized (notifLock) {
				// For example, if epoch 3 was captured and close raises notifEpoch to 4, the loop
				// exits with notifResp still null, and ConnectionClosedException follows.
				while (notifResp == null && epoch == notifEpoch) {
					try {
						notifLock.wait();
					} catch (InterruptedException ire) {
						InterruptedIOException iioe =
							new InterruptedIOException(ire.toString());
						EnvHelp.initCause(iioe, ire);
						throw iioe;
					}
				}
				if (notifResp == null) {
					throw new ConnectionClosedException(getMessage(_212));
				}
				ret = notifResp;
				notifResp = null;
			}

		} else if (msg instanceof MBeanServerRequestMessage) {

			Long id = ((MBeanServerRequestMessage)msg).getMessageId();

			boolean retried = false;
			ResponseMsgWrapper mwrapper=null;
			long originalRequestTimeout = requestTimeout;
			while (true) {
				// A fresh wrapper for each attempt, registered before the write so that a fast
				// response finds it and a closed marker from an earlier attempt is not reused.
				mwrapper=new ResponseMsgWrapper();
				synchronized(waitingList) {
					waitingList.put(id, mwrapper);
				}

				synchronized (connectionLock) {
					connection.writeMessage(msg);
				}

				if (env.get("jmx.remote.x.request.timeout") == null) {
					// No timeout in the environment: use the connector's request timeout.
					long timeout = JMXMPConnector.getRequestTimeout();
					// Used only when positive; otherwise the value taken at connect stays in
					// force.
					if (timeout > 0) {
						requestTimeout = timeout;
					}
				}
				
				long remainingTime = requestTimeout;
				LeftTime timeout = new LeftTime(requestTimeout);
				
				if (env.get("jmx.remote.x.request.timeout") != null
						&& logger.isLoggable(_152_LEVEL)) {
					logger.log(_152_LEVEL, _152, remainingTime);
				}

				//wait for response
				synchronized(mwrapper) {
					// For example, with a 5000 ms timeout and a wake-up after 2000 ms with no
					// response, the wait resumes for about 3000 ms. An interrupt ends the wait
					// early and is then treated like a timeout.
					while (!mwrapper.got && remainingTime > 0) {
						try {
							mwrapper.wait(remainingTime);
						} catch (InterruptedException ie) {
							break;
						}
						remainingTime = timeout.check();
					}				
				}
				if (logger.isLoggable(_153_LEVEL)) {
					logger.log(_153_LEVEL, _153, remainingTime);
				}
				synchronized(waitingList) {
					// Removed whatever the outcome, so a late response finds no wrapper.
					waitingList.remove(id);
				}

				// No response: IOException if closed meanwhile, otherwise a timeout.
				if (!mwrapper.got) {
					if (isTerminated()) {
						throw new IOException(
								getMessage(_213));
					} else {
						throw new WaitTimeoutException(
								getMessage(_214, requestTimeout));
					}
				}

				if(mwrapper.msg instanceof MBeanServerResponseMessage){
					ret = (MBeanServerResponseMessage)mwrapper.msg;
					break;
				} else if (mwrapper.msg instanceof ConnectionClosedException) {					
					if (isTerminated() || retried) {
						throw (ConnectionClosedException)mwrapper.msg;
					}
					// If a ConnectionClosedException is thrown by the underlying MessageConnection,
		        	// we try one more request because the connection may be reopened
		        	// except terminated state.
					logger.log(_91_LEVEL, _91);
					// The loop sends the same message and ID again; a second
					// ConnectionClosedException is thrown.
					retried = true;
				} else {
					throw new IOException(getMessage(_215, mwrapper.msg));
				}
			}
			// Restore the original request timeout
			requestTimeout = originalRequestTimeout;

		} else {
			throw new IOException(getMessage(_216, msg));
		}

		return ret;
	}

	/**
	 * Calling it again after TERMINATED has no effect. The state is set first so that waiters
	 * checking isTerminated see the termination.
	 */
	public void close() throws IOException {

		synchronized (stateLock) {
			if (clientSynchroMessageConnectionState == ConnectionState.TERMINATED) {				
				return;
			}
			clientSynchroMessageConnectionState = ConnectionState.TERMINATED;

			logger.log(_93_LEVEL, _93);

			if (connection != null) {
				connection.close();
			}

			clientAdmin.connectionClosed(connection);

			logger.log(_94_LEVEL, _94);

            //release threads waiting in sendWithReturn()
			synchronized(waitingList) {
				Iterator iter = waitingList.values().iterator();
				while(iter.hasNext()) {
					ResponseMsgWrapper rm = (ResponseMsgWrapper)iter.next();
					ConnectionClosedException ce =
						new ConnectionClosedException(
								getMessage(_212));
					synchronized (rm) {
						if (!rm.got) {
							rm.got = true;
							rm.msg = ce;
						}
						rm.notify();
					}
				}
				waitingList.clear();
			}
		
			synchronized (notifLock) {
				notifEpoch++;
				notifLock.notifyAll();
			}
			// Wakes one checkState waiter, which sees TERMINATED and throws.
			stateLock.notify();
		}
	}

	public String getConnectionId() {
		return clientAdmin.getConnectionId();
	}

	/**
	 * The current underlying connection, which a reconnect can replace.
	 */
	public MessageConnection getAsynchroConnection() {
		return connection;
	}

	/**
	 * Dropped when no callback is set.
	 */
	public void connectionException(Exception ex){

		if (callback != null)  {
			callback.connectionException(ex);
		}
	}

	public void readMessage(Message msg) {
		try {
			if(msg instanceof NotificationResponseMessage){
				synchronized (notifLock) {
					notifResp = msg;
					notifLock.notify();
				}
			} else if ((msg instanceof MBeanServerResponseMessage)) {
				ResponseMsgWrapper mwrapper = null;
				synchronized (waitingList) {
					mwrapper = waitingList.get(
							((MBeanServerResponseMessage)msg).getMessageId());
				}
				// No waiter, as for a request that timed out or was failed on reconnect.
				// checkState may block here for up to connectedStateWaitTimeout, and its
				// IOException reaches the outer catch.
				if (mwrapper == null) {
					//Does not find the waiting sendWithReturn
					//Doesn't matter if connection is in recovering
	            	checkState();
	                if ( logger.isLoggable(_95_LEVEL) ) {
	                    logger.log(_95_LEVEL, _95);
	                }

				} else {
					synchronized(mwrapper) {
						// setMsg marks the wrapper as answered before the waiter is woken, so its
						// loop ends.
						mwrapper.setMsg(msg);
						mwrapper.notify();
					}
				}
			} else {
				try {
					// Server-originated messages go to the callback, and a non-null reply is
					// written back.
					Message resp = callback.execute(msg);
                    if (resp != null) {
                        synchronized (connectionLock) {
                            connection.writeMessage(resp);
                        }
                    }
                } catch (Exception ie) {
					/* If connection has not been terminated
					   sent to transport layer */
					synchronized (stateLock) {
						// Reported only while CONNECTED, so failures during a reconnect or after
						// close are swallowed.
						if (clientSynchroMessageConnectionState == ConnectionState.CONNECTED
								&& callback != null) {

							callback.connectionException(ie);
						}
					}
				}
			}
		} catch(Exception eee) {
			eee.printStackTrace();
		}
	}

	public void setSynchroCallback(SynchroCallback callback) {
		this.callback = callback;
	}

	/**
	 * Monitor for one waiting request: got tells "no reply yet" apart from a reply, and msg holds
	 * either the response Message or a ConnectionClosedException.
	 */
	private static class ResponseMsgWrapper{
	    public boolean got = false;
	    public Object msg = null;
	    public ResponseMsgWrapper() {
	    }

	    public void setMsg(Message msg) {
	    	got = true;
	    	this.msg = msg;
	    }
	}

	/**
	 * Returns at once when CONNECTED and throws when TERMINATED; otherwise it waits on stateLock.
	 * For example, with a 10000 ms wait, a connect that finishes after 3000 ms wakes the waiter
	 * and the method returns; if the state never becomes CONNECTED, it throws.
	 */
	private void checkState() throws IOException {
		synchronized (stateLock) {
			if (clientSynchroMessageConnectionState == ConnectionState.CONNECTED) {
				return;
			}

			if (clientSynchroMessageConnectionState == ConnectionState.TERMINATED) {
				throw new IOException(
						getMessage(_217));
			}

			long remainingTime = connectedStateWaitTimeout;
			LeftTime timeout = new LeftTime(connectedStateWaitTimeout);
			while (clientSynchroMessageConnectionState != ConnectionState.CONNECTED &&
				   clientSynchroMessageConnectionState != ConnectionState.TERMINATED &&
				   remainingTime > 0) {
				try {
					stateLock.wait(remainingTime);
				} catch (InterruptedException ire) {
					break;
				}
				remainingTime = timeout.check();
			}

			if (clientSynchroMessageConnectionState != ConnectionState.CONNECTED) {
				throw new IOException(
						getMessage(_218));
			}
		}
	}

	private boolean isTerminated() {
		synchronized (stateLock) {
			return (clientSynchroMessageConnectionState ==ConnectionState.TERMINATED);
		}
	}
}
