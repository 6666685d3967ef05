/*
 * Runs a timer callback on a message-driven bean. It borrows a server session from the container's
 * pool, marks its context TIMEOUT and pushes that context as the execution context. It then sets
 * the bean and context on the invocation, continues the chain, and returns the session to the
 * pool. The finally block pops the context only if it was pushed, and resets the status to READY
 * whenever a context was obtained.
 */
package jeus.ejb.container3;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.container.MDServerSessionImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;

public class MDBTimerInterceptor extends Interceptor {
    protected MessageDrivenContainer container;

    public MDBTimerInterceptor(MessageDrivenContainer container) {
        this.container = container;
    }

    public String getName() {
        return "MDBTimerInterceptor";
    }

    @Override
    public Object invoke(Invocation invocation) throws Exception {
        MessageDrivenContextImpl context = null;
        // Pop only when the push happened, so a failure while getting the session does not pop a
        // context this call never pushed.
        boolean isContextPushed = false;

        try {
            MDServerSessionImpl serverSession = (MDServerSessionImpl) container.ejbMDBeanPool.getServerSession();
            context = serverSession.getEjbContext();
            context.setServerSession(serverSession);
            Object bean = context.getBean();
            context.setStatus(BeanState.TIMEOUT);

            container.pushExecutionContext(context);
            isContextPushed = true;

            invocation.setInstance(bean);
            invocation.setEJBContext(context);
            invocation.invokeNext();
            // The session goes back to the pool only after invokeNext returns normally.
            container.ejbMDBeanPool.putObject(serverSession);

            return null;
        } finally {
            if (isContextPushed)
                container.popExecutionContext();
            if (context != null)
                context.setStatus(BeanState.READY);
        }
    }

    public int getPriority() {
        return INTERCEPTOR_0;
    }
}
