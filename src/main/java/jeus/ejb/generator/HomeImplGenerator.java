/*
 * Generates Java source for a bean's home implementation class. init must run first, because it
 * sets the target package and class names from the home interface name and loads the home
 * interface. generate then opens a public final class that extends the base class and implements
 * the home interface. It checks that the interface extends EJBHome or EJBLocalHome, as the remote
 * flag selects, and passes each user-defined method with a running index to the subclass. Finally
 * it lets the subclass add its remaining members and writes the source file. writeCreateMethod is
 * a shared helper that emits a create method delegating to the base class's _create.
 */
package jeus.ejb.generator;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.CodeUtil;
import jeus.util.codegen.MethodWriter;

public abstract class HomeImplGenerator extends EJBClassGenerator {
	/**
	 * Selects the home contract that generate checks against: EJBHome when true, EJBLocalHome when
	 * false; set by init.
	 */
	protected boolean remote;
	protected String homeClassName;
	protected Class homeClass;

	protected HomeImplGenerator(FileArchive fileArchive, ClassLoader classLoader, BeanInfo beanInfo) {
		super(fileArchive, classLoader, beanInfo);
	}

	protected void init(boolean remote, String homeClassName, String baseClassName) throws CodeGenerationException {
		this.remote = remote;
		this.homeClassName = homeClassName;
		this.baseClassName = baseClassName;

		try {
			this.packageName = CodeUtil.getPackageName(homeClassName);
			String beanName = beanInfo.getBeanName();
			String prefix = CodeUtil.getSimpleClassName(homeClassName);
			String postfix = "Impl";
			// The implementation class name is built from the package, the bean name, the home
			// interface's simple name and the Impl suffix.
			this.implClassName = constructClassName(packageName, beanName, prefix, postfix);
			this.fullImplClassName = CodeUtil.getFullClassName(packageName, implClassName);

			// Loaded through the archive's class loader so generate can reflect over the
			// interface's methods; a missing class surfaces as CodeGenerationException.
			this.homeClass = loader.loadClass(homeClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new CodeGenerationException(e);
		}
	}

	public void generate() throws CodeGenerationException, IOException {
		String interfaces[] = getInterfaces();
		int modifiers = Modifier.FINAL | Modifier.PUBLIC;
		ClassWriter classWriter = new ClassWriter(packageName, modifiers, implClassName, baseClassName, interfaces);
		classWriter.addHeadComment("// This is generated source. DO NOT MODIFY THIS.");
		classWriter.addDefaultConstructor();

		Class baseIf = remote ? EJBHome.class : EJBLocalHome.class;
		// A home interface that does not extend the required base is rejected before any file is
		// opened.
		if (!baseIf.isAssignableFrom(homeClass)) {
			String errmsg = homeClass.getName() + " should extend " + baseIf.getName();
			throw new CodeGenerationException(errmsg);
		}

		Method methods[] = getUserDefinedMethods(baseIf, homeClass);

		// The index keeps per-method field names distinct; with writeCreateMethod the third method
		// gets the field $method_2.
		int count = 0;
		for (Method method : methods) {
			writeUserDefinedMethod(classWriter, method, count);
			count++;
		}

		writeOtherMethods(classWriter);

		OutputStream output = null;
		// The stream is closed even when writing the code fails.
		try {
			output = makeFileOf(fullImplClassName);
			classWriter.writeCode(output);
			output.flush();
		} finally {
			if (output != null)
				output.close();
		}
	}

	public String[] getInterfaces() {
		return new String[] { homeClassName };
	}

	protected abstract void writeUserDefinedMethod(ClassWriter classWriter, Method method, int count)
			throws CodeGenerationException;

	protected abstract void writeOtherMethods(ClassWriter classWriter) throws CodeGenerationException;

	/**
	 * Rejects any declared throws type that is not an Exception subtype, such as Throwable itself
	 * or an Error subclass.
	 */
	protected void validateUserDefinedMethod(Method method) throws CodeGenerationException {
		Class exceptions[] = method.getExceptionTypes();

		for (Class ex : exceptions) {
			if (!Exception.class.isAssignableFrom(ex)) {
				String error = method + " should only throw Exception or its subclass";
				throw new CodeGenerationException(error);
			}
		}
	}

	protected void writeCreateMethod(ClassWriter classWriter, Method method, int count, Class unexpectedException)
			throws CodeGenerationException {
		Class paramTypes[] = method.getParameterTypes();
		Class returnType = method.getReturnType();
		String returnClassName = CodeUtil.getClassName(returnType);

		// writeMethodField emits a field named methodID for this method in the generated class,
		// and the generated body passes that field to _create so the base class knows which create
		// was called.
		String methodID = "$method_" + count;
		writeMethodField(classWriter, methodID, fullImplClassName, new MethodInfo(method));

		MethodWriter methodWriter = classWriter.addMethod(Modifier.PUBLIC, method);
		methodWriter.wtry();

		String[] params = CodeUtil.nameParameters(paramTypes);
		String paramList = "";
		// Builds the argument list for the Object array: a parameter whose type has a wrapper
		// class name is written as a new wrapper around it, and any other parameter passes through
		// by name. A comma goes before every argument but the first.
		for (int i = 0; i < params.length; i++) {
			String wrapperClassName = CodeUtil.getWrapperClassName(paramTypes[i]);

			if (!paramList.equalsIgnoreCase("")) {
				paramList += ",";
			}

			if (wrapperClassName != null)
				paramList += "new " + wrapperClassName + "(" + params[i] + ")";
			else
				paramList += params[i];
		}

		methodWriter.wln("Object[] $params = new Object[]{" + paramList + "};");

		// The cast gives _create's result the method's declared return type.
		methodWriter.wln("return (" + returnClassName + ") super._create(" + methodID + ", $params);");

		// In the generated catch, each listed exception type is tested with instanceof and
		// rethrown unchanged, so callers still see their declared exceptions. Anything that
		// matches none of them is wrapped in unexpectedException, with the original as cause.
		Vector<Class> catchList = computeUniqueCatchList(method.getExceptionTypes());
		methodWriter.wcatch("java.lang.Exception ex");
		methodWriter.wln("// rethrow runtime exceptions and any checked exceptions");
		for (Enumeration enumeration = catchList.elements(); enumeration.hasMoreElements();) {
			Class ex = (Class) enumeration.nextElement();
			methodWriter.wln("if(ex instanceof " + ex.getName() + ") throw (" + ex.getName() + ")ex;");
		}

		methodWriter.wln("throw new " + unexpectedException.getName() + "(\"Unexpected exception\", ex);");

		methodWriter.wtryend();
	}
}
