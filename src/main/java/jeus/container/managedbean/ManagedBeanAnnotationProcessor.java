/*
 * Turns @ManagedBean classes into ManagedBeanInfo entries registered with a ManagedBeanManager,
 * along with their interceptor methods and bindings. It runs inside a ClassAnnotationReader next
 * to an EnvironmentAnnotationProcessor that shares the manager's naming environment. The reader
 * calls processClass on the classes before any processMethod, which lets processMethod use the
 * info made in processClass. Interceptor classes named in @Interceptors are scanned by nested
 * readers and cached on the bean info, so each is built once.
 */
package jeus.container.managedbean;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.annotation.ManagedBean;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.interceptor.AroundConstruct;
import javax.interceptor.AroundInvoke;
import javax.interceptor.ExcludeClassInterceptors;
import javax.interceptor.ExcludeDefaultInterceptors;
import javax.interceptor.Interceptors;

import jeus.container.annotation.AnnotationProcessor;
import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.annotation.ManagedBeanInterceptorAnnotationProcessor;
import jeus.container.managedbean.interceptor.ManagedBeanCallbackType;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorBindingInfo;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorInfo;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.ValidationException;

public class ManagedBeanAnnotationProcessor implements AnnotationProcessor {
    private ManagedBeanManager managedBeanManager;
    private ManagedBeanInfo managedBeanInfo;

    private NamingEnvironment namingEnvironment;
    /**
     * Built over the manager's naming environment and added to both the bean scan and every
     * interceptor scan, so environment annotations on interceptors go into the same environment.
     */
    private EnvironmentAnnotationProcessor envProcessor;

    public ManagedBeanAnnotationProcessor(ManagedBeanManager managedBeanManager) {
        this.managedBeanManager = managedBeanManager;
        this.namingEnvironment = managedBeanManager.getNamingEnvironment();
        this.envProcessor = new EnvironmentAnnotationProcessor(namingEnvironment);
    }

    public void initialize(Class cls) {
    }

    @Deprecated
    public void process(Class cls) throws ValidationException {
        ClassAnnotationReader reader = new ClassAnnotationReader(cls);
        reader.addAnnotationProcessor(this);
        reader.addAnnotationProcessor(envProcessor);

        // Passing true walks cls and each superclass up to Object at class level; the returned
        // classes are recorded as checked in the naming environment.
        List<Class> classList = reader.process(true);

        if (classList != null && !classList.isEmpty()) {
            namingEnvironment.addCheckedClassList(classList);
        }
    }

    public void processClass(Class cls) throws ValidationException {
        AnnotatedElement element = cls;

        ManagedBean managedBeanAnno = element.getAnnotation(ManagedBean.class);
        if (managedBeanAnno != null) {
            String name = managedBeanAnno.value();
            // Example: @ManagedBean with no value on a.b.Foo gives the name Foo, while the
            // registry key below stays the full name a.b.Foo.
            if (name == null || name.equals("")) {
                // Default bean name would be the simple name of the bean class.
                name = cls.getSimpleName();
            }

            // A fresh info is made for each annotated class in the hierarchy; since the reader
            // goes from the subclass upward, the field ends up holding the info of the highest
            // annotated ancestor.
            this.managedBeanInfo = new ManagedBeanInfo();
            this.managedBeanInfo.setName(name);
            this.managedBeanInfo.setManagedBeanClassName(cls.getName());
            this.managedBeanInfo.setManagedBeanClass(cls);
            this.managedBeanInfo.setNamingEnvironment(this.namingEnvironment);

            this.managedBeanManager.addManagedBeanInfo(cls.getName(), this.managedBeanInfo);

            processClassLevelInterceptors(cls);
        }
    }

    public void processConstructor(Constructor constructor) throws ValidationException {
    }

    public void processMethod(Method method) throws ValidationException {
        int modifiers = method.getModifiers();
        ManagedBeanInterceptorInfo beanClsInterceptorInfo = this.managedBeanInfo.getBeanClassInterceptorInfo();

        if (method.isAnnotationPresent(AroundInvoke.class)) {
            beanClsInterceptorInfo.addAroundInvokeMethod(method);
        }
        if (method.isAnnotationPresent(PostConstruct.class)) {
            beanClsInterceptorInfo.addCallbackMethod(ManagedBeanCallbackType.POST_CONSTRUCT, method);
            // Besides joining the callback list, the method is kept separately as the bean class's
            // own post-construct method; pre-destroy below is handled the same way.
            beanClsInterceptorInfo.setPostConstructOnBeanClass(method);
        }
        if (method.isAnnotationPresent(PreDestroy.class)) {
            beanClsInterceptorInfo.addCallbackMethod(ManagedBeanCallbackType.PRE_DESTROY, method);
            beanClsInterceptorInfo.setPreDestroyOnBeanClass(method);
        }
        // Method-level bindings are composed only for public methods that carry at least one of
        // the three interceptor annotations.
        if (Modifier.isPublic(modifiers) && (method.isAnnotationPresent(Interceptors.class)
                || method.isAnnotationPresent(ExcludeDefaultInterceptors.class)
                || method.isAnnotationPresent(ExcludeClassInterceptors.class))) {
            ManagedBeanInterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(method);
            if (bindingInfo != null) {
                this.managedBeanInfo.setMethodInterceptorBinding(method, bindingInfo);
            }
        }

        if (method.isAnnotationPresent(AroundConstruct.class)) {
            try {
                beanClsInterceptorInfo.setAroundConstructMethod(method);
            } catch (ValidationException e) {
                // The around-construct callback is added only after the setter accepts the method.
                throw new InvalidAnnotationException(e);
            }
            beanClsInterceptorInfo.addCallbackMethod(ManagedBeanCallbackType.AROUND_CONSTRUCT, method);
        }
    }

    public void processField(Field field) throws ValidationException {
    }

    public void processFinished() throws ValidationException {
    }

    protected void processClassLevelInterceptors(Class cls) throws ValidationException {
        // Runs even when the class has no interceptor annotations, in which case an empty binding
        // with both exclude flags false is merged.
        ManagedBeanInterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(cls);
        this.managedBeanInfo.mergeClassInterceptorBinding(bindingInfo);
    }

    protected ManagedBeanInterceptorBindingInfo composeInterceptorBindingInfo(AnnotatedElement element) throws ValidationException {
        Interceptors interceptors = element.getAnnotation(Interceptors.class);
        boolean excludeDefaultInterceptors = element.isAnnotationPresent(ExcludeDefaultInterceptors.class);
        boolean excludeClassInterceptors = element.isAnnotationPresent(ExcludeClassInterceptors.class);

        ManagedBeanInterceptorBindingInfo bindingInfo = new ManagedBeanInterceptorBindingInfo();

        if (interceptors != null) {
            Class<?>[] interceptorClasses = interceptors.value();
            if (interceptorClasses.length > 0) {
                for (Class<?> cls : interceptorClasses) {
                    // Cached per class on the bean info: for @Interceptors({A.class, B.class})
                    // with A already seen at class level, only B is scanned and stored, and both
                    // go into this binding.
                    ManagedBeanInterceptorInfo info = managedBeanInfo.getInterceptorInfo(cls);

                    if (info == null) {
                        info = composeInterceptorInfo(cls, false);
                        this.managedBeanInfo.putInterceptorInfo(cls, info);
                    }

                    bindingInfo.addInterceptor(info);
                }
            }
        }

        // The flags are set whether or not @Interceptors is present, so an element with only
        // @ExcludeClassInterceptors yields a binding with no interceptors that still excludes.
        bindingInfo.setExcludeDefaultInterceptors(excludeDefaultInterceptors);
        bindingInfo.setExcludeClassInterceptors(excludeClassInterceptors);
        return bindingInfo;
    }

    private ManagedBeanInterceptorInfo composeInterceptorInfo(Class cls, boolean ignoreAnnotation) throws ValidationException {
        // The nested scan feeds each method to this interceptor processor and environment
        // annotations to the shared envProcessor.
        ManagedBeanInterceptorAnnotationProcessor interceptorProcessor = new ManagedBeanInterceptorAnnotationProcessor(cls);
        List<Class> classList = null;

        if (!ignoreAnnotation) {
            ClassAnnotationReader annotationReader = new ClassAnnotationReader(cls);
            annotationReader.addAnnotationProcessor(interceptorProcessor);
            annotationReader.addAnnotationProcessor(envProcessor);

            // Interceptor class scanning
            classList = annotationReader.process(true);
        }
        ManagedBeanInterceptorInfo interceptorInfo = interceptorProcessor.getInterceptorInfo();

        // When ignoreAnnotation is true nothing is scanned, classList stays null and the returned
        // info only gets its naming environment.
        if (classList != null && !classList.isEmpty()) {
            namingEnvironment.addCheckedClassList(classList);
        }
        interceptorInfo.setNamingEnvironment(namingEnvironment);
        return interceptorInfo;
    }
}
