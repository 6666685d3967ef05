/*
 * Holds EJB container, rmic compiler, CSI, clustering and timeout settings, each read once from a
 * JVM system property when the class initializes. Initializing this class also initializes
 * JeusManagerPropertyValues, which supplies the export-port fallbacks. JeusEJBPropertyValues reads
 * NOT_RELOAD_CONTEXTS from here, so this class initializes first.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusEJBProperties extends JeusProperties {
    
    /**
     * The fallback goes in as the string "300000", because this call works with string values.
     */
    public static final String JEUS_EJB_OPERATION_TIMEOUT = JeusBootstrapPropertyValues.getAndSetSystemProperty("jeus.ejb.operationTimeout", Integer.toString(300000));
    public static final String RMI_CODEBASE = JeusBootstrapPropertyValues.getSystemProperty("java.rmi.server.codebase");
    /**
     * This flag and the four rmic flags below default to false, while EJB_USE_JAVA_COMPILER_API
     * defaults to true.
     */
    public static final boolean JEUS_RMI =  getBooleanSystemProperty("jeus.ejb.rmi.jeus", false);
    public static final boolean RMIC_COMPILE_FORK =  getBooleanSystemProperty("jeus.ejb.compiler.rmic.fork", false);
    public static final boolean RMIC_VCOMPAT =  getBooleanSystemProperty("jeus.ejb.compiler.rmic.vcompat", false);
    public static final boolean RMIC_VERBOSE =  getBooleanSystemProperty("jeus.ejb.compiler.rmic.verbose", false);
    public static final boolean RMIC_ENABLE =  getBooleanSystemProperty("jeus.ejb.compiler.rmic.enable", false);
    // the Java of the running server by default: its compiler refuses a source level as old as 1.4
    public static final String COMPILER_CLASS_VERSION = getSystemProperty("jeus.ejb.compiler.class.version", System.getProperty("java.specification.version"));
    public static final boolean EJB_USE_JAVA_COMPILER_API =  getBooleanSystemProperty("jeus.ejb.compiler.use-java-compiler-api", true);
    public static final String DEFAULT_EJB_TX_ATTRIBUTE = getSystemProperty("jeus.ejb.transaction.attribute.default");
    public static final boolean ALLOW_MODIFY_SHARED_CMP_CMR =  JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.ejb.sharedcolumn.modify", false);
    /**
     * Not final, unlike its neighbours, so it can be reassigned after initialization, and each
     * read sees the current value.
     */
    public static boolean CHECK_TABLE = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.ejb.checkTable", true);
    public static final boolean ENABLE_CONFIG_DELETE =  JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.ejb.enable.configDeleteOption", false);
    public static final String CSI_TRUSTHOSTS = getSystemProperty("jeus.ejb.csi.trusthosts");
    public static final boolean CLIENT_INTEROP = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.client.interop", false);
    public static final String CSI_DEFAULT_USER = getSystemProperty("jeus.ejb.csi.defaultUser");
    /**
     * The empty-string fallback lets JeusEJBPropertyValues.getNotReloadContexts treat an unset key
     * the same as an empty one.
     */
    public static final String NOT_RELOAD_CONTEXTS = JeusBootstrapPropertyValues.getSystemProperty("jeus.ejb.notreload", "");
    public static final String CORBA_PROP = getSystemProperty("jeus.corba.props", "");
    public static final boolean USE_IP_FOR_DYNAMIC_REF =  getBooleanSystemProperty("jeus.ejb.cluster.useip", false);
    public static final String RMI_SOCKET_FACTORY_CLASS = getSystemProperty("jeus.ejb.rmi.socketfactory");
    /**
     * Of the disconnect and passivate timeouts, only this one gets a fallback: 3600000, which is
     * one hour if read as milliseconds. The entity, stateful and passivate variants pass none.
     */
    public static final Long EJB_DISCONNECT_TIMEOUT = getWrapperLongSystemProperty("jeus.ejb.all.disconnect", Long.valueOf(3600000L));
    public static final Long EJB_ENTITY_DISCONNECT_TIMEOUT = getWrapperLongSystemProperty("jeus.ejb.entity.disconnect");
    public static final Long EJB_STATEFUL_DISCONNECT_TIMEOUT = getWrapperLongSystemProperty("jeus.ejb.stateful.disconnect");
    public static final Long EJB_PASSIVATE_TIMEOUT = getWrapperLongSystemProperty("jeus.ejb.all.passivate");
    public static final Long EJB_ENTITY_PASSIVATE_TIMEOUT = getWrapperLongSystemProperty("jeus.ejb.entity.passivate");
    /**
     * A fixed 300000 that is not read from any property.
     */
    public static final long EJB_ENTITY_DEFAULT_PASSIVATE_TIMEOUT = 300000L;
    public static final Long EJB_STATEFUL_PASSIVATE_TIMEOUT = getWrapperLongSystemProperty("jeus.ejb.stateful.passivate");
    /**
     * The fallback ports come from JeusManagerPropertyValues, so that class initializes while this
     * one does.
     */
    public static final int EJB_DEFAULT_EXPORT_PORT = getIntSystemProperty("jeus.ejb.exportPort", JeusManagerPropertyValues.getDefaultRMIPort());
    public static final int EJB_DEFAULT_EXPORT_PORT_FOR_JEUSRMI = getIntSystemProperty("jeus.ejb.jeusrmi.exportPort", JeusManagerPropertyValues.getDefaultRMIPortForJeusRmi());
    public static final int EJB_DEFAULT_RMI_VERSION = getIntSystemProperty("jeus.ejb.rmi.version", 1);
    /**
     * The fallback is 0.
     */
    public static final long EJB_ENTITY_LOCK_WAIT_TIMEOUT = getLongSystemProperty("jeus.ejb.entity.lock-wait-timeout", 0);
    public static final boolean EJB_GENERATE_TIMER_HANDLE_TABLE_DDL = getBooleanSystemProperty("jeus.ejb.timer.generate-table-ddl", false);
    public static final boolean EJB_GEN_NO_INTERFACE_VIEW_FILES =  getBooleanSystemProperty("jeus.ejb.generate-no-interface-view-files", false);
    public static final String CLUSTER_LINKREF_SELECTION_POLICY = getSystemProperty("jeus.ejb.cluster.selection-policy");
}
