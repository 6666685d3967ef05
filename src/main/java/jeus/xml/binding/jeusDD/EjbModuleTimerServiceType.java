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
 * <p>Java class for ejb-module-timer-serviceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-module-timer-serviceType", propOrder = {"primaryServer", "timerType"})
public class EjbModuleTimerServiceType implements Serializable, JeusBindingInterface {

    // Both properties are optional; null means the element is absent from the XML.
    @XmlElement(name = "primary-server")
    protected EjbTimerTargetType primaryServer;
    @XmlElement(name = "timer-type")
    protected EjbTimerType timerType;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public EjbTimerTargetType getPrimaryServer() {
        return primaryServer;
    }

    public void setPrimaryServer(EjbTimerTargetType value) {
        this.primaryServer = value;
    }

    public boolean isSetPrimaryServer() {
        return (this.primaryServer != null);
    }

    public EjbTimerType getTimerType() {
        return timerType;
    }

    public void setTimerType(EjbTimerType value) {
        this.timerType = value;
    }

    public boolean isSetTimerType() {
        return (this.timerType != null);
    }

    // Only the primary server has nested defaults. The timer type is an enum and has nothing to
    // fill.
    public void fillDefault() throws JAXBException {
        if (isSetPrimaryServer()) {
            getPrimaryServer().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetPrimaryServer()) {
            getPrimaryServer().cleanDefault();
        }
    }

    public EjbModuleTimerServiceType cloneEjbModuleTimerServiceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        EjbModuleTimerServiceType instance;
        try {
            // This needs an accessible no-argument constructor; failures surface as
            // RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneEjbModuleTimerServiceType();
    }

    public EjbModuleTimerServiceType cloneType(EjbModuleTimerServiceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPrimaryServer()) {
            instance.setPrimaryServer(getPrimaryServer().cloneEjbTimerTargetType());
        }
        if (isSetTimerType()) {
            // The enum constant is shared rather than copied, because each enum constant exists
            // only once.
            instance.setTimerType(getTimerType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "ejb-module-timer-service";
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
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
