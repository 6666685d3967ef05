/*
 * Generates the Java source for a bean's EJB object implementation classes, one for the remote
 * component interface and one for the local one. initEJBObjectInfo has to run first. It loads and
 * checks the interfaces, picks the container base class from the bean kind, sets flags on the
 * shared BeanInfo and collects the interface methods that the writer methods read later. The
 * writers then emit static resource fields and a type code, a delegating method for each business
 * method plus remove(), and a chain that rethrows stored exceptions. Each generated business
 * method builds a RemoteRequest and brackets the bean call with container preInvoke and
 * postInvoke. Any failure is recorded in request.exception for the handlers that follow.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.FieldRW;
import jeus.ejb.util.CodeWriter;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.ejbHelper.StatefulSessionBeanPair;

class ObjectInfo extends InterfaceInfo {
    /**
     * Resource field names for the built-in EJBObject methods. They line up by index with the two
     * arrays below, so entry 2 pairs isIdenticalRRsc with isIdentical and its argument class
     * javax.ejb.EJBObject.class, and an empty string marks a method that takes no argument.
     */
    String[] remoteResources = {"getEJBHomeRsc", "getHandleRsc", "isIdenticalRRsc", "getPrimaryKeyRRsc"};
    private String[] remoteResourceMethods =
            {"getEJBHome",
                    "getHandle",
                    "isIdentical",
                    "getPrimaryKey"};
    private String[] remoteResourceMethodParamClasses =
            {"",
                    "",
                    "javax.ejb.EJBObject.class",
                    ""};
    /**
     * Local counterparts of the remote arrays, also kept in step by index. EJBLocalObject has no
     * getHandle, so these hold three entries instead of four.
     */
    String[] localResources = {"getEJBLocalHomeRsc", "isIdenticalLRsc", "getPrimaryKeyLRsc"};
    private String[] localResourceMethods =
            {"getEJBLocalHome",
                    "isIdentical",
                    "getPrimaryKey"};
    private String[] localResourceMethodParamClasses =
            {"",
                    "javax.ejb.EJBLocalObject.class",
                    ""};
    /**
     * Taken from the generator during init; writeWorkingBody looks up setter fields in it to find
     * the ones that are read-only.
     */
    EJBSQLGenerator sqlGen;

    /**
     * Fills in every field that the write methods read, so it must complete before any of them is
     * called; a missing or wrongly typed interface ends generation with a message-coded
     * EJBSourceGeneratorException.
     */
    void initEJBObjectInfo(EJBSourceGenerator generator) throws EJBSourceGeneratorException {

        this.generator = generator;
        this.beanInfo = generator.getBeanInfo();
        ClassLoader loader = generator.getClassLoader();
        BeanPair deployD = generator.getDescriptor();
        String moduleDomain = generator.getModuleDomain();

        sqlGen = generator.sqlGen;

        // The remote view is optional; when it is named, it must load through the module class
        // loader and extend EJBObject.
        if (deployD.getEJBObjectClassName() != null) {
            try {
                String remoteClassName = deployD.getEJBObjectClassName();
                classObject = loader.loadClass(remoteClassName);
            } catch (ClassNotFoundException ex) {
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7074);
            }
            if (!EJBObject.class.isAssignableFrom(classObject)) {
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7075);
            }
        }

        if (deployD.getEJBLocalObjectClassName() != null) {
            try {
                localClassObject = loader.loadClass(deployD.getEJBLocalObjectClassName());
            } catch (ClassNotFoundException ex) {
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7076);
            }
            if (!EJBLocalObject.class.isAssignableFrom(localClassObject)) {
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7077, deployD.getEJBLocalObjectClassName());
            }
        }


        localBaseClassName = "jeus.ejb.bean.objectbase.EJBLocalObjectImpl";

        // Session beans: a stateful descriptor gets the stateful base class, and every other
        // session bean is treated as stateless and flagged as such on beanInfo.
        if (!beanInfo.isEntity) {
            if (deployD instanceof StatefulSessionBeanPair) {
                baseClassName = "EJBStatefulSessionObjectImpl";
            } else {
                baseClassName = "EJBStatelessSessionObjectImpl";
                beanInfo.isStatelessSession = true;
            }
        } else {
            beanInfo.engineType = ((EntityBeanPair) deployD).getEngineType();
            // engine type 3 uses the "M" entity object base class
            if (beanInfo.engineType != 3)
                baseClassName = "EJBEntityObjectImpl";
            else
                baseClassName = "EJBEntityMObjectImpl";
            if (deployD instanceof CMEntityBeanPair) {
                beanInfo.isConManaged = true;
            } else {
                beanInfo.isBeanManaged = true;
            }

            // If the non-modifying methods cover the whole bean, it is marked read-only, and every
            // business method generated later then emits request.updating = false.
            beanInfo.nmMethods = ((EntityBeanPair) deployD).getNMMethods();
			
			if (beanInfo.isAllNMMethods()) {
				beanInfo.isReadOnlyBean = true;
			}
        }
        if (baseClassName == null)
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7078);

        // The impl class name must be known before the IIOP name is set, since that name is
        // derived from it; an impl name N gives N_IIOP.
        implClassName = getImplClassName(deployD, moduleDomain);

        //IIOP EJB Object Implementation class name
        deployD.setIIOPEJBObjectImplClassName(implClassName + "_IIOP");

        // Names and method lists are set only for a view whose interface loaded, so an absent view
        // leaves className or localClassName null, which writeResourceCodes relies on.
        if (classObject != null) {
            className = StringUtil.cutPackagePart(classObject.getName());
            classMethods = getApplicationMethods(false, false);
        }

        if (localClassObject != null) {
            localClassName = StringUtil.cutPackagePart(localClassObject.getName());
            localImplClassName = getLocalImplClassName(deployD, moduleDomain);
            localClassMethods = getApplicationMethods(false, true);
        }
        // Runs after every field above has been set.
        postInitialize();

    }

    @Override
    protected String getLocalImplClassPostfix() {
        return "LocalObjectImpl";
    }

    @Override
    protected String getImplClassPostfix() {
        return "ObjectImpl";
    }

    protected String getGenerationInterface() {
        return null;
    }

    /**
     * Takes the package as the text before the last dot, so com.acme.CartLocal gives com.acme; a
     * name with no dot fails with 7080. With no remote interface, classPackageName falls back to
     * the local package, which stays null if neither is named.
     */
    void setObjectPackageName(BeanPair deployD) throws EJBSourceGeneratorException {
        int index;
        String objectClassName;
        String localObjectClassName = deployD.getEJBLocalObjectClassName();
        if (localObjectClassName != null) {
            index = localObjectClassName.lastIndexOf('.');
            if (index == -1)
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7080);
            localClassPackageName = localObjectClassName.substring(0, index);
        }
        objectClassName = deployD.getEJBObjectClassName();
        if (objectClassName != null) {
            index = objectClassName.lastIndexOf('.');
            if (index == -1)
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7080);
            classPackageName = objectClassName.substring(0, index);
        } else {
            classPackageName = localClassPackageName;
        }
    }

    /**
     * Accessors for both views are always written, while the initialization passes a flag telling
     * whether that view's interface is absent.
     */
    @Override
    protected void writeResourceCodes(CodeWriter codewriter)
            throws IOException {
        writeResourceAccessor(codewriter, remoteResources);
        writeResourceAccessor(codewriter, localResources);


        writeResourceInitialization(codewriter, remoteResources,
                remoteResourceMethods, remoteResourceMethodParamClasses,
                false, className == null);
        writeResourceInitialization(codewriter, localResources,
                localResourceMethods, localResourceMethodParamClasses,
                true, localClassName == null);

        // Emits a type code for the home views: 0 means local home only, 1 means remote home only
        // and 2 means both. __jeus_getType below returns it.
        codewriter.cwrite("private static int type = ");
        if (generator.getHomeLocalClassObject() != null && generator.getHomeClassObject() == null)
            codewriter.write("0;");
        else if (generator.getHomeLocalClassObject() == null && generator.getHomeClassObject() != null)
            codewriter.write("1;");
        else if (generator.getHomeLocalClassObject() != null && generator.getHomeClassObject() != null)
            codewriter.write("2;");


        codewriter.write("public int __jeus_getType()");
        codewriter.write("{");
        codewriter.write("\treturn type;");
        codewriter.write("}");
        codewriter.write("");
    }

    /**
     * Remote methods and the remote remove are written before the local ones, and each view gets
     * its own remove.
     */
    @Override
    protected void writeInterfaceMethods(CodeWriter codewriter)
            throws IOException {
        if (classObject != null) {
            generateUserDefinedMethods(codewriter, classMethods,
                    false);
            generateRemoveMethod(codewriter, false);
        }

        if (localClassObject != null) {
            generateUserDefinedMethods(codewriter, localClassMethods, true);
            generateRemoveMethod(codewriter, true);
        }
    }

    /**
     * Every method draws a fresh ID from the generator before it is checked, so IDs follow the
     * order of the array. If CheckMappedInterfaceMethod rejects a method, generation stops with
     * 7079 naming it.
     */
    void generateUserDefinedMethods(CodeWriter codewriter, Method[] methods, boolean isLocal)
            throws IOException {

        for (int i = 0; i < methods.length; ++i) {
            Method m = methods[i];
            int methodID = generator.getMethodID();
            if (!CheckMappedInterfaceMethod(m.getName(), m, true))
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7079, m.getName());

            generateInterfaceMethod(codewriter, methods[i], 0, isLocal, false, methodID);
        }
    }

    /**
     * Only the remote interface is listed; with package a.b and class Foo it writes " implements
     * a.b.Foo" and returns {"a.b.Foo"}. With no remote view nothing is written and null is
     * returned.
     */
    @Override
    protected String[] writeImplementedInterfaceSignature(CodeWriter codewriter) throws IOException {

        Vector implementedInterfaces = new Vector();

        if (classObject != null) {
            implementedInterfaces.add(classPackageName + "." + className);
        }

        for (int i = 0; i < implementedInterfaces.size(); ++i) {
            if (i == 0) {
                codewriter.write(" implements ");
            } else {
                codewriter.write(", ");
            }
            codewriter.cwrite((String) implementedInterfaces.get(i));
        }

        if (implementedInterfaces.size() > 0) {
            return (String[]) implementedInterfaces.toArray(new String[]{});
        } else {
            return null;
        }
    }

    /**
     * Emits the body of one business method. An outer try wraps a RemoteRequest setup and an inner
     * try that calls the bean, records any Throwable in request.exception and runs postInvoke in
     * its finally. The handlers and the return come after that.
     */
    @Override
    protected void writeWorkingBody(
            CodeWriter codewriter,
            int methodType,
            Method m,
            boolean isLocalIntf,
            Class[] params,
            Class[] exceptions, int methodID) throws IOException {
        codewriter.write("try {");
        codewriter.TabIn();

        // Setting RemoteRequest
        codewriter.write("RemoteRequest request = new RemoteRequest();");
        codewriter.write("request.ejbObject = this;");
        codewriter.write("request.methodType = 0;");
        // The transaction attribute is written only for entity beans or container-managed
        // transactions, and is looked up for this method and view.
        if (beanInfo.isEntity || beanInfo.isContainerManagedTX)
            codewriter.write("request.txAttr = " + beanInfo.getTxAttribute(m, getGenerationType(isLocalIntf)) + ";");
        if (beanInfo.isEntity &&
                (beanInfo.isReadOnlyBean || beanInfo.isNonModifyingMethod(m)))
            codewriter.write("request.updating = false;");
        codewriter.write("");

        writeInitializingReturnValueForNormalMethod(m, codewriter);

        codewriter.write("");
        codewriter.write("try {");
        codewriter.TabIn();

        String methodName = m.getName();

        boolean writeBody = true;
        // A CMP setter such as setAge is matched to field Age. If that field is read-only, the
        // body becomes a single throw and skips preInvoke and the bean call; the generated
        // catch(Throwable) then stores that exception in request.exception.
        if (beanInfo.isConManaged && methodName.startsWith("set")) {

            FieldRW fieldRW = this.sqlGen.getFieldRWByFieldName(methodName.substring(3));

            if (fieldRW != null && fieldRW.isReadOnly()) {
                writeBody = false;
                if (fieldRW instanceof CMPFieldRW) {
                    codewriter.write("throw new JeusRuntimeException(\"The cmp field shared with a cmr field is read-only : " + fieldRW.fieldName + "\");");
                } else {
                    codewriter.write("throw new JeusRuntimeException(\"The cmr field shared with primary key cmp fields is read-only : " + fieldRW.fieldName + "\");");
                }
            }
        }

        // The status hooks wrap the call: the setting code runs before preInvoke, and the
        // recovering code runs in the finally before postInvoke, so it also runs when the call
        // fails.
        if (writeBody) {
            // Setting RemoteRequest
            writeStatusSettingCode(codewriter);
            codewriter.write("this.container.preInvoke(request);");
            codewriter.write(beanInfo.beanClassName + " ejbBean = (" + beanInfo.beanClassName +
                    ") request.ejbContext.ejbBean;");
            //	Execute
            writeSecurityChecking(codewriter, isLocalIntf, m, methodID);

            // With access control the call goes through the security helper using the per-method
            // field, for example method5Obj when methodID is 5. A PrivilegedActionException is
            // unwrapped so request.exception holds the wrapped exception, and this catch comes
            // ahead of the general Throwable catch on the same try.
            if (beanInfo.isUseAccessControl()) {
                Class returnType = m.getReturnType();
                if (returnType != void.class) {
                    writeTypeConversion(codewriter, returnType, "method" + methodID + "Obj");
                } else {
                    codewriter.write("\tEJBSecurity.runEJBBusinessCode(ejbBean, method" + methodID + "Obj, args);");
                }
                codewriter.write("} catch(PrivilegedActionException ex) {");
                codewriter.write("\trequest.exception = ex.getException();");
                codewriter.write("\tlogger.log(Level." + JeusMessage_EJB11._7060_LEVEL.toString() + ", \"" +
                        ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7060) + "\",ex);");
            } else {
                // For a method with two parameters this emits "returnValue = ejbBean.name(arg0,
                // arg1);", leaving out the assignment when the method returns void.
                if (m.getReturnType() != void.class)
                    codewriter.cwrite("	returnValue = ");
                codewriter.cwrite("\tejbBean." + m.getName() + "(");
                for (int i = 0; i < params.length; ++i) {
                    if (i != 0)
                        codewriter.cwrite(", ");
                    codewriter.cwrite("arg" + i);
                }
                codewriter.write(");");
            }
        }
        codewriter.write("} catch(Throwable ex) {");
        codewriter.write("\trequest.exception = ex;");
        codewriter.write("\tlogger.log(Level." + JeusMessage_EJB11._7060_LEVEL.toString() + ", \"" +
                ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7060) + "\",ex);");

        codewriter.write("} finally {");
        writeStatusRecoveringCode(codewriter);
        codewriter.write("	this.container.postInvoke(request);");
        codewriter.write("}");

        writeRecoveringEnvironment(codewriter, m, true);

        writeExceptionHandler(codewriter, exceptions);

        // returnValue is written only for non-void methods and is returned after the exception
        // handler; the outer finally that follows is empty.
        if (m.getReturnType() != void.class)
            codewriter.write("return returnValue;");
        codewriter.TabOut();
        codewriter.write("} finally {");
        codewriter.write("}");
    }

    /**
     * Empty here, so it emits nothing; a subclass's output lands in the generated finally just
     * before postInvoke.
     */
    protected void writeStatusRecoveringCode(CodeWriter codewriter)
            throws IOException {
    }

    /**
     * Empty here, so it emits nothing; a subclass's output runs just before preInvoke.
     */
    protected void writeStatusSettingCode(CodeWriter codewriter)
            throws IOException {
    }

    /**
     * Passes null for the extra argument and lets beanInfo decide whether access control is used.
     */
    protected void writeSecurityChecking(CodeWriter codewriter, boolean isLocalIntf, Method m, int methodID)
            throws IOException {
        writeSecurityChecking(codewriter, isLocalIntf, m, null, methodID, beanInfo.isUseAccessControl());
    }

    /**
     * Rethrows the recorded exception with its own type when it is one of these RemoteException
     * subclasses or a RemoteException itself. Any other exception falls through to the rest of the
     * generated handler.
     */
    @Override
    protected void writeExceptionHandlerPerClass(CodeWriter codewriter)
            throws IOException {
        codewriter.write(
                "if(request.exception instanceof javax.transaction.TransactionRolledbackException) {");
        codewriter.write("\tthrow (javax.transaction.TransactionRolledbackException)request.exception; ");
        codewriter.write("}else if(request.exception instanceof javax.transaction.TransactionRequiredException) {");

        codewriter.write("\tthrow (javax.transaction.TransactionRequiredException)request.exception; ");
        codewriter.write("}else if(request.exception instanceof java.rmi.NoSuchObjectException) {");

        codewriter.write("\tthrow (java.rmi.NoSuchObjectException)request.exception; ");
        codewriter.write("}else if(request.exception instanceof java.rmi.RemoteException) {");
        codewriter.write("\tthrow (java.rmi.RemoteException)request.exception; ");

        codewriter.write("}");
    }

    /**
     * Finds remove() on EJBObject or EJBLocalObject by reflection, so that its transaction
     * attribute and resource field can be resolved. The local version is emitted as __remove, so
     * that both views can be implemented by one class without a clashing signature.
     */
    private void generateRemoveMethod(CodeWriter codewriter, boolean isLocalIntf)
            throws EJBSourceGeneratorException, IOException {

        Method m;

        try {
            if (isLocalIntf)
                m = EJBLocalObject.class.getDeclaredMethod("remove");
            else
                m = EJBObject.class.getDeclaredMethod("remove");

        } catch (NoSuchMethodException ex) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7081);
        }

        int methodID = generator.getMethodID();
        // Resource codes
        writeResourceFieldDeclaration(codewriter, methodID, isLocalIntf, m, true);

        // Method head code
        codewriter.write(
                "public void "
                        + (isLocalIntf ? "__" : "")
                        + "remove() throws RemoveException, RemoteException");
        codewriter.write("{");
        codewriter.TabIn();
        writeSettingEnvironment(codewriter, isLocalIntf, m);

        // RemoteRequest
        codewriter.write("RemoteRequest request = new RemoteRequest();");
        // remove uses methodType 4, while business methods use 0, and it sets txAttr only for
        // entity beans.
        codewriter.write("request.methodType = 4;");

        if (beanInfo.isEntity)
            codewriter.write(
                    "request.txAttr = "
                            + beanInfo.getTxAttribute(m, getGenerationType(isLocalIntf))
                            + ";");

        codewriter.write("try {");

        // Delegates to innerRemove with this method's resource field and the view flag; with
        // methodID 7 on the local view this gives "innerRemove(request, nullObjectArray,
        // method7Rsc, true);".
        codewriter.write(
                "	innerRemove(request, nullObjectArray, method"
                        + methodID
                        + "Rsc, "
                        + isLocalIntf
                        + ");");
        codewriter.write("} finally {");
        codewriter.TabIn();
        writeRecoveringEnvironment(codewriter, m, false);
        codewriter.TabOut();
        codewriter.write("}");
        codewriter.TabOut();
        codewriter.write("}");
    }

    /**
     * Selects the BeanInfo view constant that getTxAttribute uses to find the attribute for the
     * local or remote view.
     */
    @Override
    protected int getGenerationType(boolean isLocalIntf) {
        return isLocalIntf ? BeanInfo.TYPE_LOCAL_OBJECT : BeanInfo.TYPE_OBJECT;
    }

    @Override
    protected String getGenerationInterface(boolean isLocalIntf) {
        return isLocalIntf ? "Local" : "Remote";
    }
}
