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
 * <p>Java class for keystore-configType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keystore-configType", propOrder = {"keystorePassword", "keystorePath", "truststorePassword", "truststorePath"})
public class KeystoreConfigType implements Serializable, JeusBindingInterface {

    // Passwords are held as the plain strings read from the XML, and are written back the same way
    // on output.
    @XmlElement(name = "keystore-password")
    protected String keystorePassword;
    @XmlElement(name = "keystore-path")
    protected String keystorePath;
    @XmlElement(name = "truststore-password")
    protected String truststorePassword;
    @XmlElement(name = "truststore-path")
    protected String truststorePath;

    // Marks for filled defaults; this type fills none, so it stays empty unless cloneType copies
    // entries in.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public void setKeystorePassword(String value) {
        this.keystorePassword = value;
    }

    public boolean isSetKeystorePassword() {
        return (this.keystorePassword != null);
    }

    public String getKeystorePath() {
        return keystorePath;
    }

    public void setKeystorePath(String value) {
        this.keystorePath = value;
    }

    public boolean isSetKeystorePath() {
        return (this.keystorePath != null);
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

    // No element here has a default, so a missing path or password stays null.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    // Needs an accessible no-argument constructor on the runtime class; a reflective failure is
    // rethrown unchecked rather than as JAXBException.
    public KeystoreConfigType cloneKeystoreConfigType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        KeystoreConfigType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneKeystoreConfigType();
    }

    public KeystoreConfigType cloneType(KeystoreConfigType instance) throws JAXBException {
        // Each of the four is copied only when non-null; an empty string counts as set and is
        // copied. The passwords reach the copy as the same strings.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetKeystorePassword()) {
            instance.setKeystorePassword(getKeystorePassword());
        }
        if (isSetKeystorePath()) {
            instance.setKeystorePath(getKeystorePath());
        }
        if (isSetTruststorePassword()) {
            instance.setTruststorePassword(getTruststorePassword());
        }
        if (isSetTruststorePath()) {
            instance.setTruststorePath(getTruststorePath());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Ignores its argument; always keystore-config.
    public String getRootName(String dummy) {
        return "keystore-config";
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

    // equals and hashCode use the same helper pair; keep them together so equal objects hash
    // alike.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
