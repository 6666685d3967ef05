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
 * <p>Java class for auto-key-generatorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auto-key-generatorType", propOrder = {"generatorName", "generatorType", "keyCacheSize", "sequenceColumn"})
public class AutoKeyGeneratorType implements Serializable, JeusBindingInterface {

    // Field names must match the propOrder entries, which fix the element order written to XML.
    @XmlElement(name = "generator-name")
    protected String generatorName;
    @XmlElement(name = "generator-type")
    protected GeneratorTypeType generatorType;
    @XmlElement(name = "key-cache-size")
    protected Integer keyCacheSize;
    @XmlElement(name = "sequence-column")
    protected String sequenceColumn;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getGeneratorName() {
        return generatorName;
    }

    public void setGeneratorName(String value) {
        this.generatorName = value;
    }

    public boolean isSetGeneratorName() {
        return (this.generatorName != null);
    }

    public GeneratorTypeType getGeneratorType() {
        return generatorType;
    }

    public void setGeneratorType(GeneratorTypeType value) {
        this.generatorType = value;
    }

    public boolean isSetGeneratorType() {
        return (this.generatorType != null);
    }

    // This getter applies no default: an unset size reads as null. Check isSetKeyCacheSize before
    // unboxing.
    public Integer getKeyCacheSize() {
        return keyCacheSize;
    }

    public void setKeyCacheSize(Integer value) {
        this.keyCacheSize = value;
    }

    public boolean isSetKeyCacheSize() {
        return (this.keyCacheSize != null);
    }

    public String getSequenceColumn() {
        return sequenceColumn;
    }

    public void setSequenceColumn(String value) {
        this.sequenceColumn = value;
    }

    public boolean isSetSequenceColumn() {
        return (this.sequenceColumn != null);
    }

    // There are no nested binding types here, so there are no children to fill or clean defaults
    // on.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public AutoKeyGeneratorType cloneAutoKeyGeneratorType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        AutoKeyGeneratorType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here unchecked, not
            // as a JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneAutoKeyGeneratorType();
    }

    // Every field is a string, an enum constant or an Integer, all immutable, so copying
    // references gives an independent copy. Unset fields leave the instance's existing values.
    public AutoKeyGeneratorType cloneType(AutoKeyGeneratorType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetGeneratorName()) {
            instance.setGeneratorName(getGeneratorName());
        }
        if (isSetGeneratorType()) {
            instance.setGeneratorType(getGeneratorType());
        }
        if (isSetKeyCacheSize()) {
            instance.setKeyCacheSize(getKeyCacheSize());
        }
        if (isSetSequenceColumn()) {
            instance.setSequenceColumn(getSequenceColumn());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "auto-key-generator".
    public String getRootName(String dummy) {
        return "auto-key-generator";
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

    // equals and hashCode both delegate to JeusBindingInterface and must change together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
