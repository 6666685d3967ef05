/*
 * Static helpers for EJB code: the JNDI names for a bean's remote and local views, access through
 * AbstractContainer to the current EJB context, timer service and extended persistence context,
 * the user transaction singleton, and the host part of the engine's codebase URL.
 */
package jeus.ejb;

import javax.ejb.EJBContext;
import javax.ejb.TimerService;

import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.EJBUserTransactionImpl;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PhysicalEntityManagerWrapper;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.server.JeusEnvironment;

public class EJBServerUtils {
	/**
	 * Shared zero-length arrays for callers that need an empty argument list or type list.
	 */
	public static final Object[] null_objects = new Object[0];
	public static final Class[] null_classes = new Class[0];

	public static String getRemoteViewJndiName(BeanInfo beanInfo) {
    	// An explicit export name wins; otherwise the mapped JNDI name is used, and it may also be
    	// null.
    	String jndiName = beanInfo.getExportName();
    	if(jndiName == null) {
    		jndiName = beanInfo.getMappedJndiName();
    	}
    	return jndiName;
    }
    
    public static String getLocalViewJndiName(BeanInfo beanInfo) {
    	String jndiName = beanInfo.getLocalExportName();
    	// Example: with no local export name, a mapped name of "ejb/Cart" and a remote view, the
    	// result is "ejb/Cart_Local", distinct from the remote name; without a remote view it
    	// stays "ejb/Cart".
    	if(jndiName == null) {
    		jndiName = beanInfo.getMappedJndiName();
        	if(jndiName != null && beanInfo.hasRemoteView()) {
    				jndiName = jndiName + "_Local";
        	}
    	}
    	return jndiName;
    }
	

	public static EJBContext getCurrentEJBContext() {
	    return AbstractContainer.getCurrentEJBContext();
	}

	public static TimerService getCurrentTimerService() {
		EJBContextImpl context = AbstractContainer.getCurrentEJBContext();
		// Returns null when there is no current context.
		if (context != null) return context.getTimerServiceImpl();
		return null;
	}

	public static EJBUserTransactionImpl getEJBUserTransaction() {
		return EJBUserTransactionImpl.getInstance();
	}

	public static PhysicalEntityManagerWrapper getCurrentExtendedPersistenceContext(PersistenceUnit pu) throws IllegalStateException {
	    EJBContextImpl context = AbstractContainer.getCurrentEJBContext();
	    // Only a stateful session context can supply one; any other context, or no context, raises
	    // IllegalStateException.
	    if (context == null || (!(context instanceof SessionContextImpl)))
	    	throw new IllegalStateException("Extended Persistence Context is not supported in this context.");
	    SessionContextImpl sc = (SessionContextImpl) context;
	    if (!sc.isStateful())
	    	throw new IllegalStateException("Extended Persistence Context is not supported in this context.");
	    return sc.getExtendedPersistenceContext(pu);
	}


	public static String getJndiUrl() {					
		// The property chooses between the local IP address and the host name.
		return JeusEJBProperties.USE_IP_FOR_DYNAMIC_REF ? JeusEnvironment.currentServerContext().getLocalAddress() : JeusEnvironment.currentServerContext().getLocalHostName(); 
	}
}
