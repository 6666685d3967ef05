/*
 * Runs a chain of lifecycle callbacks on top of the state kept by InvocationContextImpl. Each
 * proceed call takes the chain entry at pos. A bean-declared callback (index -1) is called without
 * arguments, and the walk then continues on its own. An interceptor-class callback receives this
 * context and goes on only if it calls proceed. No target method follows the last entry, so the
 * end of the chain yields null.
 */
package jeus.ejb.interceptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.util.ReflectionUtils;
import jeus.util.message.JeusMessage_EJB12;

/**
 * An InvocationContext implementation that is used for
 * lifecycle callback methods.
 */
public class CallbackInvocationContextImpl extends InvocationContextImpl {

    /**
     * Passes no system invocation, method or parameters, so proceed never falls through to a
     * target method.
     */
    public CallbackInvocationContextImpl(ManagedBeanObject managedBeanObject, InvocationChain interceptorList) {
		super(interceptorList, null, managedBeanObject, null,  null);
	}	
	
	public CallbackInvocationContextImpl(EJBContextImpl context, InvocationChain interceptorList) {
		super(interceptorList, null, context, null, null);
	}

	/**
	 * Always throws, because a callback context carries no arguments; setParameters below does the
	 * same.
	 */
	public Object [] getParameters() {
		throw new IllegalStateException("Lifecycle callback method doesn't have any parameters.");
	}

	public void setParameters(Object []params) {
		throw new IllegalStateException("Lifecycle callback method doesn't have any parameters.");
	}

	public Constructor<?> getConstructor() {
		return null;
	}

	public Object proceed() throws Exception {
		
		if(pos < invocationLength) {			   
			
			int index = invChain.getInterceptorIndex(pos);

            Object interceptor;

            // index -1 marks a callback method declared on the bean itself
            if(index == -1) {
			    interceptor = bean;
                putInvocationContextInstance();
            } else {
                interceptor = interceptorInstances[index];
            }
            
			assert interceptor != null;
			
			Method method = invChain.getMethod(pos);
            
            try {
                // pos is advanced during the call so that a nested proceed reaches the next entry,
                // and the finally block puts it back. With two entries, entry 0 runs at pos 1, its
                // proceed runs entry 1 at pos 2, and that entry's proceed returns null.
                pos++;

                if( !method.isAccessible() )
                    ReflectionUtils.setAccessible(method, true);

           		if(logger.isLoggable(JeusMessage_EJB12._9063_LEVEL))
					logger.log(JeusMessage_EJB12._9063_LEVEL, JeusMessage_EJB12._9063, method.toString());
                
                if(index == -1) {
					/*
					 * The bean's own callback is only invoked when a bean instance exists;
					 * otherwise the skipped method is logged.
					 */
					if (interceptor != null)
						method.invoke(interceptor);
					else {
						if (logger.isLoggable(JeusMessage_EJB12._9109_LEVEL)) {
							logger.log(JeusMessage_EJB12._9109_LEVEL, JeusMessage_EJB12._9109, method.getDeclaringClass());
						}						
					}
					
                    // A bean's own callback gets no context and cannot call proceed, so the walk
                    // continues here.
                    return proceed();
                } else {
					return method.invoke(interceptor, this);
				}
				
            } catch(InvocationTargetException ex) {
                Throwable th = ex.getTargetException();
                if(th instanceof Exception) {
                    throw (Exception) th;
                } else if(th instanceof Error) {
                    throw (Error) th;
                } else {
                    th.printStackTrace();
					return null;
                }

            } catch(Exception ex) {
                // Wraps reflection failures; exceptions rethrown from the catch block above are
                // not caught by this sibling catch.
                throw new EJBException("A system error occurred while calling the interceptor method." + method, ex);
            } finally {
                pos--;
            }

		} else {
            return null;
		}
	}
}
