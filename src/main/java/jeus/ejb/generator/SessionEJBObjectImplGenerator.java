/*
 * Generates the remote EJBObject implementation for a session bean. The constructor picks the
 * stateful or stateless object base class from the bean metadata, then calls init with remote set
 * to true and the bean's EJBObject interface. Each business method is delegated to
 * SessionImplHelper, with the Remote interface type and RemoteException as the wrapper for
 * unexpected exceptions.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.EJBStatefulSessionObjectBase;
import jeus.ejb.baseimpl.EJBStatelessSessionObjectBase;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.codegen.ClassWriter;

/**
 * Implementation code generator for EJBObject interface.
 */
public class SessionEJBObjectImplGenerator extends EJBObjectImplGenerator {
    protected SessionBeanInfo beanInfo;
    protected SessionImplHelper sessionImplHelper;

    public SessionEJBObjectImplGenerator(FileArchive archive, ClassLoader loader, SessionBeanInfo beanInfo) throws CodeGenerationException {
        super(archive, loader, beanInfo);
        this.beanInfo = beanInfo;
        sessionImplHelper = new SessionImplHelper(archive, loader, beanInfo);
        String baseClassName;
        // Stateful beans extend EJBStatefulSessionObjectBase, and every other session bean extends
        // EJBStatelessSessionObjectBase.
        if (beanInfo.isStateful()) {
            baseClassName = EJBStatefulSessionObjectBase.classname;
        } else {
            baseClassName = EJBStatelessSessionObjectBase.classname;
        }
        init(true, beanInfo.getEJBObjectClassName(), baseClassName);
    }

    protected void writeUserDefinedMethod(ClassWriter cw, Method method, int count) throws CodeGenerationException {
        // In the generated code, exceptions the method declares are rethrown as they are. Anything
        // else is wrapped in a RemoteException with the message "Unexpected exception".
        sessionImplHelper.writeBusinessMethod(cw, new MethodInfo(method), count, MethodInterfaceType.Remote, RemoteException.class);
    }
}
