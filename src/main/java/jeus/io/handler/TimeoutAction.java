package jeus.io.handler;

/**
 * Action taken when a connection has been silent longer than its read timeout.
 */
public interface TimeoutAction {
	/**
	 * Runs on the reading thread, which reads again afterwards unless the action closes the
	 * handler.
	 */
	void onTimeout(StreamHandler streamHandler);
}
