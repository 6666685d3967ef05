/*
 * Cluster support for entity bean stubs: a working remote object is recovered from a home stub by
 * calling its findByPrimaryKey with the primary key stored through setKey.
 */
package jeus.ejb.bean.rmi;

import java.lang.reflect.Method;

import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

public class EntityStubClusterSupport extends StubClusterSupport {

    private Object key;

    static final long serialVersionUID = -1644829421207838016L;

    public EntityStubClusterSupport(Object stub) {
        super(stub);
    }

    public EntityStubClusterSupport() {
    }

    /**
     * Scans the home's public methods by reflection and invokes the first one named
     * findByPrimaryKey with key; if there is none, it fails with a JeusRuntimeException naming the
     * home class.
     */
    protected Object getActualStubFromHome(Object homeStub) throws Exception {
        // homeStub should be home stub, and have findByPrimaryKey method

        Method[] methods = homeStub.getClass().getMethods();
        int i;
        for (i = 0; i < methods.length; i ++) {
            Method method = methods[i];
            if (method.getName().equals("findByPrimaryKey")) {
                return method.invoke(homeStub, new Object[] { key });
            }
        }

        throw new JeusRuntimeException(
                JeusMessageBundles.getMessage(JeusMessage_EJB13._10010, homeStub.getClass()
                        .getName()));
    }

    public void setKey(Object instanceKey) {
        key = instanceKey;
    }
}
