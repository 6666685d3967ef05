package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for nodeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nodeType", propOrder = {"host", "java", "name", "ssh"})
public class NodeType implements Serializable, JeusBindingInterface {

    // No @XmlElement annotations, so the element names are the field names. Their XML order is
    // fixed by propOrder: host, java, name, ssh.
    protected String host;
    protected JavaType java;
    protected String name;
    protected SshType ssh;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getHost() {
        return host;
    }

    public void setHost(String value) {
        this.host = value;
    }

    public boolean isSetHost() {
        return (this.host != null);
    }

    public JavaType getJava() {
        return java;
    }

    public void setJava(JavaType value) {
        this.java = value;
    }

    public boolean isSetJava() {
        return (this.java != null);
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public SshType getSsh() {
        return ssh;
    }

    public void setSsh(SshType value) {
        this.ssh = value;
    }

    public boolean isSetSsh() {
        return (this.ssh != null);
    }

    // Only java and ssh are nested types. host and name are strings and get no defaults.
    public void fillDefault() throws JAXBException {
        if (isSetJava()) {
            getJava().fillDefault();
        }
        if (isSetSsh()) {
            getSsh().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetJava()) {
            getJava().cleanDefault();
        }
        if (isSetSsh()) {
            getSsh().cleanDefault();
        }
    }

    public NodeType cloneNodeType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        NodeType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A reflective failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneNodeType();
    }

    // Each field is copied on its own, so the order of these steps does not matter. Unset fields
    // are skipped, and the target keeps its prior values for them.
    public NodeType cloneType(NodeType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetHost()) {
            // Strings are immutable, so the reference is copied; the same holds for name below.
            instance.setHost(getHost());
        }
        if (isSetJava()) {
            // Deep-copied, so the copy shares no JavaType with this object; the same holds for ssh
            // below.
            instance.setJava(getJava().cloneJavaType());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetSsh()) {
            instance.setSsh(getSsh().cloneSshType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "node";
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
