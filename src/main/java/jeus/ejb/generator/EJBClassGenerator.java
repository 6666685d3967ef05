/*
 * Extends the base generator with bean metadata and helpers that emit parts of a generated class
 * through a ClassWriter. These parts are static Method fields resolved by reflection in static
 * initializers, and EJBMethodPermission fields with getters. It also filters a user interface's
 * methods against a base interface, and merges same-declaration methods gathered from several
 * interfaces, rejecting clashing return types.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.StringUtil;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.CodeUtil;
import jeus.util.codegen.MethodWriter;

public abstract class EJBClassGenerator extends ClassGenerator {
    protected BeanInfo beanInfo;

    protected String beanClassName;

    protected Class beanClass;

    /**
     * The name fields below are only returned by the getters here. This class never assigns them,
     * so they stay null until set elsewhere.
     */
    protected String packageName;

    protected String baseClassName;

    protected String implClassName;

    protected String fullImplClassName;

    protected EJBClassGenerator(FileArchive archive, ClassLoader loader, BeanInfo beanInfo) {
        super(archive, loader);
        this.beanInfo = beanInfo;
        this.beanClassName = beanInfo.getBeanClassFullName();
        this.beanClass = beanInfo.getBeanClass();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBaseClassName() {
        return baseClassName;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public String getFullImplClassName() {
        return fullImplClassName;
    }

    /**
     * Method.equals compares declaring class, name, parameter types and return type. A method the
     * user interface only inherits from the base interface is therefore dropped, while one it
     * redeclares itself is kept. Comparison is a nested scan over both arrays.
     */
    protected Method[] getUserDefinedMethods(Class baseInterface, Class userInterface) throws CodeGenerationException {
        Method[] baseMethods = baseInterface.getMethods();
        Method[] userMethods = userInterface.getMethods();
        ArrayList<Method> result = new ArrayList<Method>();

        for (int i = 0; i < userMethods.length; i++) {
            int j = 0;
            for (; j < baseMethods.length; j++) {
                if (userMethods[i].equals(baseMethods[j])) {
                    break;
                }
            }
            if (j == baseMethods.length) {
                result.add(userMethods[i]);
            }
        }
        return result.toArray(new Method[result.size()]);
    }

    /**
     * Collect all distinct methods of the given interfaces, merging methods
     * with the same declaration.
     **/
    protected MethodInfo[] collectMethods(Class[] interfaces) throws CodeGenerationException {
        // Keyed by the method's declaration text, so identical declarations from several
        // interfaces collapse into one merged entry. A matching declaration with a different
        // return type aborts generation.
        Hashtable<String, MethodInfo> methods = new Hashtable<String, MethodInfo>();

        for (int i = 0; i < interfaces.length; i++) {
            Method[] interfaceMethods = interfaces[i].getMethods();
            for (int j = 0; j < interfaceMethods.length; j++) {
                MethodInfo found = new MethodInfo(interfaceMethods[j]);

                String key = found.getMethodDeclaration();
                MethodInfo existing = methods.get(key);
                if (existing != null) {
                    if (!existing.getReturnType().equals(found.getReturnType())) {
                        throw new CodeGenerationException("return types of interfaces do not match : " + existing + ", " + found);
                    }
                    methods.put(key, existing.mergeWith(found));
                } else {
                    methods.put(key, found);
                }
            }
        }

        // Hashtable iteration order is unspecified, so the returned order need not follow the
        // interfaces or their methods.
        Collection<MethodInfo> methodInfos = methods.values();
        return methodInfos.toArray(new MethodInfo[methodInfos.size()]);
    }

    /**
     * Check whether to-be-added method is valid or not. Subclasses may throw
     * CodeGenerationException for methods that cannot be added. Default
     * implementation does nothing.
     */
    protected void checkToBeAddedMethod(Method m) throws CodeGenerationException {
    }

    /**
     * Write a Method type field into the class. The Method type field is
     * declared with a field-name and is connected to the corresponding method
     * in the write code using the Reflection API.
     */
    protected void writeMethodField(ClassWriter classWriter, String fieldName, String className, MethodInfo m) {
        MethodWriter mw;

        // Each call emits its own field and its own static initializer block, so field names must
        // be unique within one generated class.
        classWriter.addField("private static java.lang.reflect.Method " + fieldName + ";");

        mw = classWriter.addStatic();

        mw.wtry();

        // writing Method.
        String name = m.getName();
        Class[] paramTypes = m.getParameterTypes();
        String paramTypeList = "";
        // Builds the class-literal list for getMethod: two parameters give "A.class, B.class", and
        // none gives an empty array initializer.
        for (int i = 0; i < paramTypes.length; i++) {
            if (i > 0) {
                paramTypeList += ", ";
            }
            paramTypeList += CodeUtil.getClassName(paramTypes[i]) + ".class";
        }
        mw.wln(fieldName + " = " + className + ".class.getMethod(" + "\"" + name + "\", " + "new Class[]{" + paramTypeList + "});");

        // A missing method surfaces only when the generated class is initialized, as a
        // RuntimeException wrapping the NoSuchMethodException.
        mw.wcatch("java.lang.NoSuchMethodException ex");
        mw.wln("throw new java.lang.RuntimeException(ex);");

        mw.wtryend();
    }

    /**
     * Write resource accessor methods.
     */
    protected void writeResourceAccessor(ClassWriter classWriter, String[] fieldNames) {
        for (int i = 0; i < fieldNames.length; i++) {
            // The getter's name is "get" plus the field name after StringUtil.getUpperLeadString,
            // and it returns the static permission field of the same name.
            MethodWriter mw = classWriter
                    .addMethod("public javax.security.jacc.EJBMethodPermission get" + StringUtil.getUpperLeadString(fieldNames[i]) + "()");
            mw.wln("return " + fieldNames[i] + ";");
        }
    }

    /**
     * Write resource permission fields and their static initialization.
     */
    protected void writeResourceInitialization(ClassWriter classWriter, String interfaceName, String interfaceType, String[] fieldNames,
            String[] methodNames, String[] methodParamTypes) {
        // The three arrays are read in parallel by index and fieldNames drives the loop, so
        // methodNames and methodParamTypes must be at least as long. methodParamTypes[i] is pasted
        // in as raw source, so an empty entry means a no-argument method.
        for (int i = 0; i < fieldNames.length; i++) {
            classWriter.addField("transient private static javax.security.jacc.EJBMethodPermission " + fieldNames[i] + ";");

            MethodWriter mw = classWriter.addStatic();

            mw.wtry();

            String EJBName = beanInfo.getBeanName();
            String methodInterface = interfaceType;
            String method = interfaceName + ".class.getMethod(\"" + methodNames[i] + "\", new Class[]{" + methodParamTypes[i] + "} )";

            // The generated permission names the bean, the interface type label such as "Home",
            // and the reflected interface method.
            mw.wln(fieldNames[i] + " = new javax.security.jacc.EJBMethodPermission(" + "\"" + EJBName + "\", \"" + methodInterface + "\", "
                    + method + ");");

            mw.wcatch("java.lang.NoSuchMethodException ex");
            mw.wln("throw new java.lang.RuntimeException(ex);");

            mw.wtryend();
        }
    }
}
