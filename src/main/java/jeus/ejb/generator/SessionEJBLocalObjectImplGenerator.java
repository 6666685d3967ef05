/*
 * Generates the EJBLocalObject implementation for a session bean. The constructor calls init with
 * remote set to false, the bean's local object interface and EJBLocalSessionObjectBase as the
 * superclass, so generate can be called right after construction. Each business method is written
 * by SessionImplHelper, with the Local interface type and EJBException as the wrapper for
 * unexpected exceptions.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;

import javax.ejb.EJBException;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.EJBLocalSessionObjectBase;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.codegen.ClassWriter;

/**
 * Implementation code generator for EJBLocalObject interface.
 */
public class SessionEJBLocalObjectImplGenerator extends EJBLocalObjectImplGenerator {
    protected SessionBeanInfo beanInfo;
    protected SessionImplHelper sessionImplHelper;

    public SessionEJBLocalObjectImplGenerator(FileArchive archive, ClassLoader loader, SessionBeanInfo beanInfo) throws CodeGenerationException {
        super(archive, loader, beanInfo);
        this.beanInfo = beanInfo;
        // The helper must exist before generate calls writeUserDefinedMethod, so it is created
        // here, ahead of init.
        sessionImplHelper = new SessionImplHelper(archive, loader, beanInfo);
        init(false, beanInfo.getEJBLocalObjectClassName(), EJBLocalSessionObjectBase.classname);
    }

    protected void writeUserDefinedMethod(ClassWriter cw, Method method, int count) throws CodeGenerationException {
        // The index names the generated method field, for example $method_0 for the first method.
        // Checked exceptions that the method declares are rethrown as they are, and any other
        // exception is wrapped in EJBException.
        sessionImplHelper.writeBusinessMethod(cw, new MethodInfo(method), count, MethodInterfaceType.Local, EJBException.class);
    }

}
