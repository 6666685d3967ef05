/*
 * Builds the InterceptorInfo for one interceptor class from its class-level @Priority and its
 * method annotations for around-invoke, around-timeout and lifecycle callbacks. The info is
 * created in the constructor for the given class and filled in as the reader calls processClass
 * and processMethod. Callers read it back with getInterceptorInfo once processing ends.
 */
package jeus.ejb.metadata.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Priority;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.interceptor.AroundConstruct;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;

import jeus.container.annotation.AnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.InterceptorInfo;

public class InterceptorAnnotationProcessor implements AnnotationProcessor {
    private InterceptorInfo interceptorInfo;

    public InterceptorAnnotationProcessor(Class cls) {
        this.interceptorInfo = new InterceptorInfo(cls);
    }

    public InterceptorInfo getInterceptorInfo() {
        return interceptorInfo;
    }

    public void initialize(Class cls) { }

    public void processClass(Class cls) throws InvalidAnnotationException {
        // Priority is only set when the annotation is present; otherwise the InterceptorInfo keeps
        // its own default.
        if (cls.isAnnotationPresent(Priority.class)) {
        	Priority priority = (Priority) cls.getAnnotation(Priority.class);
        	interceptorInfo.setPriority(priority.value());
        }
    }

    public void processField(Field f) throws InvalidAnnotationException { }

    public void processConstructor(Constructor c) throws InvalidAnnotationException {}

    /**
     * Each annotation is checked on its own, so one method can register several roles. Unlike the
     * bean-class path, AroundConstruct is only added as a callback, with no separate registration
     * or validation step.
     */
    public void processMethod(Method m) throws InvalidAnnotationException {
        if (m.isAnnotationPresent(AroundInvoke.class)) {
            interceptorInfo.addAroundInvokeMethod(m);
        }
        if (m.isAnnotationPresent(AroundTimeout.class)) {
            interceptorInfo.addAroundTimeoutMethod(m);

        }
        if (m.isAnnotationPresent(PostConstruct.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.POST_CONSTRUCT, m);
        }
        if (m.isAnnotationPresent(PreDestroy.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.PRE_DESTROY, m);
        }
        if (m.isAnnotationPresent(PrePassivate.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.PRE_PASSIVATE, m);
        }
        if (m.isAnnotationPresent(PostActivate.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.POST_ACTIVATE, m);
        }
        if (m.isAnnotationPresent(AroundConstruct.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.AROUND_CONSTRUCT, m);
        }
    }

    public void processFinished() { }
}
