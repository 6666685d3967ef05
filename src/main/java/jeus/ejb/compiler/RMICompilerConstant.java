/*
 * Declares the operations an RMI compiler uses to write stub code. Most come in pairs: one form
 * emits source text through a CodeWriter, and the other builds the class through a ClassWriter or
 * MethodWriter.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;

import jeus.ejb.util.CodeWriter;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.MethodWriter;

/**
 * RMICompiler가 ClassWriter 또는 CodeWriter로 코드를 작성할 때 사용하는 연산들을 정의한다.
 */
public interface RMICompilerConstant {
    String getHomeStubSuperClassName();

    /**
     * Both overloads take the same exceptions and end-point class name, so a stub gets the same
     * static setup whether it is written as source or built directly as a class.
     */
    void writeStubStaticInitializer(ClassWriter cw, Class[] preparedExceptions, String endPointClassName);

    void writeStubStaticInitializer(CodeWriter codeWriter, Class[] preparedExceptions, String endPointClassName)
            throws IOException;

    String getRemoteRefQualifiedClassName();

    String getRemoteCallQualifiedClassName();

    String getOperationClassName();

    void writeMethodInitializer(ClassWriter cw, Method m, Class[] pe);

    void writeMethodInitializer(CodeWriter codeWriter, Method m, Class[] pe) throws IOException;

    /**
     * The callee method and the parallel name and type arrays describe the call being emitted; the
     * MethodWriter overload below takes the same inputs.
     */
    void writeCallOperation(CodeWriter codeWriter, String varName, int methodType,
                            Method calleeMethod, String[] varNames, Class[] varTypes)
            throws IOException;

    void writeCallOperation(MethodWriter mw, String varName, int methodType,
                            Method calleeMethod, String[] varNames, Class[] varTypes);

    /**
     * The declared exceptions and return type of the invoked method are passed in here, to the
     * code emitted after the call operation.
     */
    void writeAfterCallOperation(CodeWriter codeWriter, String varName, int methodType,
                                 Class[] exceptions, String[] varNames,
                                 Class returnType) throws IOException;

    void writeAfterCallOperation(MethodWriter mw, String varName, int methodType,
                                 Class[] exceptions, String[] varNames,
                                 Class returnType);

    void writeReturnVariable(MethodWriter mw, Class returnType);

    void writeReturnVariable(CodeWriter codeWriter, Class returnType) throws IOException;

    void writeReturnOperation(MethodWriter mw, Class returnType);

    void writeReturnOperation(CodeWriter codeWriter, Class returnType) throws IOException;

    String getRemoteObjectClassName();

    void addImport(ClassWriter cw);
}
