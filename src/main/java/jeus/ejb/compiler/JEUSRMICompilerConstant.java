/*
 * Supplies the JEUS RMI pieces of generated stub source: names of runtime classes, a static array
 * of remote interface names, a per-method static initializer, the ref.invoke call and the
 * unwrapping of its result. Most operations come in two overloads that emit the same text, one
 * through ClassWriter or MethodWriter and one through CodeWriter. The seq counter links them:
 * writeMethodInitializer declares fields named $method_<seq>, and writeCallOperation refers to
 * those same fields and then advances seq. So for each remote method the initializer must be
 * written before its call, and the next method's initializer only after that call.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;

import jeus.ejb.util.CodeWriter;
import jeus.rmi.impl.server.Util;
import jeus.util.StringUtil;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.MethodWriter;

public class JEUSRMICompilerConstant
        implements RMICompilerConstant {
    /**
     * Starts at 0 and is advanced only by the writeCallOperation overloads.
     */
    private int seq;

    /**
     * This is a method for generaing code
     */
    public void writeStubStaticInitializer(ClassWriter cw, Class[] remoteInterfaceClasses, String implClassName) {
        // Builds the declaration as one string, appending each interface name and, through
        // writeInterfaceNames, its superinterfaces at every depth as quoted literals followed by
        // ", ". The trailing comma before "};" is legal in a Java array initializer, and an empty
        // interface array yields an empty initializer.
        String field = "private static final String[] _remoteInterfaces = {";

        for (int j = 0; j < remoteInterfaceClasses.length; j++) {
            Class remoteInterfaceClass = remoteInterfaceClasses[j];
            field = writeInterfaceNames (field, remoteInterfaceClass);
        }
        field = field + "};";

        cw.addField(field);
        MethodWriter mw = cw.addMethod("public String[] getRemoteInterfaces()");
        mw.wln("return _remoteInterfaces;");


        // The implementation class name is emitted as a string literal that the generated
        // getImpleName returns; serialVersionUID is fixed at 2.
        cw.addField("private static final String _implName = \"" + implClassName + "\";");
        mw = cw.addMethod("public String getImpleName()");
        mw.wln("return _implName;");

        cw.addField("private static final long serialVersionUID = 2;");

    }

    /**
     * Returns the extended string instead of changing its argument, so every caller, the recursive
     * call included, must keep the returned value.
     */
    private static String writeInterfaceNames (String names, Class interfaceClass) {
        names = names + "\"" + interfaceClass.getName() + "\", ";
        Class[] interfaces = interfaceClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class anInterface = interfaces[i];

            names = names + "\"" + anInterface.getName() + "\", ";
            names = writeInterfaceNames(names, anInterface);
        }
        return names; 
    }
    /**
     *  This is a method for CodeWriter
     */
    public void writeStubStaticInitializer(CodeWriter codewriter, Class[] remoteInterfaceClasses, String implClassName) throws IOException {
        // Emits the same declarations as the ClassWriter overload, but writes each interface name
        // as its own line between TabIn and TabOut.
        codewriter.write("private static final String[] _remoteInterfaces = {");
        codewriter.TabIn();
        for (int j = 0; j < remoteInterfaceClasses.length; j++) {
            Class remoteInterfaceClass = remoteInterfaceClasses[j];
            writeInterfaceNames (codewriter, remoteInterfaceClass);
        }
        codewriter.TabOut();
        codewriter.write("};");
        codewriter.write("");
        codewriter.write("public String[] getRemoteInterfaces() {");
        codewriter.write("   return _remoteInterfaces;");
        codewriter.write("}");

        codewriter.write("");
        codewriter.write("private static final String _implName = \"" + implClassName + "\";");
        codewriter.write("public String getImpleName() {");
        codewriter.write("   return _implName;");
        codewriter.write("}");
        codewriter.write("private static final long serialVersionUID = 2;");
    }

    /**
     * Recurses into superinterfaces like the String overload, writing each name straight to the
     * writer.
     */
    private static void writeInterfaceNames (CodeWriter codewriter, Class interfaceClass) throws IOException {
        codewriter.write("\"" + interfaceClass.getName() + "\", ");
        Class[] interfaces = interfaceClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class anInterface = interfaces[i];
            codewriter.write("\"" + anInterface.getName() + "\", ");
            writeInterfaceNames(codewriter, anInterface);
        }
    }

    /**
     * These getters return the fully qualified JEUS RMI runtime class names that generated stubs
     * are written against.
     */
    public String getHomeStubSuperClassName() {
        return "jeus.ejb.bean.rmi.JEUSRMIStub";
    }

    public String getRemoteRefQualifiedClassName() {
        return "jeus.rmi.spec.server.RemoteRef";
    }

    public String getRemoteCallQualifiedClassName() {
        return "jeus.rmi.spec.RemoteCall";
    }

    public String getOperationClassName() {
        return "jeus.rmi.spec.server.Operation";
    }


    /**
     * This is a method for generating code
     */
    public void writeMethodInitializer(ClassWriter cw, Method method, Class[] paramTypes) {
        // Declares four static fields per method: the reflected Method and, under the suffixes
        // _sp, _rtn and _vr, values MethodInfo precomputes from it. The static block looks the
        // method up by declaring class, name and parameter classes; any exception becomes a
        // RuntimeException and fails the stub class's static initialization. seq is read but not
        // advanced here, so the matching writeCallOperation reuses the same number.
        cw.addField("private static java.lang.reflect.Method $method_" + seq + ";");
        cw.addField("private static boolean $method_" + seq + "_sp;");
        cw.addField("private static byte $method_" + seq + "_rtn;");
        cw.addField("private static boolean $method_" + seq + "_vr;");
        
        MethodWriter mw = cw.addStatic();
        mw.indentIn();
        mw.wtry();
        mw.indentIn();
        mw.wln("$method_" + seq + " = " + method.getDeclaringClass().getName() + ".class.getMethod(\"" +
             method.getName() + "\", new java.lang.Class[] {");
        
        // The separator goes only before entries after the first: two parameter types give
        // "T1.class, T2.class", and none gives an empty Class array.
        for (int i = 0; i < paramTypes.length; i++) {
            if (i > 0) {
                mw.w(", ");
            }
            mw.w(StringUtil.getTypeDeclaration(paramTypes[i]) + ".class");
        }
        mw.wln("});");
        mw.wln("$method_" + seq + "_sp = jeus.rmi.impl.server.MethodInfo.isSimpleParams($method_" + seq + ");");
        mw.wln("$method_" + seq + "_rtn = jeus.rmi.impl.server.MethodInfo.getReturnTypeNumber($method_" + seq + ");");
        // _vr is derived from the stored return type number, so it must follow the _rtn
        // assignment.
        mw.wln("$method_" + seq + "_vr = jeus.rmi.impl.server.MethodInfo.isVoidReturn($method_" + seq + "_rtn);");
        mw.indentOut();
        mw.wcatch("Exception ex");
        mw.wln("   throw new RuntimeException(ex);");
        mw.wtryend();
    }
    
    /**
     * This is a method for CodeWriter
     */
    public void writeMethodInitializer(CodeWriter codewriter, Method method, Class[] paramTypes) throws IOException {
        // Same fields and static block as the ClassWriter overload, with the block's braces and
        // indentation written out by hand.
        codewriter.write("private static java.lang.reflect.Method $method_" + seq + ";");
        codewriter.write("private static boolean $method_" + seq + "_sp;");
        codewriter.write("private static byte $method_" + seq + "_rtn;");
        codewriter.write("private static boolean $method_" + seq + "_vr;");
        codewriter.write("static {");
        codewriter.TabIn();
        codewriter.write("try {");
        codewriter.TabIn();

        codewriter.write("$method_" + seq + " = " + method.getDeclaringClass().getName() + ".class.getMethod(" +
             "\"" + method.getName() + "\", new java.lang.Class[] {");

        for (int i = 0; i < paramTypes.length; i++) {
            if (i > 0) {
                codewriter.cwrite(", ");
            }
            codewriter.cwrite(StringUtil.getTypeDeclaration(paramTypes[i]) + ".class");
        }
        codewriter.write("});");
        codewriter.write("$method_" + seq + "_sp = jeus.rmi.impl.server.MethodInfo.isSimpleParams($method_" + seq + ");");
        codewriter.write("$method_" + seq + "_rtn = jeus.rmi.impl.server.MethodInfo.getReturnTypeNumber($method_" + seq + ");");
        codewriter.write("$method_" + seq + "_vr = jeus.rmi.impl.server.MethodInfo.isVoidReturn($method_" + seq + "_rtn);");

        codewriter.TabOut();
        codewriter.write("} catch (Exception ex) {");
        codewriter.write("   throw new RuntimeException(ex);");
        codewriter.write("}");
        codewriter.TabOut();
        codewriter.write("}");
    }

    /**
     * This is a method for CodeWriter
     */
    public void writeCallOperation(CodeWriter codewriter, String stubVariableName, int opnum, Method callMethod, String[] paramNames, Class[] paramTypes) throws IOException {
        // Emits one ref.invoke call into the local result, passing the stub, $method_<seq>, the
        // arguments, the method hash, the three precomputed values and opnum. With no parameters
        // it passes null instead of an empty array; otherwise wrapArgumentCode boxes primitive
        // arguments. The hash is computed now by Util.computeMethodHash and written as a long
        // literal with an L suffix. For seq 2 and opnum 5 the call ends with $method_2_sp,
        // $method_2_rtn, $method_2_vr, 5.
        codewriter.write("Object result = ref.invoke(" + stubVariableName + ", $method_" + seq + ", ");
        codewriter.TabIn();

        if (paramNames.length == 0) {
            codewriter.write("null");
        }
        else {
            codewriter.cwrite("new Object[] {");
            for (int i = 0; i < paramNames.length; i++) {
                if (i > 0) {
                    codewriter.cwrite(", ");
                }
                codewriter.cwrite(wrapArgumentCode(paramTypes[i], paramNames[i]));
            }
            codewriter.write("}");
        }
        codewriter.write(", " + Util.computeMethodHash(callMethod) + "L, $method_" + seq + "_sp, $method_" + seq + "_rtn, $method_" + seq + "_vr, " + opnum + ");");
        codewriter.TabOut();
        // Advancing here gives the next initializer and call fresh field names.
        seq++;
    }

    public void writeCallOperation(MethodWriter mw, String stubVariableName, int opnum, Method callMethod, String[] paramNames, Class[] paramTypes) {
        // Mirrors the CodeWriter overload through MethodWriter, with the same seq handling.
        mw.wln("Object result = ref.invoke(" + stubVariableName + ", $method_" + seq + ", ");
        mw.indentIn();
        if (paramNames.length == 0) {
            mw.wln("null");
        }
        else {
            mw.w("new Object[] {");
            for (int i = 0; i < paramNames.length; i++) {
                if (i > 0) {
                    mw.w(", ");
                }
                mw.w(wrapArgumentCode(paramTypes[i], paramNames[i]));
            }
            mw.wln("}");
        }
        mw.wln(", " + Util.computeMethodHash(callMethod) + "L, $method_" + seq + "_sp, $method_" + seq + "_rtn, $method_" + seq + "_vr, " + opnum + ");");
        mw.indentOut();
        seq++;
    }

    /**
     * This is a method for CodeWriter
     */
    public void writeAfterCallOperation(CodeWriter codewriter, String stubVariableName, int opnum, Class[] paramTypes, String[] paramNames, Class returnType) throws IOException {
    }

    /**
     * This is a method for MethodWriter
     */
    public void writeAfterCallOperation(MethodWriter mw, String stubVariableName, int opnum, Class[] paramTypes, String[] paramNames, Class returnType) {
    }

    /**
     * This is a method for CodeWriter
     */
    public void writeReturnVariable(CodeWriter codewriter, Class returnType) throws IOException {
    }

    /**
     * This is a method for MethodWriter
     */
    public void writeReturnVariable(MethodWriter mw, Class returnType) {

    }

    /**
     * This is a method for MethodWriter
     */
    public void writeReturnOperation(MethodWriter mw, Class returnType) {
        // Emits a return of the local result declared by writeCallOperation, converted back to
        // returnType.
        mw.wln("return " + unwrapArgumentCode(returnType, "result") + ";");
    }

    /**
     * For a primitive class, isAssignableFrom is true only for that same class, so each branch is
     * an exact type test. A primitive result is cast to its wrapper and unwrapped; int, for
     * example, gives ((java.lang.Integer) result).intValue().
     */
    private static String unwrapArgumentCode(Class type, String name){

        if (boolean.class.isAssignableFrom(type)) {
            return "((java.lang.Boolean) " + name + ").booleanValue()";
        }
        else if (byte.class.isAssignableFrom(type)) {
            return "((java.lang.Byte) " + name + ").byteValue()";
        }
        else if (char.class.isAssignableFrom(type)) {
            return "((java.lang.Character) " + name + ").charValue()";
        }
        else if (short.class.isAssignableFrom(type)) {
            return "((java.lang.Short) " + name + ").shortValue()";
        }
        else if (int.class.isAssignableFrom(type)) {
            return "((java.lang.Integer) " + name + ").intValue()";
        }
        else if (long.class.isAssignableFrom(type)) {
            return "((java.lang.Long) " + name + ").longValue()";
        }
        else if (float.class.isAssignableFrom(type)) {
            return "((java.lang.Float) " + name + ").floatValue()";
        }
        else if (double.class.isAssignableFrom(type)) {
            return "((java.lang.Double) " + name + ").doubleValue()";
        }

        // Any other type is only cast to the declaration StringUtil.getTypeDeclaration renders.
        return "((" + StringUtil.getTypeDeclaration(type) + ") " + name + ")";
    }

    /**
     * This is a method for CodeWriter
     */
    public void writeReturnOperation(CodeWriter codewriter, Class returnType) throws IOException {
        codewriter.write("return " + unwrapArgumentCode(returnType, "result") + ";");
    }

    public String getRemoteObjectClassName() {
        return "jeus.rmi.spec.server.RemoteObject";
    }

    public void addImport (ClassWriter cw) {
        // Adds imports for the RemoteRef and MethodInfo types the generated code uses.
        cw.addImport("jeus.rmi.spec.server.RemoteRef");
        cw.addImport("jeus.rmi.impl.server.MethodInfo");
    }

    /**
    * Primitive 타입에 대해 Wrapper Class 생성 코드 작성
    *
    * @param type 타입
    * @param name 파라매터 이름
    * @return 코드
    */
    private static String wrapArgumentCode (Class type, String name) {

        // Uses the same exact-type tests as unwrapArgumentCode; a long parameter named id becomes
        // new java.lang.Long(id).
        if (boolean.class.isAssignableFrom(type)) {
            return ("new java.lang.Boolean(" + name + ")");
        }
        else if (byte.class.isAssignableFrom(type)) {
            return ("new java.lang.Byte(" + name + ")");
        }
        else if (char.class.isAssignableFrom(type)) {
            return ("new java.lang.Character(" + name + ")");
        }
        else if (short.class.isAssignableFrom(type)) {
            return ("new java.lang.Short(" + name + ")");
        }
        else if (int.class.isAssignableFrom(type)) {
            return ("new java.lang.Integer(" + name + ")");
        }
        else if (long.class.isAssignableFrom(type)) {
            return ("new java.lang.Long(" + name + ")");
        }
        else if (float.class.isAssignableFrom(type)) {
            return ("new java.lang.Float(" + name + ")");
        }
        else if (double.class.isAssignableFrom(type)) {
            return ("new java.lang.Double(" + name + ")");
        }

        // Reference types are passed through as they are, with no wrapping.
        return name;
    }
    
}
