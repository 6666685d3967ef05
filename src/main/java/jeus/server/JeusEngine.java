/*
 * Lifecycle operations for an engine: validation, creation from arguments, start, running check,
 * blocking new requests, timed stop and destruction.
 */
package jeus.server;

import java.util.List;

public interface JeusEngine {
	public void validateEngine() throws Exception;
	public void createEngine(List<String> jeusArgs) throws Exception;
	public boolean isRunning() throws Exception;
	public void startEngine() throws Exception;
	public void notifyServerShutdown();
	public void blockNewRequests();
	public long stopEngine(long shutdownTimeout);
	public void destroyEngine();
}
