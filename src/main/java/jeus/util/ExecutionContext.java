package jeus.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of the code that runs on a thread: the application and module (and component)
 * whose code it is, with their class loader and naming environment, as a map of named values.
 * Containers push it before calling into an application and pop it after, so contexts nest on
 * each thread's ExecutionContextStack.
 */
public class ExecutionContext {
	public static final String APPLICATION_MODULE_SEPARATOR = "#";

	public static final String APPLICATION_NAME = "jeus.jndi.app.name";
	public static final String APPLICATION_INDEX = "jeus.jndi.app.index";
	public static final String MODULE_NAME = "jeus.jndi.module.name";
	public static final String COMPONENT_NAME = "jeus.jndi.component.name";
	public static final String EAR = "jeus.jndi.ear";

	private static final ExecutionContext EMPTY = new ExecutionContext(java.util.Collections.<String, Object> emptyMap());

	private final Map<String, Object> executionContextMap;

	public ExecutionContext() {
		this(new HashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	public ExecutionContext(Map<?, ?> executionContextMap) {
		this.executionContextMap = (Map<String, Object>) executionContextMap;
	}

	public static void push(Map<?, ?> map) {
		ExecutionContextStack.push(map);
	}

	public static void push(ExecutionContext context) {
		ExecutionContextStack.push(context);
	}

	public static void pop() {
		ExecutionContextStack.pop();
	}

	/**
	 * The context on top of this thread's stack, or an empty one.
	 */
	public static ExecutionContext getExecutionContext() {
		ExecutionContext context = ExecutionContextStack.peek();
		return context != null ? context : EMPTY;
	}

	/**
	 * The value of the nearest context on this thread's stack that has one.
	 */
	public static Object getFromContextStacks(String key) {
		return ExecutionContextStack.find(key);
	}

	/**
	 * The module id that tells apart the versions of an application while one is redeployed:
	 * the id alone when there is no index.
	 */
	public static String getUniqueModuleIdWithIndex(String uniqueModuleId, String applicationIndex) {
		if (applicationIndex == null)
			return uniqueModuleId;
		return uniqueModuleId + "_" + applicationIndex;
	}

	public Map<String, Object> getExecutionContextMap() {
		return executionContextMap;
	}

	public Object get(String key) {
		return executionContextMap.get(key);
	}

	public void put(String key, Object value) {
		executionContextMap.put(key, value);
	}

	public String getApplicationName() {
		return (String) executionContextMap.get(APPLICATION_NAME);
	}

	public String getApplicationIndex() {
		Object index = executionContextMap.get(APPLICATION_INDEX);
		return index == null ? null : index.toString();
	}

	public String getModuleName() {
		return (String) executionContextMap.get(MODULE_NAME);
	}

	public String getComponentName() {
		return (String) executionContextMap.get(COMPONENT_NAME);
	}

	public boolean isEAR() {
		Object ear = executionContextMap.get(EAR);
		return ear instanceof Boolean ? (Boolean) ear : ear != null && Boolean.parseBoolean(ear.toString());
	}

	/**
	 * "application#module" (or the application or the module alone) with the application index.
	 */
	public String getUniqueModuleIdWithIndex() {
		String applicationName = getApplicationName();
		String moduleName = getModuleName();
		// a standalone module runs with its name as the module's and no application's
		String id = moduleName == null ? applicationName
				: applicationName == null ? moduleName : applicationName + APPLICATION_MODULE_SEPARATOR + moduleName;
		return getUniqueModuleIdWithIndex(id, getApplicationIndex());
	}

	@Override
	public String toString() {
		return "ExecutionContext" + executionContextMap;
	}
}
