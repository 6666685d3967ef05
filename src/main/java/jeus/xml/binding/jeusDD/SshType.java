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
 * <p>Java class for sshType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sshType", propOrder = {"installDir", "port", "privateKeyFile", "user"})
public class SshType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "install-dir")
    protected String installDir;
    // No XmlElement name is given, so the element is "port". It is stored as given, and null means
    // absent.
    protected Integer port;
    @XmlElement(name = "private-key-file")
    protected String privateKeyFile;
    protected String user;

    // Records, by element name, which values fillDefault supplied. It is transient and never
    // written to XML.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String value) {
        this.installDir = value;
    }

    public boolean isSetInstallDir() {
        return (this.installDir != null);
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String value) {
        this.privateKeyFile = value;
    }

    public boolean isSetPrivateKeyFile() {
        return (this.privateKeyFile != null);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public boolean isSetUser() {
        return (this.user != null);
    }

    // This type defines no defaults, so fillDefault and cleanDefault do nothing. _defaultFillMap
    // then holds only what cloneType copies in.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public SshType cloneSshType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SshType instance;
        try {
            // A subclass must keep a no-argument constructor. A reflective failure surfaces as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSshType();
    }

    public SshType cloneType(SshType instance) throws JAXBException {
        // The markers are carried over so the copy matches this object's default state.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // String and Integer values are immutable, so the copy can share them.
        if (isSetInstallDir()) {
            instance.setInstallDir(getInstallDir());
        }
        if (isSetPort()) {
            instance.setPort(getPort());
        }
        if (isSetPrivateKeyFile()) {
            instance.setPrivateKeyFile(getPrivateKeyFile());
        }
        if (isSetUser()) {
            instance.setUser(getUser());
        }
        // The copy keeps its own binding object, created with the instance.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "ssh";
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

    // equals and hashCode share one helper. Keep them in step.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
