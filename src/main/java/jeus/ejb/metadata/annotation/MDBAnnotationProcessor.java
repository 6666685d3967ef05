/*
 * Reads the message-driven annotation of a bean class into a MessageDrivenBeanInfo and binds
 * interceptors to non-public timer methods. processClass takes the listener interface from the
 * annotation's explicit value or, when that is Object.class, from the one implemented interface
 * left after excluding Serializable, Externalizable and javax.ejb types. It also copies activation
 * properties and the trimmed mapped name, then runs the inherited interceptor and transaction
 * steps. processMethod only acts on methods the bean info already records as its timeout or
 * scheduled methods, so those must be set before it runs.
 */
package jeus.ejb.metadata.annotation;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;

import jeus.deploy.ValidationException;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_EJB;

public class MDBAnnotationProcessor extends EJBAnnotationProcessor {

    public MDBAnnotationProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
        super(moduleInfo, beanInfo);
        // The security processor is switched to ignore method-level settings before any class or
        // method of this bean is processed.
        securityProcessor.setIgnoreMethodLevel(true);
    }

    public void processClass(Class cls) throws ValidationException {
        assert beanInfo != null;

        MessageDrivenBeanInfo mdbInfo = (MessageDrivenBeanInfo) beanInfo;

        MessageDriven messageDriven = (MessageDriven) cls.getAnnotation(MessageDriven.class);
        if (messageDriven != null) {
            Class listenerInterface = null;

            Class listener = messageDriven.messageListenerInterface();
            // Object.class is the annotation's default, so it means no listener interface was
            // named and the implemented interfaces are searched.
            if (listener != null && listener != Object.class) {
                listenerInterface = listener;
            } else {
                //messageListenerInterface == Object.class
                for (Class next : cls.getInterfaces()) {

                    if (excludedFromImplementsClause(next) == false) {
                        // A second candidate is ambiguous; a class implementing two non-excluded
                        // interfaces with no explicit value fails here, and the message names both
                        // interfaces.
                        if (listenerInterface != null) {
                            throw new ValidationException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8202,
                                    new Object[]{cls.getName(), listenerInterface.getName(), next.getName()}));
                        }

                        listenerInterface = next;
                    }
                }
            }
            // When no candidate is found, the listener interface already on the bean info is left
            // unchanged.
            if (listenerInterface != null) {
                mdbInfo.setListenerInterface(listenerInterface);
            }

            for (ActivationConfigProperty prop : messageDriven.activationConfig()) {
                mdbInfo.addActivationConfigProperty(prop.propertyName(), prop.propertyValue());
            }

            String mappedName = messageDriven.mappedName();
            if (StringUtil.isNullOrEmpty(mappedName) == false) {
                mdbInfo.setMappedJndiName(mappedName.trim());
            }
        }

        processClassLevelInterceptors(cls, beanInfo);
        processTransactionManagement(cls, beanInfo);
    }

    /**
     * Only the package named exactly javax.ejb is excluded, not its subpackages; a null package
     * counts as not excluded.
     */
    private boolean excludedFromImplementsClause(Class intf) {
        return intf == Serializable.class || intf == Externalizable.class ||
                (intf.getPackage() != null && intf.getPackage().getName().equals("javax.ejb"));
    }

    public void processMethod(Method m) throws ValidationException {
        assert beanInfo != null;

        super.processMethod(m);

        // Public methods get no binding here; among non-public ones, a binding is stored only when
        // one can be composed.
        if (!Modifier.isPublic(m.getModifiers())) {
            MessageDrivenBeanInfo mdbInfo = (MessageDrivenBeanInfo) beanInfo;
            if (m.equals(mdbInfo.getTimeoutMethod())) {
                InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
                if (bindingInfo != null) {
                    beanInfo.setMethodInterceptorBinding(m, bindingInfo);
                }
            } else if (mdbInfo.getAllScheduledMethods().contains(m)) {
                InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
                if (bindingInfo != null) {
                    beanInfo.setMethodInterceptorBinding(m, bindingInfo);
                }
            }
        }
    }
}
