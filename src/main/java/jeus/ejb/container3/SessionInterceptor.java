/*
 * Wraps each business-method call on a session bean. It checks that the caller may use the bean
 * given the application's state, counts the request, and picks a SessionContextImpl: from the
 * calling interface object, or one obtained with no caller and marked WEBENDPOINT when the caller
 * is not an EJBSessionIfObject. That context is pushed as the execution context around the rest of
 * the interceptor chain, with ResourceLeakManager bracketing the call. Afterwards a stateful bean
 * is removed when a remove method ran and its context is marked for removal, and is replicated
 * otherwise, while a stateless context is handed back with putSessionContext. RuntimeException and
 * RemoteException instances that are not application exceptions are mapped to system exceptions.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.NoSuchEJBException;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.server.ResourceLeakManager;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.properties.JeusServerProperties;

/**
 * Interceptor for session actions.
 */

public class SessionInterceptor extends Interceptor {

  protected SessionContainer container;

  protected SessionBeanInfo beanInfo;

  protected boolean isStateful;

  protected static JeusLogger logger = JeusLogger.getLogger("jeus.ejb");

  public SessionInterceptor(SessionContainer container) {
    this.container = container;
    this.beanInfo = (SessionBeanInfo) container.getBeanInfo();
    this.isStateful = container.isStateful();
  }

  public String getName() {
    return "Business method interceptor";
  }

  /**
   * The caller check runs twice: once before the request counter goes up, so a call rejected there
   * is never counted, and again inside the try, where a rejection still passes through
   * decreaseRequestCount.
   */
  public Object invoke(Invocation invocation) throws Exception {
    compareApplicationNameOfCaller((String) invocation.getContext("jeus.jndi.app.name"));

    container.increaseRequestCount();

    try {
      compareApplicationNameOfCaller((String) invocation.getContext("jeus.jndi.app.name"));

      // When the property is on, Thread.interrupted also clears the thread's interrupt flag before
      // the call is refused.
      if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.interrupted()) {
        throw new EJBException("The current thread has been interrupted.");
      }

      Object result = null;
      SessionContextImpl context = null;

      Method method = invocation.getMethod();

      try {
        if (invocation.isDeactive()) {
          throw new NoSuchEJBException("Unexported object");
        }

        Object caller = invocation.getCaller();
        String sessionId = null;
        if (caller instanceof EJBSessionIfObject) {
          // With a stateful timeout of 0, the invocation is marked deactive and the object is
          // removed from the container before its context is looked up for this call.
          if (container.isStateful() && beanInfo.getStatefulTO() == 0) {
            invocation.setDeactive();
            container.removeObject((EJBIfObject) caller);
          }
          context = container.getSessionContext((EJBSessionIfObject) caller, invocation);

          sessionId = ((EJBSessionIfObject) caller)._getSessionID();


          // Sets the flag that lets the finally block below remove the bean once the remove method
          // returns.
          if (beanInfo.isStateful() && beanInfo.isRemoveMethod(method)) {
            invocation.isRemoveMethod = true;
          }
        } else {
          // web service
          context = container.getSessionContext(null, null);

          // This WEBENDPOINT status is reset to READY in the finally block before the context is
          // handed back.
          context.setStatus(BeanState.WEBENDPOINT);

        }

        // These flags let the finally block undo only the steps that happened: postInvoke runs
        // only after preInvoke, and popExecutionContext only after the push.
        boolean isContextPushed = false;
        boolean isPreInvoked = false;
        try {
          container.pushExecutionContext(context);
          isContextPushed = true;

          Object bean = context.getBean();

          invocation.setInstance(bean);
          invocation.setEJBContext(context);

          // The argument is true only for stateless beans.
          ResourceLeakManager.preInvoke(!isStateful);
          isPreInvoked = true;

          result = invocation.invokeNext();

        } finally {
          if (isPreInvoked) {
            ResourceLeakManager.postInvoke();
          }

          // Removal needs both the remove-method flag and the context's own to-be-removed mark.
          // Failures during removal are printed and swallowed, so they do not replace the call's
          // result or exception.
          if (invocation.isRemoveMethod && context.isToBeRemoved()) {
            try {
              container.internalRemoveObject(context);

              if (logger.isLoggable(JeusMessage_EJB6._4501_LEVEL)) {
                logger.log(JeusMessage_EJB6._4501_LEVEL, JeusMessage_EJB6._4501,
                           new Object[]{
                                 beanInfo.getModuleId(),
                                 beanInfo.getBeanName(),
                                 (sessionId != null ? sessionId : "null"),});
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          if (isContextPushed) {
            container.popExecutionContext();
          }

          // Stateful contexts are replicated unless they were just removed; stateless contexts go
          // back to the container after every call, and as READY again after a web-service call.
          if (isStateful) {
            // stateFul

            if ((context != null) && ((!invocation.isRemoveMethod) || (!context.isToBeRemoved()))) {
              ((StatefulSessionContainer) container)
                    .executeSessionReplication(context.getSessionID(), method);
            }
          } else {
            // The caller test matches the branch above, where only contexts obtained without an
            // EJBSessionIfObject caller were set to WEBENDPOINT.
            if (context != null) {
              if (!(caller instanceof EJBSessionIfObject)) {
                context.setStatus(BeanState.READY);
              }
              container.putSessionContext(context);
            }
          }
        }
        return result;
      } catch (Exception ex) {
        // Checked exceptions and application exceptions of the module are rethrown unchanged; only
        // other runtime or remote exceptions go through ExceptionMapper.mapSystemException.
        if ((ex instanceof RuntimeException || ex instanceof RemoteException)
              && !beanInfo.getModuleInfo().isAppException(ex.getClass(), true)) {
          throw ExceptionMapper.mapSystemException(invocation, ex);
        } else {
          throw ex;
        }
      }
    } finally {
      // Balances increaseRequestCount for every call that got past the first name check.
      container.decreaseRequestCount();
    }
  }

  public int getPriority() {
    return INTERCEPTOR_0;
  }

  /**
   * A stateless bean whose EJB application is not running rejects the call, unless the application
   * is retiring and the caller belongs to it. Otherwise, if the container is not running, the
   * caller's name must equal the module ID cut at its first '#' when that '#' sits past position
   * 0, and a null name always fails. For example, module ID "shop#ejb" gives "shop", so only
   * caller "shop" passes. Every path that does not throw returns true.
   */
  private boolean compareApplicationNameOfCaller(String applicationNameOfCaller)
      throws EJBException {
    if (container.isEJBApplicationNotRunning() &&
          !(container.isEJBApplicationRetiring() && isSameApplicationName(applicationNameOfCaller)) &&
          !container.isStateful()) {
      if (logger.isLoggable(JeusMessage_EJB12._9200_LEVEL)) {
        logger.log(JeusMessage_EJB12._9200_LEVEL, JeusMessage_EJB12._9200,
                   new Object[]{
                         container.getModuleId(), container.getModuleDeployer()
                               .getState()});
      }
      throw new EJBException("The EJB object is not ready.");
    } else if (!container.isRunning()) {
      String applicationNameOfCallee = container.getModuleId();
      int appNameIdx = applicationNameOfCallee.indexOf('#');
      if (appNameIdx > 0) {
        applicationNameOfCallee = applicationNameOfCallee.substring(0, appNameIdx);
        if (applicationNameOfCaller == null) {
          throw new EJBException(ErrorMsgManager.getErrorStringMessage(
                JeusMessage_EJB._8032, applicationNameOfCallee));
        } else if (!applicationNameOfCallee.equals(applicationNameOfCaller)) {
          throw new EJBException(ErrorMsgManager.getErrorStringMessage(
                JeusMessage_EJB._8032, applicationNameOfCallee));
        }
      } else {
        if (applicationNameOfCaller == null) {
          throw new EJBException(ErrorMsgManager.getErrorStringMessage(
                JeusMessage_EJB._8032, applicationNameOfCallee));
        } else if (!applicationNameOfCallee.equals(applicationNameOfCaller)) {
          throw new EJBException(ErrorMsgManager.getErrorStringMessage(
                JeusMessage_EJB._8032, applicationNameOfCallee));
        }
      }
    }
    return true;
  }

  /**
   * Compares against the deployer's application name rather than the module ID, trimmed at the
   * first '#' past position 0, so "shop#1" compares as "shop"; a null caller name never matches.
   */
  private boolean isSameApplicationName(String applicationNameOfCaller) {
    String applicationNameOfCallee = container.getModuleDeployer().getApplicationName();
    int appNameIdx = applicationNameOfCallee.indexOf('#');
    if (appNameIdx > 0) {
      applicationNameOfCallee = applicationNameOfCallee.substring(0, appNameIdx);
      if (applicationNameOfCallee.equals(applicationNameOfCaller)) {
        return true;   //same application
      }
    } else {
      if (applicationNameOfCallee.equals(applicationNameOfCaller)) {
        return true;
      }
    }
    return false;
  }
}
