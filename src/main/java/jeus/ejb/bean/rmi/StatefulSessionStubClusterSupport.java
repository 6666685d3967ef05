/*
 * Cluster support for stateful session stubs: it recovers the same session from a home by its
 * session ID. After each lookup it stores the session ID of the object actually returned, so the
 * next recovery uses that ID.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import jeus.ejb.bean.objectbase.SessionCluster;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.RemoteBusinessObjectClientHandler;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.RemoteEJBObjectClientHandler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class StatefulSessionStubClusterSupport extends StubClusterSupport {

    private String sessionID;
    private String businessInterfaceName;
    
    static final long serialVersionUID = 5929629453015998804L;

    public StatefulSessionStubClusterSupport(Object stub) {
        super(stub);
    }

    public StatefulSessionStubClusterSupport() {
    }

    public StatefulSessionStubClusterSupport(Object stub, String businessInterfaceName, String sessionID) {
    	super(stub);
    	this.sessionID = sessionID;
    	this.businessInterfaceName = businessInterfaceName;
    }
    
    /**
     * Three paths. With no business interface name, a proxy home must carry a
     * RemoteEJBHomeClientHandler and yields the handler of the found object, while a non-proxy
     * home is treated as a SessionCluster and yields the found stub itself. With a name, the home
     * is treated as a BusinessHome and the found object's handler is returned.
     */
    protected Object getActualStubFromHome(Object homeStub) throws Exception {
    	Object obj = null;
    	// businessInterfaceName is set only by the three-argument constructor, so stubs built any
    	// other way always take this branch.
    	if (businessInterfaceName == null) {
    		// If given specific ejbObjectStub does not contain business interface name,
    		// this method catches home object and call findByInstanceKey(Object instanceKey).
    		if (homeStub instanceof Proxy) {
    			InvocationHandler ih = Proxy.getInvocationHandler(homeStub);
    			if (ih instanceof RemoteEJBHomeClientHandler) {
    				RemoteEJBHomeClientHandler ejbhomeCH = (RemoteEJBHomeClientHandler)ih;
    				Object ejbObjectStub = ejbhomeCH.findByInstanceKey(sessionID);
    				Object iv = Proxy.getInvocationHandler(ejbObjectStub);
    				sessionID = ((RemoteEJBObjectClientHandler)iv).getSessionID();
    				
    				return iv;
    			} else {
    				throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
    			}
    		} else {
    			obj = ((SessionCluster)homeStub).findByInstanceKey(sessionID);

    			// Update the session ID from the returned stub
    			if (obj instanceof JEUSRMIStub) {
    				// The returned stub's own cluster support holds the session ID; a result that
    				// is neither stub type leaves sessionID unchanged.
    				sessionID = ((StatefulSessionStubClusterSupport)((JEUSRMIStub)obj).getClusterSupport()).sessionID;
    			} else if (obj instanceof RMIStub) {
    				sessionID = ((StatefulSessionStubClusterSupport)((RMIStub)obj).getClusterSupport()).sessionID;
    			}
    			
    			return obj;
    		}
    	} else {
    		// EJB Clients invoke 'findByInstanceKey' method in BusinessHome stub.
    		obj = ((BusinessHome)homeStub).findByInstanceKey(businessInterfaceName, sessionID);
    		
			Object iv = Proxy.getInvocationHandler(obj);
			// The business object's handler supplies the session ID to use for the next recovery.
			sessionID = ((RemoteBusinessObjectClientHandler)iv).getSessionID();
			
			return iv;
    	}
    }
    
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
    
    public String getSessionID() {
    	return sessionID;
    }
}
