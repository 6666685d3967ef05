package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.util.ReflectionUtils;
import jeus.util.message.JeusMessage_EJB12;

/**
 * This class is an implementation of 'javax.interceptor.InvocationContext'
 * interface for implementing around-construct callback support.
 */
public class ManagedBeanAroundConstructCallbackInvocationContextImpl
        extends ManagedBeanInvocationContextImpl {
  //=======================
  //  Constructor
  //=======================
    /**
     * The public constructor for this invocation context implementation.
     *
     * @param chain interceptor chain information.
     * @param managedBeanClass to construct the managed bean instance.
     * @param managedBeanObject managed bean of this invocation context.
     */
  public ManagedBeanAroundConstructCallbackInvocationContextImpl(
      ManagedBeanInvocationChain chain, Class managedBeanClass,
      ManagedBeanObject managedBeanObject) throws NoSuchMethodException {
    super(chain, managedBeanClass, managedBeanObject);
  }

  //======================================
  //  interceptor execution implementation
  //======================================
  public Object proceed() throws Exception {
    // Each call handles the element at pos; pos is bumped before invoking and restored in finally,
    // so a nested proceed() from an interceptor sees the next element and the context is reusable
    // afterwards.
    if(pos < invocationLength) { //process next interceptor
      final int index = invChain.getInterceptorIndex(pos);
      // Index -1 marks a bean class method, which runs on the bean itself; any other index selects
      // the interceptor instance at that slot.
      final Object interceptor =
          (index == -1 ? bean : interceptorInstances[index]);
      assert interceptor != null; //invocation chain won't give null interceptor

      final Method method = invChain.getMethod(pos);
      try {
        pos ++;
        if (!method.isAccessible()) {
          ReflectionUtils.setAccessible(method, true);
        }
        if (logger.isLoggable(JeusMessage_EJB12._9063_LEVEL)) {
          logger.log(JeusMessage_EJB12._9063_LEVEL, JeusMessage_EJB12._9063, method.toString());
        }
        // Bean class callbacks take no InvocationContext, so they are called with no arguments and
        // the chain is advanced here rather than by the method.
        if(index == -1) { //bean class callback method
          // Before construction the bean is still null, so a bean class callback at this point is
          // skipped and only logged.
          if(interceptor != null) { //bean class callback could be empty
            method.invoke(interceptor);
          } else {
            if (logger.isLoggable(JeusMessage_EJB12._9109_LEVEL)) {
              logger.log(JeusMessage_EJB12._9109_LEVEL, JeusMessage_EJB12._9109, method.getDeclaringClass());
            }
          }
          return proceed(); //next
        } else {
          // An interceptor may return the constructed instance; it is adopted only if no deeper
          // proceed() already set the bean, so the first built instance wins.
          Object retObj = method.invoke(interceptor, this);
          if (bean == null)
            bean = retObj ;
          return bean ;
        }
      } catch (InvocationTargetException ex) {
        //rethrow expected exception thrown from invoked method
        //as is without wrapping it in another exception.
        final Throwable t = ex.getTargetException();
        // Checked and runtime exceptions from the target propagate unwrapped; only a throwable
        // that is neither Exception nor Error reaches the stack trace and yields null.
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
        pos --;
      }
    } else {
      //end of interceptor chain, construct the bean instance
      if ( bean == null )
        bean = constructor.newInstance();

      // At the end of the chain the bean is built once through the no-argument constructor; later
      // calls return the same instance.
      return bean ;
    }
  }
}
