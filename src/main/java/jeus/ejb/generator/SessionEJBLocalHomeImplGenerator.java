/*
 * Generates the EJBLocalHome implementation for a session bean. Like the remote home generator, it
 * accepts only methods whose names start with "create". It passes RuntimeException instead of
 * RemoteException as the exception type for those methods. Only the remove-by-primary-key hook is
 * overridden to write nothing.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.codegen.ClassWriter;

/**
 * Implementation code generator for EJBLocalHome interface.
 */
public class SessionEJBLocalHomeImplGenerator extends EJBLocalHomeImplGenerator {
    protected SessionBeanInfo beanInfo;

    public SessionEJBLocalHomeImplGenerator(FileArchive archive, ClassLoader loader, SessionBeanInfo beanInfo) throws CodeGenerationException {
        super(archive, loader, beanInfo);
        this.beanInfo = beanInfo;
    }


    /**
     * For example, a method named "create" or "createWithId" passes the check, and any other name
     * stops generation with an error.
     */
    protected void writeUserDefinedMethod(ClassWriter cw, Method method, int count) throws CodeGenerationException {
        validateUserDefinedMethod(method);

        if (method.getName().startsWith("create")) {
            writeCreateMethod(cw, method, count, RuntimeException.class);
        } else {
            throw new CodeGenerationException("Only create method can be declared");
        }
    }

    protected void writeRemoveWithPrimaryKeyMethod(ClassWriter cw) {
    }
}
