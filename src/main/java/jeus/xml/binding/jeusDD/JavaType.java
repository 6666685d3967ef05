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
 * <p>Java class for javaType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "javaType", propOrder = {"port", "truststorePassword", "truststorePath", "useSsl"})
public class JavaType implements Serializable, JeusBindingInterface {

    // Null means the element is absent, and isSetPort tests exactly that.
    protected Integer port;
    @XmlElement(name = "truststore-password")
    protected String truststorePassword;
    @XmlElement(name = "truststore-path")
    protected String truststorePath;
    // Null means absent, so useSsl has three states: true, false and unset.
    @XmlElement(name = "use-ssl")
    protected Boolean useSsl;

    // Not marshalled to XML; cloneType copies its entries into the copy's map.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    public String getTruststorePassword() {
        return truststorePassword;
    }

    public void setTruststorePassword(String value) {
        this.truststorePassword = value;
    }

    public boolean isSetTruststorePassword() {
        return (this.truststorePassword != null);
    }

    public String getTruststorePath() {
        return truststorePath;
    }

    public void setTruststorePath(String value) {
        this.truststorePath = value;
    }

    public boolean isSetTruststorePath() {
        return (this.truststorePath != null);
    }

    public Boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(Boolean value) {
        this.useSsl = value;
    }

    public boolean isSetUseSsl() {
        return (this.useSsl != null);
    }

    // Empty because this type holds no nested binding objects to pass the call to.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public JavaType cloneJavaType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JavaType instance;
        try {
            // The runtime class needs an accessible no-argument constructor; a reflective failure
            // comes out as an unchecked RuntimeException, not as JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJavaType();
    }

    public JavaType cloneType(JavaType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Only set fields are copied, so an unset field leaves the target's value untouched.
        // String, Integer and Boolean are immutable, so sharing them does not link the two
        // objects.
        if (isSetPort()) {
            instance.setPort(getPort());
        }
        if (isSetTruststorePassword()) {
            // The same password String is handed to the copy unchanged.
            instance.setTruststorePassword(getTruststorePassword());
        }
        if (isSetTruststorePath()) {
            instance.setTruststorePath(getTruststorePath());
        }
        if (isSetUseSsl()) {
            instance.setUseSsl(getUseSsl());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "java";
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
