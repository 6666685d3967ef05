/*
 * Client side of one remote method call over a Connection. The constructor writes the request
 * header, object ID and method hash, arguments are then written by the caller or an interceptor,
 * and executeCall sends the request and decodes the reply. Streams are taken from the connection
 * on first use and cached in inherited fields, so later calls reuse them until releaseOutputStream
 * clears the object output. A returned value is stored in the typed response field picked by
 * returnTypeNumber. A server exception is rethrown with the local stack appended.
 */
package jeus.rmi.impl.transport;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Map;

import jeus.net.MsgSync;
import jeus.rmi.impl.runtime.Log;
import jeus.rmi.impl.server.UnicastRef;
import jeus.rmi.impl.transport.net.JeusConnection;
import jeus.rmi.impl.transport.net.help.RMIPropertiesConstant;
import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.InterceptorContextProvider;
import jeus.rmi.spec.RemoteCall;
import jeus.rmi.spec.server.ObjID;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

public final class ClientStreamRemoteCall extends RemoteCall implements InterceptorContextProvider {
	/**
	 * Set only by exceptionReceivedFromServer just before it rethrows; stays null when the call
	 * returns normally.
	 */
	protected Exception serverException = null;
	/**
	 * Passed to the connection when the reply's object input is first created.
	 */
	private ClassLoader firstClassLoader;

	/**
	 * Per-call map handed to interceptors through getContext; it starts empty.
	 */
	private Map context = new HashMap();

	/**
	 * Constructs a new ClientStreamRemoteCall. Marshals the call header, object ID and method HASH code
	 *
	 * @param connection the connection to use for the call
	 * @param id   object id to call
	 * @param op   operation code (not written to the stream)
	 * @param hash method hash to use
	 */
	public ClientStreamRemoteCall(Connection connection, ObjID id, int op, long hash, boolean _isSimpleParams, byte _returnTypeNumber, boolean _isVoidReturn, Method method, ClassLoader classLoader) throws RemoteException {
		// These flags are copied first because executeCall uses isVoidReturn and returnTypeNumber
		// to decide which reply codes are accepted and how the value is read.
		isSimpleParams = _isSimpleParams;
		returnTypeNumber = _returnTypeNumber;
		isVoidReturn = _isVoidReturn;
		this.method  = method;
		firstClassLoader = classLoader;
		try {
			conn = connection;
			if( Transport.transportLog.isLoggable(JeusMessage_RMI._2800_LEVEL))
		        Transport.transportLog.log(JeusMessage_RMI._2800_LEVEL, "write remote call header...");
			
			// With the JEUS network option, a leading byte 2 goes before the common header byte
			// 80. When channels are in use, the request buffer is initialised first, so it exists
			// before any header byte is written.
			if( JeusRMIProperties.USE_JEUS_NETWORK ) {
			    if( RMIPropertiesConstant.useChannel) {
			        // initialize of JeusOutputBuffer
	                ((JeusConnection)conn).intializeBuffer(JeusConnection.REQUEST);
	            }
			    dout = getDataOutputStream();
	            dout.write(2);
			} else {
			    dout = getDataOutputStream();    
			}
			dout.write(80);
			
			// The object ID and then the 8-byte method hash follow the header; op is never
			// written.
			id.write(dout);
			dout.writeLong(hash);

		} catch (IOException e) {
			// Stream errors become MarshalException and any other Exception becomes
			// UnexpectedException, so callers see RemoteException subtypes.
			throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2801), e);
		} catch (Exception e) {
			throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._2802), e);
		}
	}

	/**
	 * Return the output stream to which the call's arguments are marshalled.
	 */
	public ObjectOutput getOutputStream(boolean resultStream) throws IOException {
		if (out == null) {
			if( Transport.transportLog.isLoggable(JeusMessage_RMI._2803_LEVEL))
		        Transport.transportLog.log(JeusMessage_RMI._2803_LEVEL, "getting output stream");
			
			out = conn.getObjectOutput();
		}			
		return out;
	}

	public DataOutput getDataOutputStream() throws IOException {
		if (dout == null) {
			dout = conn.getDataOutput();
		}
		return dout;
	}

	/**
	 * Release the output stream.
	 */
	public void releaseOutputStream() throws IOException {
		try {
			if (out != null) {
				try {
					out.flush();
				} catch (Throwable t) {
					throw t;
				}
			}

			// The connection's output is released even when out was never created, as when simple
			// parameters went only through the data output.
			conn.releaseOutputStream();
		} finally {
			// Clearing out in finally makes the next getOutputStream ask the connection for a
			// fresh object output, even if the flush failed.
			out = null;
		}
	}

	/**
	 * Returns the input stream from which the return value or exception
	 * may be unmarshalled.
	 */
	public ObjectInput getInnerInputStream() throws IOException {
		if (in == null) {
			if( Transport.transportLog.isLoggable(JeusMessage_RMI._2804_LEVEL))
		        Transport.transportLog.log(JeusMessage_RMI._2804_LEVEL, "getting input stream");
			
			in = conn.getObjectInput(firstClassLoader);
		}

		return in;
	}

	public ObjectInput getInputStream() throws IOException {
		// Returns the call itself as the ObjectInput; the connection's own object input comes from
		// getInnerInputStream.
		return this;
	}

	public DataInput getDataInputStream() throws IOException {
		if (din == null) {
			din = conn.getDataInput();
		}
		return din;
	}

	/**
	 * Called in dispatch to get the output stream for the method's result.
	 */
	public ObjectOutput getResultStream(boolean success) throws StreamCorruptedException, IOException {
		// A client-side call has no result stream, so this always throws.
		throw new StreamCorruptedException(JeusMessageBundles.getMessage(JeusMessage_RMI._2805));
	}

	/**
	 * Execute the remote call. (client-side)
	 */
	public void executeCall() throws Exception {
		// The interceptor writes to the data output for simple parameters and to the object output
		// otherwise. It must run before releaseOutputStream flushes the request.
		ClientInterceptor clientIntercepter = getClientIntercepter();
		if (clientIntercepter != null) {
			clientIntercepter.intercept(isSimpleParams ? getDataOutputStream() : getOutputStream(), this);
		}

		releaseOutputStream();

		byte resp;

		if( JeusRMIProperties.USE_JEUS_NETWORK ) {
		    // send remote method call request
			MsgSync sync = new MsgSync(JeusRMIProperties.WAIT_TIME_OUT);
			try {
				((JeusConnection) conn).write(sync);
				if (Transport.transportLog.isLoggable(JeusMessage_RMI._2806_LEVEL)) {
					Transport.transportLog.log(JeusMessage_RMI._2806_LEVEL, " Call Message Send ");
				}
			
			} catch (IOException ex) {
				throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2807), ex);
			}
			
			// wait for message result
			try {
			    // A reply that is not a byte array raises IOException, which the catch below wraps
			    // as UnmarshalException.
			    Object reply = sync.waitReply();
			    
				// check if receive Result 
			    if( !(reply instanceof byte[])) {
			        // the reply is not a result message
					throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._2808, reply));
				}
				
			    byte[] result = (byte[])reply;
			    
			    if (Transport.transportLog.isLoggable(Log.BRIEF))
			        Transport.transportLog.log(Log.BRIEF, " Result Message is received ");
			    if (Transport.transportLog.isLoggable(JeusMessage_RMI._2809_LEVEL))
			        Transport.transportLog.log(JeusMessage_RMI._2809_LEVEL, " Result Message is received ");
	        
				((JeusConnection) conn).setByteArrayInputStream(result);
	        
				// The reply bytes now back the connection's input. Its first byte must be 3, and
				// the status byte read at 455 follows it.
				resp = conn.getDataInput().readByte();
				
				if (resp != 3) {
					throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._2810, result[0]));
				}
			} catch (IOException ex) {
				throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2811), ex);
			}
		}

		/*
		 * Read and process result component of response (return value or
		 * exception).
		 */
		try {
			// The cast needs the connection's data input to be a DataInputStream.
			DataInputStream dis = (DataInputStream) getDataInputStream();

			resp = dis.readByte();
			// For a void method, 85 ends the call after afterIntercept, 2 continues to exception
			// handling, and any other code is rejected. Non-void methods accept only 1 (a value)
			// and 2 (an exception). For example, a void call that receives 1 fails here.
			if (isVoidReturn) {
				if (resp == 85) {
					if (clientIntercepter != null) {
						clientIntercepter.afterIntercept(getDataInputStream(), this);
					}
					return;
				} else if (resp != 2) {
					throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2812, resp));
				}
			} else if (resp != 1 && resp != 2) {
		        if( Transport.transportLog.isLoggable(JeusMessage_RMI._2812_LEVEL)) {
		            Transport.transportLog.log(JeusMessage_RMI._2812_LEVEL, "Transport return code invalid: {0}", new Object[]{resp});
		        }
                throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2812, resp));
			}
		} catch (UnmarshalException e) {
			throw e;
		} catch (IOException e) {
			throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2813), e);
		}

		switch (resp) {
			case 1 :
				DataInputStream dis = (DataInputStream) getDataInputStream();
                byte isNull;
				byte _isUTF;
				// Codes 1-8 read one primitive, 9-16 a primitive array, 17 a String and 18 any
				// object. A code outside 1-18 reads nothing and leaves every response field
				// untouched.
				switch (returnTypeNumber) {
					case 1 :
						int_Response_Value = dis.readInt();
						break;
					case 2 :
						boolean_Response_Value = dis.readBoolean();
						break;
					case 3 :
						byte_Response_Value = dis.readByte();
						break;
					case 4 :
						char_Response_Value = dis.readChar();
						break;
					case 5 :
						short_Response_Value = dis.readShort();
						break;
					case 6 :
						long_Response_Value = dis.readLong();
						break;
					case 7 :
						float_Response_Value = dis.readFloat();
						break;
					case 8 :
						double_Response_Value = dis.readDouble();
						break;
					case 9 :
						int_ARRARY_Response_Value = readIntArray(dis);
						break;
					case 10 :
						boolean_ARRARY_Response_Value = readBooleanArray(dis);
						break;
					case 11 :
						byte_ARRARY_Response_Value = readByteArray(dis);
						break;
					case 12 :
						char_ARRARY_Response_Value = readCharArray(dis);
						break;
					case 13 :
						short_ARRARY_Response_Value = readShortArray(dis);
						break;
					case 14 :
						long_ARRARY_Response_Value = readLongArray(dis);
						break;
					case 15 :
						float_ARRARY_Response_Value = readFloatArray(dis);
						break;
					case 16 :
						double_ARRARY_Response_Value = readDoubleArray(dis);
						break;
					case 17 :
						// A null marker of 0 gives null. Otherwise a format byte of 2 reads the
						// value with readUTF, and any other format reads it as a serialized object
						// from the inner object input.
						isNull = dis.readByte();
						if (isNull == 0) {
						    string_Response_Value = null;
						    break;
						}
						_isUTF = dis.readByte();
						if (_isUTF == 2) {
							string_Response_Value = dis.readUTF();
							break;
						} else {
							getInnerInputStream();
							string_Response_Value = (String)in.readObject();
							break;
						}
					case 18 :
						isNull = dis.readByte();
						if (isNull == 0) {
						    object_Response_Value = null;
						    break;
						}
						_isUTF = dis.readByte();
						if (_isUTF == 2) {
							object_Response_Value = dis.readUTF();
							break;
						} else {
							getInnerInputStream();

							object_Response_Value = in.readObject();
							break;
						}
				}
				// afterIntercept runs only after the whole value is read, so it sees the bytes
				// that follow it.
				if (clientIntercepter != null) {
					clientIntercepter.afterIntercept(getDataInputStream(), this);
				}

				break;
			case 2 :
			    getInnerInputStream();
				Object ex;
				try {
					ex = in.readObject();
				} catch (Exception ex1) {
					throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2814), ex1);
				}
				if (ex instanceof Exception) {
					if (clientIntercepter != null) {
						try {
							// An Exception thrown by exceptionOccurred replaces the received one
							// and is what the caller gets. Other Throwables are printed, and the
							// original exception is kept.
							clientIntercepter.exceptionOccurred((Exception) ex, this);
						} catch (Exception thr) {
							// the interceptor hands back the exception it unwrapped
							ex = thr;
						} catch (Throwable thr) {
							thr.printStackTrace();
						}
					}
					exceptionReceivedFromServer((Exception) ex);

				} else {
					// Throw an UnmarshalException
					throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2815));
				}
				break;

			default:
		        if( Transport.transportLog.isLoggable(JeusMessage_RMI._2816_LEVEL)) {
		            Transport.transportLog.log(JeusMessage_RMI._2816_LEVEL, "Return code invalid: {0}", new Object[]{resp});
		        }
                throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._2816, resp));
		}
	}

	private void exceptionReceivedFromServer(Exception ex) throws Exception {
		serverException = ex;

		// The server's frames come first, then this thread's. For example, 4 server frames and 6
		// local frames give 10 elements, with the local frames at indexes 4 to 9.
		StackTraceElement[] serverized = ex.getStackTrace();
		StackTraceElement[] local = (new Throwable()).getStackTrace();
		StackTraceElement[] combined = new StackTraceElement[serverized.length + local.length];
		System.arraycopy(serverized, 0, combined, 0, (serverized.length));
		System.arraycopy(local, 0, combined, serverized.length, local.length);
		ex.setStackTrace(combined);

		if( UnicastRef.clientCallLog.isLoggable(JeusMessage_RMI._2817_LEVEL)) {
		    // The endpoint is looked up only when this level is being logged.
		    Endpoint ep = conn.getChannel().getEndpoint();
		    UnicastRef.clientCallLog.log(JeusMessage_RMI._2817_LEVEL, "outbound call received exception: [{0}] exception: ", new Object[]{ep}, ex);		
		}
		// This method always throws, so the caller's break after it is never reached.
		throw ex;
	}

	public Exception getServerException() {
		return serverException;
	}

	public Map getContext() {
		return context;
	}
}
