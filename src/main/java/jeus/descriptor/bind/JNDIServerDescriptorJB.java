/*
 * Builds a JNDIServerDescriptor whose only content is the thread-pooling descriptor of the
 * server's naming-server configuration. Missing naming-server or pooling elements are created and
 * written back into the passed ServerType, so the caller's configuration is changed. Only the
 * pooling element gets its schema defaults filled before ThreadPoolingDescriptorJaxbHelper
 * converts it.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.util.XmlUtils;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.NamingServerType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SharedPoolType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class JNDIServerDescriptorJB extends JNDIServerDescriptor implements  Serializable {
    static final long serialVersionUID = -649652897661745917L;

    /**
     * Template built once when the class loads; callers receive a clone, so this shared instance
     * itself is not attached to any server's configuration.
     */
    public final static NamingServerType defaultNamingType;
    static {
        ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

        defaultNamingType = objectFactory.createNamingServerType();
    }

    public static JNDIServerDescriptor getJNDIServerDescriptor(ServerType runtimeServerType) {
        JNDIServerDescriptor jndiDesc = new JNDIServerDescriptor();
        NamingServerType namingServerType = runtimeServerType.getNamingServer();

        //in case of unexpected operation. set default value
        if (namingServerType == null) {
            namingServerType =  (NamingServerType) defaultNamingType.clone();
            runtimeServerType.setNamingServer(namingServerType);
        }

        ThreadPoolingType runtimeThreadPoolType = namingServerType.getPooling();

        //in case of unexpected operation. set default value
        if (runtimeThreadPoolType == null) {
            // A newly created pooling element is given an empty shared pool child before defaults
            // are filled.
            ObjectFactory objectFactory = new ObjectFactory();
            runtimeThreadPoolType = objectFactory.createThreadPoolingType();
            SharedPoolType shared = objectFactory.createSharedPoolType();
            runtimeThreadPoolType.setShared(shared);
            namingServerType.setPooling(runtimeThreadPoolType);
        }

        //the thread pool is nested in the naming server configuration,
        //so its defaults have to be filled separately
        XmlUtils.fillDefault(runtimeThreadPoolType);

        jndiDesc.setThreadPoolingDescriptor(
                ThreadPoolingDescriptorJaxbHelper.getThreadPoolingDescriptor(runtimeThreadPoolType));
        return jndiDesc;
    }
}
