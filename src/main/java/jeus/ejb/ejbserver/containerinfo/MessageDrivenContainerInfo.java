package jeus.ejb.ejbserver.containerinfo;

import jeus.util.logging.JeusLogger;

/**
 * Final, and takes no type argument, because the type code is fixed.
 */
public final class MessageDrivenContainerInfo extends ContainerInfo {

	private static final JeusLogger logger =
		JeusLogger.getLogger("jeus.ejb");

	/**
	 * Always uses type code 4, so every instance reports the same container type.
	 */
	public MessageDrivenContainerInfo () {
		// container type code of the message-driven container
		super(4);
	}
}
