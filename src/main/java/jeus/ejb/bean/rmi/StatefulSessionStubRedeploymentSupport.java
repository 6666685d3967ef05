/*
 * Stateful-session redeployment support that turns an object looked up as a home into the stub to
 * use. A dynamic proxy yields its EJBClientProxyHandler, any other proxy handler fails with
 * message _10011, and a non-proxy object is returned unchanged.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import jeus.ejb.client.jeus8.EJBClientProxyHandler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class StatefulSessionStubRedeploymentSupport extends StubRedeploymentSupport
{
	public StatefulSessionStubRedeploymentSupport(Object stub, String exportName, String providerUrl, String version) {
		super(stub, exportName, providerUrl, version);
	}

	protected Object getActualStubFromHome(Object obj) throws Exception {
		// Home stub marshalling - clustering.
		if(obj instanceof Proxy){
			InvocationHandler ih=Proxy.getInvocationHandler(obj);
			if(ih instanceof EJBClientProxyHandler){
				return ih;
			}else{
				throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
			}
		}else{
			return obj;
		}
		
	}
}
