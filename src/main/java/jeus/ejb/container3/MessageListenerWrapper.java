/*
 * Adapts a message-driven bean to the JMS MessageListener contract: each delivered message is
 * passed, as the only argument, through the container's user interceptor manager to the bean's
 * onMessage method, using the bean context bound at construction. Any checked failure is printed
 * and rethrown as the unchecked EJBException, since onMessage cannot declare checked exceptions.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.jms.Message;
import javax.jms.MessageListener;

import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.interceptor.UserInterceptorManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class MessageListenerWrapper implements MessageListener {
	private MessageDrivenContainer container;
	private MessageDrivenContextImpl beanContext;
	private boolean isMessageListenerImpl;
	private Method onMessageMethod;
	private UserInterceptorManager interceptor;
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.mdb");

	public MessageListenerWrapper(MessageDrivenContainer container, MessageDrivenContextImpl ctx) {
		this.container = container;
		this.beanContext = ctx;
		isMessageListenerImpl = container.isJMSMessageListenerImpl();
		this.onMessageMethod = container.getOnMessageMethod();

		this.interceptor = container.getUserInterceptorManager();
		assert interceptor != null;
	}

	/**
	 * Passes a message to the message-driven bean for processing.
	 *
	 */
	@Override
	public void onMessage(Message message) {
		try {
			if (logger.isLoggable(JeusMessage_EJB12._9025_LEVEL))
				logger.log(JeusMessage_EJB12._9025_LEVEL, JeusMessage_EJB12._9025,
						new Object[] {container.getBeanName(), message});

			// The context, the method and the interceptor manager were all fixed in the
			// constructor; only the message changes per call.
			interceptor.invoke(beanContext, onMessageMethod, new Object[] {message});
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new EJBException(ex);
		}
	}
}
