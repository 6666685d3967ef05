/*
 * Stateless-session cluster support that turns a home looked up on another cluster member into a
 * fresh object stub. The base class's failover path calls getActualStubFromHome after it finds
 * that home. With no business interface name, the home's no-argument create method is invoked
 * reflectively. Otherwise the home is used as a BusinessHome to create the named interface.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class StatelessSessionStubClusterSupport extends StubClusterSupport
{
	private String businessInterfaceName;

	private static final long serialVersionUID = -4849990803207500731L;

	public StatelessSessionStubClusterSupport(Object stub){
		super(stub);
	}

	public StatelessSessionStubClusterSupport(){ //for re-deserialization
		super();
	}

	public StatelessSessionStubClusterSupport(Object stub, String businessInterfaceName){
		super(stub);
		this.businessInterfaceName = businessInterfaceName;
	}

    protected Object getActualStubFromHome(Object homeStub) throws Exception {
		// A proxy home must carry a RemoteEJBHomeClientHandler that reports a home class, because
		// create is looked up on that class; the created proxy is unwrapped to its invocation
		// handler, while a non-proxy home's create result is returned as is.
		if(businessInterfaceName == null) { // this home stub support the old-style interface
			if(homeStub instanceof Proxy){
				InvocationHandler ih = Proxy.getInvocationHandler(homeStub);
				if(ih instanceof RemoteEJBHomeClientHandler){
					RemoteEJBHomeClientHandler ejbhomeCH = (RemoteEJBHomeClientHandler)ih;
					if(ejbhomeCH.getEJBHomeClass() != null) {
						Method createMethod = ejbhomeCH.getEJBHomeClass().getMethod("create");
						Object ejbObjectStub = createMethod.invoke(homeStub);
						InvocationHandler stubProxy = Proxy.getInvocationHandler(ejbObjectStub);
						return stubProxy;
					}else{
						throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10012));
					}
				}else{
					throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
				}
			}else{
				Method createMethod = homeStub.getClass().getMethod("create");
				Object ejbObjectStub = createMethod.invoke(homeStub);
				return ejbObjectStub;
			}
		} else { // this home stub support the new-style interface
			// The cast throws ClassCastException when the home is not a BusinessHome; the created
			// business proxy is unwrapped to its handler.
			BusinessHome bizHome = (BusinessHome)homeStub;
			Object bizObjectStub = bizHome.create(businessInterfaceName);
			return Proxy.getInvocationHandler(bizObjectStub);
		}
	}
}
