/*
 * Names the lifecycle callback kinds that a chain can be built for.
 */
package jeus.ejb.interceptor;

public enum CallbackType {
	/**
	 * javax.annotation.PostConstruct
	 */
	POST_CONSTRUCT,
	PRE_DESTROY,
	POST_ACTIVATE,
	PRE_PASSIVATE,
	
	/**
	 * javax.interceptor.AroundConstruct
	 */
	AROUND_CONSTRUCT
}
