package jeus.ejb.container;

import java.io.ObjectStreamException;

import javax.naming.Reference;

import jeus.ejb.util.IsolatedStubWrapper;
import jeus.jndi.jns.util.RMIStubWrapper;
import jeus.jndi.objectfactory.SerializableRefAddr;

/*
 * A Reference that holds an IsolatedStubWrapper under the "stub_object" address.
 * When serialized, it is replaced by an RMIStubWrapper of the stub's serialized content.
 */

public class IsolatedReference extends Reference {

	public IsolatedReference(String className, String factory, String factoryLocation) {
		super(className, factory, factoryLocation);
	}

	/*
	 * On serialization, replace this reference with the serialized stub content.
	 */
	private Object writeReplace() throws ObjectStreamException {
		// Assumes the stub_object address holds a SerializableRefAddr wrapping an
		// IsolatedStubWrapper; otherwise a ClassCastException or NullPointerException follows.
		Object addrContent = ((SerializableRefAddr) get(IsolatedStubFactory.ADDR_OPTIMIZED_WRAPPER)).getContent();
		IsolatedStubWrapper wrapper = (IsolatedStubWrapper) addrContent;
		// Only the serialized stub bytes travel, so the receiver does not need the isolated stub's
		// classes.
		return new RMIStubWrapper(wrapper.getContent());
	}
}
