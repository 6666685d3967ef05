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
 * <p>Java class for passivationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "passivationType", propOrder = {"filePath", "minHole", "packingRate", "trigger"})
public class PassivationType implements Serializable, JeusBindingInterface {

    // filePath and trigger have no default. Only minHole and packingRate are filled.
    @XmlElement(name = "file-path")
    protected String filePath;
    @XmlElement(name = "min-hole")
    protected Integer minHole;
    @XmlElement(name = "packing-rate")
    protected Float packingRate;
    protected PassivationTriggerType trigger;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public boolean isSetFilePath() {
        return (this.filePath != null);
    }

    public Integer getMinHole() {
        return minHole;
    }

    public void setMinHole(Integer value) {
        this.minHole = value;
    }

    public boolean isSetMinHole() {
        return (this.minHole != null);
    }

    public Float getPackingRate() {
        return packingRate;
    }

    public void setPackingRate(Float value) {
        this.packingRate = value;
    }

    public boolean isSetPackingRate() {
        return (this.packingRate != null);
    }

    public PassivationTriggerType getTrigger() {
        return trigger;
    }

    public void setTrigger(PassivationTriggerType value) {
        this.trigger = value;
    }

    public boolean isSetTrigger() {
        return (this.trigger != null);
    }

    // setMinHole receives this boxed to Integer, and the float from getDefaultPackingRate is boxed
    // to Float in the same way.
    public int getDefaultMinHole() {
        return 1000;
    }

    public float getDefaultPackingRate() {
        return 0.5f;
    }

    public void fillDefault() throws JAXBException {
        if (!isSetMinHole()) {
            setMinHole(getDefaultMinHole());
            // These keys are the element names, "min-hole" and "packing-rate", not the field
            // names. cleanDefault must use the same strings.
            _defaultFillMap.put("min-hole", Boolean.TRUE);
        }
        if (!isSetPackingRate()) {
            setPackingRate(getDefaultPackingRate());
            _defaultFillMap.put("packing-rate", Boolean.TRUE);
        }
        // An absent trigger stays absent. Only an existing trigger receives its own defaults.
        if (isSetTrigger()) {
            getTrigger().fillDefault();
        }
    }

    public void cleanDefault() {
        // Example: with minHole unset and packingRate 0.8, fillDefault sets minHole to 1000 and
        // records only "min-hole". This call then returns minHole to null and leaves 0.8 alone.
        if ((_defaultFillMap.remove("min-hole") != null) && isSetMinHole())
            setMinHole(null);
        if ((_defaultFillMap.remove("packing-rate") != null) && isSetPackingRate())
            setPackingRate(null);
        if (isSetTrigger()) {
            getTrigger().cleanDefault();
        }
    }

    public PassivationType clonePassivationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PassivationType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePassivationType();
    }

    public PassivationType cloneType(PassivationType instance) throws JAXBException {
        // Carrying the record over lets cleanDefault on the copy undo the same defaults.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetFilePath()) {
            instance.setFilePath(getFilePath());
        }
        if (isSetMinHole()) {
            instance.setMinHole(getMinHole());
        }
        if (isSetPackingRate()) {
            instance.setPackingRate(getPackingRate());
        }
        if (isSetTrigger()) {
            // The trigger is deep-copied, so filling or cleaning the copy's trigger leaves the
            // original's trigger as it was.
            instance.setTrigger(getTrigger().clonePassivationTriggerType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "passivation";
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
