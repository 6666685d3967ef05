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
 * <p>Java class for deployed-librariesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployed-librariesType", propOrder = {"deployedLibrary"})
public class DeployedLibrariesType implements Serializable, JeusBindingInterface {

    // A null list and an empty list both mean there are no deployed-library elements, and
    // isSetDeployedLibrary is false for either.
    @XmlElement(name = "deployed-library")
    protected List<DeployedLibraryType> deployedLibrary;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the deployedLibrary property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<DeployedLibraryType> getDeployedLibrary() {
        if (deployedLibrary == null) {
            deployedLibrary = new ArrayList<DeployedLibraryType>();
        }
        return this.deployedLibrary;
    }

    // This stays false after getDeployedLibrary creates the empty list, until an item is added.
    public boolean isSetDeployedLibrary() {
        return ((this.deployedLibrary != null) && (!this.deployedLibrary.isEmpty()));
    }

    // Any list returned earlier is detached, and changes to it no longer reach this object.
    public void unsetDeployedLibrary() {
        this.deployedLibrary = null;
    }

    // Each library fills its own defaults. An empty or null list is skipped without creating one.
    public void fillDefault() throws JAXBException {
        if (isSetDeployedLibrary()) {
            for (DeployedLibraryType item : getDeployedLibrary()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetDeployedLibrary()) {
            for (DeployedLibraryType item : getDeployedLibrary()) {
                item.cleanDefault();
            }
        }
    }

    public DeployedLibrariesType cloneDeployedLibrariesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DeployedLibrariesType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // If the runtime class has no accessible no-argument constructor, it fails here with
            // an unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDeployedLibrariesType();
    }

    // Each library is deep-copied and appended after any items already in the target's list, so
    // the target should start empty. The default map is merged, not replaced.
    public DeployedLibrariesType cloneType(DeployedLibrariesType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDeployedLibrary()) {
            List<DeployedLibraryType> dest = instance.getDeployedLibrary();
            for (DeployedLibraryType item : getDeployedLibrary()) {
                dest.add(item.cloneDeployedLibraryType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the root name is fixed.
    public String getRootName(String dummy) {
        return "deployed-libraries";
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
