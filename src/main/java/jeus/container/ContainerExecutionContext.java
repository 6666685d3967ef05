package jeus.container;

import jeus.util.ExecutionContext;

/**
 * Provides access to execution module defined in current execution context.
 *
 */
public class ContainerExecutionContext {
    public static final String EXECUTION_MODULE = "jeus.container.execution-module";

    public ContainerExecutionContext() {}

    /**
     * The module is looked up by the EXECUTION_MODULE key; the cast fails if another type was
     * stored under that key, and null comes back if nothing was stored.
     */
    public static ExecutionModule getExecutionModule() {
        ExecutionContext executionContext = ExecutionContext.getExecutionContext();
        return (ExecutionModule) executionContext.get(EXECUTION_MODULE);
    }
}
