/*
 * Holds optional thread pooling settings for the JNDI server. validate delegates to the pooling
 * descriptor and rethrows its JeusException as a DomainDescriptorException.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.JeusException;

public class JNDIServerDescriptor implements Serializable {
	private static final long serialVersionUID = -849176319544410240L;

	/**
	 * Thread Pooling Descriptor
	 */
	private ThreadPoolingDescriptor threadPoolingDescriptor;


	/**
	 * Constructor. Set default value.
	 */
	public JNDIServerDescriptor() {
	}

	public void validate() throws DomainDescriptorException {
		try {
			// With no pooling descriptor set, validation passes.
			if (threadPoolingDescriptor != null) {
				threadPoolingDescriptor.validate();
			}
		} catch (JeusException e) {
			// Only the message is carried over; the original exception is not attached as a cause.
			throw new DomainDescriptorException(e.getMessage());
		}
	}

	public ThreadPoolingDescriptor getThreadPoolingDescriptor() {
		return threadPoolingDescriptor;
	}

	public void setThreadPoolingDescriptor(ThreadPoolingDescriptor pooling) {
		this.threadPoolingDescriptor = pooling;
	}
}
