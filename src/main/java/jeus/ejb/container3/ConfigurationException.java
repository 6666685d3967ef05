package jeus.ejb.container3;

import jeus.ejb.container.ContainerException;

/**
 * Thrown when a bean's configuration cannot be set up in its container.
 */
public class ConfigurationException extends ContainerException {
	/**
	 * Kept fixed so serialized forms of this exception stay readable.
	 */
	static final long serialVersionUID = 6310253919087721305L;

	public ConfigurationException(String message) {
		super(message);
	}
}
