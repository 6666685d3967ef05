/*
 * Wraps message-driven bean delivery. It takes the EJB context from the MDServerSessionImpl
 * caller, pushes it as the container's execution context, and runs the rest of the chain between
 * the resource-leak preInvoke and postInvoke calls before popping the context. Failures from the
 * chain go to container.leaveUserLog and are not rethrown, and invoke always returns null.
 */
package jeus.ejb.container3;

import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.MDServerSessionImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.server.ResourceLeakManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB6;

public class MDBInterceptor extends Interceptor {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb");
	private MessageDrivenContainer container;

	public MDBInterceptor(MessageDrivenContainer container) {
		this.container = container;
	}

	public String getName() {
		return "MDB Interceptor";
	}

	@Override
    public Object invoke(Invocation invocation) throws Exception {
		MDServerSessionImpl caller = (MDServerSessionImpl)invocation.getCaller();
		assert (caller != null);
		EJBContextImpl context = (EJBContextImpl)caller.getEjbContext();
		// The context is set on the invocation before the chain continues, so later interceptors
		// can read it.
		invocation.setEJBContext(context);

		// Balanced by popExecutionContext after postInvoke.
		container.pushExecutionContext(context);
		try {
			preInvoke();

			invocation.invokeNext();
		} catch (Throwable ex) {
			container.leaveUserLog(ex);
		}

		postInvoke();

		container.popExecutionContext();
		return null;
	}

	@Override
    public int getPriority() {
		return INTERCEPTOR_0;
	}

	/**
	 * Runs before invokeNext on the delivery thread; the argument true is passed through to
	 * ResourceLeakManager.preInvoke.
	 */
	public void preInvoke() {
		if(logger.isLoggable(JeusMessage_EJB6._4018_LEVEL)) {
            logger.logp(JeusMessage_EJB6._4018_LEVEL, "MessageDrivenContainer", "preInvoke", JeusMessage_EJB6._4018);
        }

		// reset resource leak handlers per thread
		ResourceLeakManager.preInvoke(true);
	}

	public void postInvoke() {
        if(logger.isLoggable(JeusMessage_EJB6._4023_LEVEL)) {
            logger.logp(JeusMessage_EJB6._4023_LEVEL, "MessageDrivenContainer", "postInvoke", JeusMessage_EJB6._4023);
        }

		// reset resource leak handlers per thread
		ResourceLeakManager.postInvoke();
	}
}
