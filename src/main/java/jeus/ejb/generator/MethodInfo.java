/*
 * Holds a reflected method's modifiers, name, return, parameter and exception types so they can be
 * compared, rendered as text and merged. getSignature and getMethodDeclaration give two string
 * forms, and only the second is cached after first use. mergeWith produces a copy whose exception
 * list keeps only exceptions compatible with the other method's. compareTo orders by name alone,
 * so overloads of one name compare as equal.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import jeus.util.codegen.CodeUtil;

public class MethodInfo implements Comparable<MethodInfo> {
	private Method originalMethod;
	private String declaration;
	private int modifiers;
	private Class returnType;
	private String name;
	private Class[] parameterTypes;
	private Class[] exceptionTypes;

	/**
	 * Used only by clone, which fills in the fields itself.
	 */
	private MethodInfo() {
	}

	public MethodInfo(Method method) {
		this.originalMethod = method;
		this.modifiers = method.getModifiers();
		this.returnType = method.getReturnType();
		this.name = method.getName();
		this.parameterTypes = method.getParameterTypes();
		this.exceptionTypes = method.getExceptionTypes();
	}

	public boolean isSameReturnType(Method method) {
		return (getReturnType().equals(method.getReturnType()));
	}

	public Class[] getExceptionTypes() {
		return exceptionTypes;
	}

	public Method getOriginalMethod() {
		return originalMethod;
	}

	public int getModifiers() {
		return modifiers;
	}

	public Class getReturnType() {
		return returnType;
	}

	public String getName() {
		return name;
	}

	public Class[] getParameterTypes() {
		return parameterTypes;
	}

	/**
	 * Renders the return type, the name and the parameter types separated by comma and space, each
	 * through CodeUtil.getClassName; recomputed on every call.
	 */
	public String getSignature() {
		Class[] methodParameters = getParameterTypes();
		String methodSignature = CodeUtil.getClassName(getReturnType()) + " " + getName() + "(";
		for (int k = 0; k < methodParameters.length; k++) {
			if (k > 0)
				methodSignature += ", ";
			methodSignature += CodeUtil.getClassName(methodParameters[k]);
		}
		methodSignature += ")";
		return methodSignature;
	}

	/**
	 * Gives the name and parameter types with no spaces and no return type, e.g.
	 * foo(int[],java.lang.String) for foo(int[] a, String s); built once and then kept in
	 * declaration.
	 */
	public String getMethodDeclaration() {
		if (declaration == null) {
			String name = getName() + "(";
			Class args[] = getParameterTypes();
			for (int i = 0; i < args.length; i++) {
				if (i != 0)
					name += ",";
				name += getString(args[i]);
			}
			name += ")";
			declaration = name;
		}

		return declaration;
	}

	/**
	 * Strips the array levels first, adding [] for each, then puts the element type name in front.
	 * int[][] becomes int[][] and String[] becomes java.lang.String[], not the JVM form that
	 * getName returns for arrays.
	 */
	private static String getString(Class cl) {
		String typeName = "";
		while (cl.isArray()) {
			typeName += "[]";
			cl = cl.getComponentType();
		}
		if (cl.isPrimitive()) {
			if (cl == Boolean.TYPE)
				typeName = "boolean" + typeName;
			else if (cl == Byte.TYPE)
				typeName = "byte" + typeName;
			else if (cl == Character.TYPE)
				typeName = "char" + typeName;
			else if (cl == Short.TYPE)
				typeName = "short" + typeName;
			else if (cl == Integer.TYPE)
				typeName = "int" + typeName;
			else if (cl == Long.TYPE)
				typeName = "long" + typeName;
			else if (cl == Float.TYPE)
				typeName = "float" + typeName;
			else if (cl == Double.TYPE)
				typeName = "double" + typeName;
		} else
			typeName = cl.getName() + typeName;

		return typeName;
	}

	/**
	 * An exception survives if it equals or subclasses some exception of the other method; both
	 * directions are collected into one list without duplicates. Example: this throws IOException
	 * and method2 throws FileNotFoundException. FileNotFoundException is kept because it is
	 * assignable to IOException, IOException is dropped because it is not a FileNotFoundException,
	 * giving {FileNotFoundException}.
	 */
	public MethodInfo mergeWith(MethodInfo method2) {
		Vector<Class> legalExceptions = new Vector<Class>();

		collectCompatibleExceptions(method2.getExceptionTypes(), getExceptionTypes(), legalExceptions);
		collectCompatibleExceptions(getExceptionTypes(), method2.getExceptionTypes(), legalExceptions);

		// The copy shares the name, return and parameter type arrays but gets a new exception
		// array; originalMethod and the cached declaration are not carried over.
		MethodInfo merged = (MethodInfo) clone();
		merged.exceptionTypes = legalExceptions.toArray(new Class[legalExceptions.size()]);
		return merged;
	}

	private void collectCompatibleExceptions(Class[] from, Class[] with, List<Class> list) {
		for (Class fromException : from) {
			if (list.contains(fromException))
				continue;

			for (Class withException : with) {
				if (withException.isAssignableFrom(fromException)) {
					list.add(fromException);
					break;
				}
			}
		}
	}

	public Object clone() {
		MethodInfo m = new MethodInfo();
		m.modifiers = modifiers;
		m.name = name;
		m.returnType = returnType;
		m.parameterTypes = parameterTypes;
		m.exceptionTypes = exceptionTypes;
		return m;
	}

	public String toString() {
		return returnType + " " + getMethodDeclaration();
	}

	public int compareTo(MethodInfo o) {
		return getName().compareTo(o.getName());
	}
}
