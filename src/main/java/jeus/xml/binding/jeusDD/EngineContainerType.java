/*
 * Holds one engine container's settings as a JAXB-bound object, with one field per child element
 * and, for each, a getter, setter and isSet test that treats null, or an empty list, as absent.
 * After unmarshalling, fillDefault walks the tree, writes fixed defaults into four unset fields,
 * records each one in _defaultFillMap and recurses into nested children. cleanDefault later uses
 * those records to null the filled values again, so only explicit settings remain. strip renders
 * the set fields as indented XML-like text, and cloneEngineContainerType builds a deep copy
 * through ObjectFactory that carries the default records and binding data along. Element ids,
 * comments and DOM creation go through a static name-to-id table and a per-instance JeusBinding.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JAXB reads and writes the fields directly rather than through the accessors, and marshals child
 * elements in the propOrder sequence. A new field must be added to that list or marshalling will
 * not place it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "engine-containerType", propOrder = { "name", "id", "basePort",
		"commandOption", "jvmConfig", "precedingCommand", "userClassPath",
		"engineCommand", "enableInterop", "startOnBoot", "sequentialStart",
		"autoRestart", "tmConfig", "scheduler", "userLogging",
		"systemLogging", "logStdoutToRawFormat", "invocationManagerAction",
		"jmxManager", "useMEJB", "lifecycleInvocation", "applicationPath",
		"resRef", "externalResource" })
public class EngineContainerType implements Serializable, JeusBindingInterface {

	// The only scalar element marked required. The CollapsedStringAdapter trims and collapses
	// internal whitespace when the token is read and written.
	@XmlElement(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String name;

	// Boxed rather than int so that an absent element stays null and isSetId can tell it apart
	// from zero.
	protected Integer id;

	@XmlElement(name = "base-port")
	protected Integer basePort;

	@XmlElement(name = "command-option")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String commandOption;

	@XmlElement(name = "jvm-config")
	protected jeus.xml.binding.jeusDD.JvmConfigType jvmConfig;

	@XmlElement(name = "preceding-command")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String precedingCommand;

	@XmlElement(name = "user-class-path")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String userClassPath;

	// Declared required, yet the list can still be null or empty in memory. isSetEngineCommand
	// treats both cases as absent.
	@XmlElement(name = "engine-command", required = true)
	protected List<jeus.xml.binding.jeusDD.EngineCommandType> engineCommand;

	@XmlElement(name = "enable-interop")
	protected jeus.xml.binding.jeusDD.EnableInteropType enableInterop;

	// fillDefault puts the same true value here when the element is missing, and records that it
	// did so.
	@XmlElement(name = "start-on-boot", defaultValue = "true")
	protected Boolean startOnBoot;

	@XmlElement(name = "sequential-start", defaultValue = "true")
	protected Boolean sequentialStart;

	// Has no default. fillDefault leaves it null when absent, so callers that unbox
	// isAutoRestart() must check isSetAutoRestart first.
	@XmlElement(name = "auto-restart")
	protected Boolean autoRestart;

	@XmlElement(name = "tm-config")
	protected jeus.xml.binding.jeusDD.TmConfigType tmConfig;

	protected jeus.xml.binding.jeusDD.SchedulerType scheduler;

	// Reuses the system-logging type for a single user-logging element, so the same fillDefault,
	// strip and clone logic applies to it.
	@XmlElement(name = "user-logging")
	protected jeus.xml.binding.jeusDD.SystemLoggingType userLogging;

	@XmlElement(name = "system-logging")
	protected List<jeus.xml.binding.jeusDD.SystemLoggingType> systemLogging;

	@XmlElement(name = "log-stdout-to-raw-format")
	protected Boolean logStdoutToRawFormat;

	// The "Warning" default here matches what getDefaultInvocationManagerAction produces for
	// fillDefault.
	@XmlElement(name = "invocation-manager-action", defaultValue = "Warning")
	protected jeus.xml.binding.jeusDD.ActionOnResourceLeakType invocationManagerAction;

	@XmlElement(name = "jmx-manager")
	protected jeus.xml.binding.jeusDD.JmxManagerType jmxManager;

	@XmlElement(name = "use-MEJB", defaultValue = "false")
	protected Boolean useMEJB;

	@XmlElement(name = "lifecycle-invocation")
	protected List<jeus.xml.binding.jeusDD.LifecycleInvocationType> lifecycleInvocation;

	// Each path in the list is collapsed as a separate token, and strip writes one
	// application-path element per entry.
	@XmlElement(name = "application-path")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected List<String> applicationPath;

	@XmlElement(name = "res-ref")
	protected jeus.xml.binding.jeusDD.ResRefType resRef;

	@XmlElement(name = "external-resource")
	protected List<jeus.xml.binding.jeusDD.ExternalResourceType> externalResource;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public boolean isSetName() {
		return (this.name != null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public boolean isSetId() {
		return (this.id != null);
	}

	public Integer getBasePort() {
		return basePort;
	}

	public void setBasePort(Integer value) {
		this.basePort = value;
	}

	public boolean isSetBasePort() {
		return (this.basePort != null);
	}

	public String getCommandOption() {
		return commandOption;
	}

	public void setCommandOption(String value) {
		this.commandOption = value;
	}

	public boolean isSetCommandOption() {
		return (this.commandOption != null);
	}

	public jeus.xml.binding.jeusDD.JvmConfigType getJvmConfig() {
		return jvmConfig;
	}

	public void setJvmConfig(jeus.xml.binding.jeusDD.JvmConfigType value) {
		this.jvmConfig = value;
	}

	public boolean isSetJvmConfig() {
		return (this.jvmConfig != null);
	}

	public String getPrecedingCommand() {
		return precedingCommand;
	}

	public void setPrecedingCommand(String value) {
		this.precedingCommand = value;
	}

	public boolean isSetPrecedingCommand() {
		return (this.precedingCommand != null);
	}

	public String getUserClassPath() {
		return userClassPath;
	}

	public void setUserClassPath(String value) {
		this.userClassPath = value;
	}

	public boolean isSetUserClassPath() {
		return (this.userClassPath != null);
	}

	// Created lazily, so the result is never null and is the live backing list: adding to it
	// changes this object. JAXB fills this same list while unmarshalling.
	public List<jeus.xml.binding.jeusDD.EngineCommandType> getEngineCommand() {
		if (engineCommand == null) {
			engineCommand = new ArrayList<jeus.xml.binding.jeusDD.EngineCommandType>();
		}
		return this.engineCommand;
	}

	public boolean isSetEngineCommand() {
		// An empty list counts as unset. Once its last entry is removed, strip, clone and the
		// default passes all skip it.
		return ((this.engineCommand != null) && (!this.engineCommand.isEmpty()));
	}

	// Drops the list entirely. The next getEngineCommand call starts a new, empty one.
	public void unsetEngineCommand() {
		this.engineCommand = null;
	}

	public jeus.xml.binding.jeusDD.EnableInteropType getEnableInterop() {
		return enableInterop;
	}

	public void setEnableInterop(jeus.xml.binding.jeusDD.EnableInteropType value) {
		this.enableInterop = value;
	}

	public boolean isSetEnableInterop() {
		return (this.enableInterop != null);
	}

	// Returns the boxed value, which may be null before fillDefault runs or after cleanDefault
	// clears a filled default.
	public Boolean isStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(Boolean value) {
		this.startOnBoot = value;
	}

	public boolean isSetStartOnBoot() {
		return (this.startOnBoot != null);
	}

	public Boolean isSequentialStart() {
		return sequentialStart;
	}

	public void setSequentialStart(Boolean value) {
		this.sequentialStart = value;
	}

	public boolean isSetSequentialStart() {
		return (this.sequentialStart != null);
	}

	public Boolean isAutoRestart() {
		return autoRestart;
	}

	public void setAutoRestart(Boolean value) {
		this.autoRestart = value;
	}

	public boolean isSetAutoRestart() {
		return (this.autoRestart != null);
	}

	public jeus.xml.binding.jeusDD.TmConfigType getTmConfig() {
		return tmConfig;
	}

	public void setTmConfig(jeus.xml.binding.jeusDD.TmConfigType value) {
		this.tmConfig = value;
	}

	public boolean isSetTmConfig() {
		return (this.tmConfig != null);
	}

	public jeus.xml.binding.jeusDD.SchedulerType getScheduler() {
		return scheduler;
	}

	public void setScheduler(jeus.xml.binding.jeusDD.SchedulerType value) {
		this.scheduler = value;
	}

	public boolean isSetScheduler() {
		return (this.scheduler != null);
	}

	public jeus.xml.binding.jeusDD.SystemLoggingType getUserLogging() {
		return userLogging;
	}

	public void setUserLogging(jeus.xml.binding.jeusDD.SystemLoggingType value) {
		this.userLogging = value;
	}

	public boolean isSetUserLogging() {
		return (this.userLogging != null);
	}

	// Same lazy-creation pattern as getEngineCommand: never null, and the caller mutates this
	// object's own list.
	public List<jeus.xml.binding.jeusDD.SystemLoggingType> getSystemLogging() {
		if (systemLogging == null) {
			systemLogging = new ArrayList<jeus.xml.binding.jeusDD.SystemLoggingType>();
		}
		return this.systemLogging;
	}

	// True only for a non-null, non-empty list, so no system-logging entry is written or cloned
	// for an empty list.
	public boolean isSetSystemLogging() {
		return ((this.systemLogging != null) && (!this.systemLogging.isEmpty()));
	}

	public void unsetSystemLogging() {
		this.systemLogging = null;
	}

	public Boolean isLogStdoutToRawFormat() {
		return logStdoutToRawFormat;
	}

	public void setLogStdoutToRawFormat(Boolean value) {
		this.logStdoutToRawFormat = value;
	}

	public boolean isSetLogStdoutToRawFormat() {
		return (this.logStdoutToRawFormat != null);
	}

	public jeus.xml.binding.jeusDD.ActionOnResourceLeakType getInvocationManagerAction() {
		return invocationManagerAction;
	}

	public void setInvocationManagerAction(
			jeus.xml.binding.jeusDD.ActionOnResourceLeakType value) {
		this.invocationManagerAction = value;
	}

	public boolean isSetInvocationManagerAction() {
		return (this.invocationManagerAction != null);
	}

	public jeus.xml.binding.jeusDD.JmxManagerType getJmxManager() {
		return jmxManager;
	}

	public void setJmxManager(jeus.xml.binding.jeusDD.JmxManagerType value) {
		this.jmxManager = value;
	}

	public boolean isSetJmxManager() {
		return (this.jmxManager != null);
	}

	public Boolean isUseMEJB() {
		return useMEJB;
	}

	public void setUseMEJB(Boolean value) {
		this.useMEJB = value;
	}

	public boolean isSetUseMEJB() {
		return (this.useMEJB != null);
	}

	// Lazily created live list, like the other repeated elements.
	public List<jeus.xml.binding.jeusDD.LifecycleInvocationType> getLifecycleInvocation() {
		if (lifecycleInvocation == null) {
			lifecycleInvocation = new ArrayList<jeus.xml.binding.jeusDD.LifecycleInvocationType>();
		}
		return this.lifecycleInvocation;
	}

	public boolean isSetLifecycleInvocation() {
		return ((this.lifecycleInvocation != null) && (!this.lifecycleInvocation
				.isEmpty()));
	}

	public void unsetLifecycleInvocation() {
		this.lifecycleInvocation = null;
	}

	// Lazily created live list of path tokens. Entries are plain strings, so the clone step copies
	// the references.
	public List<String> getApplicationPath() {
		if (applicationPath == null) {
			applicationPath = new ArrayList<String>();
		}
		return this.applicationPath;
	}

	public boolean isSetApplicationPath() {
		return ((this.applicationPath != null) && (!this.applicationPath
				.isEmpty()));
	}

	public void unsetApplicationPath() {
		this.applicationPath = null;
	}

	public jeus.xml.binding.jeusDD.ResRefType getResRef() {
		return resRef;
	}

	public void setResRef(jeus.xml.binding.jeusDD.ResRefType value) {
		this.resRef = value;
	}

	public boolean isSetResRef() {
		return (this.resRef != null);
	}

	// Lazily created live list, like the other repeated elements.
	public List<jeus.xml.binding.jeusDD.ExternalResourceType> getExternalResource() {
		if (externalResource == null) {
			externalResource = new ArrayList<jeus.xml.binding.jeusDD.ExternalResourceType>();
		}
		return this.externalResource;
	}

	public boolean isSetExternalResource() {
		return ((this.externalResource != null) && (!this.externalResource
				.isEmpty()));
	}

	public void unsetExternalResource() {
		this.externalResource = null;
	}

	// The three allowed invocation-manager-action spellings, filled in the static block. It is one
	// static list shared by all instances.
	private static final List invocationManagerActionEnumeration = new ArrayList();
	// Maps Java-style property names such as "BasePort" to element id strings. It is static, so
	// every instance shares one table, and _getElementId returns the stored string unchanged.
	private static HashMap _elementIdMap = new HashMap();

	// Marks which XML element names fillDefault filled in, using keys such as "start-on-boot" with
	// value TRUE. It is excluded from marshalling and is per instance, and cloneType copies it
	// into the clone.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();
	// Each instance owns its own binding helper. It supplies the info map, comments and DOM
	// element creation, and cloneType passes the clone's helper to it.
	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	static {
		// The list is filled once at class load, in this order, before any instance can call
		// getInvocationManagerActionEnumeration.
		invocationManagerActionEnumeration.add(new String("NoAction"));
		invocationManagerActionEnumeration.add(new String("Warning"));
		invocationManagerActionEnumeration.add(new String("AutoClose"));
		// Each key is the capitalized property name, the form getElementId produces with JavaNamer
		// before the lookup. A new element needs an entry here or its id lookup returns null.
		_elementIdMap.put("Name", "16");
		_elementIdMap.put("Id", "17");
		_elementIdMap.put("BasePort", "18");
		_elementIdMap.put("CommandOption", "19");
		_elementIdMap.put("JvmConfig", "20");
		_elementIdMap.put("PrecedingCommand", "22");
		_elementIdMap.put("UserClassPath", "23");
		_elementIdMap.put("EngineCommand", "24");
		_elementIdMap.put("EnableInterop", "105");
		_elementIdMap.put("StartOnBoot", "114");
		_elementIdMap.put("SequentialStart", "115");
		_elementIdMap.put("AutoRestart", "116");
		_elementIdMap.put("TmConfig", "117");
		_elementIdMap.put("Scheduler", "149");
		_elementIdMap.put("UserLogging", "168");
		_elementIdMap.put("SystemLogging", "246");
		_elementIdMap.put("LogStdoutToRawFormat", "324");
		_elementIdMap.put("InvocationManagerAction", "325");
		_elementIdMap.put("JmxManager", "326");
		_elementIdMap.put("UseMEJB", "348");
		_elementIdMap.put("LifecycleInvocation", "349");
		_elementIdMap.put("ApplicationPath", "362");
		_elementIdMap.put("ResRef", "363");
		_elementIdMap.put("ExternalResource", "367");
	}

	// fillDefault uses this value when start-on-boot is missing, in line with the element's
	// declared defaultValue.
	public boolean getDefaultStartOnBoot() {
		return true;
	}

	public boolean getDefaultSequentialStart() {
		return true;
	}

	// Resolves the "Warning" constant on each call through fromValue, which is the value
	// fillDefault stores when invocation-manager-action is absent.
	public jeus.xml.binding.jeusDD.ActionOnResourceLeakType getDefaultInvocationManagerAction() {
		return jeus.xml.binding.jeusDD.ActionOnResourceLeakType
				.fromValue("Warning");
	}

	// Returns the shared static list itself, so changes made by a caller are visible to every
	// instance.
	public List getInvocationManagerActionEnumeration() {
		return invocationManagerActionEnumeration;
	}

	public boolean getDefaultUseMEJB() {
		return false;
	}

	// Must run on a fully populated tree. Only start-on-boot, sequential-start,
	// invocation-manager-action and use-MEJB get values at this level; every other field is left
	// alone or handed to its child. Example: with start-on-boot missing, the field becomes TRUE
	// and the map gains "start-on-boot", which cleanDefault later uses to clear it.
	public void fillDefault() throws JAXBException {
		// Nested children are not created here when missing. Recursion only reaches objects that
		// are already present.
		if (isSetJvmConfig()) {
			getJvmConfig().fillDefault();
		}
		// Each engine-command entry gets its own default pass. An empty list is skipped because
		// isSet reports it as absent.
		if (isSetEngineCommand()) {
			List list = this.getEngineCommand();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.EngineCommandType type = (jeus.xml.binding.jeusDD.EngineCommandType) iter
						.next();
				type.fillDefault();
			}
		}
		if (isSetEnableInterop()) {
			getEnableInterop().fillDefault();
		}
		// The marker key is the XML element name, not the property name. cleanDefault looks up
		// exactly these strings, so the two methods must stay in step.
		if (isSetStartOnBoot() == false) {
			setStartOnBoot(getDefaultStartOnBoot());
			_defaultFillMap.put("start-on-boot", Boolean.TRUE);
		}
		if (isSetSequentialStart() == false) {
			setSequentialStart(getDefaultSequentialStart());
			_defaultFillMap.put("sequential-start", Boolean.TRUE);
		}
		if (isSetTmConfig()) {
			getTmConfig().fillDefault();
		}
		if (isSetScheduler()) {
			getScheduler().fillDefault();
		}
		if (isSetUserLogging()) {
			getUserLogging().fillDefault();
		}
		if (isSetSystemLogging()) {
			List list = this.getSystemLogging();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.SystemLoggingType type = (jeus.xml.binding.jeusDD.SystemLoggingType) iter
						.next();
				type.fillDefault();
			}
		}
		// The filled value is marked the same way as the Boolean defaults, so cleanDefault can
		// tell it from an explicitly configured action.
		if (isSetInvocationManagerAction() == false) {
			setInvocationManagerAction(getDefaultInvocationManagerAction());
			_defaultFillMap.put("invocation-manager-action", Boolean.TRUE);
		}
		if (isSetJmxManager()) {
			getJmxManager().fillDefault();
		}
		// False is stored as a real Boolean, so after this isSetUseMEJB is true and strip writes
		// use-MEJB even though the document omitted it.
		if (isSetUseMEJB() == false) {
			setUseMEJB(getDefaultUseMEJB());
			_defaultFillMap.put("use-MEJB", Boolean.TRUE);
		}
		if (isSetLifecycleInvocation()) {
			List list = this.getLifecycleInvocation();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.LifecycleInvocationType type = (jeus.xml.binding.jeusDD.LifecycleInvocationType) iter
						.next();
				type.fillDefault();
			}
		}
		if (isSetResRef()) {
			getResRef().fillDefault();
		}
		if (isSetExternalResource()) {
			List list = this.getExternalResource();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.ExternalResourceType type = (jeus.xml.binding.jeusDD.ExternalResourceType) iter
						.next();
				type.fillDefault();
			}
		}
	}

	// Undoes fillDefault using _defaultFillMap. A field is nulled only when both its marker exists
	// and the field is set, and the marker is then removed. Markers are keyed only by element
	// name, so a value a caller sets after fillDefault is still cleared while its marker remains.
	// Running this twice is harmless because the markers are gone after the first pass.
	public void cleanDefault() {
		// Object children follow a two-way rule: if a marker says the whole child came from
		// defaults it is dropped; otherwise the child cleans its own filled fields.
		if ((_defaultFillMap.get("jvm-config") != null) && (isSetJvmConfig())) {
			setJvmConfig(null);
			_defaultFillMap.remove("jvm-config");
		} else if (isSetJvmConfig()) {
			getJvmConfig().cleanDefault();
		}
		// List entries have no per-entry marker here, so each entry is only asked to clean itself
		// and is never removed.
		if (isSetEngineCommand()) {
			List list = this.getEngineCommand();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.EngineCommandType type = (jeus.xml.binding.jeusDD.EngineCommandType) iter
						.next();
				type.cleanDefault();
			}
		}
		if ((_defaultFillMap.get("enable-interop") != null)
				&& (isSetEnableInterop())) {
			setEnableInterop(null);
			_defaultFillMap.remove("enable-interop");
		} else if (isSetEnableInterop()) {
			getEnableInterop().cleanDefault();
		}
		// Scalar defaults have no children to recurse into, so there is no else branch. An
		// explicit value without a marker is kept.
		if ((_defaultFillMap.get("start-on-boot") != null)
				&& (isSetStartOnBoot())) {
			setStartOnBoot(null);
			_defaultFillMap.remove("start-on-boot");
		}
		if ((_defaultFillMap.get("sequential-start") != null)
				&& (isSetSequentialStart())) {
			setSequentialStart(null);
			_defaultFillMap.remove("sequential-start");
		}
		if ((_defaultFillMap.get("tm-config") != null) && (isSetTmConfig())) {
			setTmConfig(null);
			_defaultFillMap.remove("tm-config");
		} else if (isSetTmConfig()) {
			getTmConfig().cleanDefault();
		}
		if ((_defaultFillMap.get("scheduler") != null) && (isSetScheduler())) {
			setScheduler(null);
			_defaultFillMap.remove("scheduler");
		} else if (isSetScheduler()) {
			getScheduler().cleanDefault();
		}
		if ((_defaultFillMap.get("user-logging") != null)
				&& (isSetUserLogging())) {
			setUserLogging(null);
			_defaultFillMap.remove("user-logging");
		} else if (isSetUserLogging()) {
			getUserLogging().cleanDefault();
		}
		if (isSetSystemLogging()) {
			List list = this.getSystemLogging();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.SystemLoggingType type = (jeus.xml.binding.jeusDD.SystemLoggingType) iter
						.next();
				type.cleanDefault();
			}
		}
		if ((_defaultFillMap.get("invocation-manager-action") != null)
				&& (isSetInvocationManagerAction())) {
			setInvocationManagerAction(null);
			_defaultFillMap.remove("invocation-manager-action");
		}
		if ((_defaultFillMap.get("jmx-manager") != null)
				&& (isSetJmxManager())) {
			setJmxManager(null);
			_defaultFillMap.remove("jmx-manager");
		} else if (isSetJmxManager()) {
			getJmxManager().cleanDefault();
		}
		if ((_defaultFillMap.get("use-MEJB") != null) && (isSetUseMEJB())) {
			setUseMEJB(null);
			_defaultFillMap.remove("use-MEJB");
		}
		if (isSetLifecycleInvocation()) {
			List list = this.getLifecycleInvocation();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.LifecycleInvocationType type = (jeus.xml.binding.jeusDD.LifecycleInvocationType) iter
						.next();
				type.cleanDefault();
			}
		}
		if ((_defaultFillMap.get("res-ref") != null) && (isSetResRef())) {
			setResRef(null);
			_defaultFillMap.remove("res-ref");
		} else if (isSetResRef()) {
			getResRef().cleanDefault();
		}
		if (isSetExternalResource()) {
			List list = this.getExternalResource();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.ExternalResourceType type = (jeus.xml.binding.jeusDD.ExternalResourceType) iter
						.next();
				type.cleanDefault();
			}
		}
	}

	// Prints one line: leading tabs, then either a self-closing tag when value is null or open
	// tag, value and close tag. The value is printed exactly as passed. Example: tabs 1, name
	// "id", value "7" gives a tab followed by <id>7</id>.
	private void writeElement(int tabs, String name, String value,
			PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		if (value == null) {
			out.println("<" + name + "/>");
		} else {
			out.println("<" + name + ">" + value + "</" + name + ">");
		}
	}

	// Prints only the opening tag at the given depth. The matching endElement must be called with
	// the same depth for the output to line up.
	private void beginElement(int tabs, String name, String value,
			PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		out.println("<" + name + ">");
	}

	private void endElement(int tabs, String name, String value, PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		out.println("</" + name + ">");
	}

	// Convenience overload that writes the whole element to standard error under the type's own
	// name at depth zero.
	public void strip() {
		strip(System.err);
	}

	public void strip(String elementName, int tabs) {
		strip(elementName, tabs, System.err);
	}

	public void strip(PrintStream out) {
		strip("engine-containerType", 0, out);
	}

	// Renders into memory instead of a stream and returns the text. It uses the platform default
	// charset when turning the bytes into a String.
	public String strip2() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("engine-containerType", 0, out);
		out.flush();
		return bout.toString();
	}

	// The post-increment opens the element at the caller's depth, then raises tabs so every child
	// is one level deeper; endElement uses tabs - 1 to close at the original depth. Example: tabs
	// 0 gives an unindented open tag, one-tab children and an unindented close tag. Only set
	// fields appear.
	public void strip(String elementName, int tabs, PrintStream out) {
		beginElement(tabs++, elementName, null, out);
		if (isSetName()) {
			// Concatenating with "" turns any value into text, so writeElement never receives null
			// here and never emits a self-closing tag for these fields.
			writeElement(tabs, "name", "" + getName(), out);
		}
		if (isSetId()) {
			writeElement(tabs, "id", "" + getId(), out);
		}
		if (isSetBasePort()) {
			writeElement(tabs, "base-port", "" + getBasePort(), out);
		}
		if (isSetCommandOption()) {
			writeElement(tabs, "command-option", "" + getCommandOption(), out);
		}
		if (isSetJvmConfig()) {
			// Nested objects render themselves at the current child depth, which indents their own
			// children one level further.
			getJvmConfig().strip("jvm-config", tabs, out);
		}
		if (isSetPrecedingCommand()) {
			writeElement(tabs, "preceding-command", ""
					+ getPrecedingCommand(), out);
		}
		if (isSetUserClassPath()) {
			writeElement(tabs, "user-class-path", "" + getUserClassPath(), out);
		}
		if (isSetEngineCommand()) {
			List list = this.getEngineCommand();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.EngineCommandType type = (jeus.xml.binding.jeusDD.EngineCommandType) iter
						.next();
				// Each entry becomes its own engine-command element at the same depth, in list
				// order.
				type.strip("engine-command", tabs, out);
			}
		}
		if (isSetEnableInterop()) {
			getEnableInterop().strip("enable-interop", tabs, out);
		}
		if (isSetStartOnBoot()) {
			writeElement(tabs, "start-on-boot", "" + isStartOnBoot(), out);
		}
		if (isSetSequentialStart()) {
			writeElement(tabs, "sequential-start", "" + isSequentialStart(), out);
		}
		if (isSetAutoRestart()) {
			writeElement(tabs, "auto-restart", "" + isAutoRestart(), out);
		}
		if (isSetTmConfig()) {
			getTmConfig().strip("tm-config", tabs, out);
		}
		if (isSetScheduler()) {
			getScheduler().strip("scheduler", tabs, out);
		}
		if (isSetUserLogging()) {
			getUserLogging().strip("user-logging", tabs, out);
		}
		if (isSetSystemLogging()) {
			List list = this.getSystemLogging();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.SystemLoggingType type = (jeus.xml.binding.jeusDD.SystemLoggingType) iter
						.next();
				type.strip("system-logging", tabs, out);
			}
		}
		if (isSetInvocationManagerAction()) {
			writeElement(tabs, "invocation-manager-action", ""
					+ getInvocationManagerAction(), out);
		}
		if (isSetJmxManager()) {
			getJmxManager().strip("jmx-manager", tabs, out);
		}
		if (isSetUseMEJB()) {
			writeElement(tabs, "use-MEJB", "" + isUseMEJB(), out);
		}
		if (isSetLifecycleInvocation()) {
			List list = this.getLifecycleInvocation();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.LifecycleInvocationType type = (jeus.xml.binding.jeusDD.LifecycleInvocationType) iter
						.next();
				type.strip("lifecycle-invocation", tabs, out);
			}
		}
		if (isSetApplicationPath()) {
			List list = this.getApplicationPath();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				// Uses toString on each entry. A null entry in the list would throw a
				// NullPointerException here.
				writeElement(tabs, "application-path", iter.next().toString(),
						out);
			}
		}
		if (isSetResRef()) {
			getResRef().strip("res-ref", tabs, out);
		}
		if (isSetExternalResource()) {
			List list = this.getExternalResource();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				jeus.xml.binding.jeusDD.ExternalResourceType type = (jeus.xml.binding.jeusDD.ExternalResourceType) iter
						.next();
				type.strip("external-resource", tabs, out);
			}
		}
		// Emitted after every other child, so in this text form it follows external-resource.
		if (isSetLogStdoutToRawFormat()) {
			writeElement(tabs, "log-stdout-to-raw-format", ""
					+ isLogStdoutToRawFormat(), out);
		}
		endElement(tabs - 1, elementName, null, out);
	}

	// Picks the right factory method for the runtime class so that a subclass clone keeps its
	// subclass, then copies the fields through cloneType. For a subclass the method name is
	// "create" plus the class name after the package prefix, split on "$", with the last four
	// characters cut from each part. Example: FooType$BarType gives createFooType$BarType, split
	// into createFooType and BarType, then joined as createFooBar.
	public jeus.xml.binding.jeusDD.EngineContainerType cloneEngineContainerType()
			throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		jeus.xml.binding.jeusDD.EngineContainerType instance = null;

		if (getClass().getName().equals(
				"jeus.xml.binding.jeusDD.EngineContainerType")) {
			instance = objFact.createEngineContainerType();
		} else {
			String methodName = "create"
					+ getClass().getName().substring(
							"jeus.xml.binding.jeusDD.".length());
			StringTokenizer stk = new StringTokenizer(methodName, "$");
			methodName = "";
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();
				// Cuts the final four characters whether or not the token ends in "Type". A token
				// shorter than four characters throws StringIndexOutOfBoundsException.
				methodName += token
						.substring(0, token.length() - "Type".length());
			}
			try {
				Method createMethod = objFact.getClass().getMethod(methodName);
				instance = (jeus.xml.binding.jeusDD.EngineContainerType) createMethod
						.invoke(objFact);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cloneType(instance);
	}

	// Generic entry point that returns the same deep copy as cloneEngineContainerType, typed as
	// Object.
	public java.lang.Object cloneType() throws JAXBException {
		return cloneEngineContainerType();
	}

	// Copies set fields into the given instance and returns it. Nested objects and list entries
	// are cloned through their own clone methods, while strings and boxed values are shared. List
	// entries are appended, so anything already in the instance's lists is kept ahead of them.
	public jeus.xml.binding.jeusDD.EngineContainerType cloneType(
			jeus.xml.binding.jeusDD.EngineContainerType instance)
			throws JAXBException {
		new ObjectFactory();
		// Copying the markers lets cleanDefault on the clone strip the same filled defaults as it
		// would on the original.
		instance._defaultFillMap.putAll(this._defaultFillMap);
		if (isSetName()) {
			instance.setName(getName());
		}
		if (isSetId()) {
			instance.setId(getId());
		}
		if (isSetBasePort()) {
			instance.setBasePort(getBasePort());
		}
		if (isSetCommandOption()) {
			instance.setCommandOption(getCommandOption());
		}
		if (isSetJvmConfig()) {
			instance.setJvmConfig(getJvmConfig().cloneJvmConfigType());
		}
		if (isSetPrecedingCommand()) {
			instance.setPrecedingCommand(getPrecedingCommand());
		}
		if (isSetUserClassPath()) {
			instance.setUserClassPath(getUserClassPath());
		}
		if (isSetEngineCommand()) {
			List srcEngineCommandList = getEngineCommand();
			// Getting the destination list through the getter creates it on the clone if needed
			// before entries are added.
			List destEngineCommandList = instance.getEngineCommand();
			Iterator srcEngineCommandIterator = srcEngineCommandList.iterator();
			while (srcEngineCommandIterator.hasNext()) {
				jeus.xml.binding.jeusDD.EngineCommandType type = (jeus.xml.binding.jeusDD.EngineCommandType) srcEngineCommandIterator
						.next();
				destEngineCommandList.add(type.cloneEngineCommandType());
			}
		}
		if (isSetEnableInterop()) {
			instance.setEnableInterop(getEnableInterop()
					.cloneEnableInteropType());
		}
		if (isSetStartOnBoot()) {
			instance.setStartOnBoot(isStartOnBoot());
		}
		if (isSetSequentialStart()) {
			instance.setSequentialStart(isSequentialStart());
		}
		if (isSetAutoRestart()) {
			instance.setAutoRestart(isAutoRestart());
		}
		if (isSetTmConfig()) {
			instance.setTmConfig(getTmConfig().cloneTmConfigType());
		}
		if (isSetScheduler()) {
			instance.setScheduler(getScheduler().cloneSchedulerType());
		}
		if (isSetUserLogging()) {
			instance.setUserLogging(getUserLogging().cloneSystemLoggingType());
		}
		if (isSetSystemLogging()) {
			List srcSystemLoggingList = getSystemLogging();
			List destSystemLoggingList = instance.getSystemLogging();
			Iterator srcSystemLoggingIterator = srcSystemLoggingList.iterator();
			while (srcSystemLoggingIterator.hasNext()) {
				jeus.xml.binding.jeusDD.SystemLoggingType type = (jeus.xml.binding.jeusDD.SystemLoggingType) srcSystemLoggingIterator
						.next();
				destSystemLoggingList.add(type.cloneSystemLoggingType());
			}
		}
		if (isSetInvocationManagerAction()) {
			instance.setInvocationManagerAction(getInvocationManagerAction());
		}
		if (isSetJmxManager()) {
			instance.setJmxManager(getJmxManager().cloneJmxManagerType());
		}
		if (isSetUseMEJB()) {
			instance.setUseMEJB(isUseMEJB());
		}
		if (isSetLifecycleInvocation()) {
			List srcLifecycleInvocationList = getLifecycleInvocation();
			List destLifecycleInvocationList = instance
					.getLifecycleInvocation();
			Iterator srcLifecycleInvocationIterator = srcLifecycleInvocationList
					.iterator();
			while (srcLifecycleInvocationIterator.hasNext()) {
				jeus.xml.binding.jeusDD.LifecycleInvocationType type = (jeus.xml.binding.jeusDD.LifecycleInvocationType) srcLifecycleInvocationIterator
						.next();
				destLifecycleInvocationList
						.add(type.cloneLifecycleInvocationType());
			}
		}
		if (isSetApplicationPath()) {
			List srcApplicationPathList = getApplicationPath();
			List destApplicationPathList = instance.getApplicationPath();
			Iterator srcApplicationPathIterator = srcApplicationPathList
					.iterator();
			while (srcApplicationPathIterator.hasNext()) {
				// Path strings are added by reference, which is enough because strings are
				// immutable.
				destApplicationPathList.add(srcApplicationPathIterator
						.next());
			}
		}
		if (isSetResRef()) {
			instance.setResRef(getResRef().cloneResRefType());
		}
		if (isSetExternalResource()) {
			List srcExternalResourceList = getExternalResource();
			List destExternalResourceList = instance.getExternalResource();
			Iterator srcExternalResourceIterator = srcExternalResourceList
					.iterator();
			while (srcExternalResourceIterator.hasNext()) {
				jeus.xml.binding.jeusDD.ExternalResourceType type = (jeus.xml.binding.jeusDD.ExternalResourceType) srcExternalResourceIterator
						.next();
				destExternalResourceList.add(type.cloneExternalResourceType());
			}
		}
		// Copied last, matching the position strip gives this element.
		if (isSetLogStdoutToRawFormat()) {
			instance.setLogStdoutToRawFormat(isLogStdoutToRawFormat());
		}
		// Runs after every field copy. This object's binding helper receives the clone's own
		// helper, so binding data goes into the instance rather than replacing its helper.
		this.__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	// Returns null for any name that has no entry in the static table.
	protected String _getElementId(String elementName) {
		return (String) _elementIdMap.get(elementName);
	}

	// Ignores the namespace argument and gives the same root name for every call.
	public String getRootName(String namespace) {
		return "jeus-system";
	}

	public HashMap getInfoMap() {
		return __jeusBinding.getInfoMap();
	}

	public ArrayList getComments() {
		return __jeusBinding.getComments();
	}

	public JeusBinding getJeusBinding() {
		return this.__jeusBinding;
	}

	// The element name is converted by JavaNamer before the lookup, since the table keys are
	// capitalized property names such as "UseMEJB".
	public String getElementId(String elementName) {
		return _getElementId(JavaNamer.convert(elementName, true));
	}

	// Delegates DOM construction to this instance's binding helper, passing itself so the helper
	// can read this object's fields.
	public Element createElement(Document doc, String tagName,
			HashMap bindingMap) {
		return __jeusBinding.createElement(doc, tagName, bindingMap, this);
	}

    @Override
    public boolean equals(Object object) {
        // Equality is delegated entirely to the interface's static helper, and hashCode below uses
        // the matching helper, so neither reads the fields here directly.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
