package jeus.xml.binding.jeusDD;

import java.io.PrintStream;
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
 * <p>Java class for propertyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyType", propOrder = {"key", "value"})
public class PropertyType implements Serializable, JeusBindingInterface {

    // Without an XmlElement annotation, JAXB uses the field names key and value as element names.
    protected String key;
    protected String value;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public boolean isSetKey() {
        return (this.key != null);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetValue() {
        return (this.value != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public PropertyType clonePropertyType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PropertyType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePropertyType();
    }

    // Strings are shared as they are. Fields unset here leave the target's values in place.
    public PropertyType cloneType(PropertyType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetKey()) {
            instance.setKey(getKey());
        }
        if (isSetValue()) {
            instance.setValue(getValue());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "property";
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

    // Writes one leaf element on its own line, after the given number of tab characters.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + name + ">" + value + "</" + name + ">");
    }

    /**
     * Prints the set properties as XML elements, in schema order, one tab deeper than the
     * element itself. Values are not escaped.
     */
    public void strip(String elementName, int tabs, PrintStream out) {
        // With tabs = 1, the opening tag gets one tab, key and value get two, and the closing tag
        // gets one again.
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + elementName + ">");
        // Children go one level deeper. The closing tag below uses tabs - 1 to undo this.
        tabs++;
        if (isSetKey()) {
            // Unset fields are skipped, so null never reaches the output. An empty string still
            // prints an empty element.
            writeElement(tabs, "key", "" + getKey(), out);
        }
        if (isSetValue()) {
            writeElement(tabs, "value", "" + getValue(), out);
        }
        for (int i = 0; i < tabs - 1; i++) {
            out.print("\t");
        }
        out.println("</" + elementName + ">");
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
