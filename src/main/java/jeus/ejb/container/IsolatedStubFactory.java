package jeus.ejb.container;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import jeus.ejb.util.IsolatedStubWrapper;
import jeus.jndi.jns.util.JNSSerializer;
import jeus.jndi.objectfactory.SerializableRefAddr;

/*
 * An isolated object factory.
 * 
 * Returns the stub held by the IsolatedStubWrapper when it is an instance of the
 * requested interface in the current context class loader; otherwise the stub is
 * deserialized from the wrapper's serialized bytes.
 */

public class IsolatedStubFactory implements ObjectFactory {
	public static final String ADDR_INTERFACE_NAME = "interface_name";
	public static final String ADDR_OPTIMIZED_WRAPPER = "stub_object";
	
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {

		// Returning null tells JNDI this factory cannot build an object from obj.
		if (!(obj instanceof Reference))
			return null;

		Reference ref = (Reference) obj;
		StringRefAddr interfaceNameAddr = (StringRefAddr) ref.get(ADDR_INTERFACE_NAME);
		SerializableRefAddr localOptimizedWrapperAddr = (SerializableRefAddr) ref.get(ADDR_OPTIMIZED_WRAPPER);

		String interfaceName = (String) interfaceNameAddr.getContent();
		IsolatedStubWrapper stubWrapper = (IsolatedStubWrapper) localOptimizedWrapperAddr.getContent();

		Object implOrStub = stubWrapper.getStub();
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		// Loading through the context loader means a stub from another class loader fails
		// isInstance and is rebuilt from bytes.
		Class interfaceClass = contextClassLoader.loadClass(interfaceName);

		if (implOrStub != null && interfaceClass.isInstance(implOrStub)) {
			return implOrStub;
		} else {
			/*
			 * Otherwise deserialize the stub from its serialized bytes.
			 */
			return JNSSerializer.deserialize(stubWrapper.getContent());
		}
	}

}
