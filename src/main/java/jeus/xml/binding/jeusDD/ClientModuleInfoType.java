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
 * <p>Java class for client-module-infoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "client-module-infoType", propOrder = {"appMainClass", "moduleName", "appArgument"})
public class ClientModuleInfoType implements Serializable, JeusBindingInterface {

    // None of these elements has a default, so null here means the element is absent.
    @XmlElement(name = "app-main-class")
    protected String appMainClass;
    @XmlElement(name = "module-name")
    protected String moduleName;
    @XmlElement(name = "app-argument")
    protected String appArgument;

    // This records the element names that fillDefault set from defaults, so cleanDefault can
    // remove only those. This type fills none, so the map stays as cloneType leaves it.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getAppMainClass() {
        return appMainClass;
    }

    public void setAppMainClass(String value) {
        this.appMainClass = value;
    }

    public boolean isSetAppMainClass() {
        return (this.appMainClass != null);
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public boolean isSetModuleName() {
        return (this.moduleName != null);
    }

    public String getAppArgument() {
        return appArgument;
    }

    public void setAppArgument(String value) {
        this.appArgument = value;
    }

    public boolean isSetAppArgument() {
        return (this.appArgument != null);
    }

    // No element here has a default value, so there is nothing to fill or clean.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public ClientModuleInfoType cloneClientModuleInfoType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ClientModuleInfoType instance;
        try {
            // A runtime class without a usable no-argument constructor makes this throw
            // RuntimeException and not JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneClientModuleInfoType();
    }

    public ClientModuleInfoType cloneType(ClientModuleInfoType instance) throws JAXBException {
        // The fill record is copied too, so the clone's cleanDefault strips the same elements as
        // this one would.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Only set fields are copied, so a null field stays null in the clone and isSet answers
        // the same. Strings are immutable, so sharing them is enough.
        if (isSetAppMainClass()) {
            instance.setAppMainClass(getAppMainClass());
        }
        if (isSetModuleName()) {
            instance.setModuleName(getModuleName());
        }
        if (isSetAppArgument()) {
            instance.setAppArgument(getAppArgument());
        }
        // The clone's own JeusBinding is passed in and filled from this one, so the two do not
        // share it.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "client-module-info";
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

    // equals and hashCode must use the same value helper, so that equal objects hash alike.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
