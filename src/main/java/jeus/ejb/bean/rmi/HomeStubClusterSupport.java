/*
 * Cluster support for home stubs, where the home itself is the object to recover, so no finder
 * call is made.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.ejb.EJBHome;

import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class HomeStubClusterSupport extends StubClusterSupport {

    public HomeStubClusterSupport(Object stub) {
        super(stub);
    }

    public HomeStubClusterSupport() {
    }

    /**
     * The metadata or ping call checks that the home answers, letting a failure surface here; a
     * dynamic-proxy home is replaced by its RemoteEJBHomeClientHandler, any other handler is
     * rejected, and a plain stub is returned unchanged.
     */
    protected Object getActualStubFromHome(Object homeStub) throws Exception {
        // for ping.
        if (homeStub instanceof EJBHome) {
            ((EJBHome) homeStub).getEJBMetaData();
        } else if (homeStub instanceof BusinessHome) {
            ((BusinessHome) homeStub).ping();
        }

        if (homeStub instanceof Proxy) {
            // home returned dynamic proxy
            InvocationHandler ih = Proxy.getInvocationHandler(homeStub);
            if (ih instanceof RemoteEJBHomeClientHandler) {
                return ih;
            } else {
                throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
            }
        }

        return homeStub;
    }
}
