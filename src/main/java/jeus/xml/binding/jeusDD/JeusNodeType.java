package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.metadata.MetadataType;
import jeus.xml.binding.util.Base64;
import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * <p>Java class for jeus-nodeType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-nodeType", propOrder = {
    "name",
    "listener",
    "backupNode",
    "engineContainer",
    "classFtp",
    "autoRestart",
    "sequentialStart",
    "scheduler",
    "enableWebadmin",
    "webadminConfig",
    "systemLogging",
    "logStdoutToRawFormat",
    "sessionServer",
    "sessionRouterConfig",
    "jmxManager"
})
public class JeusNodeType implements Serializable, JeusBindingInterface {

    // Fields map to the jeus-nodeType elements in propOrder. A null object field means the element
    // was absent, and each isSet method tests for exactly that. Name is required by the schema,
    // and the collapsed-string adapter trims it and collapses inner whitespace on unmarshalling.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    protected ListenerType listener;
    // Also collapsed as a token, the same as name.
    @XmlElement(name = "backup-node")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String backupNode;
    @XmlElement(name = "engine-container")
    protected List<EngineContainerType> engineContainer;
    @XmlElement(name = "class-ftp")
    protected Boolean classFtp;
    @XmlElement(name = "auto-restart")
    protected Boolean autoRestart;
    // JAXB applies defaultValue only when the element is present but empty. When it is absent the
    // field stays null, which is why fillDefault fills it from getDefaultSequentialStart. Keep
    // that method's value matching this attribute.
    @XmlElement(name = "sequential-start", defaultValue = "true")
    protected Boolean sequentialStart;
    protected SchedulerType scheduler;
    @XmlElement(name = "enable-webadmin")
    protected Boolean enableWebadmin;
    @XmlElement(name = "webadmin-config")
    protected WebadminConfigType webadminConfig;
    @XmlElement(name = "system-logging")
    protected List<SystemLoggingType> systemLogging;
    @XmlElement(name = "log-stdout-to-raw-format")
    protected Boolean logStdoutToRawFormat;
    @XmlElement(name = "session-server")
    protected JeusmainSessionServerType sessionServer;
    @XmlElement(name = "session-router-config")
    protected SessionRouterConfigType sessionRouterConfig;
    @XmlElement(name = "jmx-manager")
    protected JmxManagerType jmxManager;

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        // Unset means null; an empty string still counts as set.
        return (this.name!= null);
    }

    /**
     * Gets the value of the listener property.
     *
     * @return
     *     possible object is
     *     {@link ListenerType }
     *
     */
    public ListenerType getListener() {
        return listener;
    }

    /**
     * Sets the value of the listener property.
     *
     * @param value
     *     allowed object is
     *     {@link ListenerType }
     *
     */
    public void setListener(ListenerType value) {
        this.listener = value;
    }

    public boolean isSetListener() {
        return (this.listener!= null);
    }

    /**
     * Gets the value of the backupNode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBackupNode() {
        return backupNode;
    }

    /**
     * Sets the value of the backupNode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBackupNode(String value) {
        this.backupNode = value;
    }

    public boolean isSetBackupNode() {
        return (this.backupNode!= null);
    }

    /**
     * Gets the value of the engineContainer property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the engineContainer property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getEngineContainer().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EngineContainerType }
     *
     *
     */
    public List<EngineContainerType> getEngineContainer() {
        // Never returns null: the list is created on first access and the caller gets the live
        // list, not a copy.
        if (engineContainer == null) {
            engineContainer = new ArrayList<EngineContainerType>();
        }
        return this.engineContainer;
    }

    // An empty list counts as unset, so fillDefault, cleanDefault, strip and cloning all skip it.
    // Because the getter creates a list on first call, merely reading it never makes this return
    // true.
    public boolean isSetEngineContainer() {
        return ((this.engineContainer!= null)&&(!this.engineContainer.isEmpty()));
    }

    // Setting the field to null makes the next getter call start a fresh empty list.
    public void unsetEngineContainer() {
        this.engineContainer = null;
    }

    /**
     * Gets the value of the classFtp property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isClassFtp() {
        return classFtp;
    }

    /**
     * Sets the value of the classFtp property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setClassFtp(Boolean value) {
        this.classFtp = value;
    }

    public boolean isSetClassFtp() {
        return (this.classFtp!= null);
    }

    /**
     * Gets the value of the autoRestart property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isAutoRestart() {
        return autoRestart;
    }

    /**
     * Sets the value of the autoRestart property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setAutoRestart(Boolean value) {
        this.autoRestart = value;
    }

    public boolean isSetAutoRestart() {
        return (this.autoRestart!= null);
    }

    /**
     * Gets the value of the sequentialStart property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isSequentialStart() {
        return sequentialStart;
    }

    /**
     * Sets the value of the sequentialStart property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setSequentialStart(Boolean value) {
        this.sequentialStart = value;
    }

    public boolean isSetSequentialStart() {
        return (this.sequentialStart!= null);
    }

    /**
     * Gets the value of the scheduler property.
     *
     * @return
     *     possible object is
     *     {@link SchedulerType }
     *
     */
    public SchedulerType getScheduler() {
        return scheduler;
    }

    /**
     * Sets the value of the scheduler property.
     *
     * @param value
     *     allowed object is
     *     {@link SchedulerType }
     *
     */
    public void setScheduler(SchedulerType value) {
        this.scheduler = value;
    }

    public boolean isSetScheduler() {
        return (this.scheduler!= null);
    }

    /**
     * Gets the value of the enableWebadmin property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isEnableWebadmin() {
        return enableWebadmin;
    }

    /**
     * Sets the value of the enableWebadmin property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setEnableWebadmin(Boolean value) {
        this.enableWebadmin = value;
    }

    public boolean isSetEnableWebadmin() {
        return (this.enableWebadmin!= null);
    }

    /**
     * Gets the value of the webadminConfig property.
     *
     * @return
     *     possible object is
     *     {@link WebadminConfigType }
     *
     */
    public WebadminConfigType getWebadminConfig() {
        return webadminConfig;
    }

    /**
     * Sets the value of the webadminConfig property.
     *
     * @param value
     *     allowed object is
     *     {@link WebadminConfigType }
     *
     */
    public void setWebadminConfig(WebadminConfigType value) {
        this.webadminConfig = value;
    }

    public boolean isSetWebadminConfig() {
        return (this.webadminConfig!= null);
    }

    /**
     * Gets the value of the systemLogging property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the systemLogging property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSystemLogging().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SystemLoggingType }
     *
     *
     */
    public List<SystemLoggingType> getSystemLogging() {
        // Same lazy creation as getEngineContainer; the returned list is the live field.
        if (systemLogging == null) {
            systemLogging = new ArrayList<SystemLoggingType>();
        }
        return this.systemLogging;
    }

    // Empty counts as unset, the same as for engineContainer.
    public boolean isSetSystemLogging() {
        return ((this.systemLogging!= null)&&(!this.systemLogging.isEmpty()));
    }

    public void unsetSystemLogging() {
        this.systemLogging = null;
    }

    /**
     * Gets the value of the logStdoutToRawFormat property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isLogStdoutToRawFormat() {
        return logStdoutToRawFormat;
    }

    /**
     * Sets the value of the logStdoutToRawFormat property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setLogStdoutToRawFormat(Boolean value) {
        this.logStdoutToRawFormat = value;
    }

    public boolean isSetLogStdoutToRawFormat() {
        return (this.logStdoutToRawFormat!= null);
    }

    /**
     * Gets the value of the sessionServer property.
     *
     * @return
     *     possible object is
     *     {@link JeusmainSessionServerType }
     *
     */
    public JeusmainSessionServerType getSessionServer() {
        return sessionServer;
    }

    /**
     * Sets the value of the sessionServer property.
     *
     * @param value
     *     allowed object is
     *     {@link JeusmainSessionServerType }
     *
     */
    public void setSessionServer(JeusmainSessionServerType value) {
        this.sessionServer = value;
    }

    public boolean isSetSessionServer() {
        return (this.sessionServer!= null);
    }

    /**
     * Gets the value of the sessionRouterConfig property.
     *
     * @return
     *     possible object is
     *     {@link SessionRouterConfigType }
     *
     */
    public SessionRouterConfigType getSessionRouterConfig() {
        return sessionRouterConfig;
    }

    /**
     * Sets the value of the sessionRouterConfig property.
     *
     * @param value
     *     allowed object is
     *     {@link SessionRouterConfigType }
     *
     */
    public void setSessionRouterConfig(SessionRouterConfigType value) {
        this.sessionRouterConfig = value;
    }

    public boolean isSetSessionRouterConfig() {
        return (this.sessionRouterConfig!= null);
    }

    /**
     * Gets the value of the jmxManager property.
     *
     * @return
     *     possible object is
     *     {@link JmxManagerType }
     *
     */
    public JmxManagerType getJmxManager() {
        return jmxManager;
    }

    /**
     * Sets the value of the jmxManager property.
     *
     * @param value
     *     allowed object is
     *     {@link JmxManagerType }
     *
     */
    public void setJmxManager(JmxManagerType value) {
        this.jmxManager = value;
    }

    public boolean isSetJmxManager() {
        return (this.jmxManager!= null);
    }

    // Deserialized once when the class loads and shared by every instance. The getter hands out
    // this same object, so a change made through it is seen everywhere.
    private static final MetadataType webadminConfigMetadata = (MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");
    // Static and shared by all instances. Keys are property names in upper camel case, and values
    // are element ids kept as strings, for example "SequentialStart" maps to "387".
    private static HashMap _elementIdMap = new HashMap();
    // Not marshalled. It records which elements fillDefault supplied, keyed by XML element name
    // such as "sequential-start".
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Not marshalled. It holds the binding data returned by getInfoMap, getComments and
    // getJeusBinding.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap.put("Name", "3");
        _elementIdMap.put("Listener", "4");
        _elementIdMap.put("BackupNode", "14");
        _elementIdMap.put("EngineContainer", "15");
        _elementIdMap.put("ClassFtp", "385");
        _elementIdMap.put("AutoRestart", "386");
        _elementIdMap.put("SequentialStart", "387");
        _elementIdMap.put("Scheduler", "388");
        _elementIdMap.put("EnableWebadmin", "407");
        _elementIdMap.put("WebadminConfig", "408");
        _elementIdMap.put("SystemLogging", "432");
        _elementIdMap.put("LogStdoutToRawFormat", "510");
        _elementIdMap.put("SessionServer", "511");
        _elementIdMap.put("SessionRouterConfig", "531");
        _elementIdMap.put("JmxManager", "558");
    }

    // Must agree with defaultValue on the sequentialStart field; fillDefault uses this value when
    // the element was absent.
    public boolean getDefaultSequentialStart() {
        return true;
    }

    public MetadataType getWebadminConfigMetadata() {
        return webadminConfigMetadata;
    }

    // Recurses only into children that are present or lists that are non-empty; absent children
    // are not created here.
    public void fillDefault() throws JAXBException {
        if (isSetListener()) {
            getListener().fillDefault();
        }
        if (isSetEngineContainer()) {
            List list = getEngineContainer();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                EngineContainerType type = (EngineContainerType)iter.next();
                type.fillDefault();
            }
        }

        // set default
        if (!isSetSequentialStart()) {
            // Only sequential-start gets a default here. The key recorded in _defaultFillMap is
            // what lets cleanDefault tell a filled-in value from one the document gave. With no
            // sequential-start in the document, this sets true and records the key, and
            // cleanDefault later sets it back to null. An explicit
            // <sequential-start>true</sequential-start> is set before this runs, so it gets no key
            // and survives cleanDefault.
            setSequentialStart(getDefaultSequentialStart());
            _defaultFillMap.put("sequential-start", java.lang.Boolean.TRUE);
        }

        if (isSetScheduler()) {
            getScheduler().fillDefault();
        }
        if (isSetWebadminConfig()) {
            getWebadminConfig().fillDefault();
        }
        if (isSetSystemLogging()) {
            List list = getSystemLogging();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                SystemLoggingType type = (SystemLoggingType)iter.next();
                type.fillDefault();
            }
        }
        if (isSetSessionServer()) {
            getSessionServer().fillDefault();
        }
        if (isSetSessionRouterConfig()) {
            getSessionRouterConfig().fillDefault();
        }
        if (isSetJmxManager()) {
            getJmxManager().fillDefault();
        }
    }

    public void cleanDefault() {
        // Each single child follows the same rule. If the map marks the whole child as filled by
        // default, it is dropped; otherwise the child cleans its own defaults. List elements are
        // always cleaned one by one.
        if ((_defaultFillMap.get("listener") != null) && (isSetListener())) {
            setListener(null);
            _defaultFillMap.remove("listener");

        } else if (isSetListener()) {
            getListener().cleanDefault();
        }
        if (isSetEngineContainer()) {
            List list = getEngineContainer();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                EngineContainerType type = (EngineContainerType)iter.next();
                type.cleanDefault();
            }
        }
        // Removes sequential-start only if fillDefault supplied it, so a value written in the
        // document is kept when the tree is written back.
        if ((_defaultFillMap.get("sequential-start") != null) && (isSetSequentialStart())) {
            setSequentialStart(null);
            _defaultFillMap.remove("sequential-start");
        }
        if ((_defaultFillMap.get("scheduler") != null) && (isSetScheduler())) {
            setScheduler(null);
            _defaultFillMap.remove("scheduler");

        } else if (isSetScheduler()) {
            getScheduler().cleanDefault();
        }
        if ((_defaultFillMap.get("webadmin-config") != null) && (isSetWebadminConfig())) {
            setWebadminConfig(null);
            _defaultFillMap.remove("webadmin-config");

        } else if (isSetWebadminConfig()) {
            getWebadminConfig().cleanDefault();
        }
        if (isSetSystemLogging()) {
            List list = getSystemLogging();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                SystemLoggingType type = (SystemLoggingType)iter.next();
                type.cleanDefault();
            }
        }
        if ((_defaultFillMap.get("session-server") != null) && (isSetSessionServer())) {
            setSessionServer(null);
            _defaultFillMap.remove("session-server");

        } else if (isSetSessionServer()) {
            getSessionServer().cleanDefault();
        }
        if ((_defaultFillMap.get("session-router-config") != null) && (isSetSessionRouterConfig())) {
            setSessionRouterConfig(null);
            _defaultFillMap.remove("session-router-config");

        } else if (isSetSessionRouterConfig()) {
            getSessionRouterConfig().cleanDefault();
        }
        if ((_defaultFillMap.get("jmx-manager") != null) && (isSetJmxManager())) {
            setJmxManager(null);
            _defaultFillMap.remove("jmx-manager");

        } else if (isSetJmxManager()) {
            getJmxManager().cleanDefault();
        }
    }

    private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i<tabs; i++) {
	        out.print("\t");
        }
        // A null value prints as an empty element such as <name/>.
        if (value == null) {
    	    out.println("<" + name + "/>");
        } else {
            out.println("<" + name + ">" + value + "</" + name + ">");
        }
    }

    private void beginElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i<tabs; i++) {
	        out.print("\t");
        }
	    out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i<tabs; i++) {
	        out.print("\t");
        }
        out.println("</" + name + ">");
    }

	// With no stream given, output goes to standard error under the element name "jeus-nodeType"
	// at depth zero.
	public void strip() {
 	    strip(System.err);
	}

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

	public void strip(java.io.PrintStream out) {
        strip("jeus-nodeType", 0, out);
	}

    // Writes the same text as strip, but into memory, and returns it decoded with the platform
    // default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("jeus-nodeType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String elementName, int tabs, java.io.PrintStream out) {
	    // The post-increment prints the opening tag at the given depth, children one tab deeper,
	    // and the closing tag back at the given depth (tabs-1 after the increment).
	    beginElement(tabs++, elementName, null, out);
        if (isSetName()) {
            // The "" + concatenation means a value is never passed as null, so writeElement's
            // self-closing form is not used for these simple properties.
            writeElement(tabs, "name", "" + getName(), out);
        }
        if (isSetListener()) {
            getListener().strip("listener", tabs, out);
        }
        if (isSetBackupNode()) {
            writeElement(tabs, "backup-node", "" + getBackupNode(), out);
        }
        if (isSetEngineContainer()) {
            List list = getEngineContainer();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                EngineContainerType type = (EngineContainerType)iter.next();
                type.strip("engine-container", tabs, out);
            }
        }
        if (isSetClassFtp()) {
            writeElement(tabs, "class-ftp", "" + isClassFtp(), out);
        }
        if (isSetAutoRestart()) {
            writeElement(tabs, "auto-restart", "" + isAutoRestart(), out);
        }
        if (isSetSequentialStart()) {
            writeElement(tabs, "sequential-start", "" + isSequentialStart(), out);
        }
        if (isSetScheduler()) {
            getScheduler().strip("scheduler", tabs, out);
        }
        if (isSetEnableWebadmin()) {
            writeElement(tabs, "enable-webadmin", "" + isEnableWebadmin(), out);
        }
        if (isSetWebadminConfig()) {
            getWebadminConfig().strip("webadmin-config", tabs, out);
        }
        if (isSetSystemLogging()) {
            List list = getSystemLogging();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                SystemLoggingType type = (SystemLoggingType)iter.next();
                type.strip("system-logging", tabs, out);
            }
        }
        if (isSetSessionServer()) {
            getSessionServer().strip("session-server", tabs, out);
        }
        if (isSetSessionRouterConfig()) {
            getSessionRouterConfig().strip("session-router-config", tabs, out);
        }
        if (isSetJmxManager()) {
            getJmxManager().strip("jmx-manager", tabs, out);
        }
        // This element is printed after jmx-manager, and cloneType copies it in that same
        // position.
        if (isSetLogStdoutToRawFormat()) {
            writeElement(tabs, "log-stdout-to-raw-format", "" + isLogStdoutToRawFormat(), out);
        }
	    endElement(tabs-1, elementName, null, out);
	}

    public JeusNodeType cloneJeusNodeType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        JeusNodeType instance = null;
        // An exact class-name match uses the plain factory method, so a subclass never gets a bare
        // JeusNodeType as its clone.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.JeusNodeType")) {
            instance = objFact.createJeusNodeType();
        } else {
            // For a subclass, the factory method name is built from the class name. Each
            // '$'-separated part loses its last four characters before the parts are joined. Any
            // lookup or invocation failure is rethrown unchecked.
            String methodName = "create"+this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length()-4);
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (JeusNodeType)createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new java.lang.RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJeusNodeType();
    }

	// Copies only properties that are set. String and Boolean values are shared, which is harmless
	// because both are immutable. Child objects and list elements are copied through their own
	// clone methods. List elements are appended to whatever the target lists already hold.
	public JeusNodeType cloneType(JeusNodeType instance) throws JAXBException {
        new ObjectFactory();
        // The clone receives the same default-fill record, so cleanDefault on the clone drops the
        // same filled-in values as on this object.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetListener()) {
            instance.setListener(getListener().cloneListenerType());
        }
        if (isSetBackupNode()) {
            instance.setBackupNode(getBackupNode());
        }
        if (isSetEngineContainer()) {
            List srcEngineContainerList = getEngineContainer();
            List destEngineContainerList = instance.getEngineContainer();
            Iterator srcEngineContainerIterator = srcEngineContainerList.iterator();
            while (srcEngineContainerIterator.hasNext()) {
                EngineContainerType type = (EngineContainerType)srcEngineContainerIterator.next();
                destEngineContainerList.add(type.cloneEngineContainerType());
            }
        }
        if (isSetClassFtp()) {
            instance.setClassFtp(isClassFtp());
        }
        if (isSetAutoRestart()) {
            instance.setAutoRestart(isAutoRestart());
        }
        if (isSetSequentialStart()) {
            instance.setSequentialStart(isSequentialStart());
        }
        if (isSetScheduler()) {
            instance.setScheduler(getScheduler().cloneSchedulerType());
        }
        if (isSetEnableWebadmin()) {
            instance.setEnableWebadmin(isEnableWebadmin());
        }
        if (isSetWebadminConfig()) {
            instance.setWebadminConfig(getWebadminConfig().cloneWebadminConfigType());
        }
        if (isSetSystemLogging()) {
            List srcSystemLoggingList = getSystemLogging();
            List destSystemLoggingList = instance.getSystemLogging();
            Iterator srcSystemLoggingIterator = srcSystemLoggingList.iterator();
            while (srcSystemLoggingIterator.hasNext()) {
                SystemLoggingType type = (SystemLoggingType)srcSystemLoggingIterator.next();
                destSystemLoggingList.add(type.cloneSystemLoggingType());
            }
        }
        if (isSetSessionServer()) {
            instance.setSessionServer(getSessionServer().cloneJeusmainSessionServerType());
        }
        if (isSetSessionRouterConfig()) {
            instance.setSessionRouterConfig(getSessionRouterConfig().cloneSessionRouterConfigType());
        }
        if (isSetJmxManager()) {
            instance.setJmxManager(getJmxManager().cloneJmxManagerType());
        }
        if (isSetLogStdoutToRawFormat()) {
            instance.setLogStdoutToRawFormat(isLogStdoutToRawFormat());
        }
        // Binding data is copied into the target's own JeusBinding, not shared with it.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return (String)_elementIdMap.get(elementName);
    }

    // Returns "jeus-system" whatever the argument.
    public String getRootName(String dummy) {
        return "jeus-system";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    // The element name is passed through JavaNamer.convert before lookup, so the result has to
    // match a key in _elementIdMap. Names with no entry return null.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public org.w3c.dom.Element createElement(org.w3c.dom.Document doc, String tagName, java.util.HashMap bindingMap) {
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
