/*
 * Stores a module name under a fixed key in the EJB running context so that getModuleName returns
 * it ahead of the execution context's module name. clear removes it, and the fallback then applies
 * again.
 */
package jeus.application;

import jeus.context.EJBRunningContext;
import jeus.util.ExecutionContext;

public class CompareModuleNameHelper {
    public final static String key = "jeus.ejb.module.name.for.remote";

    public static void setModuleName(String name) {
        EJBRunningContext.setContext(key, name);
    }

    public static String getModuleName() {
        String moduleName = (String) EJBRunningContext.getCurrentContext(key);
        if (moduleName != null) {
            return moduleName;
        } else {
            return ExecutionContext.getExecutionContext().getModuleName();
        }
    }

    public static void clear(){
        EJBRunningContext.removeContext(key);
    }
}
