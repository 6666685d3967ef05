/*
 * Holds a set of HTTP method names built from a permission's comma-separated actions, from a
 * single name or from another container, and renders them as comma-separated text, optionally with
 * a "!" prefix. It can also build the complement against the seven standard methods in
 * ALL_METHODS. Equality and hashing come straight from the underlying set, so element order never
 * matters. Because the set is a HashSet, the order of names in any rendered string is not fixed.
 */
package jeus.security.container.web;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class HttpMethodContainer {
	
	private static final String GET_METHOD = "GET";

	private static final String POST_METHOD = "POST";

	private static final String PUT_METHOD = "PUT";

	private static final String DELETE_METHOD = "DELETE";

	private static final String HEAD_METHOD = "HEAD";

	private static final String OPTIONS_METHOD = "OPTIONS";

	private static final String TRACE_METHOD = "TRACE";

	
	public final static Set<String> ALL_METHODS = new HashSet<String>(
			Arrays.asList(GET_METHOD, POST_METHOD, PUT_METHOD, DELETE_METHOD,
					HEAD_METHOD, OPTIONS_METHOD, TRACE_METHOD));

	/**
	 * Computed once at class initialisation from ALL_METHODS, so it is 7.
	 */
	public final static int MAX_METHOD_SIZE = ALL_METHODS.size();

	/**
	 * Names are stored as given, so matching is case-sensitive; a duplicate add leaves the set
	 * unchanged.
	 */
	private final HashSet<String> methods = new HashSet<String>();

	/**
	 * Create a blank HttpMethodContainer.
	 */
	public HttpMethodContainer() {
	}

	/**
	 * Tokens are split on commas only and stored untrimmed and in their original case, so actions
	 * "GET, POST" store "GET" and " POST". Null actions leave the container empty.
	 */
	public HttpMethodContainer(Permission perm) {
		String methods = perm.getActions();
		if (methods != null) {
			StringTokenizer st = new StringTokenizer(methods, ",");
			while (st.hasMoreTokens())
				addMethod(st.nextToken());
		}
	}

	public HttpMethodContainer(String method) {
		// Upper-cases the name first, so "get" is stored as "GET".
		addMethod(method.toUpperCase());
	}

	/**
	 * Create a HttpMethodContainer holding the methods of another container.
	 */
	public HttpMethodContainer(HttpMethodContainer method) {
		merge(method);
	}

	/**
	 * Return a comma-delimited string.
	 */

	public String getHTTPMethods() {
		// An empty container yields null rather than an empty string, so callers can tell "no
		// methods" apart.
		if (methods.size() == 0) {
			return null;
		} else {
			StringBuilder buf = new StringBuilder();
			Iterator<String> iter = methods.iterator();
			// The first name goes in before the loop so that commas fall only between names: {GET,
			// POST} gives "GET,POST" or "POST,GET".
			String str = iter.next();
			buf.append(str);
			while (iter.hasNext()) {
				str = iter.next();
				buf.append(',');
				buf.append(str);
			}
			return buf.toString();
		}
	}

	/**
	 * For example {GET, POST} gives a container of PUT, DELETE, HEAD, OPTIONS and TRACE. Names in
	 * this set that are not standard methods have no effect.
	 */
	public HttpMethodContainer getInversedHttpMethodContainer() {
		if (methods.isEmpty()) {
			return null;
		}
		HttpMethodContainer inverseHTTPMethod = new HttpMethodContainer();
		for (String methodToCheck : ALL_METHODS) {
			if (!methods.contains(methodToCheck)) {
				inverseHTTPMethod.addMethod(methodToCheck);
			}
		}
		// When this container already holds all seven standard methods, the complement is empty
		// and null is returned instead.
		if (inverseHTTPMethod.size() == 0) {
			return null;
		} else {
			return inverseHTTPMethod;
		}
	}

	/**
	 * Return a comma-delimited string that excludes all methods in this
	 * container.
	 * 
	 * @return a comma-delimited string with a "!" prefix, or null if the
	 *         container is empty.
	 */
	public String getInverseHTTPMethods() {
		if (methods.isEmpty()) {
			return null;
		} else {
			// Lists this container's own names, not the complement: {GET} gives "!GET".
			StringBuilder buf = new StringBuilder("!");
			Iterator iter = methods.iterator();
			buf.append((String) iter.next());
			while (iter.hasNext()) {
				String s = (String) iter.next();
				buf.append(',');
				buf.append(s);
			}
			return buf.toString();
		}
	}

	/**
	 * No check against ALL_METHODS and no case change; isLegitimate is the separate check.
	 */
	public void addMethod(String method) {
		methods.add(method);
	}

	/**
	 * Mutates and returns this container, so calls can be chained; a null argument is a no-op.
	 */
	public HttpMethodContainer merge(HttpMethodContainer otherHTTPMethod) {
		if (otherHTTPMethod == null) {
			return this;
		}
		for (String method : otherHTTPMethod.methods)
			addMethod(method);
		return this;
	}

	/**
	 * Indicate whether some other object is "equal to" this one.
	 */
	public boolean equals(Object anotherObject) {
		if (anotherObject == this) {
			return true;
		}
		if (anotherObject == null) {
			return false;
		}
		if (anotherObject instanceof HttpMethodContainer) {
			HttpMethodContainer method = (HttpMethodContainer) anotherObject;
			return methods.equals(method.methods);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return methods.hashCode();
	}

	public int size() {
		return methods.size();
	}
	
	public String toString() {
		return methods.toString();
	}
	
	/**
	 * Exact, case-sensitive comparison against each standard name, so "get" is rejected.
	 */
	public static boolean isLegitimate (String methodName) {
		for(String methodToCheck:ALL_METHODS)
			if (methodName.equals(methodToCheck)) return true;
		return false;
	}
	
}
