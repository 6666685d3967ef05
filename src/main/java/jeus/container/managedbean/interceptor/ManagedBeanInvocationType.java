package jeus.container.managedbean.interceptor;

/**
 * Defines type of an invocation.
 * 
 */
public enum ManagedBeanInvocationType {
	BUSINESS_METHOD,
    POSTCONSTRUCT_METHOD,
    PREDESTROY_METHOD,
    AROUNDCONSTRUCT_METHOD;
}
