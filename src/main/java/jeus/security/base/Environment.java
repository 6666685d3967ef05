package jeus.security.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import jeus.net.impl.NodeInfo;
import jeus.security.util.Arrays;
import jeus.util.EnvironmentCall;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;
import jeus.util.security.NameAndPathUtil;
import jeus.util.security.SecurityConstants;

/**
 * An Environment is the configuration (<I>Configuration</I>) of the security
 * environment of this particular Java VM.
 *
 */
public class Environment implements Serializable {
	private static final long serialVersionUID = 2460725173895968763L;

	/**
	 * The identifier of localhost.
	 */
	private static String theLocalHostName = NameAndPathUtil.getHostName();

	/**
	 * The name of the default domain. Domain is a concept used for security
	 * manager. Defaults to "SYSTEM_DOMAIN".
	 */
	private static String theDefaultDomainName;

	/**
	 * The path string of the configuration directory of security.
	 */
	private static String theConfigurationDirectory;

	static {
		/* the configuration directory. */
		theConfigurationDirectory = System
				.getProperty("jeus.security.default.configDir");
		// A system property takes precedence over the directory reported by the server
		// environment; when both are absent the directory falls back to "./", so configuration
		// resolves relative to the working directory.
		if (theConfigurationDirectory == null) {
			String securityDirPath = EnvironmentCall.getCall()
					.getConfigSecurityDirPath();
			if (securityDirPath == null)
				theConfigurationDirectory = "./";
			else
				theConfigurationDirectory = securityDirPath;
		}

		/* default domain name for security */
		theDefaultDomainName = System
				.getProperty("jeus.security.default.domainName");
		// Without the property the default domain is "SYSTEM_DOMAIN"; every new instance copies
		// this value into both domains and defaultDomainName.
		if (theDefaultDomainName == null) {
			theDefaultDomainName = "SYSTEM_DOMAIN";
		}
	}

	/**
	 * The protocol version for this security package.
	 */
	public int SECURITY_PROTOCOL_VERSION = 2;
	
	/**
	 * This flag is serialized, but readObject falls back to false when it is absent from the
	 * stream, whereas a freshly constructed instance starts at true.
	 */
	public boolean securitySwitch = true;

	/**
	 * True if this Java VM is participted in the "master" role of the
	 * Security Service's distributed architecture.
	 */
	public boolean master = false;

	/**
	 * True if this Java VM is participated in the "slave" role of the
	 * Security Service's distributed architecture.
	 */
	public boolean slave = false;

	/**
	 * True if this Java VM is participted in the "client" role of the
	 * Security Service's distributed architecture.
	 */
	public boolean client = false;

	/**
	 * The time that domain starts.
	 */
	public long startTime = -1;

	/**
	 * The name of active domain servers.
	 */
	public String[] hostNames = new String[] { "localhost" };

	/**
	 * The base port of a domain.
	 */
	public int baseSecurityPort = EnvironmentCall.getJeusBasePort();

	/**
	 * Ports to receive messages of domain.
	 */
	public int[] remoteBaseSecurityPorts = new int[0];

	/**
	 * An unique identifier for a Java VM process.
	 */
	public final String id = NameAndPathUtil.getUniqueVMId();

	/**
	 * The name of domains.
	 */
	public String[] domains = new String[] { theDefaultDomainName };

	/**
	 * The name of the default domain.
	 */
	public String defaultDomainName = theDefaultDomainName;

	/**
	 * True if this Java VM is required to login the JEUS security
	 * subsystem locally.
	 */
	public boolean requiresLocalAuthentication = false;

	/**
	 * True if these means the Java VM is participated in "security management"
	 * role of the Security Service's distributed architecture.
	 */
	public boolean requiresSecurityManagement = false;

	/**
	 * True if the Security Service requires all talks between Java VM
	 * to be secure.
	 */
	public boolean requiresSecureConnection = false;

	/**
	 * A path string for configuration directory of security.
	 */
	public String baseSecurityConfigurationDirectory = theConfigurationDirectory;

	/**
	 * The name of a virtual machine that loads this security component.
	 */
	public String vmName = JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5021);

	/**
	 * The Java VM's host name.
	 */
	public final String localHostName = theLocalHostName;

	/**
	 * A array of classnames representing client side subject factory services.
	 */
	public String[] clientSubjectFactoryServiceClassnames;
	/**
	 * This is the name of the callback handler class as a string; readObject restores it with the
	 * same name as its fallback.
	 */
	public String jaasCallbackHandler = "jeus.security.impl.callback.CommandLineCallbackHandler";

	/**
	 * Both cache flags are set in the constructor from system properties read once at class load,
	 * and readObject restores them from the stream.
	 */
	private boolean enableClientAtnCache;
	private boolean enableClientAznCache;

	/**
	 * The default number of client call attempts when security fails.
	 * If the call attempt number is greater than 1, then a failed call
	 * will be continously attempted until retries times
	 * or call successfully returns.
	 * 
	 * Default is 1.
	 */
	private int retries;
	/**
	 * This map is not restored by readObject, so a deserialized instance holds null here until
	 * setDomainsInfoMap is called.
	 */
	private Map domainsInfoMap;

	private NodeInfo nodeInfo;

	/* configurable by system properties. */
	private static String enableAtnValue;	/* enableClientAtnCache */
	private static String enableAznValue;	/* enableClientAznCache */
	private static String retriesValue;	/* retries */

	static {
		// These properties are read only once, when the class is initialized; changing them later
		// affects no instance created afterwards.
		String val = null;

		val = System.getProperty("jeus.security.atnrep.enable.cache");
		enableAtnValue = val;

		val = System.getProperty("jeus.security.aznrep.enable.cache");
		enableAznValue = val;

		val = System.getProperty("jeus.security.connect.retries");
		retriesValue = val;
	}

	/**
	 * A cache flag is true when its property is unset, and otherwise follows Boolean.parseBoolean
	 * on the trimmed value. For example, "yes" gives false and " TRUE " gives true.
	 */
	public Environment() {
		String val = enableAtnValue;
		this.enableClientAtnCache = (val == null ||
				Boolean.parseBoolean(val.trim()));

		val = enableAznValue;
		this.enableClientAznCache = (val == null ||
				Boolean.parseBoolean(val.trim()));


		// An unset retries property gives 1. A value that is not a number, such as "abc", makes
		// Integer.parseInt throw NumberFormatException, so the constructor fails.
		val = retriesValue;
		this.retries = (val == null ? 1 : Integer.parseInt(val.trim()) );

		domainsInfoMap = new Hashtable();
	}

	/**
	 * Returns the configuration string of this component.
	 *
	 * @return the string representation of this component
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder("");

		buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5001));
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5002)); buf.append(this.id);

		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5003));
		// A startTime of zero or less, including the initial -1, prints a fixed message in place
		// of a date.
		if (this.startTime > 0) {
			buf.append(new Date(this.startTime));
		} else {
			buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5004));
		}

		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5005)); buf.append(this.vmName);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5006)); buf.append(this.SECURITY_PROTOCOL_VERSION);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5007)); buf.append(this.localHostName);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5008)); buf.append(this.master);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5009)); buf.append(this.slave);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5010)); buf.append(this.client);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5011)); buf.append(this.defaultDomainName);

		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5012));
		// Each domain goes on its own line under the heading. A null domains array would throw
		// here.
		for (int i = 0; i < domains.length; i++) {
			buf.append(SecurityConstants.NEWLINE + domains[i]);
		}

		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5013)); buf.append(this.baseSecurityPort);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5014)); buf.append(Arrays.toString(hostNames));
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5015)); buf.append(Arrays.toString(remoteBaseSecurityPorts));

		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5016)); buf.append(this.baseSecurityConfigurationDirectory);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5017)); buf.append(this.jaasCallbackHandler);

		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5018)); buf.append(this.requiresLocalAuthentication);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5019)); buf.append(this.requiresSecureConnection);
		buf.append(SecurityConstants.NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5020)); buf.append(this.requiresSecurityManagement);

		return buf.toString();
	}

	// ***************
	// Configurations
	// ***************

	/**
	 * <CODE>getMasterConfiguration</CODE> returns a authentication engine
	 * configuration will be useful for the <I>Master</I> role, or
	 * the <I>Root</I> authentication engine.
	 * @return A authentication engine configuration for the <I>Master</I> role.
	 */
	public static Environment getMasterConfiguration() {
		// All the factory methods build a new instance with property-derived defaults and then set
		// only their role flags. The master, slave and client flags are never set together by
		// these methods.
		Environment sc = new Environment();
		sc.master = true;
		return sc;
	}

	/**
	 * <CODE>getSlaveConfiguration</CODE> returns a authentication engine
	 * configuration will be useful for a <I>Slave</I> role, or any authentication
	 * engine that is a descendent of the <I>Root</I> authentication engine,
	 * @return A authentication engine configuration for the <I>Slave</I> role.
	 */
	public static Environment getSlaveConfiguration() {
		Environment sc = new Environment();
		sc.slave = true;
		return sc;
	}

	/**
	 * <CODE>getSecurityManagementClientConfiguration</CODE> returns a authentication
	 * engine configuration will be useful for a <I>Client</I> role that will perform
	 * <I>security manager</I> functions, including security policy management and
	 * principal password credential management.
	 * @return A authentication engine configuration for the <I>security-manager</I>
	 * client role.
	 */
	public static Environment getSecurityManagementClientConfiguration() {
		// A security-management client also requires local authentication; the basic client
		// variants differ only in that second flag.
		Environment sc = new Environment();
		sc.client = true;
		sc.requiresLocalAuthentication = true;
		sc.requiresSecurityManagement = true;
		return sc;
	}

	/**
	 * <CODE>getBasicLocalAuthClientConfiguration</CODE> returns a authentication
	 * engine configuration will be useful for a <I>Client</I> role that will perform
	 * <I>basic authentication engine</I> functions.
	 * @return A authentication engine configuration for the <I>ordinary-authentication</I>
	 * client role.
	 */
	public static Environment getBasicLocalAuthClientConfiguration() {
		Environment sc = new Environment();
		sc.client = true; 
		sc.requiresLocalAuthentication = true;
		return sc;
	}

	/**
	 * <CODE>getBasicNoLocalAuthClientConfiguration</CODE> returns a authentication
	 * engine configuration will be useful for a <I>Client</I> role that will perform
	 * <I>basic authentication engine</I> functions where <I>local authentication</I>
	 * is not required.
	 * @return A authentication engine configuration for the <I>ordinary-authentication</I>
	 * client role, but with no <I>local authentication</I> requirement.
	 */
	public static Environment getBasicNoLocalAuthClientConfiguration() {
		Environment sc = new Environment();
		sc.client = true;
		return sc;
	}

	/**
	 * @param nodeInfo the node info
	 */
	public void setNodeInfo(NodeInfo nodeInfo) {
		this.nodeInfo = nodeInfo;
	}

	/**
	 * @return the node info
	 */
	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}

	/**
	 * Set client setting of call attempts number when security fails.
	 * 
	 * @param retries the default number of retries
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getRetries() {
		return retries;
	}

	public boolean isEnableClientAtnCache() {
		return enableClientAtnCache;
	}

	public boolean isEnableClientAznCache() {
		return enableClientAznCache;
	}

	public Map getDomainsInfoMap() {
		return domainsInfoMap;
	}

	public void setDomainsInfoMap(Map domainsInfoMap) {
		this.domainsInfoMap = domainsInfoMap;
	}

	/* reads fields with defaults for missing ones; domainsInfoMap is not restored */
	private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
		ObjectInputStream.GetField field;
		// A ClassNotFoundException raised while reading the fields is rethrown as an IOException
		// with no cause, so the original class name is lost.
		try {
			field = stream.readFields();
		} catch (ClassNotFoundException e) {
			throw new IOException();
		}

		this.enableClientAtnCache = field.get("enableClientAtnCache", true);
		this.enableClientAznCache = field.get("enableClientAznCache", true);
		// These fallbacks differ from the constructor defaults. Retries falls back to 10 rather
		// than 1, and the cache flags fall back to true no matter what the properties say.
		this.retries = field.get("retries", 10);

		this.securitySwitch = field.get("securitySwitch", false);
		this.master = field.get("master", false);
		this.slave = field.get("slave", false);
		this.client = field.get("client", false);
		this.startTime = field.get("startTime", -1L);
		this.hostNames = (String[]) field.get("hostNames", new String[] { "localhost" });
		this.baseSecurityPort = field.get("baseSecurityPort", EnvironmentCall.getJeusBasePort());

		// A stream without the protocol version field reads as version 1, while new instances
		// start at 2.
		this.SECURITY_PROTOCOL_VERSION = field.get("SECURITY_PROTOCOL_VERSION", 1);
		this.remoteBaseSecurityPorts = (int[]) field.get("remoteBaseSecurityPorts", new int[0]);
		this.domains = (String[]) field.get("domains", new String[] { theDefaultDomainName });
		this.defaultDomainName = (String) field.get("defaultDomainName", theDefaultDomainName);
		this.requiresLocalAuthentication = field.get("requiresLocalAuthentication", false);
		this.requiresSecurityManagement = field.get("requiresSecurityManagement", false);
		this.requiresSecureConnection = field.get("requiresSecureConnection", false);

		this.baseSecurityConfigurationDirectory = (String) field.get("baseSecurityConfigurationDirectory", theConfigurationDirectory);
		// A missing vmName becomes "unknown" here, not the localized message that the field
		// initializer uses.
		this.vmName = (String) field.get("vmName", "unknown");
		this.clientSubjectFactoryServiceClassnames = (String[]) field.get("clientSubjectFactoryServiceClassnames", null);
		this.jaasCallbackHandler = (String) field.get("jaasCallbackHandler", "jeus.security.impl.callback.CommandLineCallbackHandler");

		this.nodeInfo = (NodeInfo) field.get("nodeInfo", null);

		setFinalField("id", field.get("id", NameAndPathUtil.getUniqueVMId()));
		setFinalField("localHostName", field.get("localHostName", theLocalHostName));

		// This field is always cleared, even if the stream held a map.
		this.domainsInfoMap = null;
	}

	private void setFinalField(String name, Object value) throws IOException {
		try {
			java.lang.reflect.Field f = Environment.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(this, value);
		} catch (Exception e) {
			IOException ioe = new IOException(name);
			ioe.initCause(e);
			throw ioe;
		}
	}
}
