package jeus.util.codegen;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the Java source of a generated class: package, imports, the class declaration, fields,
 * static blocks, constructors and methods, in the order they are added.
 */
public class ClassWriter {
	private final String packageName;
	private final int modifiers;
	private final String className;
	private final String baseClassName;
	private final String[] interfaces;

	private final List<String> headComments = new ArrayList<String>();
	/**
	 * A set that keeps insertion order, so a repeated import is written once, where it was first
	 * added.
	 */
	private final Set<String> imports = new LinkedHashSet<String>();
	private final List<String> fields = new ArrayList<String>();
	/**
	 * Static blocks, constructors and methods share one list, so they are written in the order
	 * they were added.
	 */
	private final List<MethodWriter> members = new ArrayList<MethodWriter>();

	/**
	 * baseClassName and interfaces may be null; then no extends or implements clause is written.
	 */
	public ClassWriter(String packageName, int modifiers, String className, String baseClassName, String[] interfaces) {
		this.packageName = packageName;
		this.modifiers = modifiers;
		this.className = className;
		this.baseClassName = baseClassName;
		this.interfaces = interfaces;
	}

	public String getFullClassName() {
		return CodeUtil.getFullClassName(packageName, className);
	}

	public void addHeadComment(String comment) {
		headComments.add(comment);
	}

	public void addImport(String importName) {
		imports.add(importName);
	}

	/**
	 * @param declaration the whole field declaration, with its ';'
	 */
	public void addField(String declaration) {
		fields.add(declaration);
	}

	public MethodWriter addStatic() {
		return add("static");
	}

	public MethodWriter addDefaultConstructor() {
		// Always public, whatever the class modifiers are.
		MethodWriter mw = add("public " + className + "()");
		mw.wln("super();");
		return mw;
	}

	/**
	 * @param parameters the parameter list as written in source
	 * @param exceptions the thrown exception classes, or null
	 */
	public MethodWriter addConstructor(int modifiers, String parameters, String[] exceptions) {
		// A null parameter list gives "()".
		return add(modifierString(modifiers) + className + "(" + (parameters == null ? "" : parameters) + ")" + throwsClause(exceptions));
	}

	/**
	 * @param signature the whole method declaration before its body
	 */
	public MethodWriter addMethod(String signature) {
		return add(signature);
	}

	/**
	 * A method with the method's signature; its parameters are named by
	 * CodeUtil.nameParameters.
	 */
	public MethodWriter addMethod(int modifiers, Method method) {
		return addMethod(modifiers, method.getReturnType(), method.getName(), method.getParameterTypes(), method.getExceptionTypes());
	}

	public MethodWriter addMethod(int modifiers, Class<?> returnType, String methodName, Class<?>[] paramTypes, Class<?>[] exceptionTypes) {
		StringBuilder sb = new StringBuilder();
		sb.append(modifierString(modifiers)).append(CodeUtil.getClassName(returnType)).append(' ').append(methodName).append('(');
		// Parameters are always named arg0, arg1, ...; bodies written for this method must use
		// those names.
		String[] names = CodeUtil.nameParameters(paramTypes);
		for (int i = 0; i < paramTypes.length; i++) {
			if (i > 0)
				sb.append(", ");
			// For example, (int, String[]) gives "int arg0, java.lang.String[] arg1".
			sb.append(CodeUtil.getClassName(paramTypes[i])).append(' ').append(names[i]);
		}
		sb.append(')');
		// Null when there are none, so throwsClause writes nothing.
		String[] exceptions = null;
		if (exceptionTypes != null && exceptionTypes.length > 0) {
			exceptions = new String[exceptionTypes.length];
			for (int i = 0; i < exceptions.length; i++)
				exceptions[i] = CodeUtil.getClassName(exceptionTypes[i]);
		}
		sb.append(throwsClause(exceptions));
		return add(sb.toString());
	}

	private MethodWriter add(String header) {
		MethodWriter mw = new MethodWriter(header);
		members.add(mw);
		return mw;
	}

	private static String modifierString(int modifiers) {
		String s = Modifier.toString(modifiers);
		// The trailing space is added only when there is a modifier. PUBLIC|FINAL gives "public
		// final ", and 0 gives "".
		return s.length() == 0 ? "" : s + " ";
	}

	private static String throwsClause(String[] exceptions) {
		if (exceptions == null || exceptions.length == 0)
			return "";
		StringBuilder sb = new StringBuilder(" throws ");
		for (int i = 0; i < exceptions.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(exceptions[i]);
		}
		return sb.toString();
	}

	/**
	 * Writes the source, in UTF-8; the stream stays open.
	 */
	public void writeCode(OutputStream output) throws IOException {
		// The writer is flushed, not closed, because closing it would close the caller's stream.
		Writer writer = new OutputStreamWriter(output, "UTF-8");
		writer.write(toString());
		writer.flush();
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		for (String comment : headComments)
			out.append(comment).append('\n');
		// A null or empty package writes no package line, giving a class in the default package.
		if (packageName != null && packageName.length() > 0)
			out.append("package ").append(packageName).append(";\n\n");
		for (String importName : imports)
			out.append("import ").append(importName).append(";\n");
		if (!imports.isEmpty())
			out.append('\n');
		out.append(modifierString(modifiers)).append("class ").append(className);
		if (baseClassName != null)
			out.append(" extends ").append(baseClassName);
		if (interfaces != null && interfaces.length > 0) {
			out.append(" implements ");
			for (int i = 0; i < interfaces.length; i++) {
				if (i > 0)
					out.append(", ");
				out.append(interfaces[i]);
			}
		}
		out.append(" {\n");
		for (String field : fields)
			out.append("    ").append(field).append('\n');
		if (!fields.isEmpty())
			out.append('\n');
		for (MethodWriter mw : members)
			mw.writeTo(out);
		out.append("}\n");
		return out.toString();
	}
}
