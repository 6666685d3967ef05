/*
 * Generates the source text of plain Java RMI stub methods, implementing RMICompilerConstant once
 * for a MethodWriter and once for a CodeWriter. For each remote method, writeReturnVariable
 * declares result and writeCallOperation opens a RemoteCall from ref. writeAfterCallOperation then
 * marshals the arguments, invokes, unmarshals result and releases the call, and
 * writeReturnOperation returns result. The generated text uses names it does not declare (ref,
 * operations, interfaceHash, setException and the client interceptor methods), so the stub class
 * or its superclass must supply them. The static helpers choose a typed stream method for each
 * primitive and fall back to object streaming.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;

import jeus.ejb.util.CodeWriter;
import jeus.util.StringUtil;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.MethodWriter;

/**
 * Implementation class of RMI Compiler Constant.
 *
 */
public class JavaRMICompilerConstant implements RMICompilerConstant {
	
	/**
	 * Returned as a qualified name because it is written into generated source text, not loaded
	 * here.
	 */
	public String getHomeStubSuperClassName() {
		return "jeus.ejb.bean.rmi.RMIStub";
	}
	
	/**
	 * Both static initializer variants write nothing, so this variant adds no static block to
	 * generated stubs.
	 */
	public void writeStubStaticInitializer(ClassWriter cw, Class[] remoteInterfaceClasses, String implClassName) {
	}

	public void writeStubStaticInitializer(CodeWriter writer, Class[] remoteInterfaceClasses, String implClassName) {
	}

	public String getRemoteRefQualifiedClassName() {
		return "java.rmi.server.RemoteRef";
	}

	public String getRemoteCallQualifiedClassName() {
		return "java.rmi.server.RemoteCall";
	}
	
	public String getOperationClassName() {
		return "java.rmi.server.Operation";
	}

	/**
	 * Both method initializer variants write nothing for this variant.
	 */
	public void writeMethodInitializer(ClassWriter cw, Method method, Class[] paramTypes) {
	}

	public void writeMethodInitializer(CodeWriter writer, Method method, Class[] paramTypes) throws IOException {
	}

	/**
	 * Writes one statement; with stubVariableName "this" and opnum 3 it emits
	 * java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash); and
	 * callMethod, paramNames and paramTypes are not used. The local name call is what
	 * writeAfterCallOperation reads afterwards.
	 */
	public void writeCallOperation(
		MethodWriter mw,
		String stubVariableName,
		int opnum,
		Method callMethod,
		String[] paramNames,
		Class[] paramTypes) {
		mw.wln(
			getRemoteCallQualifiedClassName()
				+ " call = ref.newCall("
				+ stubVariableName
				+ ", operations, "
				+ opnum
				+ ", interfaceHash);");
	}

	public void writeCallOperation(
		CodeWriter writer,
		String stubVariableName,
		int opnum,
		Method callMethod,
		String[] paramNames,
		Class[] paramTypes) throws IOException {
		writer.cwrite(getRemoteCallQualifiedClassName() + " call = ref.newCall(" + stubVariableName);
		writer.write(", operations, " + opnum + ", interfaceHash);");

	}

	/**
	 * Emits three try blocks in order. The first marshals the arguments and turns an IOException
	 * into a MarshalException. The second invokes, passing any exception to setException before
	 * rethrowing it. The third reads the result, and its finally block always calls ref.done.
	 * Client interceptors run before the output stream is opened, and after-interceptors run once
	 * invoke returns.
	 */
	public void writeAfterCallOperation(
		MethodWriter mw,
		String stubVariableName,
		int opnum,
		Class[] paramTypes,
		String[] paramNames,
		Class returnType) {
		mw.wtry();
		mw.wln("callClientInterceptors(call);");
			
		mw.wln("java.io.ObjectOutput out = call.getOutputStream();");

		// paramNames must hold at least as many entries as paramTypes; each pair becomes one
		// statement, such as out.writeInt(count); for an int named count.
		for (int i = 0; i < paramTypes.length; i++) {
			writeMarshalArgument(mw, "out", paramTypes[i], paramNames[i]);
			mw.wln(";");
		}
		mw.wcatch("java.io.IOException e");
		mw.wln("throw new java.rmi.MarshalException(\"error marshalling arguments\" , e);");

		//Invoke operation and read return value
		mw.wtryend();
		mw.wtry();
		mw.wln("ref.invoke(call);");
		mw.wcatch("java.lang.Exception ex");
		mw.wln("setException(ex);");

		mw.wln(" throw ex;");
		mw.wtryend();

		mw.wtry();
		mw.wln("callAfterClientInterceptors(call);");
		
		// The ClassNotFoundException catch is added only when a readObject call was generated,
		// because Java rejects a catch of a checked exception that the try body cannot throw.
		boolean objectRead = false;
		// For a void return no input stream is declared, and the try holds only the
		// after-interceptor call.
		if (!returnType.getName().equals("void")) {
			mw.wln("java.io.ObjectInput in = call.getInputStream();");
			objectRead = writeUnmarshalArgument(mw, "in", returnType, "result");
			mw.wln(";");
		}
		mw.wcatch("java.io.IOException e");
		mw.wln("throw new java.rmi.UnmarshalException(\"error unmarshalling return\" , e);");

		if (objectRead) {
			mw.wcatch("java.lang.ClassNotFoundException e");
			mw.wln("throw new java.rmi.UnmarshalException(\"error unmarshalling return\", e);");
		}
		mw.wfinally();
		mw.wln("ref.done(call);");
		mw.wtryend();
		mw.wln();
	}

	/**
	 * Follows the same call sequence as the MethodWriter variant but writes raw lines, with TabIn
	 * and TabOut setting indentation. Here marshalling and ref.invoke share one try that catches
	 * any Exception, the after-interceptors run outside any try, and the input stream is declared
	 * even when the return type is void.
	 */
	public void writeAfterCallOperation(
		CodeWriter writer,
		String stubVariableName,
		int opnum,
		Class[] paramTypes,
		String[] paramNames,
		Class returnType) throws IOException {
	
		writer.write("callClientInterceptors(call);");
		writer.write("try {");
		writer.TabIn();
		writer.write("java.io.ObjectOutput out = call.getOutputStream();");

		for (int i = 0; i < paramTypes.length; i++) {
			writeMarshalArgument(writer, "out", paramTypes[i], paramNames[i]);
			writer.write(";");
		}

		//Invoke operation and read return value
		writer.write("ref.invoke(call);");
		writer.TabOut();
		writer.write("} catch(Exception ex) {");

		writer.write("\t setException(ex);");
		writer.write("\t throw ex;");
		writer.write("}");

		writer.write("callAfterClientInterceptors(call);");
		writer.write("try {");
		writer.TabIn();
		writer.write("java.io.ObjectInput in = call.getInputStream();");

		boolean objectRead = false;
		if (!returnType.getName().equals("void")) {
			objectRead = writeUnmarshalArgument(writer, "in", returnType, "result");
			writer.write(";");
		}

		writer.TabOut();
		writer.write("} catch (java.io.IOException e) {");
		writer.TabIn();
		writer.write("throw new java.rmi.UnmarshalException(\"error unmarshalling return\", e);");

		// Each extra catch clause is written by stepping out for the closing brace and back in for
		// its body, so the final TabOut before finally matches the last TabIn.
		if (objectRead) {
			writer.TabOut();
			writer.write("} catch (java.lang.ClassNotFoundException e) {");
			writer.TabIn();
			writer.write("throw new java.rmi.UnmarshalException(\"error unmarshalling return\", e);");
		}

		writer.TabOut();
		writer.write("} finally {");
		writer.TabIn();
		writer.write("ref.done(call);");
		writer.TabOut();
		writer.write("}");
		writer.write("");
	}

	/**
	 * Declares result without a value; the unmarshal step assigns it and writeReturnOperation
	 * returns it, and rettype is not consulted there.
	 */
	public void writeReturnVariable(MethodWriter mw, Class rettype) {
		mw.wln(StringUtil.getTypeDeclaration(rettype) + " result;");
	}

	public void writeReturnVariable(CodeWriter writer, Class rettype) throws IOException {
		writer.write(StringUtil.getTypeDeclaration(rettype) + " result;");
	}

	public void writeReturnOperation(MethodWriter mw, Class rettype) {
		mw.wln("return result;");
	}

	public void writeReturnOperation(CodeWriter writer, Class rettype) throws IOException {
		writer.write("return result;");
	}

	public String getRemoteObjectClassName() {
		return "java.rmi.server.RemoteObject";
	}
	
	/**
	 * Adds imports for the logger types to the stub class being built.
	 */
	public void addImport(ClassWriter stubWriter) {
		stubWriter.addImport("jeus.ejb.EJBLoggers");
		stubWriter.addImport("jeus.util.logging.JeusLogger");
	}
	
	/**
	 * Compares type by identity against the eight primitive classes and picks the matching
	 * ObjectOutput method; wrappers, arrays and every other type use writeObject. For long.class
	 * with name id it writes out.writeLong(id), with no semicolon, which the caller appends.
	 */
	public static void writeMarshalArgument(MethodWriter mw, String streamName, Class type, String name) {
		if (type == boolean.class) {
			mw.w(streamName + ".writeBoolean(" + name + ")");
		} else if (type == byte.class) {
			mw.w(streamName + ".writeByte(" + name + ")");
		} else if (type == char.class) {
			mw.w(streamName + ".writeChar(" + name + ")");
		} else if (type == short.class) {
			mw.w(streamName + ".writeShort(" + name + ")");
		} else if (type == int.class) {
			mw.w(streamName + ".writeInt(" + name + ")");
		} else if (type == long.class) {
			mw.w(streamName + ".writeLong(" + name + ")");
		} else if (type == float.class) {
			mw.w(streamName + ".writeFloat(" + name + ")");
		} else if (type == double.class) {
			mw.w(streamName + ".writeDouble(" + name + ")");
		} else {
			mw.w(streamName + ".writeObject(" + name + ")");
		}
	}
	
	/**
	 * Same mapping as the MethodWriter variant, written through cwrite.
	 */
	public static void writeMarshalArgument(CodeWriter writer, String streamName, Class type, String name) throws RMICompilerException, IOException {
		if (type == boolean.class) {
			writer.cwrite(streamName + ".writeBoolean(" + name + ")");
		} else if (type == byte.class) {
			writer.cwrite(streamName + ".writeByte(" + name + ")");
		} else if (type == char.class) {
			writer.cwrite(streamName + ".writeChar(" + name + ")");
		} else if (type == short.class) {
			writer.cwrite(streamName + ".writeShort(" + name + ")");
		} else if (type == int.class) {
			writer.cwrite(streamName + ".writeInt(" + name + ")");
		} else if (type == long.class) {
			writer.cwrite(streamName + ".writeLong(" + name + ")");
		} else if (type == float.class) {
			writer.cwrite(streamName + ".writeFloat(" + name + ")");
		} else if (type == double.class) {
			writer.cwrite(streamName + ".writeDouble(" + name + ")");
		} else {
			writer.cwrite(streamName + ".writeObject(" + name + ")");
		}
	}
	
	/**
	 * A non-null name adds an assignment prefix, so int.class with name result gives result =
	 * in.readInt(). Other types get a cast built by StringUtil.getTypeDeclaration, and the method
	 * returns true so the caller knows to add a ClassNotFoundException catch.
	 */
	public static boolean writeUnmarshalArgument(MethodWriter mw, String streamName, Class type, String name) {
		boolean readObject = false;
	
		if (name != null) mw.w(name + " = ");
		if (type == boolean.class) {
			mw.w(streamName + ".readBoolean()");
		} else if (type == byte.class) {
			mw.w(streamName + ".readByte()");
		} else if (type == char.class) {
			mw.w(streamName + ".readChar()");
		} else if (type == short.class) {
			mw.w(streamName + ".readShort()");
		} else if (type == int.class) {
			mw.w(streamName + ".readInt()");
		} else if (type == long.class) {
			mw.w(streamName + ".readLong()");
		} else if (type == float.class) {
			mw.w(streamName + ".readFloat()");
		} else if (type == double.class) {
			mw.w(streamName + ".readDouble()");
		} else {
			mw.w("(" + StringUtil.getTypeDeclaration(type) + ") " + streamName + ".readObject()");
			readObject = true;
		}
	
		return readObject;
	}
	
	/**
	 * Same mapping and return value as the MethodWriter variant, written through cwrite.
	 */
	public static boolean writeUnmarshalArgument(CodeWriter writer, String streamName, Class type, String name) throws RMICompilerException, IOException {
		boolean readObject = false;
	
		if (name != null) writer.cwrite(name + " = ");
		if (type == boolean.class) {
			writer.cwrite(streamName + ".readBoolean()");
		} else if (type == byte.class) {
			writer.cwrite(streamName + ".readByte()");
		} else if (type == char.class) {
			writer.cwrite(streamName + ".readChar()");
		} else if (type == short.class) {
			writer.cwrite(streamName + ".readShort()");
		} else if (type == int.class) {
			writer.cwrite(streamName + ".readInt()");
		} else if (type == long.class) {
			writer.cwrite(streamName + ".readLong()");
		} else if (type == float.class) {
			writer.cwrite(streamName + ".readFloat()");
		} else if (type == double.class) {
			writer.cwrite(streamName + ".readDouble()");
		} else {
			writer.cwrite("(" + StringUtil.getTypeDeclaration(type) + ") " + streamName + ".readObject()");
			readObject = true;
		}
	
		return readObject;
	}
}
