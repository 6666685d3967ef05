/*
 * Groups helpers used while reading EJB bean metadata. It checks method signatures for exact
 * matches, timeout methods and asynchronous methods, and builds interceptor info from class
 * annotations. It also registers calendar timers on a BeanInfo and picks a stateful bean's
 * disconnect timeout from bean, property or default values. The loggers are static and shared,
 * while the validation flag belongs to each instance.
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.Timer;
import javax.ejb.TimerConfig;

import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.ValidationException;
import jeus.ejb.EJBLoggers;
import jeus.ejb.EJBUtils;
import jeus.ejb.metadata.annotation.InterceptorAnnotationProcessor;
import jeus.ejb.timer.ScheduleExpressionInterpretor;
import jeus.ejb.timer.TimerInformation;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.properties.JeusEJBProperties;

public class EJBMetadataProcessor
{
  /**
   * Both loggers are shared by every instance; timerLogger receives only the calendar timer
   * messages from addCalendarTimerInformation.
   */
  protected static JeusLogger logger = EJBLoggers.getLogger("jeus.ejb.deployment");
  protected static JeusLogger timerLogger = EJBLoggers.getLogger("jeus.ejb.timer");
  /**
   * Shared zero-length Class array that can be passed as the params or exceptions argument of
   * checkMethodSig for methods that have none.
   */
  public static final Class[] empty_class = new Class[0];
  /**
   * Read only by isValidAsynchronousMethod here; when false, every method passes that check.
   */
  protected boolean validation = true;

  /**
   * util methods
   */
  public static boolean checkMethodSig(Method m, int modifiers, Class returnType,
                                       Class[] params, Class[] exceptions) {
    // Modifiers must match exactly, not just include the given bits: a public static method (9)
    // fails when 1, public alone, is expected.
    if(m.getModifiers() != modifiers) return false;
    if(!m.getReturnType().equals(returnType)) return false;
    if(!Arrays.equals(m.getParameterTypes(), params)) return false;
    // Arrays.equals compares element by element, so the exceptions must be declared in the same
    // order as in the expected array.
    if(!Arrays.equals(m.getExceptionTypes(), exceptions)) return false;

    return true;
  }

  public static boolean checkMethodSig(Method m, Integer allowingModifiers, Integer denyingModifiers, Class returnType,
                                       Class[] params, Class[] exceptions) {
    return true;
  }

  public boolean isValidCallbackMethod(Method m) {
    return true;
  }

  public boolean isValidCallbackListenerMethod(Method m) {
    return true;
  }

  public boolean isValidInterceptorMethod(Method m) {
    return true;
  }

  /**
   * Any return type other than void is rejected first; an empty parameter list or a single Timer
   * parameter passes.
   */
  public static boolean isValidTimeoutMethod(Method m) {
    if(!m.getReturnType().equals(void.class)) return false;
    if(m.getParameterTypes() == null || m.getParameterTypes().length == 0 || Arrays.equals(m.getParameterTypes(), new Class[] { Timer.class }) || Arrays.equals(m.getParameterTypes(), new Class[] { void.class }))
      return true;

    return false;
  }

  public boolean isValidAsynchronousMethod(Method m) {
    if(!validation) return true;

    // The return type is compared with equals, so it must be exactly void or Future; a method
    // declared to return a Future subtype fails.
    if(!(m.getReturnType().equals(void.class)) && !(m.getReturnType().equals(Future.class))) return false;

    return true;
  }

  protected InterceptorInfo composeInterceptorInfo(Class cls, boolean ignoreAnnotation) throws ValidationException
  {
    // Both processors are created even when annotations are ignored, so their default interceptor
    // info and naming environment are still returned.
    InterceptorAnnotationProcessor interceptorProcessor = new InterceptorAnnotationProcessor(cls);
    EnvironmentAnnotationProcessor envProcessor = new EnvironmentAnnotationProcessor();
    List<Class> classList = null;
    if(!ignoreAnnotation){
      ClassAnnotationReader annotationReader = new ClassAnnotationReader(cls);
      // The processors are added before process(true) runs, and their results are read only
      // afterwards.
      annotationReader.addAnnotationProcessor(interceptorProcessor);
      annotationReader.addAnnotationProcessor(envProcessor);
      classList = annotationReader.process(true);
    }

    InterceptorInfo interceptorInfo = interceptorProcessor.getInterceptorInfo();
    NamingEnvironment namingEnvironment = envProcessor.getNamingEnvironment();

    // classList stays null when annotations are ignored, so no checked classes are recorded in
    // that case.
    if(classList != null && !classList.isEmpty())
    {
      namingEnvironment.addCheckedClassList(classList);
    }
    interceptorInfo.setNamingEnvironment(namingEnvironment);

    return interceptorInfo;
  }

  public static void addCalendarTimerInformation(BeanInfo beanInfo, Method m,
   ScheduleExpressionInterpretor interpretor, TimerConfig timerConfig) {
    // The method is recorded as a schedule method whether or not BeanInfo accepts the timer
    // information below.
    beanInfo.addScheduleMethod(m);

    // The boolean from BeanInfo chooses between message 4955 and message 4956; each isLoggable
    // guard skips building the argument array when that level is off.
    if(beanInfo.addCalendarTimerInformation(new TimerInformation(m, timerConfig, interpretor, null))) {
      if (timerLogger.isLoggable(JeusMessage_EJB7._4955_LEVEL)) {
        timerLogger.log(JeusMessage_EJB7._4955_LEVEL, JeusMessage_EJB7._4955, new Object[]{beanInfo.getModuleId(), beanInfo.getBeanName(), EJBUtils.makeUniqueMethodName(m), interpretor.getScheduleExpressionAsDebugString()});
      }
    } else {
      if (timerLogger.isLoggable(JeusMessage_EJB7._4956_LEVEL)) {
        timerLogger.log(JeusMessage_EJB7._4956_LEVEL, JeusMessage_EJB7._4956, new Object[]{beanInfo.getModuleId(), beanInfo.getBeanName(), EJBUtils.makeUniqueMethodName(m), interpretor.getScheduleExpressionAsDebugString()});
      }
    }
  }

  /**
   * The first source that is present wins even if a later one is also set: with a null bean value
   * and a stateful property of 600000, the result is 600000 whatever EJB_DISCONNECT_TIMEOUT holds.
   */
  public static long getDeprecatedStatefulTimeout(BeanInfo beanInfo) {
    //stateful timeout is calculated by below ways.
    //1. use bean's disconnect timeout.
    //2. use JeusEJBProperties#EJB_STATEFUL_DISCONNECT_TIMEOUT.
    //3. use JeusEJBProperties#EJB_DISCONNECT_TIMEOUT.
    //4. use default stateful timeout.
    long disconnectTimeout = 3600000L;

    if (beanInfo.getDisconnectTimeout() != null) {
      disconnectTimeout = beanInfo.getDisconnectTimeout();

      if (logger.isLoggable(JeusMessage_EJB12._9041_LEVEL)) {
        logger.log(JeusMessage_EJB12._9041_LEVEL, JeusMessage_EJB12._9041, beanInfo.getModuleId(), beanInfo.getBeanName(), Long.valueOf(disconnectTimeout));
      }

      //Negative values are normalized to -1.
      if (disconnectTimeout < 0) {
        disconnectTimeout = -1;
      }
    } else if (JeusEJBProperties.EJB_STATEFUL_DISCONNECT_TIMEOUT != null) {
      disconnectTimeout = JeusEJBProperties.EJB_STATEFUL_DISCONNECT_TIMEOUT;

      if (logger.isLoggable(JeusMessage_EJB12._9042_LEVEL)) {
        logger.log(JeusMessage_EJB12._9042_LEVEL, JeusMessage_EJB12._9042, beanInfo.getModuleId(), beanInfo.getBeanName(), Long.valueOf(disconnectTimeout));
      }

      // Same normalization as in the bean branch: a property of -5 returns -1.
      if (disconnectTimeout < 0) {
        disconnectTimeout = -1;
      }
    } else if (JeusEJBProperties.EJB_DISCONNECT_TIMEOUT != null) {
      disconnectTimeout = JeusEJBProperties.EJB_DISCONNECT_TIMEOUT;

      if (logger.isLoggable(JeusMessage_EJB12._9043_LEVEL)) {
        logger.log(JeusMessage_EJB12._9043_LEVEL, JeusMessage_EJB12._9043, beanInfo.getModuleId(), beanInfo.getBeanName(), Long.valueOf(disconnectTimeout));
      }

      if (disconnectTimeout < 0) {
        disconnectTimeout = -1;
      }
    }

    // The 3600000 default is returned unchanged when no source is set, so only configured values
    // are normalized.
    return disconnectTimeout;
  }
}
