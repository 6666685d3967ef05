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
 * <p>Java class for resourcesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourcesType", propOrder = {"customResource", "dataSource", "externalResource", "externalSource", "jaxrSource", "mailSource", "messageBridge", "urlSource"})
public class ResourcesType implements Serializable, JeusBindingInterface {

    // Only custom-resource and external-resource may repeat. Every other child is a single element
    // and is null when absent. The propOrder above fixes their order in the XML.
    @XmlElement(name = "custom-resource")
    protected List<CustomResourceType> customResource;
    @XmlElement(name = "data-source")
    protected DataSourceType dataSource;
    @XmlElement(name = "external-resource")
    protected List<ExternalResourceType> externalResource;
    @XmlElement(name = "external-source")
    protected ExternalSourceType externalSource;
    @XmlElement(name = "jaxr-source")
    protected JaxrSourceType jaxrSource;
    @XmlElement(name = "mail-source")
    protected MailSourceType mailSource;
    @XmlElement(name = "message-bridge")
    protected MessageBridgeType messageBridge;
    @XmlElement(name = "url-source")
    protected UrlSourceType urlSource;

    // Records which values fillDefault supplied. It is excluded from XML binding, so it is never
    // written out.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the customResource property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<CustomResourceType> getCustomResource() {
        if (customResource == null) {
            customResource = new ArrayList<CustomResourceType>();
        }
        return this.customResource;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetCustomResource() {
        return ((this.customResource != null) && (!this.customResource.isEmpty()));
    }

    // After this, getCustomResource returns a new empty list. A list obtained earlier is no longer
    // attached.
    public void unsetCustomResource() {
        this.customResource = null;
    }

    public DataSourceType getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceType value) {
        this.dataSource = value;
    }

    public boolean isSetDataSource() {
        return (this.dataSource != null);
    }

    /**
     * Gets the value of the externalResource property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ExternalResourceType> getExternalResource() {
        if (externalResource == null) {
            externalResource = new ArrayList<ExternalResourceType>();
        }
        return this.externalResource;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetExternalResource() {
        return ((this.externalResource != null) && (!this.externalResource.isEmpty()));
    }

    public void unsetExternalResource() {
        this.externalResource = null;
    }

    public ExternalSourceType getExternalSource() {
        return externalSource;
    }

    public void setExternalSource(ExternalSourceType value) {
        this.externalSource = value;
    }

    public boolean isSetExternalSource() {
        return (this.externalSource != null);
    }

    public JaxrSourceType getJaxrSource() {
        return jaxrSource;
    }

    public void setJaxrSource(JaxrSourceType value) {
        this.jaxrSource = value;
    }

    public boolean isSetJaxrSource() {
        return (this.jaxrSource != null);
    }

    public MailSourceType getMailSource() {
        return mailSource;
    }

    public void setMailSource(MailSourceType value) {
        this.mailSource = value;
    }

    public boolean isSetMailSource() {
        return (this.mailSource != null);
    }

    public MessageBridgeType getMessageBridge() {
        return messageBridge;
    }

    public void setMessageBridge(MessageBridgeType value) {
        this.messageBridge = value;
    }

    public boolean isSetMessageBridge() {
        return (this.messageBridge != null);
    }

    public UrlSourceType getUrlSource() {
        return urlSource;
    }

    public void setUrlSource(UrlSourceType value) {
        this.urlSource = value;
    }

    public boolean isSetUrlSource() {
        return (this.urlSource != null);
    }

    // This type has no defaults of its own. It walks every child that is present and lets that
    // child fill its own. Absent children are skipped, so no child is created here.
    public void fillDefault() throws JAXBException {
        if (isSetCustomResource()) {
            for (CustomResourceType item : getCustomResource()) {
                item.fillDefault();
            }
        }
        if (isSetDataSource()) {
            getDataSource().fillDefault();
        }
        if (isSetExternalResource()) {
            for (ExternalResourceType item : getExternalResource()) {
                item.fillDefault();
            }
        }
        if (isSetExternalSource()) {
            getExternalSource().fillDefault();
        }
        if (isSetJaxrSource()) {
            getJaxrSource().fillDefault();
        }
        if (isSetMailSource()) {
            getMailSource().fillDefault();
        }
        if (isSetMessageBridge()) {
            getMessageBridge().fillDefault();
        }
        if (isSetUrlSource()) {
            getUrlSource().fillDefault();
        }
    }

    // Walks the same children as fillDefault, so every fill has a matching clean.
    public void cleanDefault() {
        if (isSetCustomResource()) {
            for (CustomResourceType item : getCustomResource()) {
                item.cleanDefault();
            }
        }
        if (isSetDataSource()) {
            getDataSource().cleanDefault();
        }
        if (isSetExternalResource()) {
            for (ExternalResourceType item : getExternalResource()) {
                item.cleanDefault();
            }
        }
        if (isSetExternalSource()) {
            getExternalSource().cleanDefault();
        }
        if (isSetJaxrSource()) {
            getJaxrSource().cleanDefault();
        }
        if (isSetMailSource()) {
            getMailSource().cleanDefault();
        }
        if (isSetMessageBridge()) {
            getMessageBridge().cleanDefault();
        }
        if (isSetUrlSource()) {
            getUrlSource().cleanDefault();
        }
    }

    public ResourcesType cloneResourcesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ResourcesType instance;
        try {
            // Needs a no-argument constructor on the runtime class. If one is missing or
            // inaccessible, the failure surfaces as an unchecked RuntimeException, not a
            // JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneResourcesType();
    }

    public ResourcesType cloneType(ResourcesType instance) throws JAXBException {
        // Copies the fill marks first, so cleanDefault on the copy agrees with the copied values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCustomResource()) {
            // Each element is cloned and then appended, so the copy shares no child objects with
            // this one. Items already in the target list are kept ahead of the new ones.
            List<CustomResourceType> dest = instance.getCustomResource();
            for (CustomResourceType item : getCustomResource()) {
                dest.add(item.cloneCustomResourceType());
            }
        }
        if (isSetDataSource()) {
            // Single children are deep-copied as well. When a child is absent here, the target's
            // field is left as it was.
            instance.setDataSource(getDataSource().cloneDataSourceType());
        }
        if (isSetExternalResource()) {
            List<ExternalResourceType> dest = instance.getExternalResource();
            for (ExternalResourceType item : getExternalResource()) {
                dest.add(item.cloneExternalResourceType());
            }
        }
        if (isSetExternalSource()) {
            instance.setExternalSource(getExternalSource().cloneExternalSourceType());
        }
        if (isSetJaxrSource()) {
            instance.setJaxrSource(getJaxrSource().cloneJaxrSourceType());
        }
        if (isSetMailSource()) {
            instance.setMailSource(getMailSource().cloneMailSourceType());
        }
        if (isSetMessageBridge()) {
            instance.setMessageBridge(getMessageBridge().cloneMessageBridgeType());
        }
        if (isSetUrlSource()) {
            instance.setUrlSource(getUrlSource().cloneUrlSourceType());
        }
        // Runs after all fields are copied. The copy keeps its own JeusBinding object, which is
        // passed in rather than replaced.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored, and the element name is fixed.
    public String getRootName(String dummy) {
        return "resources";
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

    // Equality is by value through JeusBindingInterface and matches hashCode below, so change both
    // or neither. Do not modify an object while it is held in a hash-based collection.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
