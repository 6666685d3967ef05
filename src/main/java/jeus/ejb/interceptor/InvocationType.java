package jeus.ejb.interceptor;

/**
 * The types of invocations handled by the interceptor framework.
 */
public enum InvocationType {

	/**
	 *  This means the business module invoked by the client has been invoked
	 */
	BUSINESS_METHOD,  
	
	/**
	 * This means the onMessage method has been invoked.
	 */
	ONMESSAGE_METHOD, 
	
	/**
	 * This means the TimeOutMethod has been invoked.
	 */
	TIMEOUT_METHOD, 
	  
	/**
	 * This means the setContext, unsetContext, isIdentical, getPrimaryKey, 
	 * remove, and getEJBHome method has been invoked.
	 */
	EJBOBJECT_METHOD, 
	
	/**
	 * This means the postConstruct method has been invoked.
	 */              
	POSTCONSTRUCT_METHOD,   
	
	/**
	 * This means the preDestroy method has been invoked.
	 */           
	PREDESTROY_METHOD,
	
	/**
	 * This means the prePassivate method has been invoked.
	 */            
	PREPASSIVATE_METHOD,  
	
	/**
	 * This means the PostActivate method has been invoked.
	 */           
	POSTACTIVATE_METHOD,
	
	/**
	 * This means the around construct method has been invoked.
	 */
	AROUNDCONSTRUCT_METHOD;
}
