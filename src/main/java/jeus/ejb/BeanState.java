/*
 * Lists the phases a bean instance can be in, with two predicates grouping them.
 */
package jeus.ejb;

public enum BeanState
{
	NONE,

	NOT_READY,

	DEP_INJECTION,
	AROUND_CONSTRUCT,
	POST_CONSTRUCT,

	PRE_DESTROY,
	PRE_PASSIVATE,
	POST_ACTIVATE,



	EJB_HOME,
	BMP_FIND,
	ENTITY_POST_CREATE,

	AFTER_BEGIN,
	BEFORE_COMPLETION,
	AFTER_COMPLETION,

	READY,
	TIMEOUT,

	/**
	 * ServiceEndpoint.
	 */
	WEBENDPOINT ;

	/**
	 * True only for POST_CONSTRUCT, PRE_DESTROY, PRE_PASSIVATE and POST_ACTIVATE. AROUND_CONSTRUCT
	 * is not counted.
	 */
	public boolean isLifecycleCallback()
	{
		switch (this)
		{
			case POST_CONSTRUCT:
			case PRE_DESTROY:
			case PRE_PASSIVATE:
			case POST_ACTIVATE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * A subset of the lifecycle callbacks.
	 */
	public boolean isPassivateOrActivate()
	{
		return this == PRE_PASSIVATE || this == POST_ACTIVATE;
	}
	
}
