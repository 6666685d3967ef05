package jeus.ejb.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;

import jeus.ejb.BeanContainer;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container3.BaseBeanContainer;
import jeus.util.ReflectionUtils;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;

/**
 * An InvocationContext implementation that is used for
 * AroundConstruct lifecycle callbacks.
 */
public class AroundConstructCallbackInvocationContextImpl extends InvocationContextImpl {

	public AroundConstructCallbackInvocationContextImpl(EJBContextImpl context, InvocationChain interceptorList) throws NoSuchMethodException
	{
		super(interceptorList, context);
	}
	
	/**
	 * Invoke the next interceptor method in the invocation chain or
	 * create the bean instance if there are no more interceptors.
	 *
	 * @return The bean instance.
	 *
	 * @throws Exception to propagate to the client.
	 */
	public Object proceed() throws Exception {

		// The position cursor is advanced before each reflective call and restored in finally, so
		// a re-entrant proceed() sees the next entry and a retry from the same interceptor sees
		// the same one again.
		if (pos < invocationLength) {

			int index = invChain.getInterceptorIndex(pos);

			Object interceptor;

			// index -1 marks a callback method declared on the bean itself
			if (index == -1) {
				interceptor = bean;
				putInvocationContextInstance();
			} else {
				interceptor = interceptorInstances[index];
			}

			assert interceptor != null;

			Method method = invChain.getMethod(pos);

			try {
				pos++;

				if (!method.isAccessible())
					ReflectionUtils.setAccessible(method, true);

				if (logger.isLoggable(JeusMessage_EJB12._9063_LEVEL))
					logger.log(JeusMessage_EJB12._9063_LEVEL, JeusMessage_EJB12._9063, method.toString());

				if (index == -1) {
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
					// After the bean's own callback the chain continues here, because the bean
					// method takes no InvocationContext and cannot call proceed() itself.
					return proceed();
				} else {
					Object resultBean = null;
					// An interceptor method returns whatever proceed() returned further down, so
					// its result is the instance built at the end of the chain.
					resultBean = method.invoke(interceptor, this);
					/* if bean is null, set the result of interceptor method as bean */
					if (bean == null)
						bean = resultBean;

					// The instance produced at the end of the chain wins over any other value an
					// interceptor returns.
					return bean;
				}

			} catch (InvocationTargetException ex) {
				Throwable th = ex.getTargetException();
				if (th instanceof Exception) {
					throw (Exception) th;
				}
				if (th instanceof Error) {
					throw (Error) th;
				}

				// Only a Throwable that is neither Exception nor Error reaches here; it is printed
				// and the chain yields null.
				th.printStackTrace();
				return null;
			} catch (Exception ex) {
				throw new EJBException("A system error occurred while calling the interceptor method." + method, ex);
			} finally {
				pos--;
			}

		}
		/* create instance */
		if (bean == null) {
			// Reached when the chain is exhausted or empty; the instance is created only once,
			// even if proceed() is called again.
			BeanContainer beanContainer = beanContext.getContainer();

			// Uses the public no-argument constructor looked up by the superclass constructor.
			bean = constructor.newInstance();

			if (logger.isLoggable(JeusMessage_EJB11._8004_LEVEL)) {
				logger.log(JeusMessage_EJB11._8004_LEVEL, JeusMessage_EJB11._8004, beanContainer.getModuleId(), beanContainer.getBeanName(), bean);
			}
			// The bean is stored on the context before injection so the injection code can find it
			// there.
			beanContext.setBean(bean);

			if (logger.isLoggable(JeusMessage_EJB11._8005_LEVEL)) {
				logger.log(JeusMessage_EJB11._8005_LEVEL, JeusMessage_EJB11._8005, beanContainer.getModuleId(), beanContainer.getBeanName());
			}

			if (beanContainer instanceof BaseBeanContainer) {
				((BaseBeanContainer) beanContainer).getEJBEnvironment().resolveBeanInjections(beanContext);
			}
		}
		return bean;
	}
	
}
