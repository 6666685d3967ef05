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
 * <p>Java class for cm-fieldType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cm-fieldType", propOrder = {"columnName", "excludeField", "field", "type"})
public class CmFieldType implements Serializable, JeusBindingInterface {

    // Every field is optional. Null means the element was absent, and each isSet method is only a
    // null check.
    @XmlElement(name = "column-name")
    protected String columnName;
    @XmlElement(name = "exclude-field")
    protected Boolean excludeField;
    // field and type have no @XmlElement, so their element names are the field names.
    protected String field;
    protected String type;

    // No field here declares a default, so fillDefault and cleanDefault do nothing and this map
    // only travels with cloneType.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String value) {
        this.columnName = value;
    }

    public boolean isSetColumnName() {
        return (this.columnName != null);
    }

    public Boolean getExcludeField() {
        return excludeField;
    }

    public void setExcludeField(Boolean value) {
        this.excludeField = value;
    }

    public boolean isSetExcludeField() {
        return (this.excludeField != null);
    }

    public String getField() {
        return field;
    }

    public void setField(String value) {
        this.field = value;
    }

    public boolean isSetField() {
        return (this.field != null);
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    // The runtime class needs an accessible no-arg constructor. A reflective failure surfaces as
    // an unchecked RuntimeException.
    public CmFieldType cloneCmFieldType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        CmFieldType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneCmFieldType();
    }

    // Only set fields are written, so a field that is null here leaves the target's value as it
    // was. The values are Strings and a Boolean, which are immutable, so sharing them is as good
    // as copying.
    public CmFieldType cloneType(CmFieldType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetColumnName()) {
            instance.setColumnName(getColumnName());
        }
        if (isSetExcludeField()) {
            instance.setExcludeField(getExcludeField());
        }
        if (isSetField()) {
            instance.setField(getField());
        }
        if (isSetType()) {
            instance.setType(getType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "cm-field";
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
