package jeus.ejb.generator;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.CodeUtil;
import jeus.util.codegen.MethodWriter;

/**
 * Helper class for the implementation code generation.
 */
public class SessionImplHelper extends EJBClassGenerator {

    protected SessionImplHelper(FileArchive archive, ClassLoader loader, BeanInfo beanInfo) {
        super(archive, loader, beanInfo);
    }

    /**
     * Writes a method which implements user-defined method. If the method declares a throwable
     * that is not a java.lang.Exception, then throws the CodeGenerationException.
     *
     * @param cw                      the class writer to add the method to.
     * @param method                  the user-defined method to be implemented.
     * @param index                   method index. used to make identifiers of generated class member fields.
     * @param unexpectedException     unexpected exception type. If the invoked method throws
     *                                unexpected exception, then it is wrapped to this unexpected exception.
     * @throws CodeGenerationException
     */
    protected void writeBusinessMethod(ClassWriter cw, MethodInfo method, int index, MethodInterfaceType methodIntfType, Class unexpectedException) throws CodeGenerationException {
        // Each declared throwable must be an Exception subclass; an Error or raw Throwable in a
        // throws clause fails generation.
        for (Class ex : method.getExceptionTypes()) {
            if (!Exception.class.isAssignableFrom(ex)) {
                String error = method + " should throw java.lang.Exception or its subclass only";
                throw new CodeGenerationException(error);
            }
        }

        Class[] paramTypes = method.getParameterTypes();
        Class returnType = method.getReturnType();
        String methodName = method.getName();
        Class[] exceptionTypes = method.getExceptionTypes();

        // The index keeps field names distinct, e.g. index 3 gives "$method_3".
        String methodVar = "$method_" + index;
        writeMethodField(cw, methodVar, beanClassName, method);

        MethodWriter mw = cw.addMethod(Modifier.PUBLIC, returnType, methodName, paramTypes, exceptionTypes);
        mw.wln("Object $result = null;");
        mw.wtry();

        String[] params = CodeUtil.nameParameters(paramTypes);
        String paramList = "";
        // Primitive arguments are boxed for the Object array, e.g. an int parameter becomes "new
        // Integer(p)" while object parameters pass unchanged; commas go between entries only.
        for (int i = 0; i < params.length; i++) {
            String wrapperClassName = CodeUtil.getWrapperClassName(paramTypes[i]);
            if (!paramList.equalsIgnoreCase("")) {
                paramList += ",";
            }
            if (wrapperClassName != null) {
                paramList += "new " + wrapperClassName + "(" + params[i] + ")";
            } else {
                paramList += params[i];
            }
        }

        mw.wln("Object[] $params = new Object[]{" + paramList + "};");
        mw.wln(InvocationRequest.classname + " $inv = " + InvocationRequest.classname + ".create(null, null, " + methodVar + ", $params);");
        mw.wln("$result = super._invoke($inv);");

        // Duplicate or overlapping declared exceptions are reduced so the generated instanceof
        // checks stay unique.
        Vector<Class> catchList = computeUniqueCatchList(exceptionTypes);

        mw.wcatch("java.lang.Exception ex");
        mw.wln("// rethrow runtime exceptions and any checked exceptions");
        Enumeration enumeration = catchList.elements();
        while (enumeration.hasMoreElements()) {
            Class ex = (Class) enumeration.nextElement();
            // Declared and runtime exceptions are rethrown as is; anything else falls through to
            // the wrapper below.
            mw.wln("if(ex instanceof " + ex.getName() + ") throw (" + ex.getName() + ")ex;");
        }
        mw.wln("throw new " + unexpectedException.getName() + "(\"Unexpected exception\", ex);");
        mw.wtryend();

        // Void methods emit no return; primitive results are cast to their wrapper and unboxed,
        // e.g. an int result becomes ((Integer)$result) followed by its primitive accessor.
        if (returnType != null && returnType != void.class) {
            // primitive return values are unboxed from their wrapper
            if (returnType.isPrimitive()) {
                String type = CodeUtil.getWrapperClassName(returnType);
                mw.wln("return ((" + type + ")$result)." + CodeUtil.getPrimativeMethodName(type) + ";");
            } else {
                String type = CodeUtil.getClassName(returnType);
                mw.wln("return ((" + type + ")$result);");
            }
        }
    }

}
