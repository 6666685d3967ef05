/*
 * Runs a lifecycle callback chain (post-construct or pre-destroy, as the manager uses it) over the
 * interceptor instances and the bean, as an invocation context that has no parameters. proceed
 * walks the inherited chain by position. For each entry it picks the target: index -1 means the
 * bean itself. It makes the method accessible, then either invokes the bean method and recurses
 * itself, or passes this context to the interceptor method, which then calls proceed again. pos is
 * raised before each call and lowered in finally, so each nested proceed sees the next entry and
 * the count unwinds on return or throw.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.util.ReflectionUtils;
import jeus.util.message.JeusMessage_EJB12;

public class ManagedBeanCallbackInvocationContextImpl
    extends ManagedBeanInvocationContextImpl {
  //=======================
  //  Constructor
  //=======================
  public ManagedBeanCallbackInvocationContextImpl(
      ManagedBeanObject managedBeanObject, ManagedBeanInvocationChain chain)
  {
    // Passes null for the invocation, method and parameters, since a lifecycle callback has no
    // target business method or arguments, unlike the five-argument form the manager uses for
    // business methods.
    super(chain, null, managedBeanObject, null, null);
  }

  //===================================
  //  javax.interceptor.InvocationContext related methods
  //===================================
  public Object[] getParameters() {
    // A callback has no arguments, so reading or replacing them fails at once instead of returning
    // or storing anything.
    throw new IllegalStateException("Lifecycle callback method doesn't have " +
        "parameters.");
  }

  public void setParameters(Object[]  params) {
    throw new IllegalStateException("Lifecycle callback method doesn't have " +
        "parameters.");
  }

  //===================================
  //  lifecycle callback implementation
  //===================================
  public Object proceed() throws Exception {
    if(pos < invocationLength) { //process next interceptor
      final int index = invChain.getInterceptorIndex(pos);
      // Index -1 marks a callback declared on the bean class, which runs on the bean rather than
      // on an interceptor instance.
      final Object interceptor = (index == -1 ? bean : interceptorInstances[index]);
      assert interceptor != null; //invocation chain won't give null interceptor

      final Method method = invChain.getMethod(pos);
      try {
        // Advancing pos before the call lets an interceptor's own call to proceed pick up the next
        // entry; the finally block puts it back.
        pos ++;
        if (!method.isAccessible()) {
          ReflectionUtils.setAccessible(method, true);
        }
        if (logger.isLoggable(JeusMessage_EJB12._9063_LEVEL)) {
          logger.log(JeusMessage_EJB12._9063_LEVEL, JeusMessage_EJB12._9063, method.toString());
        }
        // Bean class callbacks take no context argument, so they cannot continue the chain
        // themselves; this branch recurses to reach the next entry.
        if(index == -1) { //bean class callback method
          if(interceptor != null) { //bean class callback could be empty
            method.invoke(interceptor);
          } else {
            if (logger.isLoggable(JeusMessage_EJB12._9109_LEVEL)) {
              logger.log(JeusMessage_EJB12._9109_LEVEL, JeusMessage_EJB12._9109, method.getDeclaringClass());
            }
          }
          return proceed(); //next
        } else {
          //interceptor method
          return method.invoke(interceptor, this);
        }
      } catch (InvocationTargetException ex) {
        //rethrow expected exception thrown from invoked method
        //as is without wrapping it in another exception.
        final Throwable t = ex.getTargetException();
        // Checked and unchecked exceptions from the callback surface unchanged; a Throwable that
        // is neither is printed and the chain yields null.
        if (t instanceof Exception)
          throw (Exception) t;
        else if (t instanceof Error)
          throw (Error) t;

        t.printStackTrace();
        //fatal
        return null ;
      } catch (Exception ex) {
        //encounter system error during this invocation.
        throw new EJBException("System error: while calling interceptor " +
            "method " + method, ex);
      } finally {
        // Restoring pos on every exit leaves the position as the caller saw it, both on normal
        // return and while an exception unwinds.
        pos --;
      }
    }

    // Past the last entry nothing remains to call, and lifecycle callbacks produce no value.
    return null ; //end of interceptor chain
  }
}
