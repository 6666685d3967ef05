/*
 * Session whose value object can travel in two shapes. One is a full record of the times followed
 * by the serialized object. The other is a held byte-array session whose raw data stands in for
 * the object until activateSession deserializes it. setByteSession copies id and times from the
 * byte-array session, and while it is set, writeSession sends its bytes unchanged. readContent and
 * writeContent handle only the serialized object, without times. Errors in these reading and
 * writing paths are logged and rethrown, and read failures also clear the object.
 */
package jeus.sessionmanager.session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;

import jeus.sessionmanager.SessionConfig;
import jeus.util.Deserializer;
import jeus.util.message.JeusMessage_Session4;
import jeus.util.stream.DebuggingObjectOutputStream;
import jeus.util.stream.SessionByteArrayInputStream;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

public class DistributableObjectSession extends AbstractObjectSession implements DistributableSession {
	private ByteArraySession byteSession = null;
	/**
	 * Set by every getObject call and cleared only by setGetAccess or destroy, so it records
	 * whether the object was fetched since the last reset.
	 */
	private boolean getAccess = false;

	public DistributableObjectSession(SessionConfig config) {
		super(config);
	}

	public Object getObject() {
		getAccess = true;
		return super.getObject();
	}

	/**
	 * Reads the 28-byte times record first. If that used up the given length there is no object,
	 * and the current one is left alone. Otherwise the rest is deserialized and its byte count
	 * added.
	 */
	public int readSession(byte[] inputBytes, int offset, int length)
			throws Exception {
		int count = 0;

		DataInputStream dataInputStream = null;
		try {
			SessionByteArrayInputStream sbais = new SessionByteArrayInputStream(inputBytes, offset, length);			
			dataInputStream = new DataInputStream(sbais);
			count += readSessionTimes(dataInputStream);
			if (count >= length) {

			} else {
				count += internalReadContent(sbais);
			}
		} catch(Exception e) {
			object = null;
			if (logger.isLoggable(JeusMessage_Session4._47653_LEVEL)) {
				logger.log(JeusMessage_Session4._47653_LEVEL, JeusMessage_Session4._47653, e);
			}
			
			throw e;
		} finally {
			try {
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (IOException e) {
			}
		}
		return count;
	}

	/**
	 * Only SessionByteArrayOutputStream is accepted. The data stream wrapping it is closed in the
	 * finally block, which also closes the wrapped stream.
	 */
	public void writeSession(OutputStream outputStream) throws Exception {
		if (outputStream instanceof SessionByteArrayOutputStream) {
		} else {
			throw new Exception(outputStream + " is not supported in DistributableObjectSession");
		}		
		SessionByteArrayOutputStream sbaos = (SessionByteArrayOutputStream) outputStream;
		DataOutputStream dataOutputStream = null;
		try 
		{
			dataOutputStream = new DataOutputStream(sbaos);
			writeSessionTimes(dataOutputStream);
			ByteArraySession byteSession = getByteSession();
			if (byteSession != null) {
				byte data[] = byteSession.getBytesData();
				if (data != null)
					dataOutputStream.write(data);
			} else {
				internalWriteContent(sbaos);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session4._47652_LEVEL)) {
				logger.log(JeusMessage_Session4._47652_LEVEL, JeusMessage_Session4._47652, e);
			}
			throw e;
		} finally {
			try {
				if (dataOutputStream != null)
					dataOutputStream.close();
			} catch (IOException e) {
			}
		}
	}

	public ByteArraySession getByteSession() {
		return byteSession;
	}

	public void setByteSession(ByteArraySession byteSession) {
		this.byteSession = byteSession;
		if (byteSession != null) {
			initialize(byteSession.getInternalId());
			initialize(byteSession.getCreationTime(),
					byteSession.getLastAccessedTime(),
					byteSession.getThisAccessedTime(),
					byteSession.getMaxInactiveInterval());
		}
	}

	/**
	 * Returns false when no byte-array session is held. Otherwise the byte-array session is
	 * dropped whether or not its data deserializes, and null data leaves the object as it was.
	 */
	public boolean activateSession() throws Exception {
		if (byteSession != null) {
			byte[] bytesData = byteSession.getBytesData();
			if (bytesData != null) {
				try {
					readContent(bytesData, 0, bytesData.length);
				} catch (Exception e) {
					if (logger.isLoggable(JeusMessage_Session4._47655_LEVEL)) {
						logger.log(JeusMessage_Session4._47655_LEVEL, JeusMessage_Session4._47655, e);
					}
					byteSession = null;
					throw e;
				}
			}
	
			byteSession = null;
			return true;
		} else {
			return false;
		}
	}

	public int readContent(byte[] inputBytes, int offset, int length) throws Exception {
		try {
			return internalReadContent(new SessionByteArrayInputStream(inputBytes, offset, length));
		} catch (Exception e) {
			object = null;
			if (logger.isLoggable(JeusMessage_Session4._47653_LEVEL)) {
				logger.log(JeusMessage_Session4._47653_LEVEL, JeusMessage_Session4._47653, e);
			}
			throw e;
		}
	}

	public void writeContent(OutputStream outputStream) throws Exception {
		try {
			internalWriteContent(outputStream);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session4._47652_LEVEL)) {
				logger.log(JeusMessage_Session4._47652_LEVEL, JeusMessage_Session4._47652, e);
			}
			throw e;
		}
	}

	public boolean getAccess() {
		return getAccess;
	}

	public void setGetAccess(boolean getAccess) {
		this.getAccess = getAccess;
	}

	/**
	 * passivationTo is compared with the time since the current access, in the same unit as
	 * currentTime. Example: with 60000 and an access 61000 earlier, the session is due for
	 * passivation, while exactly 60000 is not. A non-positive passivationTo disables the check.
	 */
	public boolean checkPassivation(long currentTime, long passivationTo) {
		if (isExpired()) {
			return false;
		}

		if (passivationTo > 0) {
			long thisInterval = currentTime - getThisAccessedTime();
			if (thisInterval > passivationTo) {
				return true;
			}
		}
		return false;
	}

	public void destroy() {
		byteSession = null;
		getAccess = false;

		super.destroy();
	}

	/**
	 * Returns how far the stream position moved while the object was read, so the caller's running
	 * count covers the object bytes.
	 */
	protected int internalReadContent(SessionByteArrayInputStream sbais) throws Exception {
		int count = 0;

		ObjectInputStream ois = null;
		try {
			ois = new Deserializer(sbais);
			int start = sbais.getPos();
			object = ois.readObject();
			int end = sbais.getPos();
			count += (end - start);
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}
		return count;
	}

	/**
	 * A null object writes nothing. Serialization runs under the object's monitor, the same
	 * monitor that backupSessions and setObject lock.
	 */
	protected void internalWriteContent(OutputStream outputStream) throws Exception {
		if (object == null) {
			return;
		}
		if (object instanceof Serializable) {
		} else {
			throw new Exception(object + " is not serializable");
		}
		DebuggingObjectOutputStream oos = null;
		try {
			oos = new DebuggingObjectOutputStream(outputStream);
			synchronized (object) {
				oos.writeObject(object);
			}
			oos.flush();
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_Session4._47651_LEVEL)) {
				logger.log(JeusMessage_Session4._47651_LEVEL, JeusMessage_Session4._47651, oos.getStack(), ioe);
			}
			throw ioe;
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
			}
		}
	}
}
