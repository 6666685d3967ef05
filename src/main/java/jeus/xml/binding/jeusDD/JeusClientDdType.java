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
 * <p>Java class for jeus-client-ddType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-client-ddType", propOrder = {"ejbRef", "env", "messageDestinationRef", "moduleInfo", "resEnvRef", "resRef", "scheduler", "securityInfo", "serviceRef", "systemLogging"})
public class JeusClientDdType implements Serializable, JeusBindingInterface {

    // Fields with no @XmlElement, like env and scheduler, take their element name from the field
    // name under FIELD access.
    @XmlElement(name = "ejb-ref")
    protected JndiRefType ejbRef;
    protected List<EnvType> env;
    @XmlElement(name = "message-destination-ref")
    protected JndiRefType messageDestinationRef;
    @XmlElement(name = "module-info")
    protected ClientModuleInfoType moduleInfo;
    @XmlElement(name = "res-env-ref")
    protected JndiRefType resEnvRef;
    @XmlElement(name = "res-ref")
    protected JndiRefType resRef;
    protected SchedulerType scheduler;
    @XmlElement(name = "security-info")
    protected SecurityInfoType securityInfo;
    @XmlElement(name = "service-ref")
    protected JeusWebservicesClientDdType serviceRef;
    @XmlElement(name = "system-logging")
    protected SystemLoggingType systemLogging;

    // Not written to XML. cloneType copies its entries into the target's map, so both maps share
    // the same keys and values.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Not bound to XML. Backs getInfoMap, getComments, getElementId and createElement.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JndiRefType getEjbRef() {
        return ejbRef;
    }

    public void setEjbRef(JndiRefType value) {
        this.ejbRef = value;
    }

    // A null field means the element is absent. The fillDefault, cleanDefault and cloneType walks
    // skip it.
    public boolean isSetEjbRef() {
        return (this.ejbRef != null);
    }

    /**
     * Gets the value of the env property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<EnvType> getEnv() {
        // Calling this on an object with no env leaves an empty list, and isSetEnv still reports
        // false for it.
        if (env == null) {
            env = new ArrayList<EnvType>();
        }
        return this.env;
    }

    // An empty list counts as unset. So a copy of an object holding an empty env list gets a null
    // env, not an empty list.
    public boolean isSetEnv() {
        return ((this.env != null) && (!this.env.isEmpty()));
    }

    // Lists already returned by getEnv are cut off from this object, and later changes to them no
    // longer reach it.
    public void unsetEnv() {
        this.env = null;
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

    public ClientModuleInfoType getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ClientModuleInfoType value) {
        this.moduleInfo = value;
    }

    public boolean isSetModuleInfo() {
        return (this.moduleInfo != null);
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

    public JndiRefType getResRef() {
        return resRef;
    }

    public void setResRef(JndiRefType value) {
        this.resRef = value;
    }

    public boolean isSetResRef() {
        return (this.resRef != null);
    }

    public SchedulerType getScheduler() {
        return scheduler;
    }

    public void setScheduler(SchedulerType value) {
        this.scheduler = value;
    }

    public boolean isSetScheduler() {
        return (this.scheduler != null);
    }

    public SecurityInfoType getSecurityInfo() {
        return securityInfo;
    }

    public void setSecurityInfo(SecurityInfoType value) {
        this.securityInfo = value;
    }

    public boolean isSetSecurityInfo() {
        return (this.securityInfo != null);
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

    public SystemLoggingType getSystemLogging() {
        return systemLogging;
    }

    public void setSystemLogging(SystemLoggingType value) {
        this.systemLogging = value;
    }

    public boolean isSetSystemLogging() {
        return (this.systemLogging != null);
    }

    // Recurses only into children that are present; absent ones stay null and are not created. A
    // JAXBException from one child stops the walk, leaving earlier children already filled.
    public void fillDefault() throws JAXBException {
        if (isSetEjbRef()) {
            getEjbRef().fillDefault();
        }
        if (isSetEnv()) {
            for (EnvType item : getEnv()) {
                item.fillDefault();
            }
        }
        if (isSetMessageDestinationRef()) {
            getMessageDestinationRef().fillDefault();
        }
        if (isSetModuleInfo()) {
            getModuleInfo().fillDefault();
        }
        if (isSetResEnvRef()) {
            getResEnvRef().fillDefault();
        }
        if (isSetResRef()) {
            getResRef().fillDefault();
        }
        if (isSetScheduler()) {
            getScheduler().fillDefault();
        }
        if (isSetSecurityInfo()) {
            getSecurityInfo().fillDefault();
        }
        if (isSetServiceRef()) {
            getServiceRef().fillDefault();
        }
        if (isSetSystemLogging()) {
            getSystemLogging().fillDefault();
        }
    }

    // Visits the same children, in the same order and under the same presence checks, as
    // fillDefault.
    public void cleanDefault() {
        if (isSetEjbRef()) {
            getEjbRef().cleanDefault();
        }
        if (isSetEnv()) {
            for (EnvType item : getEnv()) {
                item.cleanDefault();
            }
        }
        if (isSetMessageDestinationRef()) {
            getMessageDestinationRef().cleanDefault();
        }
        if (isSetModuleInfo()) {
            getModuleInfo().cleanDefault();
        }
        if (isSetResEnvRef()) {
            getResEnvRef().cleanDefault();
        }
        if (isSetResRef()) {
            getResRef().cleanDefault();
        }
        if (isSetScheduler()) {
            getScheduler().cleanDefault();
        }
        if (isSetSecurityInfo()) {
            getSecurityInfo().cleanDefault();
        }
        if (isSetServiceRef()) {
            getServiceRef().cleanDefault();
        }
        if (isSetSystemLogging()) {
            getSystemLogging().cleanDefault();
        }
    }

    // The runtime class needs a no-arg constructor reachable by reflection. A reflection failure
    // surfaces as an unchecked RuntimeException, not a JAXBException.
    public JeusClientDdType cloneJeusClientDdType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusClientDdType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJeusClientDdType();
    }

    // Copies into the given object without clearing it first. Fields absent here keep whatever the
    // target had, and env items are appended after any the target already holds.
    public JeusClientDdType cloneType(JeusClientDdType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEjbRef()) {
            instance.setEjbRef(getEjbRef().cloneJndiRefType());
        }
        if (isSetEnv()) {
            List<EnvType> dest = instance.getEnv();
            for (EnvType item : getEnv()) {
                dest.add(item.cloneEnvType());
            }
        }
        if (isSetMessageDestinationRef()) {
            instance.setMessageDestinationRef(getMessageDestinationRef().cloneJndiRefType());
        }
        if (isSetModuleInfo()) {
            instance.setModuleInfo(getModuleInfo().cloneClientModuleInfoType());
        }
        if (isSetResEnvRef()) {
            instance.setResEnvRef(getResEnvRef().cloneJndiRefType());
        }
        if (isSetResRef()) {
            instance.setResRef(getResRef().cloneJndiRefType());
        }
        if (isSetScheduler()) {
            instance.setScheduler(getScheduler().cloneSchedulerType());
        }
        if (isSetSecurityInfo()) {
            instance.setSecurityInfo(getSecurityInfo().cloneSecurityInfoType());
        }
        if (isSetServiceRef()) {
            instance.setServiceRef(getServiceRef().cloneJeusWebservicesClientDdType());
        }
        if (isSetSystemLogging()) {
            instance.setSystemLogging(getSystemLogging().cloneSystemLoggingType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored, so the result is always jeus-client-dd.
    public String getRootName(String dummy) {
        return "jeus-client-dd";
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

    // equals and hashCode go through the matching value helpers so that they agree; change them
    // together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
