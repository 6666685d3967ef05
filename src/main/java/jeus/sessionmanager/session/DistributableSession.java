/*
 * Contract for sessions that can hold a byte-array form of their content, turn it into a live
 * object on activation, and decide when an idle session should be passivated.
 */
package jeus.sessionmanager.session;

import java.io.OutputStream;

public interface DistributableSession extends Session {
	ByteArraySession getByteSession();

	void setByteSession(ByteArraySession byteSession);

	public boolean activateSession() throws Exception;

	public int readContent(byte[] inputBytes, int offset, int length)
			throws Exception;

	public void writeContent(OutputStream outputStream) throws Exception;

	public boolean getAccess();

	public void setGetAccess(boolean getAccess);

	public boolean checkPassivation(long currentTime, long passivationTo);
}
