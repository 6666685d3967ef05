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
 * <p>Java class for specific-scope-clustersType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "specific-scope-clustersType", propOrder = {"specificScope"})
public class SpecificScopeClustersType implements Serializable, JeusBindingInterface {

    // Each repeated specific-scope element becomes one entry, in document order.
    @XmlElement(name = "specific-scope")
    protected List<SpecificScopeClusterType> specificScope;

    // Records, by element name, which values fillDefault supplied. It is transient and never
    // written to XML.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the specificScope property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<SpecificScopeClusterType> getSpecificScope() {
        if (specificScope == null) {
            specificScope = new ArrayList<SpecificScopeClusterType>();
        }
        return this.specificScope;
    }

    // An empty list counts as unset, so it is skipped everywhere below.
    public boolean isSetSpecificScope() {
        return ((this.specificScope != null) && (!this.specificScope.isEmpty()));
    }

    // This drops the reference; a list obtained earlier from getSpecificScope stays detached from
    // this object.
    public void unsetSpecificScope() {
        this.specificScope = null;
    }

    // Each entry fills its own nested config. This wrapper has no defaults of its own.
    public void fillDefault() throws JAXBException {
        if (isSetSpecificScope()) {
            for (SpecificScopeClusterType item : getSpecificScope()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetSpecificScope()) {
            for (SpecificScopeClusterType item : getSpecificScope()) {
                item.cleanDefault();
            }
        }
    }

    public SpecificScopeClustersType cloneSpecificScopeClustersType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SpecificScopeClustersType instance;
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
        return cloneSpecificScopeClustersType();
    }

    public SpecificScopeClustersType cloneType(SpecificScopeClustersType instance) throws JAXBException {
        // Copying the markers lets cleanDefault on the copy remove the same defaults.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Entries are cloned one by one, so the copy's list shares no elements with this one. An
        // empty list leaves the copy's list null.
        if (isSetSpecificScope()) {
            List<SpecificScopeClusterType> dest = instance.getSpecificScope();
            for (SpecificScopeClusterType item : getSpecificScope()) {
                dest.add(item.cloneSpecificScopeClusterType());
            }
        }
        // The copy keeps its own binding object, created with the instance.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "specific-scope-clusters";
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
