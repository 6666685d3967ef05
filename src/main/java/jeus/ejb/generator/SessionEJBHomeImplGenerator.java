/*
 * Generates the EJBHome implementation for a session bean. Only methods whose names start with
 * "create" are accepted, and each is written with RemoteException as the exception type. The
 * remove-by-primary-key and remove-by-handle hooks are overridden to write nothing. For stateful
 * beans a findByInstanceKey method is added after the inherited methods.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.MethodWriter;
import jeus.util.message.JeusMessage_EJB11;

/**
 * Implementation code generator for EJBHome interface.
 */
public class SessionEJBHomeImplGenerator extends EJBHomeImplGenerator {
    /**
     * Typed as SessionBeanInfo so that isStateful and getHomeImplStubInterfaces can be called; it
     * hides the inherited beanInfo field, and the constructor sets both to the same object.
     */
    protected SessionBeanInfo beanInfo;


    public SessionEJBHomeImplGenerator(FileArchive archive, ClassLoader loader, SessionBeanInfo beanInfo) throws CodeGenerationException {
        super(archive, loader, beanInfo);
        this.beanInfo = beanInfo;
    }


    /**
     * The method is validated first, then its name prefix is checked: "createAccount" is written
     * as a create method, while "findAccount" stops generation with an error.
     */
    protected void writeUserDefinedMethod(ClassWriter cw, Method method, int count) throws CodeGenerationException {
        validateUserDefinedMethod(method);

        if (method.getName().startsWith("create")) {
            writeCreateMethod(cw, method, count, RemoteException.class);
        } else {
            throw new CodeGenerationException("Only create method can be declared");
        }
    }

    protected void writeRemoveWithPrimaryKeyMethod(ClassWriter cw) {
    }

    protected void writeRemoveWithHandleMethod(ClassWriter cw) {
    }

    protected void writeOtherMethods(ClassWriter cw) throws CodeGenerationException {
        super.writeOtherMethods(cw);

        //Add findByInstanceKey method for stateful session bean
        if (beanInfo.isStateful()) {
            // The generated method first checks whether the container is suspended and throws
            // EJBServerAlreadyDownException with a localized message; otherwise it returns the
            // result of _findByInstanceKey.
            writeFindByInstanceKey(cw);
        }


    }

    private void writeFindByInstanceKey(ClassWriter classWriter) {
        MethodWriter mw = classWriter.addMethod("public final javax.ejb.EJBObject findByInstanceKey(String sesID)" +
                " throws java.rmi.RemoteException");
        mw.wln("if(container.isSuspended())");
        mw.indentIn();
        mw.wln("throw new jeus.ejb.ejbserver.EJBServerAlreadyDownException(\"" + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7057) + "\");");
        mw.indentOut();

        mw.wln("return super._findByInstanceKey(sesID);");
    }

    /**
     * The stub interfaces come straight from the bean metadata rather than from the home
     * interface.
     */
    public String[] getInterfaces() {
        return beanInfo.getHomeImplStubInterfaces();
    }
}
