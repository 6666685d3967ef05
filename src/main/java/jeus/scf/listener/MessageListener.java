package jeus.scf.listener;

import jeus.scf.event.UserMessage;

/**
 * Receives the messages sent to its component.
 */
public interface MessageListener extends Listener {
	/**
	 * Only messages sent to this component name reach onMessage.
	 */
	String getComponentName();

	void onMessage(UserMessage message);
}
