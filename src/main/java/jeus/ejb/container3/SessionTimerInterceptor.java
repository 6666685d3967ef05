/*
 * Runs a timer callback on a session bean, using a context obtained with no caller that is marked
 * TIMEOUT and pushed as the execution context for the rest of the chain. The finally block pops
 * the context only if it was pushed, then sets it back to READY and returns it with
 * putSessionContext. The callback's result is discarded and null is returned.
 */
package jeus.ejb.container3;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;

public class SessionTimerInterceptor extends Interceptor {

  protected SessionContainer container;

  public SessionTimerInterceptor(SessionContainer container) {
    this.container = container;
  }


  public String getName() {
    return "SessionTimerInterceptor";
  }

  public Object invoke(Invocation invocation) throws Exception {

    SessionContextImpl context = null;
    boolean isContextPushed = false;
    try {
      context = container.getSessionContext(null, null);

      Object bean = context.getBean();

      context.setStatus(BeanState.TIMEOUT);

      container.pushExecutionContext(context);
      isContextPushed = true;

      invocation.setInstance(bean);

      invocation.setEJBContext(context);

      invocation.invokeNext();

    } finally {
      if (isContextPushed) {
        container.popExecutionContext();
      }

      if (context != null) {
        context.setStatus(BeanState.READY);
        container.putSessionContext(context);
      }

    }
    return null;
  }

  public int getPriority() {
    return INTERCEPTOR_0;
  }
}
