package jeus.descriptor.extresource;

import java.io.Serializable;

import jeus.descriptor.DomainDescriptorException;

/**
 * Interface indicating descriptor for external resources.
 * <p/>
 * Implementation class must implement Serializable.
 *
 */
public interface ExtResourceDescriptor extends Serializable {

	/**
	 * Throws when the descriptor's settings are inconsistent.
	 */
	void validate() throws DomainDescriptorException;
}
