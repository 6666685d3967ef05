/*
 * Keeps a session's single value object either live or as serialized bytes. backupSessions swaps
 * the live object for its serialized form, and getObject turns the bytes back into an object on
 * first use. These swaps are guarded by the value object's own monitor, or by the session's
 * monitor when there is no live object. access and endAccess bracket each use with the session's
 * read lock.
 */
package jeus.sessionmanager.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import jeus.sessionmanager.SessionConfig;
import jeus.util.Deserializer;
import jeus.util.message.JeusMessage_Session4;
import jeus.util.stream.DebuggingObjectOutputStream;
import jeus.util.stream.SessionByteArrayInputStream;

public abstract class AbstractObjectSession extends AbstractSession implements ObjectSession {
	protected Object object = null;
	private byte[] serObjectBytes = null;

	public AbstractObjectSession() {
		super();
	}

	public AbstractObjectSession(SessionConfig config) {
		super(config);
	}

	public void backupSessions() {
		if (object == null || !(object instanceof Serializable))
			return;
		synchronized (object) {
			// The check is repeated inside the lock because another thread may have backed up or
			// cleared the object meanwhile. On an IOException the live object is kept, the bytes
			// are dropped, and the failing serialization path is logged.
			if (object == null || !(object instanceof Serializable)) {
				return;
			}
			ByteArrayOutputStream bos = null;
			DebuggingObjectOutputStream oos = null;
			try {
				bos = new ByteArrayOutputStream();
				oos = new DebuggingObjectOutputStream(bos);
				oos.writeObject(object);
				oos.flush();
				serObjectBytes = bos.toByteArray();
			} catch (IOException ioe) {
				serObjectBytes = null;
				if (logger.isLoggable(JeusMessage_Session4._47651_LEVEL)) {
					logger.log(JeusMessage_Session4._47651_LEVEL, JeusMessage_Session4._47651, oos.getStack(), ioe);
				}
				return;
			} finally {
				try {
					if (oos != null)
						oos.close();
				} catch (IOException e) {
				}
			}
			object = null;
		}
	}

	/**
	 * Must be paired with endAccess on the same thread, because the read lock taken here is
	 * released there.
	 */
	public void access() {
        getReadLock().lock();
		super.access();		
	}

	public void endAccess() {
		super.endAccess();		
        getReadLock().unlock();
	}

	public void destroy() {
		if (isExpired()) {
			return;
		}
		Object lock = object;
		if (lock != null) {
			synchronized (lock) {
				object = null;
				serObjectBytes = null;
			}
		}
		serObjectBytes = null;
		super.destroy();
	}

	/**
	 * Locks the session itself when there is no live object, so two callers cannot deserialize the
	 * same bytes at once. A failed read returns null, and the bytes are discarded either way.
	 */
	public Object getObject() {
		Object lock = object;
		if (lock == null) {
			lock = this;
		}

		synchronized (lock) {
			if (object != null) {
				return object;
			}

			if (serObjectBytes == null) {
				return null;
			}
			SessionByteArrayInputStream pbis = new SessionByteArrayInputStream(
					serObjectBytes, 0, serObjectBytes.length);
			ObjectInputStream ois = null;
			try {
				ois = new Deserializer(pbis);
				object = ois.readObject();
			} catch (Exception ioe) {
				object = null;
				ioe.printStackTrace();
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (IOException e) {
				}
			}
			serObjectBytes = null;
			return object;
		}		
	}

	public void setObject(Object object) {
		if (this.object == null) {
			this.object = object;
		} else {
			synchronized (this.object) {
				this.object = object;
			}
		}
		setNeedUpdate(true);
	}
}
