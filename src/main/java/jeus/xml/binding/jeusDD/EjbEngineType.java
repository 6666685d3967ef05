package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for ejb-engineType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-engineType", propOrder = {"activeManagement", "asyncService", "enableUserNotify", "invokeHttp", "resolution", "timerService", "useDynamicProxyForEjb2"})
public class EjbEngineType implements Serializable, JeusBindingInterface {

    // Each property stays null until it is set; null means the element is absent from the XML, and
    // each isSet method tests for exactly that.
    @XmlElement(name = "active-management")
    protected ActiveManagementType activeManagement;
    @XmlElement(name = "async-service")
    protected AsyncServiceType asyncService;
    @XmlElement(name = "enable-user-notify")
    protected Boolean enableUserNotify;
    @XmlElement(name = "invoke-http")
    protected InvokeHttpType invokeHttp;
    // This field has no XmlElement annotation, so it binds to an element named after the field,
    // "resolution".
    protected Long resolution;
    @XmlElement(name = "timer-service")
    protected TimerServiceType timerService;
    @XmlElement(name = "use-dynamic-proxy-for-ejb2")
    protected Boolean useDynamicProxyForEjb2;

    // Transient fields are never written to the XML. cloneType still carries them over: the map
    // entries are copied, and the binding state is copied into the target's own binding.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ActiveManagementType getActiveManagement() {
        return activeManagement;
    }

    public void setActiveManagement(ActiveManagementType value) {
        this.activeManagement = value;
    }

    public boolean isSetActiveManagement() {
        return (this.activeManagement != null);
    }

    public AsyncServiceType getAsyncService() {
        return asyncService;
    }

    public void setAsyncService(AsyncServiceType value) {
        this.asyncService = value;
    }

    public boolean isSetAsyncService() {
        return (this.asyncService != null);
    }

    /**
     * Gets the value of the enableUserNotify property, or its default when it is not set.
     */
    public Boolean getEnableUserNotify() {
        if (enableUserNotify == null) {
            return Boolean.FALSE;
        }
        return enableUserNotify;
    }

    public void setEnableUserNotify(Boolean value) {
        this.enableUserNotify = value;
    }

    public boolean isSetEnableUserNotify() {
        return (this.enableUserNotify != null);
    }

    public InvokeHttpType getInvokeHttp() {
        return invokeHttp;
    }

    public void setInvokeHttp(InvokeHttpType value) {
        this.invokeHttp = value;
    }

    public boolean isSetInvokeHttp() {
        return (this.invokeHttp != null);
    }

    /**
     * Gets the value of the resolution property, or its default when it is not set.
     */
    public Long getResolution() {
        // A null resolution reads as 60000, but isSetResolution still returns false. Callers that
        // must tell a written value from the default have to use isSet, not the getter.
        if (resolution == null) {
            return 60000L;
        }
        return resolution;
    }

    public void setResolution(Long value) {
        this.resolution = value;
    }

    public boolean isSetResolution() {
        return (this.resolution != null);
    }

    public TimerServiceType getTimerService() {
        return timerService;
    }

    public void setTimerService(TimerServiceType value) {
        this.timerService = value;
    }

    public boolean isSetTimerService() {
        return (this.timerService != null);
    }

    /**
     * Gets the value of the useDynamicProxyForEjb2 property, or its default when it is not set.
     */
    public Boolean getUseDynamicProxyForEjb2() {
        if (useDynamicProxyForEjb2 == null) {
            return Boolean.FALSE;
        }
        return useDynamicProxyForEjb2;
    }

    public void setUseDynamicProxyForEjb2(Boolean value) {
        this.useDynamicProxyForEjb2 = value;
    }

    public boolean isSetUseDynamicProxyForEjb2() {
        return (this.useDynamicProxyForEjb2 != null);
    }

    // Defaults are filled only in nested objects that are present. The scalar properties stay null
    // here; their defaults come from the getters instead.
    public void fillDefault() throws JAXBException {
        if (isSetActiveManagement()) {
            getActiveManagement().fillDefault();
        }
        if (isSetAsyncService()) {
            getAsyncService().fillDefault();
        }
        if (isSetInvokeHttp()) {
            getInvokeHttp().fillDefault();
        }
        if (isSetTimerService()) {
            getTimerService().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetActiveManagement()) {
            getActiveManagement().cleanDefault();
        }
        if (isSetAsyncService()) {
            getAsyncService().cleanDefault();
        }
        if (isSetInvokeHttp()) {
            getInvokeHttp().cleanDefault();
        }
        if (isSetTimerService()) {
            getTimerService().cleanDefault();
        }
    }

    public EjbEngineType cloneEjbEngineType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        EjbEngineType instance;
        try {
            // This needs an accessible no-argument constructor. A subclass without one fails with
            // RuntimeException, not JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneEjbEngineType();
    }

    // Only properties set on this object are written into the target; anything else already on the
    // target is left as it was. Nested types are deep-cloned, while Boolean and Long values are
    // shared, which is harmless because they are immutable.
    public EjbEngineType cloneType(EjbEngineType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActiveManagement()) {
            instance.setActiveManagement(getActiveManagement().cloneActiveManagementType());
        }
        if (isSetAsyncService()) {
            instance.setAsyncService(getAsyncService().cloneAsyncServiceType());
        }
        if (isSetEnableUserNotify()) {
            // The stored value is copied, not the getter's default, because the isSet check has
            // already ruled out null.
            instance.setEnableUserNotify(getEnableUserNotify());
        }
        if (isSetInvokeHttp()) {
            instance.setInvokeHttp(getInvokeHttp().cloneInvokeHttpType());
        }
        if (isSetResolution()) {
            instance.setResolution(getResolution());
        }
        if (isSetTimerService()) {
            instance.setTimerService(getTimerService().cloneTimerServiceType());
        }
        if (isSetUseDynamicProxyForEjb2()) {
            instance.setUseDynamicProxyForEjb2(getUseDynamicProxyForEjb2());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "ejb-engine";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hash code go through matching interface helpers; change them together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
