/*
 * Acts as the client proxy handler for EJB 3 business objects. The container-based constructor
 * takes the call-by-reference and stateful flags from the container, turns on cluster handling
 * with the remote idempotent methods when the container is clustered, and, when graceful
 * redeployment is supported, attaches stateful or stateless stub redeployment support and sets the
 * version to the application index. reloadProxy rebuilds a proxy for the caller's class loader. It
 * recreates the business object when the local handler is inactive, and for stateful beans it also
 * creates a new session and registers it for same-JVM calls.
 */
package jeus.ejb.client.jeus8;

import java.lang.reflect.Proxy;

import javax.ejb.EJBException;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.bean.rmi.StatefulSessionStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.CalleeEJBInfo;
import jeus.ejb.client.ClassReloader;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.io.SerializableBusinessObjectHandler;
import jeus.ejb.io.SerializableObjectFactory;
import jeus.util.server.JeusEnvironment;

public class EJB3ObjectClientProxyHandler extends EJBObjectClientProxyHandler
{
    private static final long serialVersionUID = 60L;

    private boolean isStateful;

    public EJB3ObjectClientProxyHandler(String ejbId, String internalSessionId, Class interfaceClass, RemoteInvoker stub, SessionContainer container,
    	boolean isLocalProxy)
    {
       // The seven-argument constructor runs first, so isStateful and the superclass state are set
       // before cluster and redeployment setup.
       this(ejbId, internalSessionId, interfaceClass, stub, container.getBeanInfo().isCallByReference(), container.isStateful(), isLocalProxy);
       if (container.isClustered())
       {
           this.setCluster(container.getBeanInfo().getRemoteIdempotentMethods());
       }
       boolean isGracefulRedeploymentSupported = container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation().isGracefulRedeploymentSupported();
       if (isGracefulRedeploymentSupported)
	   {
	       String exportName = container.getExportName();
           // Falls back to the remote business object JNDI name when the container has no export
           // name.
           if (exportName == null)
           {
               exportName = container.getRemoteBusinessObjectJndiName();
           }

           StubRedeploymentSupport redeploymentSupport;
	       if (container.isStateful())
	       {
	    	   redeploymentSupport =
	    		new StatefulSessionStubRedeploymentSupport(this, exportName,
                                                           JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(), container.getModuleDeployer().getApplicationIndex());
	       }
	       else
	       {
	    	   String remoteHomeInterfaceName;
	    	   
	    	   // Unlike the stateful case, stateless redeployment support also receives the
	    	   // interface class name.
	    	   remoteHomeInterfaceName = interfaceClass.getName();
	    	   redeploymentSupport =
	               new StatelessSessionStubRedeploymentSupport(this, exportName, remoteHomeInterfaceName,
                                                               JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(), container.getModuleDeployer().getApplicationIndex());	    	   
	       }
	       
	       this.setStubRedeploymentSupport(redeploymentSupport);
		   // Uses the same application index that was passed to the redeployment support.
		   this.setVersion(container.getModuleDeployer().getApplicationIndex());
	   }

       
    }
    
    public EJB3ObjectClientProxyHandler(String ejbId, String internalSessionId, Class interfaceClass, RemoteInvoker stub,
    	boolean callByReference, boolean isStateful, boolean isLocalProxy)
    {
        super(ejbId, internalSessionId, interfaceClass, stub, callByReference, isLocalProxy);
        this.isStateful = isStateful;
    }
    

    public boolean isStateful()
    {
        return isStateful;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * Casts the inherited handler, so it fails with ClassCastException if that handler is not a
     * BusinessObjectHandler.
     */
    public BusinessObjectHandler getLocalCallHandler()
    {
        return (BusinessObjectHandler) handler;
    }

    public Class getInterfaceClass()
    {
        return interfaceClass;
    }

    public String getInterfaceName()
    {
        return interfaceName;
    }

    public void setHomeHandle(String homeId, BusinessHome homeImpl, ClassLoader loader)
    {
        // Registers under homeId in the shared stateless map, replacing any earlier entry for that
        // key.
        calleeEJBInfosInSameJVMForStateless.put(homeId, new CalleeEJBInfo<RemoteInvokerHandler>((RemoteInvokerHandler) homeImpl, loader));
    }

    public SerializableObjectFactory getSerializableObjectFactory()
    {
        // The factory carries only the IDs and the interface name, not the live handler.
        return new SerializableBusinessObjectHandler(ejbId, sessionId, interfaceClass.getName());
    }

    public String toString()
    {
        return super.toString() + ", ejbId = " + ejbId + ", sessionId = " + sessionId;
    }

    public Object reloadProxy(Object proxy) throws Exception
    {
        EJB3ObjectClientProxyHandler clientStub = (EJB3ObjectClientProxyHandler)Proxy.getInvocationHandler(proxy);
    	BusinessObjectHandler localCallHandler = clientStub.getLocalCallHandler();
		SessionContainer container = localCallHandler._getContainer();

    	// An inactive handler is replaced on this instance by a new business object from the same
    	// container; creation failure becomes an EJBException without the original cause.
    	if(!localCallHandler.isActive()) {
    		try {
    			handler = (BusinessObjectHandler)container.createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);
    		} catch(Exception e) {
    			throw new EJBException("failed to create EJB " + ejbId);
    		}
    	}
    	Class interfaceClass = clientStub.getInterfaceClass();

    	ClassLoader classLoaderOfCallee = container.getClassLoader();
        ClassLoader classLoaderOfCaller = Thread.currentThread().getContextClassLoader();

        // Stateful: the proxy is first reloaded into the caller's loader, then a new session is
        // created, its ID is set on the reloaded stub, and the session is registered for same-JVM
        // calls with the callee loader and application ID and index.
        if (clientStub.isStateful()) {
            proxy = ClassReloader.reloadObject(classLoaderOfCaller, proxy);
            clientStub = (EJB3ObjectClientProxyHandler) Proxy.getInvocationHandler(proxy);

            BusinessObjectHandler handler = (BusinessObjectHandler)((StatefulSessionContainer) container).createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);

            String sessionId = handler._getInternalSessionID();
            clientStub.setSessionId(sessionId);

            EJBModuleDeployer deployer = container.getBeanInfo().getModuleInfo().getEjbModuleDeployer();
            clientStub.putEJBInfoInSameJVM(handler.getEJBIDForClientHandler(), sessionId, handler, handler._getContainer().getClassLoader(), deployer.getApplicationID(), deployer.getApplicationIndex());
            clientStub.setLocalCallHandler(interfaceClass, handler);

        } else {

            // Stateless: the proxy is reloaded only in isolated class loading mode; otherwise the
            // same proxy object is returned.
            boolean isolated = ClassReloader.isIsolatedClassloadingMode(classLoaderOfCaller, classLoaderOfCallee, clientStub.getInterfaceName());
            if (isolated) {
                proxy = ClassReloader.reloadObject(classLoaderOfCaller, proxy);
            }
        }


        return proxy;
    }


    /**
     * Defers to the superclass; this class declares no hashCode of its own.
     */
    @Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
