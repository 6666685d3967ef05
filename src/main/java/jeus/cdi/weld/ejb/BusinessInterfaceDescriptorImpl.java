/*
 * Wraps one client-view class as a Weld business interface descriptor, so that EjbDescriptorImpl
 * can report a session bean's local and remote views. Equality and hashing depend only on that
 * class, so the sets built there keep one descriptor per distinct class.
 */
package jeus.cdi.weld.ejb;

import org.jboss.weld.ejb.spi.BusinessInterfaceDescriptor;

public class BusinessInterfaceDescriptorImpl<T> implements BusinessInterfaceDescriptor<T> {

	private Class clientViewType;
	
	public BusinessInterfaceDescriptorImpl(Class clientType) {
		clientViewType = clientType;
	}
	
	public Class<T> getInterface() {
		return clientViewType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clientViewType == null) ? 0 : clientViewType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so an instance of a subclass never equals this one.
		if (getClass() != obj.getClass())
			return false;
		BusinessInterfaceDescriptorImpl other = (BusinessInterfaceDescriptorImpl) obj;
		if (clientViewType == null) {
			if (other.clientViewType != null)
				return false;
		} else if (!clientViewType.equals(other.clientViewType))
			return false;
		return true;
	}
	
}
