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
 * <p>Java class for applicationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationType", propOrder = {"rolePermission", "deployModulesConcurrently", "javaSecurityPermission", "classloading", "libraryRef", "env", "ejbRef", "resRef", "resEnvRef", "messageDestinationRef", "serviceRef", "messageDestination", "batchThreadPool"})
public class ApplicationType implements Serializable, JeusBindingInterface {

    // propOrder fixes the element order on output. A field added here must also be placed there.
    @XmlElement(name = "role-permission")
    protected List<RolePermissionType> rolePermission;
    @XmlElement(name = "deploy-modules-concurrently")
    protected Boolean deployModulesConcurrently;
    @XmlElement(name = "java-security-permission")
    protected SecurityPermissionType javaSecurityPermission;
    protected AppClassloadingType classloading;
    @XmlElement(name = "library-ref")
    protected List<LibraryRefType> libraryRef;
    protected List<EnvType> env;
    @XmlElement(name = "ejb-ref")
    protected JndiRefType ejbRef;
    @XmlElement(name = "res-ref")
    protected JndiRefType resRef;
    @XmlElement(name = "res-env-ref")
    protected JndiRefType resEnvRef;
    @XmlElement(name = "message-destination-ref")
    protected JndiRefType messageDestinationRef;
    @XmlElement(name = "service-ref")
    protected JeusWebservicesClientDdType serviceRef;
    @XmlElement(name = "message-destination")
    protected JndiRefType messageDestination;
    @XmlElement(name = "batch-thread-pool")
    protected DedicatedPoolType batchThreadPool;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the rolePermission property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<RolePermissionType> getRolePermission() {
        // The list is created only on first use. isSet checks stay false until an entry is added.
        if (rolePermission == null) {
            rolePermission = new ArrayList<RolePermissionType>();
        }
        return this.rolePermission;
    }

    // An empty list counts as unset, the same as null, so fillDefault, cleanDefault and cloneType
    // skip it.
    public boolean isSetRolePermission() {
        return ((this.rolePermission != null) && (!this.rolePermission.isEmpty()));
    }

    // Callers still holding the old list no longer affect this object. The next getter call starts
    // a new empty list.
    public void unsetRolePermission() {
        this.rolePermission = null;
    }

    public Boolean getDeployModulesConcurrently() {
        return deployModulesConcurrently;
    }

    public void setDeployModulesConcurrently(Boolean value) {
        this.deployModulesConcurrently = value;
    }

    public boolean isSetDeployModulesConcurrently() {
        return (this.deployModulesConcurrently != null);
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

    public AppClassloadingType getClassloading() {
        return classloading;
    }

    public void setClassloading(AppClassloadingType value) {
        this.classloading = value;
    }

    public boolean isSetClassloading() {
        return (this.classloading != null);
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

    /**
     * Gets the value of the env property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<EnvType> getEnv() {
        if (env == null) {
            env = new ArrayList<EnvType>();
        }
        return this.env;
    }

    public boolean isSetEnv() {
        return ((this.env != null) && (!this.env.isEmpty()));
    }

    public void unsetEnv() {
        this.env = null;
    }

    public JndiRefType getEjbRef() {
        return ejbRef;
    }

    public void setEjbRef(JndiRefType value) {
        this.ejbRef = value;
    }

    public boolean isSetEjbRef() {
        return (this.ejbRef != null);
    }

    public JndiRefType getResRef() {
        return resRef;
    }

    public void setResRef(JndiRefType value) {
        this.resRef = value;
    }

    public boolean isSetResRef() {
        return (this.resRef != null);
    }

    public JndiRefType getResEnvRef() {
        return resEnvRef;
    }

    public void setResEnvRef(JndiRefType value) {
        this.resEnvRef = value;
    }

    public boolean isSetResEnvRef() {
        return (this.resEnvRef != null);
    }

    public JndiRefType getMessageDestinationRef() {
        return messageDestinationRef;
    }

    public void setMessageDestinationRef(JndiRefType value) {
        this.messageDestinationRef = value;
    }

    public boolean isSetMessageDestinationRef() {
        return (this.messageDestinationRef != null);
    }

    public JeusWebservicesClientDdType getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(JeusWebservicesClientDdType value) {
        this.serviceRef = value;
    }

    public boolean isSetServiceRef() {
        return (this.serviceRef != null);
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

    public DedicatedPoolType getBatchThreadPool() {
        return batchThreadPool;
    }

    public void setBatchThreadPool(DedicatedPoolType value) {
        this.batchThreadPool = value;
    }

    public boolean isSetBatchThreadPool() {
        return (this.batchThreadPool != null);
    }

    // Each set child gets its defaults filled, in propOrder. deployModulesConcurrently is left out
    // because it has no children to fill. The isSet check comes before each getter, so no empty
    // list is created as a side effect.
    public void fillDefault() throws JAXBException {
        if (isSetRolePermission()) {
            for (RolePermissionType item : getRolePermission()) {
                item.fillDefault();
            }
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().fillDefault();
        }
        if (isSetClassloading()) {
            getClassloading().fillDefault();
        }
        if (isSetLibraryRef()) {
            for (LibraryRefType item : getLibraryRef()) {
                item.fillDefault();
            }
        }
        if (isSetEnv()) {
            for (EnvType item : getEnv()) {
                item.fillDefault();
            }
        }
        if (isSetEjbRef()) {
            getEjbRef().fillDefault();
        }
        if (isSetResRef()) {
            getResRef().fillDefault();
        }
        if (isSetResEnvRef()) {
            getResEnvRef().fillDefault();
        }
        if (isSetMessageDestinationRef()) {
            getMessageDestinationRef().fillDefault();
        }
        if (isSetServiceRef()) {
            getServiceRef().fillDefault();
        }
        if (isSetMessageDestination()) {
            getMessageDestination().fillDefault();
        }
        if (isSetBatchThreadPool()) {
            getBatchThreadPool().fillDefault();
        }
    }

    // This mirrors fillDefault over the same fields and in the same order. Keep the two lists of
    // fields in step.
    public void cleanDefault() {
        if (isSetRolePermission()) {
            for (RolePermissionType item : getRolePermission()) {
                item.cleanDefault();
            }
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().cleanDefault();
        }
        if (isSetClassloading()) {
            getClassloading().cleanDefault();
        }
        if (isSetLibraryRef()) {
            for (LibraryRefType item : getLibraryRef()) {
                item.cleanDefault();
            }
        }
        if (isSetEnv()) {
            for (EnvType item : getEnv()) {
                item.cleanDefault();
            }
        }
        if (isSetEjbRef()) {
            getEjbRef().cleanDefault();
        }
        if (isSetResRef()) {
            getResRef().cleanDefault();
        }
        if (isSetResEnvRef()) {
            getResEnvRef().cleanDefault();
        }
        if (isSetMessageDestinationRef()) {
            getMessageDestinationRef().cleanDefault();
        }
        if (isSetServiceRef()) {
            getServiceRef().cleanDefault();
        }
        if (isSetMessageDestination()) {
            getMessageDestination().cleanDefault();
        }
        if (isSetBatchThreadPool()) {
            getBatchThreadPool().cleanDefault();
        }
    }

    // Needs a no-argument constructor on the runtime class. A subclass without one makes this
    // throw RuntimeException.
    public ApplicationType cloneApplicationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ApplicationType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneApplicationType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        try {
            return cloneApplicationType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    // This is a deep copy: each child object is cloned through its own clone method, so the copy
    // shares no mutable child with this object. The Boolean is immutable and is shared. Unset
    // fields are skipped, and they keep the target's existing values.
    public ApplicationType cloneType(ApplicationType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetRolePermission()) {
            // The getter creates the target list if needed. Cloned entries go after any the target
            // already holds.
            List<RolePermissionType> dest = instance.getRolePermission();
            for (RolePermissionType item : getRolePermission()) {
                dest.add(item.cloneRolePermissionType());
            }
        }
        if (isSetDeployModulesConcurrently()) {
            instance.setDeployModulesConcurrently(getDeployModulesConcurrently());
        }
        if (isSetJavaSecurityPermission()) {
            instance.setJavaSecurityPermission(getJavaSecurityPermission().cloneSecurityPermissionType());
        }
        if (isSetClassloading()) {
            instance.setClassloading(getClassloading().cloneAppClassloadingType());
        }
        if (isSetLibraryRef()) {
            List<LibraryRefType> dest = instance.getLibraryRef();
            for (LibraryRefType item : getLibraryRef()) {
                dest.add(item.cloneLibraryRefType());
            }
        }
        if (isSetEnv()) {
            List<EnvType> dest = instance.getEnv();
            for (EnvType item : getEnv()) {
                dest.add(item.cloneEnvType());
            }
        }
        if (isSetEjbRef()) {
            instance.setEjbRef(getEjbRef().cloneJndiRefType());
        }
        if (isSetResRef()) {
            instance.setResRef(getResRef().cloneJndiRefType());
        }
        if (isSetResEnvRef()) {
            instance.setResEnvRef(getResEnvRef().cloneJndiRefType());
        }
        if (isSetMessageDestinationRef()) {
            instance.setMessageDestinationRef(getMessageDestinationRef().cloneJndiRefType());
        }
        if (isSetServiceRef()) {
            instance.setServiceRef(getServiceRef().cloneJeusWebservicesClientDdType());
        }
        if (isSetMessageDestination()) {
            instance.setMessageDestination(getMessageDestination().cloneJndiRefType());
        }
        if (isSetBatchThreadPool()) {
            instance.setBatchThreadPool(getBatchThreadPool().cloneDedicatedPoolType());
        }
        // Hands the copy's binding to this object's binding; what is carried over is decided
        // there.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "application";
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

    // Equality is by value through the binding helper. Keep it paired with hashCode.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
