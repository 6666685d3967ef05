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
 * <p>Java class for jeus-beanType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-beanType", propOrder = {"ackMode", "clustering", "cmPersistenceOptimize", "connectionFactoryName", "databaseInsertDelay", "destination", "durable", "ejbName", "ejbRef", "enableInstantQl", "env", "exportIiop", "exportName", "exportPort", "invokeHttp", "jeusRmi", "jndiSpi", "localExportName", "maxMessage", "mdbResourceAdapter", "messageDestinationRef", "msgSelector", "objectManagement", "persistenceOptimize", "preferredCallByReference", "resEnvRef", "resRef", "runAsIdentity", "schemaInfo", "securityInterop", "serviceRef", "threadMax", "timerService", "useAccessControl"})
public class JeusBeanType implements Serializable, JeusBindingInterface {

    // Every field is optional, and null means the element is absent. Several getters below return
    // a fallback for null without storing it, so isSet is the only way to tell an unset field from
    // one holding that fallback.
    @XmlElement(name = "ack-mode")
    protected AckModeType ackMode;
    protected ClusteringType clustering;
    @XmlElement(name = "cm-persistence-optimize")
    protected CmPersistenceOptimizeType cmPersistenceOptimize;
    @XmlElement(name = "connection-factory-name")
    protected String connectionFactoryName;
    @XmlElement(name = "database-insert-delay")
    protected DatabaseInsertDelayType databaseInsertDelay;
    protected String destination;
    protected DurabilityType durable;
    @XmlElement(name = "ejb-name")
    protected String ejbName;
    @XmlElement(name = "ejb-ref")
    protected JndiRefType ejbRef;
    @XmlElement(name = "enable-instant-ql")
    protected Boolean enableInstantQl;
    // Without @XmlElement, each item is written as a repeated element named after the field, env.
    protected List<EnvType> env;
    @XmlElement(name = "export-iiop")
    protected ExportIiopType exportIiop;
    @XmlElement(name = "export-name")
    protected String exportName;
    @XmlElement(name = "export-port")
    protected Integer exportPort;
    @XmlElement(name = "invoke-http")
    protected InvokeHttpType invokeHttp;
    @XmlElement(name = "jeus-rmi")
    protected Boolean jeusRmi;
    @XmlElement(name = "jndi-spi")
    protected JndiSpiType jndiSpi;
    @XmlElement(name = "local-export-name")
    protected String localExportName;
    @XmlElement(name = "max-message")
    protected Integer maxMessage;
    @XmlElement(name = "mdb-resource-adapter")
    protected MdbResourceAdapterType mdbResourceAdapter;
    @XmlElement(name = "message-destination-ref")
    protected JndiRefType messageDestinationRef;
    @XmlElement(name = "msg-selector")
    protected String msgSelector;
    @XmlElement(name = "object-management")
    protected ObjectManagementType objectManagement;
    @XmlElement(name = "persistence-optimize")
    protected PersistenceOptimizeType persistenceOptimize;
    @XmlElement(name = "preferred-call-by-reference")
    protected Boolean preferredCallByReference;
    @XmlElement(name = "res-env-ref")
    protected JndiRefType resEnvRef;
    @XmlElement(name = "res-ref")
    protected JndiRefType resRef;
    @XmlElement(name = "run-as-identity")
    protected RunAsIdentityType runAsIdentity;
    @XmlElement(name = "schema-info")
    protected SchemaInfoType schemaInfo;
    @XmlElement(name = "security-interop")
    protected SecurityInteropType securityInterop;
    @XmlElement(name = "service-ref")
    protected JeusWebservicesClientDdType serviceRef;
    @XmlElement(name = "thread-max")
    protected Integer threadMax;
    @XmlElement(name = "timer-service")
    protected BeanTimerServiceType timerService;
    @XmlElement(name = "use-access-control")
    protected Boolean useAccessControl;

    // This type fills no defaults of its own. The record is only copied in cloneType.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public AckModeType getAckMode() {
        return ackMode;
    }

    public void setAckMode(AckModeType value) {
        this.ackMode = value;
    }

    public boolean isSetAckMode() {
        return (this.ackMode != null);
    }

    public ClusteringType getClustering() {
        return clustering;
    }

    public void setClustering(ClusteringType value) {
        this.clustering = value;
    }

    public boolean isSetClustering() {
        return (this.clustering != null);
    }

    public CmPersistenceOptimizeType getCmPersistenceOptimize() {
        return cmPersistenceOptimize;
    }

    public void setCmPersistenceOptimize(CmPersistenceOptimizeType value) {
        this.cmPersistenceOptimize = value;
    }

    public boolean isSetCmPersistenceOptimize() {
        return (this.cmPersistenceOptimize != null);
    }

    public String getConnectionFactoryName() {
        return connectionFactoryName;
    }

    public void setConnectionFactoryName(String value) {
        this.connectionFactoryName = value;
    }

    public boolean isSetConnectionFactoryName() {
        return (this.connectionFactoryName != null);
    }

    public DatabaseInsertDelayType getDatabaseInsertDelay() {
        return databaseInsertDelay;
    }

    public void setDatabaseInsertDelay(DatabaseInsertDelayType value) {
        this.databaseInsertDelay = value;
    }

    public boolean isSetDatabaseInsertDelay() {
        return (this.databaseInsertDelay != null);
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String value) {
        this.destination = value;
    }

    public boolean isSetDestination() {
        return (this.destination != null);
    }

    public DurabilityType getDurable() {
        return durable;
    }

    public void setDurable(DurabilityType value) {
        this.durable = value;
    }

    public boolean isSetDurable() {
        return (this.durable != null);
    }

    public String getEjbName() {
        return ejbName;
    }

    public void setEjbName(String value) {
        this.ejbName = value;
    }

    public boolean isSetEjbName() {
        return (this.ejbName != null);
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

    /**
     * Gets the value of the enableInstantQl property, or its default when it is not set.
     */
    public Boolean getEnableInstantQl() {
        // Returns false for an unset field without storing it. Marshalling still omits the
        // element, and fillDefault does not record it.
        if (enableInstantQl == null) {
            return false;
        }
        return enableInstantQl;
    }

    public void setEnableInstantQl(Boolean value) {
        this.enableInstantQl = value;
    }

    public boolean isSetEnableInstantQl() {
        return (this.enableInstantQl != null);
    }

    /**
     * Gets the value of the env property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<EnvType> getEnv() {
        // Calling this creates the list, so even a read-only walk over env leaves an empty list in
        // place of null. isSetEnv still reports false for it.
        if (env == null) {
            env = new ArrayList<EnvType>();
        }
        return this.env;
    }

    public boolean isSetEnv() {
        // An empty list counts as unset. fillDefault, cleanDefault and cloneType skip it, so a
        // fresh clone keeps env null.
        return ((this.env != null) && (!this.env.isEmpty()));
    }

    // Lists handed out earlier by getEnv stay usable but no longer belong to this object.
    public void unsetEnv() {
        this.env = null;
    }

    public ExportIiopType getExportIiop() {
        return exportIiop;
    }

    public void setExportIiop(ExportIiopType value) {
        this.exportIiop = value;
    }

    public boolean isSetExportIiop() {
        return (this.exportIiop != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    /**
     * Gets the value of the exportPort property, or its default when it is not set.
     */
    public Integer getExportPort() {
        // The fallback 0 is returned but not stored, so isSetExportPort stays false.
        if (exportPort == null) {
            return 0;
        }
        return exportPort;
    }

    public void setExportPort(Integer value) {
        this.exportPort = value;
    }

    public boolean isSetExportPort() {
        return (this.exportPort != null);
    }

    public InvokeHttpType getInvokeHttp() {
        return invokeHttp;
    }

    public void setInvokeHttp(InvokeHttpType value) {
        this.invokeHttp = value;
    }

    public boolean isSetInvokeHttp() {
        return (this.invokeHttp != null);
    }

    /**
     * Gets the value of the jeusRmi property, or its default when it is not set.
     */
    public Boolean getJeusRmi() {
        if (jeusRmi == null) {
            return false;
        }
        return jeusRmi;
    }

    public void setJeusRmi(Boolean value) {
        this.jeusRmi = value;
    }

    public boolean isSetJeusRmi() {
        return (this.jeusRmi != null);
    }

    public JndiSpiType getJndiSpi() {
        return jndiSpi;
    }

    public void setJndiSpi(JndiSpiType value) {
        this.jndiSpi = value;
    }

    public boolean isSetJndiSpi() {
        return (this.jndiSpi != null);
    }

    public String getLocalExportName() {
        return localExportName;
    }

    public void setLocalExportName(String value) {
        this.localExportName = value;
    }

    public boolean isSetLocalExportName() {
        return (this.localExportName != null);
    }

    /**
     * Gets the value of the maxMessage property, or its default when it is not set.
     */
    public Integer getMaxMessage() {
        // The fallback 1 is returned but not stored, so isSetMaxMessage stays false.
        if (maxMessage == null) {
            return 1;
        }
        return maxMessage;
    }

    public void setMaxMessage(Integer value) {
        this.maxMessage = value;
    }

    public boolean isSetMaxMessage() {
        return (this.maxMessage != null);
    }

    public MdbResourceAdapterType getMdbResourceAdapter() {
        return mdbResourceAdapter;
    }

    public void setMdbResourceAdapter(MdbResourceAdapterType value) {
        this.mdbResourceAdapter = value;
    }

    public boolean isSetMdbResourceAdapter() {
        return (this.mdbResourceAdapter != null);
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

    public String getMsgSelector() {
        return msgSelector;
    }

    public void setMsgSelector(String value) {
        this.msgSelector = value;
    }

    public boolean isSetMsgSelector() {
        return (this.msgSelector != null);
    }

    public ObjectManagementType getObjectManagement() {
        return objectManagement;
    }

    public void setObjectManagement(ObjectManagementType value) {
        this.objectManagement = value;
    }

    public boolean isSetObjectManagement() {
        return (this.objectManagement != null);
    }

    public PersistenceOptimizeType getPersistenceOptimize() {
        return persistenceOptimize;
    }

    public void setPersistenceOptimize(PersistenceOptimizeType value) {
        this.persistenceOptimize = value;
    }

    public boolean isSetPersistenceOptimize() {
        return (this.persistenceOptimize != null);
    }

    /**
     * Gets the value of the preferredCallByReference property, or its default when it is not set.
     */
    public Boolean getPreferredCallByReference() {
        if (preferredCallByReference == null) {
            return false;
        }
        return preferredCallByReference;
    }

    public void setPreferredCallByReference(Boolean value) {
        this.preferredCallByReference = value;
    }

    public boolean isSetPreferredCallByReference() {
        return (this.preferredCallByReference != null);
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

    public RunAsIdentityType getRunAsIdentity() {
        return runAsIdentity;
    }

    public void setRunAsIdentity(RunAsIdentityType value) {
        this.runAsIdentity = value;
    }

    public boolean isSetRunAsIdentity() {
        return (this.runAsIdentity != null);
    }

    public SchemaInfoType getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(SchemaInfoType value) {
        this.schemaInfo = value;
    }

    public boolean isSetSchemaInfo() {
        return (this.schemaInfo != null);
    }

    public SecurityInteropType getSecurityInterop() {
        return securityInterop;
    }

    public void setSecurityInterop(SecurityInteropType value) {
        this.securityInterop = value;
    }

    public boolean isSetSecurityInterop() {
        return (this.securityInterop != null);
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

    /**
     * Gets the value of the threadMax property, or its default when it is not set.
     */
    public Integer getThreadMax() {
        // The fallback 100 is returned but not stored, so isSetThreadMax stays false.
        if (threadMax == null) {
            return 100;
        }
        return threadMax;
    }

    public void setThreadMax(Integer value) {
        this.threadMax = value;
    }

    public boolean isSetThreadMax() {
        return (this.threadMax != null);
    }

    public BeanTimerServiceType getTimerService() {
        return timerService;
    }

    public void setTimerService(BeanTimerServiceType value) {
        this.timerService = value;
    }

    public boolean isSetTimerService() {
        return (this.timerService != null);
    }

    /**
     * Gets the value of the useAccessControl property, or its default when it is not set.
     */
    public Boolean getUseAccessControl() {
        if (useAccessControl == null) {
            return false;
        }
        return useAccessControl;
    }

    public void setUseAccessControl(Boolean value) {
        this.useAccessControl = value;
    }

    public boolean isSetUseAccessControl() {
        return (this.useAccessControl != null);
    }

    // This only recurses into children that are present. Absent children are not created, and the
    // scalar fields stay null, with their fallbacks living only in the getters.
    public void fillDefault() throws JAXBException {
        // ackMode, databaseInsertDelay and durable are visited neither here nor in cleanDefault.
        if (isSetClustering()) {
            getClustering().fillDefault();
        }
        if (isSetCmPersistenceOptimize()) {
            getCmPersistenceOptimize().fillDefault();
        }
        if (isSetEjbRef()) {
            getEjbRef().fillDefault();
        }
        if (isSetEnv()) {
            // Items are filled in list order. A null item in the list throws NullPointerException.
            for (EnvType item : getEnv()) {
                item.fillDefault();
            }
        }
        if (isSetExportIiop()) {
            getExportIiop().fillDefault();
        }
        if (isSetInvokeHttp()) {
            getInvokeHttp().fillDefault();
        }
        if (isSetJndiSpi()) {
            getJndiSpi().fillDefault();
        }
        if (isSetMdbResourceAdapter()) {
            getMdbResourceAdapter().fillDefault();
        }
        if (isSetMessageDestinationRef()) {
            getMessageDestinationRef().fillDefault();
        }
        if (isSetObjectManagement()) {
            getObjectManagement().fillDefault();
        }
        if (isSetPersistenceOptimize()) {
            getPersistenceOptimize().fillDefault();
        }
        if (isSetResEnvRef()) {
            getResEnvRef().fillDefault();
        }
        if (isSetResRef()) {
            getResRef().fillDefault();
        }
        if (isSetRunAsIdentity()) {
            getRunAsIdentity().fillDefault();
        }
        if (isSetSchemaInfo()) {
            getSchemaInfo().fillDefault();
        }
        if (isSetSecurityInterop()) {
            getSecurityInterop().fillDefault();
        }
        if (isSetServiceRef()) {
            getServiceRef().fillDefault();
        }
        if (isSetTimerService()) {
            getTimerService().fillDefault();
        }
    }

    // The children visited here must match those in fillDefault, or defaults filled in a child
    // remain after cleaning.
    public void cleanDefault() {
        if (isSetClustering()) {
            getClustering().cleanDefault();
        }
        if (isSetCmPersistenceOptimize()) {
            getCmPersistenceOptimize().cleanDefault();
        }
        if (isSetEjbRef()) {
            getEjbRef().cleanDefault();
        }
        if (isSetEnv()) {
            for (EnvType item : getEnv()) {
                item.cleanDefault();
            }
        }
        if (isSetExportIiop()) {
            getExportIiop().cleanDefault();
        }
        if (isSetInvokeHttp()) {
            getInvokeHttp().cleanDefault();
        }
        if (isSetJndiSpi()) {
            getJndiSpi().cleanDefault();
        }
        if (isSetMdbResourceAdapter()) {
            getMdbResourceAdapter().cleanDefault();
        }
        if (isSetMessageDestinationRef()) {
            getMessageDestinationRef().cleanDefault();
        }
        if (isSetObjectManagement()) {
            getObjectManagement().cleanDefault();
        }
        if (isSetPersistenceOptimize()) {
            getPersistenceOptimize().cleanDefault();
        }
        if (isSetResEnvRef()) {
            getResEnvRef().cleanDefault();
        }
        if (isSetResRef()) {
            getResRef().cleanDefault();
        }
        if (isSetRunAsIdentity()) {
            getRunAsIdentity().cleanDefault();
        }
        if (isSetSchemaInfo()) {
            getSchemaInfo().cleanDefault();
        }
        if (isSetSecurityInterop()) {
            getSecurityInterop().cleanDefault();
        }
        if (isSetServiceRef()) {
            getServiceRef().cleanDefault();
        }
        if (isSetTimerService()) {
            getTimerService().cleanDefault();
        }
    }

    public JeusBeanType cloneJeusBeanType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusBeanType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here, with the
            // reflective cause wrapped in an unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    // This returns Object. Callers that want the typed copy use cloneJeusBeanType.
    public Object cloneType() throws JAXBException {
        return cloneJeusBeanType();
    }

    public JeusBeanType cloneType(JeusBeanType instance) throws JAXBException {
        // The record is copied even though this type never writes to it. Fields unset here leave
        // the target's own values as they were.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetAckMode()) {
            // Enums, strings and boxed values are shared. Every nested binding type is deep-copied
            // through its own clone method.
            instance.setAckMode(getAckMode());
        }
        if (isSetClustering()) {
            instance.setClustering(getClustering().cloneClusteringType());
        }
        if (isSetCmPersistenceOptimize()) {
            instance.setCmPersistenceOptimize(getCmPersistenceOptimize().cloneCmPersistenceOptimizeType());
        }
        if (isSetConnectionFactoryName()) {
            instance.setConnectionFactoryName(getConnectionFactoryName());
        }
        if (isSetDatabaseInsertDelay()) {
            // databaseInsertDelay is shared by reference, not cloned.
            instance.setDatabaseInsertDelay(getDatabaseInsertDelay());
        }
        if (isSetDestination()) {
            instance.setDestination(getDestination());
        }
        if (isSetDurable()) {
            instance.setDurable(getDurable());
        }
        if (isSetEjbName()) {
            instance.setEjbName(getEjbName());
        }
        if (isSetEjbRef()) {
            instance.setEjbRef(getEjbRef().cloneJndiRefType());
        }
        // The isSet guard keeps the getter's fallback false from becoming an explicit value in the
        // clone. The same holds for exportPort, jeusRmi, maxMessage, preferredCallByReference,
        // threadMax and useAccessControl.
        if (isSetEnableInstantQl()) {
            instance.setEnableInstantQl(getEnableInstantQl());
        }
        if (isSetEnv()) {
            // instance.getEnv() creates the target list if needed. Items are appended after any
            // the target already holds.
            List<EnvType> dest = instance.getEnv();
            for (EnvType item : getEnv()) {
                // Each item is cloned, so the two lists share no elements.
                dest.add(item.cloneEnvType());
            }
        }
        if (isSetExportIiop()) {
            instance.setExportIiop(getExportIiop().cloneExportIiopType());
        }
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetExportPort()) {
            instance.setExportPort(getExportPort());
        }
        if (isSetInvokeHttp()) {
            instance.setInvokeHttp(getInvokeHttp().cloneInvokeHttpType());
        }
        if (isSetJeusRmi()) {
            instance.setJeusRmi(getJeusRmi());
        }
        if (isSetJndiSpi()) {
            instance.setJndiSpi(getJndiSpi().cloneJndiSpiType());
        }
        if (isSetLocalExportName()) {
            instance.setLocalExportName(getLocalExportName());
        }
        if (isSetMaxMessage()) {
            instance.setMaxMessage(getMaxMessage());
        }
        if (isSetMdbResourceAdapter()) {
            instance.setMdbResourceAdapter(getMdbResourceAdapter().cloneMdbResourceAdapterType());
        }
        if (isSetMessageDestinationRef()) {
            instance.setMessageDestinationRef(getMessageDestinationRef().cloneJndiRefType());
        }
        if (isSetMsgSelector()) {
            instance.setMsgSelector(getMsgSelector());
        }
        if (isSetObjectManagement()) {
            instance.setObjectManagement(getObjectManagement().cloneObjectManagementType());
        }
        if (isSetPersistenceOptimize()) {
            instance.setPersistenceOptimize(getPersistenceOptimize().clonePersistenceOptimizeType());
        }
        if (isSetPreferredCallByReference()) {
            instance.setPreferredCallByReference(getPreferredCallByReference());
        }
        if (isSetResEnvRef()) {
            instance.setResEnvRef(getResEnvRef().cloneJndiRefType());
        }
        if (isSetResRef()) {
            instance.setResRef(getResRef().cloneJndiRefType());
        }
        if (isSetRunAsIdentity()) {
            instance.setRunAsIdentity(getRunAsIdentity().cloneRunAsIdentityType());
        }
        if (isSetSchemaInfo()) {
            instance.setSchemaInfo(getSchemaInfo().cloneSchemaInfoType());
        }
        if (isSetSecurityInterop()) {
            instance.setSecurityInterop(getSecurityInterop().cloneSecurityInteropType());
        }
        if (isSetServiceRef()) {
            instance.setServiceRef(getServiceRef().cloneJeusWebservicesClientDdType());
        }
        if (isSetThreadMax()) {
            instance.setThreadMax(getThreadMax());
        }
        if (isSetTimerService()) {
            instance.setTimerService(getTimerService().cloneBeanTimerServiceType());
        }
        if (isSetUseAccessControl()) {
            instance.setUseAccessControl(getUseAccessControl());
        }
        // The target's own JeusBinding is passed in, and this object's binding does not replace
        // it.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The parameter is ignored; the name is fixed.
    public String getRootName(String dummy) {
        return "jeus-bean";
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
        // equals and hashCode use the same helper pair and must be changed together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
