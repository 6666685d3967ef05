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
 * <p>Java class for column-mapType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "column-mapType", propOrder = {"foreignKeyColumn", "targetPrimaryKeyColumn"})
public class ColumnMapType implements Serializable, JeusBindingInterface {

    // The two columns are separate fields. Either may be null, and nothing here checks that both
    // are given.
    @XmlElement(name = "foreign-key-column")
    protected String foreignKeyColumn;
    @XmlElement(name = "target-primary-key-column")
    protected String targetPrimaryKeyColumn;

    // No field here declares a default, so the fill and clean methods do nothing and this map only
    // travels with cloneType.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getForeignKeyColumn() {
        return foreignKeyColumn;
    }

    public void setForeignKeyColumn(String value) {
        this.foreignKeyColumn = value;
    }

    public boolean isSetForeignKeyColumn() {
        return (this.foreignKeyColumn != null);
    }

    public String getTargetPrimaryKeyColumn() {
        return targetPrimaryKeyColumn;
    }

    public void setTargetPrimaryKeyColumn(String value) {
        this.targetPrimaryKeyColumn = value;
    }

    public boolean isSetTargetPrimaryKeyColumn() {
        return (this.targetPrimaryKeyColumn != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    // The runtime class needs an accessible no-arg constructor. A reflective failure is rethrown
    // as a RuntimeException.
    public ColumnMapType cloneColumnMapType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ColumnMapType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneColumnMapType();
    }

    // Only set columns are copied, and an unset one leaves the target's value as it was. Sharing
    // the Strings is enough because they are immutable.
    public ColumnMapType cloneType(ColumnMapType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetForeignKeyColumn()) {
            instance.setForeignKeyColumn(getForeignKeyColumn());
        }
        if (isSetTargetPrimaryKeyColumn()) {
            instance.setTargetPrimaryKeyColumn(getTargetPrimaryKeyColumn());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the element name is fixed.
    public String getRootName(String dummy) {
        return "column-map";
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
