/*
 * Stateless-session redeployment support that turns an object looked up as a home into the stub
 * for calls, unwrapping proxies to their invocation handlers. When no business interface name is
 * set, it invokes a no-argument create on the home and accepts either of two home handler types.
 * When a name is set, it creates that business interface from a BusinessHome, or it accepts an
 * object that is already an EJB3 object proxy.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.jeus8.EJB2HomeClientProxyHandler;
import jeus.ejb.client.jeus8.EJB3ObjectClientProxyHandler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class StatelessSessionStubRedeploymentSupport extends StubRedeploymentSupport
{
	private String businessInterfaceName;
	
	public StatelessSessionStubRedeploymentSupport(Object stub, String exportName, String businessInterfaceName, String providerUrl, String version) {
		super(stub, exportName, providerUrl, version);
		this.businessInterfaceName = businessInterfaceName;
	}
	
	protected Object getActualStubFromHome(Object obj) throws Exception {
		if(businessInterfaceName == null) { // this home stub support the old-style interface
			if(obj instanceof Proxy){
				InvocationHandler ih = Proxy.getInvocationHandler(obj);
				// Both home handler kinds are treated alike: the home class they report must be
				// non-null, since create is found on it reflectively. A null class gives message
				// _10012, and any other handler gives _10011.
				if(ih instanceof RemoteEJBHomeClientHandler){
					RemoteEJBHomeClientHandler ejbhomeCH = (RemoteEJBHomeClientHandler)ih;
					if(ejbhomeCH.getEJBHomeClass() != null) {
						Method createMethod = ejbhomeCH.getEJBHomeClass().getMethod("create");
						Object ejbObjectStub = createMethod.invoke(obj);
						InvocationHandler stubProxy = Proxy.getInvocationHandler(ejbObjectStub);
						return stubProxy;
					}else{
						throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10012));
					}
				}else if(ih instanceof EJB2HomeClientProxyHandler) {
					EJB2HomeClientProxyHandler homeClientProxy = (EJB2HomeClientProxyHandler)ih; 
					if(homeClientProxy.getEJBHomeClass() != null) {
						Method createMethod = homeClientProxy.getEJBHomeClass().getMethod("create");
						Object stub = createMethod.invoke(obj);
						return Proxy.getInvocationHandler(stub);
					} else {
						throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10012));
					}
				}else{
					throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
				}
			}else{
				// A non-proxy home is called through its own class's create method, and the
				// created object is returned without unwrapping.
				Method createMethod = obj.getClass().getMethod("create");
				Object ejbObjectStub = createMethod.invoke(obj);
				return ejbObjectStub;
			}
		} else { // this home stub support the new-style interface
			if(obj instanceof BusinessHome) {
				BusinessHome bizHome = (BusinessHome)obj;
				Object bizObjectStub = bizHome.create(businessInterfaceName);
				return Proxy.getInvocationHandler(bizObjectStub);	
			} else if(obj instanceof Proxy) {
				InvocationHandler stubProxy = Proxy.getInvocationHandler(obj);
				if(stubProxy instanceof EJB3ObjectClientProxyHandler) {
					return stubProxy;
				} else {
					throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
				}
			} else {
				throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));				
			}
		}
	}	
}
