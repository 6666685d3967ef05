/*
 * Writes a Java source file for a class that implements a loaded interface by forwarding each
 * interface method to a delegate of the implementation class, with subclass hooks around every
 * call. generate() runs the steps in a fixed order: load the interface, ask the subclass for the
 * class name, collect the methods without overridden duplicates, open the output file, then write
 * the source. Later steps read fields set by earlier ones (userInterface, generateClassName,
 * methods), so the order cannot change.
 */
package jeus.ejb.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * WrapperGenerator는 주어진 구현 클래스에 대한 Wrapper를 생성한다.
 */
public abstract class WrapperGenerator {

	/**
	 * Size, in bytes, of the buffered stream that wraps the generated source file.
	 */
	private static final int CW_BUFFER = 4096;
	private static final String fileSeparator = System.getProperty("file.separator");
	/**
	 * First character of the platform separator, used to turn the dots of packageName into
	 * directories.
	 */
	private static final char fileSeparatorChar = fileSeparator.charAt(0);

	protected String packageName;
	/**
	 * Written as-is as the type of the delegate field and constructor parameter, so it must
	 * resolve from inside packageName.
	 */
	protected String ImplClassName;

	protected Class userInterface;
	private File sourceFile;
	private String sourceFilePath;
	/**
	 * Interface methods left after getMethods drops overridden duplicates; each one becomes one
	 * forwarding method.
	 */
	private Method[] methods;
	private String outPath;

	protected String interfaceName;
	protected String generateClassName;
	private ClassLoader loader;

	/**
	 * Only stores the arguments; nothing is loaded or written until generate() is called.
	 */
	public WrapperGenerator(String path, String packageName, String implClassName, String interfaceName,
			ClassLoader loader) {
		outPath = path;
		this.packageName = packageName;
		ImplClassName = implClassName;
		this.interfaceName = interfaceName;

		this.loader = loader;
	}

	public void generate() {
		try {
			/*
			 * 인터페이스 클래스를 로딩한다.
			 */
			loadingImplClass();

			/*
			 * 생성될 Wrapper 클래스의 이름을 얻는다.
			 */
			generateClassName = generateClassName();

			/*
			 * 클래스의 모든 메소드들을 가져온다.
			 */
			getMethods();

			/*
			 * 소스 파일을 만들어 소스파일을 output stream을 얻는다.
			 */
			OutputStream out = makeSourceFile();

			/*
			 * Wrapper를 생성한다.
			 */
			generateWrapper(out);
		} catch (Exception e) {
			// Checked failures from any step are wrapped, so callers of generate() need not
			// declare them.
			throw new RuntimeException(e);
		}
	}

	private void loadingImplClass() throws Exception {
		try {
			// The interface is looked up as packageName.interfaceName, so it must be in the same
			// package as the generated class.
			userInterface = loader.loadClass(packageName + "." + interfaceName);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 주어진 인터페이스 클래스의 모든 메소드를 가져온다. 오버라이드 된 메소드는 하위 메소드 것만 선택한다.
	 */
	private void getMethods() throws Exception {
		try {
			// Class.getMethods includes inherited interface methods, so a method redeclared in a
			// subinterface can appear twice with the same name and parameters.
			Method[] methodlist = userInterface.getMethods();

			// Each entry is compared with every later one; entries already set to null are
			// skipped.
			for (int i = 0; i < methodlist.length - 1; i++) {
				Method method1 = methodlist[i];
				if (method1 == null)
					continue;

				Class[] paramTypes1 = method1.getParameterTypes();
				Class[] exceptions1 = method1.getExceptionTypes();

				for (int j = i + 1; j < methodlist.length; j++) {
					Method method2 = methodlist[j];
					if (method2 == null)
						continue;

					if (!method2.getName().equals(method1.getName()))
						continue;
					Class[] paramTypes2 = method2.getParameterTypes();
					if (paramTypes1.length != paramTypes2.length)
						continue;

					boolean typeDiff = false;
					for (int k = 0; k < paramTypes1.length; k++) {
						// Parameter types are compared by identity, so only an exact match counts
						// as the same signature.
						if (paramTypes1[k] != paramTypes2[k]) {
							typeDiff = true;
							break;
						}
					}
					if (typeDiff)
						continue;

					Class[] exceptions2 = method2.getExceptionTypes();

					/*
					 * 하위 메소드와 상위 메소드가 겹친다. 둘 중 하위 메소드만 남겨두고 상위 메소드는 null을 채운다.
					 */
					if (isSubExceptions(exceptions1, exceptions2)) {
						// Reached when method1's exceptions cover method2's, so method1 is dropped
						// and the scan moves to the next i. Example: foo() throws IOException
						// against foo() throws FileNotFoundException nulls the IOException one and
						// keeps the narrower declaration; if neither covers the other, both stay.
						methodlist[i] = null;
						break;
					} else if (isSubExceptions(exceptions2, exceptions1)) {
						methodlist[j] = null;
					}
				}
			}

			// Survivors are collected in their original order.
			ArrayList list = new ArrayList();
			for (int i = 0; i < methodlist.length; i++) {
				if (methodlist[i] != null)
					list.add(methodlist[i]);
			}
			methods = (Method[]) list.toArray(new Method[0]);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * exceptions1이 exceptions2를 커버하는지 여부를 반환한다.
	 */
	private boolean isSubExceptions(Class[] exceptions1, Class[] exceptions2) {
		// Returns true when every checked exception in exceptions2 is the same as, or a subclass
		// of, some entry in exceptions1. RuntimeException subclasses are skipped, so an empty
		// exceptions2 gives true. Example: [IOException] against [FileNotFoundException,
		// IllegalStateException] gives true.
		for (int k = 0; k < exceptions2.length; k++) {
			if (RuntimeException.class.isAssignableFrom(exceptions2[k]))
				continue;

			int j = 0;
			for (; j < exceptions1.length; j++) {
				if (exceptions1[j].isAssignableFrom(exceptions2[k]))
					break;
			}

			if (j == exceptions1.length) /* 같은 exception이 없다 */
				return false;
		}

		// 모든 exception들이 커버된다
		return true;
	}

	private OutputStream makeSourceFile() throws Exception {
		try {
			// Example: outPath "out", package "a.b" and class "FooWrapper" on a '/' platform give
			// out/a/b/FooWrapper.java.
			sourceFilePath = outPath + fileSeparator + packageName.replace('.', fileSeparatorChar) + fileSeparator
					+ generateClassName + ".java";

			sourceFile = new File(sourceFilePath);

			// Parent directories are created first so FileOutputStream can open the file; an
			// existing file is overwritten.
			if (sourceFile.getParent() != null) {
				File dir = new File(sourceFile.getParent());
				dir.mkdirs();
			}
			return new BufferedOutputStream(new FileOutputStream(sourceFile), CW_BUFFER);
		} catch (Exception e) {
			throw e;
		}
	}

	public void generateWrapper(OutputStream out) throws Exception {
		try {
			// Emits the package line, the subclass header, the delegate field and subclass fields,
			// a constructor taking the delegate, one method per entry in methods, then the
			// subclass's extra methods, and closes the writer.
			CodeWriter codewriter = new CodeWriter(out);

			// Generate package name
			codewriter.write("package " + packageName + ";");
			codewriter.write("");
			codewriter.write("");

			// Generate class declaration
			generateClassHeader(codewriter);

			codewriter.write("{");
			codewriter.TabIn();

			// Generate field declaration
			codewriter.write("private " + ImplClassName + " delegate;");
			codewriter.write("");
			generateField(codewriter);

			// Generate constructor
			codewriter.write("public " + generateClassName + "(" + ImplClassName + " delegate)");
			codewriter.write("{");
			codewriter.write("\tthis.delegate = delegate;");
			codewriter.write("}");
			codewriter.write("");

			// Generate wrapper methods
			for (int i = 0; i < methods.length; i++) {
				generateWrapperMethod(codewriter, methods[i]);
				codewriter.write("");
			}
			// Indentation is undone before generateAdditionalMethod, so its output starts at the
			// level of the class braces.
			codewriter.TabOut();

			generateAdditionalMethod(codewriter);

			codewriter.write("}");
			codewriter.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Copies m's name, return type, parameter types (named arg0, arg1, ...) and throws clause; the
	 * body runs generatePreInvoke, calls the delegate in a try block, returns its value, and runs
	 * generatePostInvoke in finally. Example: int get(String) becomes public int
	 * get(java.lang.String arg0) with int val = delegate.get( arg0); return val;.
	 */
	public void generateWrapperMethod(CodeWriter codewriter, Method m) throws IOException {
		codewriter.cwrite("public " + getTypeString(m.getReturnType()) + " " + m.getName() + "(");

		Class[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			if (i != 0)
				codewriter.cwrite(", ");
			codewriter.cwrite(getTypeString(params[i]) + " arg" + i);
		}
		codewriter.cwrite(") ");

		Class[] exceptions = m.getExceptionTypes();
		for (int i = 0; i < exceptions.length; i++) {
			if (i == 0)
				codewriter.cwrite("throws ");
			else
				codewriter.cwrite(", ");
			codewriter.cwrite(exceptions[i].getName());
		}

		codewriter.write("");
		codewriter.write("{");
		codewriter.TabIn();
		codewriter.write("");

		generatePreInvoke(codewriter);

		codewriter.write("try {");
		codewriter.TabIn();

		// A void method gets a plain call with no val variable and no return.
		if (!m.getReturnType().equals(Void.TYPE))
			codewriter.cwrite(getTypeString(m.getReturnType()) + " val = ");
		codewriter.cwrite("delegate." + m.getName() + "(");

		for (int i = 0; i < params.length; i++) {
			if (i != 0)
				codewriter.cwrite(", ");
			codewriter.cwrite(" arg" + i);
		}
		codewriter.write("); ");

		if (!m.getReturnType().equals(Void.TYPE)) {
			codewriter.write("return val;");
		}

		codewriter.TabOut();
		codewriter.write("} finally {");
		codewriter.TabIn();

		generatePostInvoke(codewriter);

		codewriter.TabOut();
		codewriter.write("}");
		codewriter.TabOut();
		codewriter.write("}");
	}

	/**
	 * Builds the source spelling of a type: arrays are unwrapped to the element type with one "[]"
	 * per dimension, since getName gives "[I"-style names. Example: String[][] becomes
	 * java.lang.String[][].
	 */
	private String getTypeString(Class cls) {
		String array = "";
		while (cls.isArray()) {
			cls = cls.getComponentType();
			array += "[]";
		}
		return cls.getName() + array;
	}

	/**
	 * Code written before the delegate call, and inside finally after it.
	 */
	protected abstract void generatePreInvoke(CodeWriter codewriter) throws IOException;

	protected abstract void generatePostInvoke(CodeWriter codewriter) throws IOException;

	/**
	 * Called once in generate(), before the file is created; its result names both the file and
	 * the class.
	 */
	public abstract String generateClassName();

	protected abstract void generateAdditionalMethod(CodeWriter codewriter) throws IOException;

	protected abstract void generateClassHeader(CodeWriter codewriter) throws IOException;

	protected abstract void generateField(CodeWriter codewriter) throws IOException;
}
