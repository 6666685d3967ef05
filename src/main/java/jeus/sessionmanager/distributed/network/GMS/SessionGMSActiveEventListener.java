package jeus.sessionmanager.distributed.network.GMS;

/**
 * Receives callbacks as cluster members become ready, reconnect, go down, or relay three-part
 * comma-separated messages.
 */
public interface  SessionGMSActiveEventListener {
	
	void onSessionManagerReady(String serverToken);
	
	void onSessionManagerReconnect(String serverToken);
	
	void onSessionManagerDown(String serverToken);
	
	public void handleMessageFromGMS(String fromServer, String notifyType, String message);

}
