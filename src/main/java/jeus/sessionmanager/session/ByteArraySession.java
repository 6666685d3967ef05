/*
 * Session whose content is kept as an opaque byte array.
 */
package jeus.sessionmanager.session;

public interface ByteArraySession extends Session {
	public byte[] getBytesData();

	public void setBytesData(byte[] bytesData);
}
