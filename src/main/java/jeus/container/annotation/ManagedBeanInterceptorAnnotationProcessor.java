/*
 * Collects the interceptor methods of one interceptor class into a ManagedBeanInterceptorInfo
 * while a ClassAnnotationReader scans that class. Only processMethod does any work; the class,
 * field, constructor and finish callbacks are empty, and the owner reads the result through
 * getInterceptorInfo after the scan.
 */
package jeus.container.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.interceptor.AroundConstruct;
import javax.interceptor.AroundInvoke;

import jeus.container.managedbean.interceptor.ManagedBeanCallbackType;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorInfo;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.ValidationException;

/** A class which handles interceptor annotations applied on Managed Bean */
public class ManagedBeanInterceptorAnnotationProcessor implements AnnotationProcessor {
    /**
     * Created once for the class given to the constructor and filled across all processMethod
     * calls, so every method the reader reports lands in this one info.
     */
    private ManagedBeanInterceptorInfo interceptorInfo;

    public ManagedBeanInterceptorAnnotationProcessor(Class cls) {
        this.interceptorInfo = new ManagedBeanInterceptorInfo(cls);
    }

    public ManagedBeanInterceptorInfo getInterceptorInfo() {
        return interceptorInfo;
    }

    public void initialize(Class cls) {
    }

    public void processClass(Class cls) throws InvalidAnnotationException {
    }

    public void processField(Field field) throws InvalidAnnotationException {
    }

    public void processConstructor(Constructor constructor) throws InvalidAnnotationException {
    }

    /**
     * The four checks are independent, so a method carrying several of these annotations is
     * registered under each of them.
     */
    public void processMethod(Method m) throws InvalidAnnotationException {
        if (m.isAnnotationPresent(AroundInvoke.class)) {
            interceptorInfo.addAroundInvokeMethod(m);
        }
        if (m.isAnnotationPresent(PostConstruct.class)) {
            interceptorInfo.addCallbackMethod(ManagedBeanCallbackType.POST_CONSTRUCT, m);
        }
        if (m.isAnnotationPresent(PreDestroy.class)) {
            interceptorInfo.addCallbackMethod(ManagedBeanCallbackType.PRE_DESTROY, m);
        }
        if (m.isAnnotationPresent(AroundConstruct.class)) {
            try {
                // The ValidationException is rewrapped because this method declares only
                // InvalidAnnotationException; the callback below is added only if the setter
                // accepted the method.
                interceptorInfo.setAroundConstructMethod(m);
            } catch (ValidationException e) {
                throw new InvalidAnnotationException(e);
            }
            interceptorInfo.addCallbackMethod(ManagedBeanCallbackType.AROUND_CONSTRUCT, m);
        }
    }

    public void processFinished() {
    }
}
