/*
 * Redeployment support for home stubs; the constructor passes the stub to the superclass both as
 * the stub and as its last argument.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.jeus8.EJB2HomeClientProxyHandler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class HomeStubRedeploymentSupport extends StubRedeploymentSupport {

    public HomeStubRedeploymentSupport(Object stub, String exportName, String providerUrl, String version) {
        super(stub, exportName, providerUrl, version, stub);
    }

    /**
     * Unlike HomeStubClusterSupport this sends no ping: a proxy yields its handler when that is a
     * RemoteEJBHomeClientHandler or EJB2HomeClientProxyHandler, any other handler throws, and a
     * non-proxy is returned unchanged.
     */
    protected Object getActualStubFromHome(Object homeStubProxy) throws Exception {
        if(homeStubProxy instanceof Proxy) {
        	InvocationHandler ih = Proxy.getInvocationHandler(homeStubProxy);
        	if(ih instanceof RemoteEJBHomeClientHandler){
        		return ih;
        	}
        	else if(ih instanceof EJB2HomeClientProxyHandler){
            	return ih;
            } else {
                throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
            }
        } else {
            return homeStubProxy;
        }
    }
}
