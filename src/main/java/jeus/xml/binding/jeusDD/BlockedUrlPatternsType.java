package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * <p>Java class for blocked-url-patternsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "blocked-url-patternsType", propOrder = {"decodedPattern", "encodedPattern"})
public class BlockedUrlPatternsType implements Serializable, JeusBindingInterface {

    // Both lists keep their order and duplicates. Decoded patterns are written before encoded
    // ones, per propOrder.
    @XmlElement(name = "decoded-pattern")
    protected List<String> decodedPattern;
    @XmlElement(name = "encoded-pattern")
    protected List<String> encodedPattern;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the decodedPattern property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getDecodedPattern() {
        if (decodedPattern == null) {
            decodedPattern = new ArrayList<String>();
        }
        return this.decodedPattern;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetDecodedPattern() {
        return ((this.decodedPattern != null) && (!this.decodedPattern.isEmpty()));
    }

    // Detaches the list. A reference from an earlier getDecodedPattern call no longer changes this
    // object.
    public void unsetDecodedPattern() {
        this.decodedPattern = null;
    }

    /**
     * Gets the value of the encodedPattern property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getEncodedPattern() {
        if (encodedPattern == null) {
            encodedPattern = new ArrayList<String>();
        }
        return this.encodedPattern;
    }

    public boolean isSetEncodedPattern() {
        return ((this.encodedPattern != null) && (!this.encodedPattern.isEmpty()));
    }

    public void unsetEncodedPattern() {
        this.encodedPattern = null;
    }

    // Patterns are plain strings with no defaults, so there is nothing to fill or clean.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public BlockedUrlPatternsType cloneBlockedUrlPatternsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        BlockedUrlPatternsType instance;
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
        return cloneBlockedUrlPatternsType();
    }

    // The copy gets its own lists, filled with the same string references, which is enough because
    // strings are immutable. Entries are appended, so patterns already on the instance stay first
    // and duplicates are kept.
    public BlockedUrlPatternsType cloneType(BlockedUrlPatternsType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDecodedPattern()) {
            instance.getDecodedPattern().addAll(getDecodedPattern());
        }
        if (isSetEncodedPattern()) {
            instance.getEncodedPattern().addAll(getEncodedPattern());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "blocked-url-patterns".
    public String getRootName(String dummy) {
        return "blocked-url-patterns";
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
