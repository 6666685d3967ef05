/*
 * Fills a SessionBeanInfo from the session-bean annotations on a class and its methods.
 * processClass reads the mapped name from whichever of Stateless, Stateful or Singleton is found
 * first. It also records home and component interfaces, local-bean, startup, dependency and
 * stateful timeout settings. It then requires a session type and sorts business interfaces into
 * remote and local views before the interceptor, transaction and concurrency steps. processMethod
 * fills tables keyed by method name and parameter types: access timeouts and lifecycle callbacks
 * for stateful beans, lock attributes for singletons, and asynchronous flags for every session
 * bean. Non-public timeout and scheduled methods get interceptor bindings.
 */
package jeus.ejb.metadata.annotation;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.ejb.AccessTimeout;
import javax.ejb.AfterBegin;
import javax.ejb.AfterCompletion;
import javax.ejb.Asynchronous;
import javax.ejb.BeforeCompletion;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Init;
import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.LocalHome;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Remote;
import javax.ejb.RemoteHome;
import javax.ejb.Remove;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.ejb.Stateless;

import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.ValidationException;
import jeus.ejb.metadata.AccessTimeoutHolder;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.BusinessInterface;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.LockAttr;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB5;

public class SessionAnnotationProcessor extends EJBAnnotationProcessor {

    public SessionAnnotationProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
        super(moduleInfo, beanInfo);
    }

    @Override
    public void processClass(Class cls) throws ValidationException {
        assert (beanInfo != null);

        String mappedName = null;
        Annotation annotation;
        SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
        // The checks run in this order, so a class carrying more than one of these annotations
        // takes its mapped name from the first one matched.
        if ((annotation = cls.getAnnotation(Stateless.class)) != null) {
            Stateless ann = (Stateless) annotation;
            mappedName = ann.mappedName();
        } else if ((annotation = cls.getAnnotation(Stateful.class)) != null) {
            Stateful ann = (Stateful) annotation;
            mappedName = ann.mappedName();
            sessionBeanInfo.setPassivationCapable(ann.passivationCapable());
        } else if ((annotation = cls.getAnnotation(Singleton.class)) != null) {
            Singleton ann = (Singleton) annotation;
            mappedName = ann.mappedName();
        } else if (beanInfo.getBeanClassFullName().equals(cls.getName()) == false) {
            return;
        }

        // mappedName is still null when the bean class carries none of the three annotations, and
        // the null check covers that case.
        if (StringUtil.isNullOrEmpty(mappedName) == false) {
            beanInfo.setMappedJndiName(mappedName.trim());
        }

        if (cls.isAnnotationPresent(RemoteHome.class)) {
            Class remoteHome = ((RemoteHome) cls.getAnnotation(RemoteHome.class)).value();
            beanInfo.setEJBHomeClassName(remoteHome.getName());

            // The component interface is the return type of the first method found on the home
            // interface whose name starts with create; if there is none, no component class is
            // recorded.
            Class compInterface = findComponentInterface(remoteHome);
            if (compInterface != null) {
                beanInfo.setEJBObjectClassName(compInterface.getName());
            }
        }

        if (cls.isAnnotationPresent(LocalHome.class)) {
            Class localHome = ((LocalHome) cls.getAnnotation(LocalHome.class)).value();
            beanInfo.setEJBLocalHomeClassName(localHome.getName());

            Class compInterface = findComponentInterface(localHome);
            if (compInterface != null) {
                beanInfo.setEJBLocalObjectClassName(compInterface.getName());
            }
        }

        if (cls.isAnnotationPresent(LocalBean.class)) {
            sessionBeanInfo.setLocalBean(true);
        }

        if (cls.isAnnotationPresent(Startup.class)) {
            sessionBeanInfo.setStartup();
        }

        if (cls.isAnnotationPresent(DependsOn.class)) {
            DependsOn dep = (DependsOn) cls.getAnnotation(DependsOn.class);
            sessionBeanInfo.setDependsOn(dep.value());
        }

        if (cls.isAnnotationPresent(StatefulTimeout.class)) {
            StatefulTimeout statefulTO = (StatefulTimeout) cls.getAnnotation(StatefulTimeout.class);

            long time = statefulTO.value();
            TimeUnit timeunit = statefulTO.unit();

            // -1 and 0 are accepted, and only positive values are converted; a value of 5 with
            // unit MINUTES is stored as 300000 milliseconds, while -1 and 0 are stored unchanged.
            if (time < -1) {
                throw new InvalidAnnotationException(JeusMessageBundles.getMessage(JeusMessage_EJB5._3501,
                        beanInfo.getModuleId(), beanInfo.getBeanName()));
            }
            assert (timeunit != null);
            if (time > 0) {
                time = timeunit.toMillis(time);
            }
            sessionBeanInfo.setStatefulTO(time);
        }

        // The session type must already be known from earlier metadata at this point, or
        // processing stops before any business-interface work.
        if (sessionBeanInfo.getSessionType() == null) {
            throw new InvalidAnnotationException("No session type is defined in the descriptor or annotation.");
        }

        // Business interfaces are resolved after the home interfaces and bean flags above are set
        // and the session type is confirmed.
        processBusinessInterfaces(cls, sessionBeanInfo);
        processClassLevelInterceptors(cls, sessionBeanInfo);
        processTransactionManagement(cls, sessionBeanInfo);
        processConcurrencyManagement(cls, sessionBeanInfo);
    }

    @Override
    public void processMethod(Method m) throws ValidationException {
        super.processMethod(m);

        Class declClass = m.getDeclaringClass();
        SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
        // -1 marks no timeout found; with timeunit null, it keeps the timeout tables from being
        // written for methods without the annotation.
        long accessTO = -1; // default value
        TimeUnit timeunit = null;

        // An AccessTimeout on the method overrides one on the class that declares the method,
        // which may be a superclass of the bean.
        if (m.isAnnotationPresent(AccessTimeout.class)) {
            accessTO = m.getAnnotation(AccessTimeout.class).value();
            if (accessTO < -1) {
                throw new InvalidDescriptorException(" AccessTimeout values less than -1 are not valid. ", beanInfo.getModuleId(), beanInfo.getBeanName());
            }

            timeunit = m.getAnnotation(AccessTimeout.class).unit();
        } else if (declClass != null && declClass.isAnnotationPresent(AccessTimeout.class)) {
            accessTO = ((AccessTimeout) declClass.getAnnotation(AccessTimeout.class)).value();
            timeunit = ((AccessTimeout) declClass.getAnnotation(AccessTimeout.class)).unit();
        }

        if (isStatefulSessionBean()) {

            // The annotation's unit has a default value, so any AccessTimeout found makes timeunit
            // non-null and creates an entry even when its value is -1.
            if ((accessTO != -1) || (timeunit != null)) {
                AccessTimeoutHolder attr = new AccessTimeoutHolder(accessTO, timeunit);
                sessionBeanInfo.getAccesTimeoutTable().set(m.getName(), m.getParameterTypes(), null, attr);
            }

            if (m.isAnnotationPresent(Init.class)) {
                String createMethodName = m.getAnnotation(Init.class).value().trim();
                // An empty value is stored as null, meaning the method is not tied to a named
                // create method; otherwise the name must start with create, so createAccount
                // passes and init throws.
                if (createMethodName.equals("")) {
                    createMethodName = null; // null means all ( there is potentially one such create without arguments, but this is not necessarily true )
                } else if (createMethodName.startsWith("create") == false) {
                    throw new InvalidAnnotationException(m + ": @Init.value must start with 'create'");
                }
                sessionBeanInfo.addInitMethod(createMethodName, m);
            }

            if (m.isAnnotationPresent(Remove.class)) {
                boolean retainIfException = m.getAnnotation(Remove.class).retainIfException();
                sessionBeanInfo.addRemoveMethod(m, retainIfException);
            }

            if (m.isAnnotationPresent(AfterBegin.class)) {
                sessionBeanInfo.setAfterBegin(m);
            }

            if (m.isAnnotationPresent(BeforeCompletion.class)) {
                sessionBeanInfo.setBeforeCompletion(m);
            }

            if (m.isAnnotationPresent(AfterCompletion.class)) {
                sessionBeanInfo.setAfterCompletion(m);
            }
        } else if (sessionBeanInfo.isSingleton()) {

            LockType lockType = null;

            // As with timeouts, a method-level Lock overrides one on the declaring class.
            if (m.isAnnotationPresent(Lock.class)) {
                lockType = m.getAnnotation(Lock.class).value();
            } else if (declClass != null && declClass.isAnnotationPresent(Lock.class)) {
                lockType = ((Lock) declClass.getAnnotation(Lock.class)).value();
            }

            // A singleton entry combines the lock type with the timeout found above, so a method
            // with only an AccessTimeout still gets a LockAttr whose lock type is null.
            if ((lockType != null) || (accessTO != -1) || (timeunit != null)) {
                LockAttr attr = new LockAttr(lockType, accessTO, timeunit);
                sessionBeanInfo.getLockTable().set(m.getName(), m.getParameterTypes(), null, attr);
            }
        }

        // The asynchronous flag is set for any session type whenever the method or its declaring
        // class carries the annotation.
        if ((m.isAnnotationPresent(Asynchronous.class)) ||
                (declClass != null && declClass.isAnnotationPresent(Asynchronous.class))) {
            sessionBeanInfo.getAsyncModeTable().set(m.getName(), m.getParameterTypes(), null, null, true);
        }

        // Same handling as for message-driven beans: of the non-public methods, only the timeout
        // method and scheduled methods recorded on the bean info get interceptor bindings.
        if (!Modifier.isPublic(m.getModifiers())) {
            if (m.equals(sessionBeanInfo.getTimeoutMethod())) {
                InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
                if (bindingInfo != null) {
                    beanInfo.setMethodInterceptorBinding(m, bindingInfo);
                }
            } else if (sessionBeanInfo.getAllScheduledMethods().contains(m)) {
                InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
                if (bindingInfo != null) {
                    beanInfo.setMethodInterceptorBinding(m, bindingInfo);
                }
            }
        }
    }

    @Override
    public void processFinished() throws ValidationException {
    }

    /**
     * getMethods includes inherited public methods, so a create method declared on a
     * superinterface also counts.
     */
    private Class findComponentInterface(Class homeInterface) {
        for (Method method : homeInterface.getMethods()) {
            if (method.getName().startsWith("create")) {
                return method.getReturnType();
            }
        }
        return null;
    }

    private void processBusinessInterfaces(Class cls, SessionBeanInfo beanInfo) throws InvalidDescriptorException {
        Remote remote = (Remote) cls.getAnnotation(Remote.class);
        Local local = (Local) cls.getAnnotation(Local.class);

        boolean emptyRemote = false;
        boolean emptyLocal = false;

        if (remote != null) {
            Class[] remotes = remote.value();

            for (Class remoteIntf : remotes) {
                // Remote entries are added before local ones, so an interface listed in both
                // @Remote and @Local ends up remote only, because the local loop skips interfaces
                // that are already remote.
                if (!beanInfo.containsLocalBusinessInterface(remoteIntf))
                    beanInfo.addRemoteBusinessInterface(remoteIntf);
            }

            if (remotes.length < 1) { // empty @Remote
                emptyRemote = true;
            }
        }

        if (local != null) {
            Class[] locals = local.value();

            for (Class localIntf : locals) {
                if (!beanInfo.containsRemoteBusinessInterface(localIntf))
                    beanInfo.addLocalBusinessInterface(localIntf);
            }

            if (locals.length < 1) { // empty @Local
                emptyLocal = true;
            }
        }

        // An empty @Remote alone makes the implemented interfaces remote, and an empty @Local
        // alone makes them local; both empty together give no single view to choose, so this is
        // rejected.
        if (emptyRemote && emptyLocal) {
            throw new InvalidDescriptorException("Bean classes and business interfaces must not have an empty @Remote and an empty @Local together.",
                    beanInfo.getModuleId(), beanInfo.getBeanName());
        }

        // Direct implementation
        Type[] interfaces = cls.getGenericInterfaces();
        ArrayList<Type> list = new ArrayList<Type>();

        // Rejection
        for (Type interfaceType : interfaces) {
            Class interfaze = BusinessInterface.resolveInterfaceClass(interfaceType);
            // The javax.ejb. prefix also excludes subpackages; Serializable and Externalizable are
            // excluded by identity.
            if (interfaze != Serializable.class && interfaze != Externalizable.class &&
                    interfaze.getName().startsWith("javax.ejb.") == false)
                list.add(interfaceType);
        }

        // determine view
        for (Type interfaceType : list) {
            // Each interface is tested in turn: already classified, annotated Remote, annotated
            // Local, empty @Remote on the bean, then empty @Local on the bean, and the first match
            // decides its view.
            BusinessInterface businessInterface = new BusinessInterface(interfaceType);

            if (beanInfo.containsRemoteBusinessInterface(businessInterface) ||
                    beanInfo.containsLocalBusinessInterface(businessInterface))
                continue;

            if (businessInterface.isAnnotationPresent(Remote.class)) {
                beanInfo.addRemoteBusinessInterface(businessInterface);
                continue;
            }

            if (businessInterface.isAnnotationPresent(Local.class)) {
                beanInfo.addLocalBusinessInterface(businessInterface);
                continue;
            }

            if (emptyRemote) {
                beanInfo.addRemoteBusinessInterface(businessInterface);
                continue;
            }

            if (emptyLocal) {
                beanInfo.addLocalBusinessInterface(businessInterface);
                continue;
            }

            // As a last fallback, an unannotated interface becomes local only while the bean info
            // reports neither a remote nor a local view; otherwise it is left out of both views.
            if (beanInfo.hasRemoteView() == false && beanInfo.hasLocalView() == false) {
                beanInfo.addLocalBusinessInterface(businessInterface);
            }
        }
    }

    /**
     * Only BEAN sets the flag; CONTAINER or no annotation leaves whatever value the bean info
     * already holds.
     */
    protected void processConcurrencyManagement(Class cls, SessionBeanInfo beanInfo) {
        if (cls.isAnnotationPresent(ConcurrencyManagement.class)) {
            ConcurrencyManagement con = (ConcurrencyManagement) cls.getAnnotation(ConcurrencyManagement.class);
            if (con.value() == ConcurrencyManagementType.BEAN) {
                beanInfo.setBeanManagedConcurency(true);
            }
        }
    }
}
