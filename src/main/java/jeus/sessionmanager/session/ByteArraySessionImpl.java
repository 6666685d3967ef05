/*
 * Session whose content is an uninterpreted byte array, read and written as one length-prefixed
 * record. The record holds the total length, the id length, the id bytes, the 28-byte times
 * record, and then the data.
 */
package jeus.sessionmanager.session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import jeus.sessionmanager.SessionConfig;

public class ByteArraySessionImpl extends AbstractSession implements ByteArraySession {
	private byte[] bytesData = null;
	private int sessionLen = 0;

	public ByteArraySessionImpl() {
		super();
	}

	public ByteArraySessionImpl(SessionConfig config) {
		super(config);
	}

	public void backupSessions() {
	}

	/**
	 * Example: id "abc" with 10 data bytes gives a total of 4+4+3+28+10 = 49. After the headers,
	 * id and times, count is 39, so remain is 10 bytes of data. A remain of zero leaves the data
	 * null. Non-positive lengths destroy the session before throwing.
	 */
	public int readSession(byte[] inputBytes, int offset, int length)
			throws Exception {
		int count = 0;

		ByteArrayInputStream bis = new ByteArrayInputStream(inputBytes, offset,
				length);
		DataInputStream dataInputStream = new DataInputStream(bis);
		int sessionLen = dataInputStream.readInt();
		if (sessionLen > 0) {
			this.sessionLen = sessionLen;
		} else {
			destroy();
			throw new Exception("invalid session length");
		}
		count += 4;

		int idLen = dataInputStream.readInt();
		if (idLen > 0) {
		} else {
			destroy();
			throw new Exception("invalid id length");
		}
		count += 4;

		byte[] bytesId = new byte[idLen];
		dataInputStream.readFully(bytesId);
		setId(new String(bytesId));
		count += idLen;

		count += readSessionTimes(dataInputStream);

		int remain = sessionLen - count;
		if (remain >= 0) {
		} else {
			throw new Exception("invalid session length");
		}

		byte[] data = null;
		if (remain > 0) {
			data = new byte[remain];
			dataInputStream.readFully(data);
			count += remain;
		}
		bytesData = data;
		return count;
	}

	/**
	 * A positive length kept from an earlier read or write is reused as is; otherwise it is
	 * computed from the current id and data.
	 */
	public void writeSession(OutputStream outputStream) throws Exception {
		DataOutputStream dataOutputStream;
		if (outputStream instanceof DataOutputStream) {
			dataOutputStream = (DataOutputStream) outputStream;
		} else {
			dataOutputStream = new DataOutputStream(outputStream);
		}
		if (sessionLen > 0) {
		} else {
			sessionLen = calculateSessionLength();
		}
		dataOutputStream.writeInt(sessionLen);

		String id = getInternalId();
		if (id != null) {
		} else {
			throw new Exception("invalid id");
		}
		dataOutputStream.writeInt(id.length());

		dataOutputStream.write(id.getBytes());

		writeSessionTimes(dataOutputStream);

		if (bytesData != null)
			dataOutputStream.write(bytesData);
	}

	/**
	 * Clears the data and the cached length only on the first call, before the shared clean-up.
	 */
	public void destroy() {
		if (isExpired()) {
			return;
		}

		bytesData = null;
		sessionLen = 0;

		super.destroy();
	}

	public byte[] getBytesData() {
		return bytesData;
	}

	public void setBytesData(byte[] bytesData) {
		this.bytesData = bytesData;
	}

	/**
	 * Counts the same fields writeSession emits, including the 4-byte length field itself, with
	 * the id counted by its character count.
	 */
	private int calculateSessionLength() throws Exception {
		int totalSessionLen = 0;

		totalSessionLen += 4;

		String id = getInternalId();
		if (id != null) {
		} else {
			throw new Exception(
					"failed to calculate session length because of invalid id");
		}
		totalSessionLen += 4;
		totalSessionLen += id.length();

		totalSessionLen += 8 * 3 + 4;

		if (bytesData != null)
			totalSessionLen += bytesData.length;

		return totalSessionLen;
	}
}
