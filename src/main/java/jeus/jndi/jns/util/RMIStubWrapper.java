package jeus.jndi.jns.util;

import java.io.Serializable;
import java.lang.reflect.Proxy;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.rmi.impl.server.JeusProxyMarker;
import jeus.rmi.spec.server.RemoteObjectInvocationHandler;

/**
 * StubWrapper has Remote Object (RMIStub, ES Stub).
 * To send RMIStub through NetComm, implement <I>Serializable</I>.
 *
 */
public class RMIStubWrapper implements Serializable, JEUSClusterStub {

    /**
     * The stub is kept only in serialized form, so this wrapper can be sent without the stub class
     * being resolved on the way.
     */
    private byte[] serializedRMIStub;
    /**
     * The cluster reference is transient, so after this wrapper is deserialized it stays null
     * until __jeus_setCluster is called again.
     */
    private transient DynamicLinkRef cluster;
    private String exportName;

    /**
     * to instantiate StubWrapper, Remote Object serialization is necessary and encapsulated by other Wrapper.
     */
    public RMIStubWrapper(Object rmiStub) throws Exception {
    	try {
    		// Each failure here is rethrown unchanged.
    		serializedRMIStub = JNSSerializer.serialize(rmiStub);
    	} catch (Exception e) {
    		throw e;
    	}
    }

    /**
     * When RMIStubWrapper responds to LookupRequest, it receives itself through Serialization. At this time,
     * Remote Object that has been serialized sets itself.
     */
    public RMIStubWrapper(byte[] _serializedRMIStub) {
	    serializedRMIStub = _serializedRMIStub;
    }

    /**
     * Returns Remote Object, if RMIStubWrapper has it, through deserialization.
     */
    public Object getRMIStub() throws Exception {

	    // A wrapper built from a null byte array yields null here, not an exception.
	    if (serializedRMIStub == null) {
	    	return null;	
	    }

	    Object obj = JNSSerializer.deserialize(serializedRMIStub);	    
	    // Cluster information is applied only when it was set on this wrapper instance; a fresh
	    // copy from the stream has none.
	    if (cluster != null) {
		    // Generated stubs take the cluster directly; dynamic proxies take it through their
		    // invocation handler's cluster support.
		    if (obj instanceof JEUSClusterStub) {
		    	((JEUSClusterStub)obj).__jeus_setCluster(exportName, cluster);
		    } else if (obj instanceof JeusProxyMarker) {
		    	((RemoteObjectInvocationHandler)Proxy.getInvocationHandler(obj))
		                .getClusterSupport().__jeus_setCluster(exportName, cluster);
		    }
	    }
	    return obj;
    }
    
    
    @Override
    public void __jeus_setCluster(String selectedExportName, DynamicLinkRef _cluster){
    	// This only stores the values; they are applied to each stub returned by getRMIStub.
    	exportName = selectedExportName;
    	cluster = _cluster;
    }
}
