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
 * <p>Java class for jeus-ejb-ddType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-ejb-ddType", propOrder = {"batchThreadPool", "beanlist", "classFtpUnit", "clientViewPath", "ejbRelationMap", "javaSecurityPermission", "libraryRef", "messageDestination", "moduleInfo"})
public class JeusEjbDdType implements Serializable, JeusBindingInterface {

    // Each field maps to the child element named in its annotation. JAXB writes the children in
    // propOrder order. A new mapped field must also be listed in propOrder, or building the JAXB
    // context fails.
    @XmlElement(name = "batch-thread-pool")
    protected DedicatedPoolType batchThreadPool;
    // With no @XmlElement, the element name defaults to the field name, beanlist.
    protected BeanlistType beanlist;
    @XmlElement(name = "class-ftp-unit")
    protected ClassFtpUnitType classFtpUnit;
    @XmlElement(name = "client-view-path")
    protected String clientViewPath;
    @XmlElement(name = "ejb-relation-map")
    protected List<EjbRelationMapType> ejbRelationMap;
    @XmlElement(name = "java-security-permission")
    protected SecurityPermissionType javaSecurityPermission;
    @XmlElement(name = "library-ref")
    protected List<LibraryRefType> libraryRef;
    @XmlElement(name = "message-destination")
    protected JndiRefType messageDestination;
    @XmlElement(name = "module-info")
    protected EjbModuleInfoType moduleInfo;

    // @XmlTransient keeps these two fields out of the XML, but they still take part in Java
    // serialization. cloneType carries the map's entries into clones.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public DedicatedPoolType getBatchThreadPool() {
        return batchThreadPool;
    }

    public void setBatchThreadPool(DedicatedPoolType value) {
        this.batchThreadPool = value;
    }

    public boolean isSetBatchThreadPool() {
        return (this.batchThreadPool != null);
    }

    public BeanlistType getBeanlist() {
        return beanlist;
    }

    public void setBeanlist(BeanlistType value) {
        this.beanlist = value;
    }

    public boolean isSetBeanlist() {
        return (this.beanlist != null);
    }

    public ClassFtpUnitType getClassFtpUnit() {
        return classFtpUnit;
    }

    public void setClassFtpUnit(ClassFtpUnitType value) {
        this.classFtpUnit = value;
    }

    public boolean isSetClassFtpUnit() {
        return (this.classFtpUnit != null);
    }

    public String getClientViewPath() {
        return clientViewPath;
    }

    public void setClientViewPath(String value) {
        this.clientViewPath = value;
    }

    public boolean isSetClientViewPath() {
        return (this.clientViewPath != null);
    }

    /**
     * Gets the value of the ejbRelationMap property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<EjbRelationMapType> getEjbRelationMap() {
        if (ejbRelationMap == null) {
            ejbRelationMap = new ArrayList<EjbRelationMapType>();
        }
        return this.ejbRelationMap;
    }

    // Null and empty both count as not set, so fill, clean and clone skip an empty list just as
    // they skip a missing one.
    public boolean isSetEjbRelationMap() {
        return ((this.ejbRelationMap != null) && (!this.ejbRelationMap.isEmpty()));
    }

    // After this call, the getter creates a new empty list. A list handed out earlier no longer
    // changes this object.
    public void unsetEjbRelationMap() {
        this.ejbRelationMap = null;
    }

    public SecurityPermissionType getJavaSecurityPermission() {
        return javaSecurityPermission;
    }

    public void setJavaSecurityPermission(SecurityPermissionType value) {
        this.javaSecurityPermission = value;
    }

    public boolean isSetJavaSecurityPermission() {
        return (this.javaSecurityPermission != null);
    }

    /**
     * Gets the value of the libraryRef property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryRefType> getLibraryRef() {
        if (libraryRef == null) {
            libraryRef = new ArrayList<LibraryRefType>();
        }
        return this.libraryRef;
    }

    public boolean isSetLibraryRef() {
        return ((this.libraryRef != null) && (!this.libraryRef.isEmpty()));
    }

    public void unsetLibraryRef() {
        this.libraryRef = null;
    }

    public JndiRefType getMessageDestination() {
        return messageDestination;
    }

    public void setMessageDestination(JndiRefType value) {
        this.messageDestination = value;
    }

    public boolean isSetMessageDestination() {
        return (this.messageDestination != null);
    }

    public EjbModuleInfoType getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(EjbModuleInfoType value) {
        this.moduleInfo = value;
    }

    public boolean isSetModuleInfo() {
        return (this.moduleInfo != null);
    }

    // Visits each set child in propOrder order. classFtpUnit and clientViewPath are not visited. A
    // JAXBException from one child stops the walk, and the children before it stay filled.
    public void fillDefault() throws JAXBException {
        if (isSetBatchThreadPool()) {
            getBatchThreadPool().fillDefault();
        }
        if (isSetBeanlist()) {
            getBeanlist().fillDefault();
        }
        if (isSetEjbRelationMap()) {
            // A null added through the live list throws NullPointerException here.
            for (EjbRelationMapType item : getEjbRelationMap()) {
                item.fillDefault();
            }
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().fillDefault();
        }
        if (isSetLibraryRef()) {
            for (LibraryRefType item : getLibraryRef()) {
                item.fillDefault();
            }
        }
        if (isSetMessageDestination()) {
            getMessageDestination().fillDefault();
        }
        if (isSetModuleInfo()) {
            getModuleInfo().fillDefault();
        }
    }

    // Walks the same children as fillDefault, in the same order.
    public void cleanDefault() {
        if (isSetBatchThreadPool()) {
            getBatchThreadPool().cleanDefault();
        }
        if (isSetBeanlist()) {
            getBeanlist().cleanDefault();
        }
        if (isSetEjbRelationMap()) {
            for (EjbRelationMapType item : getEjbRelationMap()) {
                item.cleanDefault();
            }
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().cleanDefault();
        }
        if (isSetLibraryRef()) {
            for (LibraryRefType item : getLibraryRef()) {
                item.cleanDefault();
            }
        }
        if (isSetMessageDestination()) {
            getMessageDestination().cleanDefault();
        }
        if (isSetModuleInfo()) {
            getModuleInfo().cleanDefault();
        }
    }

    public JeusEjbDdType cloneJeusEjbDdType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusEjbDdType instance;
        try {
            // Needs a no-argument constructor reachable by reflection. A subclass without one
            // fails here. The failure is rethrown unchecked because the method declares only
            // JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJeusEjbDdType();
    }

    public JeusEjbDdType cloneType(JeusEjbDdType instance) throws JAXBException {
        // This only adds entries. Keys already in the target's map stay, unless this map holds the
        // same key.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetBatchThreadPool()) {
            instance.setBatchThreadPool(getBatchThreadPool().cloneDedicatedPoolType());
        }
        if (isSetBeanlist()) {
            instance.setBeanlist(getBeanlist().cloneBeanlistType());
        }
        if (isSetClassFtpUnit()) {
            // The same ClassFtpUnitType object is set, not a clone, so the copy and this object
            // share it. The String below is immutable and needs no copy.
            instance.setClassFtpUnit(getClassFtpUnit());
        }
        if (isSetClientViewPath()) {
            instance.setClientViewPath(getClientViewPath());
        }
        // Items are appended to the target's list, so the target should be fresh; otherwise a list
        // that already holds items ends up with both. Fields that are unset here leave the
        // target's values as they were.
        if (isSetEjbRelationMap()) {
            List<EjbRelationMapType> dest = instance.getEjbRelationMap();
            for (EjbRelationMapType item : getEjbRelationMap()) {
                dest.add(item.cloneEjbRelationMapType());
            }
        }
        if (isSetJavaSecurityPermission()) {
            instance.setJavaSecurityPermission(getJavaSecurityPermission().cloneSecurityPermissionType());
        }
        if (isSetLibraryRef()) {
            List<LibraryRefType> dest = instance.getLibraryRef();
            for (LibraryRefType item : getLibraryRef()) {
                dest.add(item.cloneLibraryRefType());
            }
        }
        if (isSetMessageDestination()) {
            instance.setMessageDestination(getMessageDestination().cloneJndiRefType());
        }
        if (isSetModuleInfo()) {
            instance.setModuleInfo(getModuleInfo().cloneEjbModuleInfoType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "jeus-ejb-dd";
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

    // equals and hashCode both go through the value helpers. Change them together so that equal
    // objects keep equal hash codes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
