/*
 * Takes each parsed request string and schedules a ClassFTPOperation for it on the thread pool;
 * requests need not be handled in order, and reported exceptions are ignored.
 */
package jeus.ejb.webserver;

import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.util.pool.ManagedThreadPool;

public class ClassFTPSession implements StreamContentReceiver {

	private ManagedThreadPool workManager;

	public ClassFTPSession(ManagedThreadPool workManager) {
		this.workManager = workManager;
	}

	@Override
	public boolean requireSequentialProcess() {
		return false;
	}

	@Override
	public void receiveContent(Object obj, StreamHandler streamHandler, byte[] header) {
		// The cast relies on the parser delivering each request as a String.
		String requestURI = (String) obj;
		ClassFTPOperation command = new ClassFTPOperation(streamHandler, requestURI);
		workManager.schedule(command);
	}

	@Override
	public void receiveException(Exception e, StreamHandler streamHandler) {
	}
}
