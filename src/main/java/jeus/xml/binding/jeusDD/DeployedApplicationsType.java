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
 * <p>Java class for deployed-applicationsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployed-applicationsType", propOrder = {"deployedApplication"})
public class DeployedApplicationsType implements Serializable, JeusBindingInterface {

    // A null list and an empty list both mean there are no deployed-application elements, and
    // isSetDeployedApplication is false for either.
    @XmlElement(name = "deployed-application")
    protected List<DeployedApplicationType> deployedApplication;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the deployedApplication property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<DeployedApplicationType> getDeployedApplication() {
        if (deployedApplication == null) {
            deployedApplication = new ArrayList<DeployedApplicationType>();
        }
        return this.deployedApplication;
    }

    // This stays false after getDeployedApplication creates the empty list, until an item is
    // added.
    public boolean isSetDeployedApplication() {
        return ((this.deployedApplication != null) && (!this.deployedApplication.isEmpty()));
    }

    // Any list returned earlier is detached, and changes to it no longer reach this object.
    public void unsetDeployedApplication() {
        this.deployedApplication = null;
    }

    // Each application fills its own defaults. An empty or null list is skipped without creating
    // one.
    public void fillDefault() throws JAXBException {
        if (isSetDeployedApplication()) {
            for (DeployedApplicationType item : getDeployedApplication()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetDeployedApplication()) {
            for (DeployedApplicationType item : getDeployedApplication()) {
                item.cleanDefault();
            }
        }
    }

    public DeployedApplicationsType cloneDeployedApplicationsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DeployedApplicationsType instance;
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
        return cloneDeployedApplicationsType();
    }

    // Each application is deep-copied through cloneDeployedApplicationType and appended after any
    // items the target already holds. Entries in the target's default map whose keys are not
    // present here are kept.
    public DeployedApplicationsType cloneType(DeployedApplicationsType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDeployedApplication()) {
            List<DeployedApplicationType> dest = instance.getDeployedApplication();
            for (DeployedApplicationType item : getDeployedApplication()) {
                dest.add(item.cloneDeployedApplicationType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the root name is fixed.
    public String getRootName(String dummy) {
        return "deployed-applications";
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

    // equals and hashCode share the JeusBindingInterface value helpers. Keep them paired.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
