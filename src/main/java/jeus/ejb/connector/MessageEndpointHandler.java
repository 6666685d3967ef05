/*
 * Serves as the invocation handler behind each endpoint proxy and routes its calls to the pooled
 * EJBMessageEndpoint. Object methods are answered by the handler itself. MessageEndpoint methods
 * map to beforeDelivery, afterDelivery and release, and any other method is treated as a listener
 * call delivered through onMessage. An atomic running flag rejects overlapping calls, and a
 * released flag rejects use after release. beforeDeliveryCalled records whether the adapter opened
 * delivery explicitly; if it did, listener calls aren't wrapped in their own delivery.
 */
package jeus.ejb.connector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.EJBException;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class MessageEndpointHandler implements InvocationHandler {
	private final static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.connector");

	private EJBMessageEndpoint messageEndPoint;
	private volatile boolean isReleased;
	private final AtomicBoolean isRunning = new AtomicBoolean(false);
	private boolean beforeDeliveryCalled = false;

	public MessageEndpointHandler(EJBMessageEndpoint me) {
		messageEndPoint = me;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			String methodClassName = method.getDeclaringClass().getName();
			String methodName = method.getName();
			Object returnValue = null;

			// java.lang.Object methods
			if (methodClassName.equals(EJBMessageEndpointFactory.JAVA_LANG_OBJECT)) {
				// Object methods skip the running and released checks, so equals, hashCode and
				// toString still work on a busy or released proxy.
				return invokeJavaObjectMethod(this, method, args);
			}

			if(logger.isLoggable(JeusMessage_EJB12._9014_LEVEL)) {
				logger.log(JeusMessage_EJB12._9014_LEVEL, JeusMessage_EJB12._9014, this.hashCode(), methodName, Thread.currentThread());
			}
			
			// A call that arrives while another is in progress fails at once instead of waiting.
			if (!isRunning.compareAndSet(false, true)) {
				throw new IllegalStateException(
						"Concurrent access to a MessageEndpoint is not allowed.");
			}

			try {
				if (isReleased) {
					throw new IllegalStateException(
							"This MessageEndpoint was released and is no longer available.");
				}

				if (methodClassName.equals(EJBMessageEndpointFactory.MESSAGE_ENDPOINT)) {
					if (methodName.equals(EJBMessageEndpointFactory.BEFORE_DELIVERY)) {
						// A repeated beforeDelivery without an afterDelivery between them is
						// ignored, so the first method and transaction are kept.
						if (!beforeDeliveryCalled) {
							Method onMessageMethod = (Method) args[0];
							messageEndPoint.beforeDelivery(onMessageMethod);
						}
						beforeDeliveryCalled = true;
					} else if (methodName.equals(EJBMessageEndpointFactory.AFTER_DELIVERY)) {
						try {
							if (beforeDeliveryCalled) {
								messageEndPoint.afterDelivery();
							}
						} finally {
							// Reset even if afterDelivery throws, so the next listener call goes
							// back to wrapping its own delivery.
							beforeDeliveryCalled = false;
						}
					} else if (methodName.equals(EJBMessageEndpointFactory.RELEASE)) {
						try {
							messageEndPoint.release();
						} finally {
							isReleased = true;
							// Dropping the reference once the endpoint is back in the pool keeps
							// this proxy from reaching an endpoint that another proxy may now
							// hold.
							messageEndPoint = null;
						}
					} else {
						throw new EJBException(methodName);
					}
				} else { // listener method: wrap in delivery unless beforeDelivery was called explicitly
					// Without an explicit beforeDelivery, each listener call gets its own begin
					// and end, and the end runs even if onMessage throws.
					if (!beforeDeliveryCalled) {
						messageEndPoint.beforeDelivery(method);
					}
					try {
						returnValue = messageEndPoint.onMessage(method, args);
					} finally {
						if (!beforeDeliveryCalled) {
							messageEndPoint.afterDelivery();
						}
					}
				}
			} finally {
				isRunning.set(false);
			}
		
			return returnValue;
		} catch (Throwable t) {
			if(logger.isLoggable(JeusMessage_EJB12._9015_LEVEL)) {
				logger.log(JeusMessage_EJB12._9015_LEVEL, JeusMessage_EJB12._9015, t);
			}
			throw t;
		}
	}

	private Object invokeJavaObjectMethod(InvocationHandler handler, Method method, Object[] args)
			throws EJBException {
		Object returnValue;
		// The first letter tells equals, hashCode and toString apart; any other name fails with
		// EJBException.
		switch (method.getName().charAt(0)) {
		case 'e': {
			// A proxy argument is unwrapped to its handler, so two proxies compare equal only when
			// they share this same handler.
			Object other = (args[0] != null && Proxy.isProxyClass(args[0].getClass())) ? Proxy
					.getInvocationHandler(args[0]) : args[0];

			returnValue = Boolean.valueOf(handler.equals(other));

			break;
		}
		case 'h':
			returnValue = Integer.valueOf(handler.hashCode());
			break;
		case 't':
			returnValue = handler.toString();
			break;
		default:
			throw new EJBException(method.getName());
		}
		return returnValue;
	}
}
