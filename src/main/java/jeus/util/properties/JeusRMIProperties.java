/*
 * Holds RMI I/O, logging and transport settings, each read once from a JVM system property when
 * the class initializes, so later property changes are not seen. Booleans are read through
 * getBooleanParamValue or getBooleanSystemProperty, and numbers through getIntSystemProperty,
 * getLongSystemProperty or getLongParamValue, always with a fallback. Most string settings pass no
 * fallback. BUFFER_SIZE takes its fallback from JeusNetProperties, so initializing this class
 * initializes that one too.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusRMIProperties extends JeusProperties {
	///////////////////////////////////////////////////////////
    //  I/O
    ///////////////////////////////////////////////////////////
    public static final boolean USE_JEUS_NETWORK =  getBooleanSystemProperty("jeus.rmi.jeusnet", false);
    public static final String BLOCKING_IO = "blocking";
    public static final String NONBLOCKING_IO = "non-blocking";
    /**
     * Chooses between the two constants above, passing NONBLOCKING_IO before BLOCKING_IO.
     */
    public static final String IO_TYPE = getChoiceSystemProperty("jeus.rmi.io.type", NONBLOCKING_IO, BLOCKING_IO);
    public static final int CLIENT_NUM = JeusRMIProperties.getIntSystemProperty("jeus.rmi.blocking.client.num", 50);
    /**
     * The fallback is JeusNetProperties.TCP_BUFFER_SIZE, read when this line runs.
     */
    public static final int BUFFER_SIZE = JeusRMIProperties.getIntSystemProperty("jeus.rmi.channel.buffer.size", JeusNetProperties.TCP_BUFFER_SIZE);
    /**
     * 600000, which is ten minutes if read as milliseconds.
     */
    public static final long WAIT_TIME_OUT = JeusRMIProperties.getLongSystemProperty("jeus.rmi.response.tmout", 600000);
    /**
     * The process-pool and single-thread flags default to false, and each pool size defaults to
     * 50.
     */
    public static final boolean ENABLE_CLIENT_PROCESS_POOL = JeusRMIProperties.getBooleanParamValue("jeus.rmi.client.enableProcessPool", false);
    public static final boolean ENABLE_SERVER_PROCESS_POOL = JeusRMIProperties.getBooleanParamValue("jeus.rmi.server.enableProcessPool", false);
    public static final int CLIENT_PROCESS_POOL_SIZE = JeusRMIProperties.getIntSystemProperty("jeus.rmi.client.threadPool", 50);
    public static final int SERVER_PROCESS_POOL_SIZE = JeusRMIProperties.getIntSystemProperty("jeus.rmi.server.threadPool", 50);
    public static final boolean SINGLE_THREAD_CLIENT = JeusRMIProperties.getBooleanParamValue("jeus.rmi.client.singleThread", false);
    ///////////////////////////////////////////////////////////
    //  Logging
    ///////////////////////////////////////////////////////////
    public static final boolean ENABLE_DEBUG_LOG = JeusRMIProperties.getBooleanParamValue("jeus.rmi.log.debug", false);
    /**
     * These four log levels are plain strings with no fallback.
     */
    public static final String SERVER_LOG_LEVEL = getSystemProperty("jeus.rmi.server.logLevel");
    public static final String TRANSPORT_LOG_LEVEL =  getSystemProperty("jeus.rmi.transport.logLevel");
    public static final String PROXY_LOG_LEVEL =  getSystemProperty("jeus.rmi.transport.proxy.logLevel");
    public static final String LOADER_LOG_LEVEL =  getSystemProperty("jeus.rmi.loader.logLevel");
    /**
     * All four call-logging and trace switches default to false.
     */
    public static final boolean ENABLE_CLIENT_LOG = JeusRMIProperties.getBooleanParamValue("jeus.rmi.client.logCalls", false);
    public static final boolean ENABLE_SERVER_LOG = JeusRMIProperties.getBooleanParamValue("jeus.rmi.server.logCalls", false);
    public static final boolean ENABLE_SERVER_EXCEPTION_LOG = JeusRMIProperties.getBooleanParamValue("jeus.rmi.server.exceptionTrace", false);
    public static final boolean ENABLE_SERVER_SUPRESS_TRACE_LOG = JeusRMIProperties.getBooleanParamValue("jeus.rmi.server.suppressStackTraces", false);
    ///////////////////////////////////////////////////////////
    //  Transport
    ///////////////////////////////////////////////////////////
    public static final String SERVER_HOSTNAME =  getSystemProperty("jeus.rmi.server.hostname");
    public static final boolean USE_LOCAL_HOSTNAME = JeusRMIProperties.getBooleanParamValue("jeus.rmi.server.useLocalHostName", false);
    public static final int LOCAL_HOSTNAME_TO = JeusRMIProperties.getIntSystemProperty("jeus.rmi.transport.tcp.localHostNameTimeOut", 10000);
    /**
     * Defaults to true, and the idle timeout is a long defaulting to 300000.
     */
    public static final boolean USE_THREAD_POOL = JeusRMIProperties.getBooleanParamValue("jeus.rmi.transport.useThreadPool", true);
    public static final long THREAD_POOL_IDLE_TO = JeusRMIProperties.getLongParamValue("jeus.rmi.threadPool.idleThreadTimeout", 300000);
    /**
     * The fallback -1 is the only negative default in this class.
     */
    public static final int THREAD_POOL_MAX = JeusRMIProperties.getIntSystemProperty("jeus.rmi.threadPool.maxCount", -1);
    /**
     * Reads the same key as JeusEJBProperties.RMI_CODEBASE.
     */
    public static final String CODE_BASE = getSystemProperty("java.rmi.server.codebase");
    public static final boolean USE_CODE_BASE_ONLY = JeusRMIProperties.getBooleanParamValue("java.rmi.server.useCodebaseOnly", false);
    /**
     * The handshake fallback is 60000, the client response fallback 0, and the server read
     * fallback 7200000 (two hours if read as milliseconds).
     */
    public static final int CLIENT_HANDSHAKE_TO = JeusRMIProperties.getIntSystemProperty("jeus.rmi.transport.tcp.handshakeTimeout", 60000);
    public static final int CLIENT_READ_TO = JeusRMIProperties.getIntSystemProperty("jeus.rmi.transport.tcp.responseTimeout", 0);
    public static final int SERVER_READ_TO = JeusRMIProperties.getIntSystemProperty("jeus.rmi.transport.tcp.readTimeout", 7200000);
    public static final long PROXY_CONNECTION_TO = JeusRMIProperties.getLongSystemProperty("jeus.rmi.transport.proxy.connectTimeout", 15000);
    public static final boolean ENABLE_HTTP_FALLBACK = JeusRMIProperties.getBooleanParamValue("jeus.rmi.transport.proxy.eagerHttpFallback", false);
    public static final int CONNECTION_KEEP_ALIVE_TO = JeusRMIProperties.getIntSystemProperty("jeus.rmi.transport.connectionTimeout", 60000);
    /**
     * These are the JVM's proxy host keys, read without a fallback.
     */
    public static final String HTTP_PROXY_HOST =  getSystemProperty("http.proxyHost");
    public static final String PROXY_HOST =  getSystemProperty("proxyHost");
    
    public static final boolean DISALBE_HTTP = JeusRMIProperties.getBooleanParamValue("java.rmi.server.disableHttp", false);
    public static final boolean IGNORE_STUB_CALSS = JeusRMIProperties.getBooleanParamValue("jeus.rmi.server.ignoreStubClasses", false);
    /**
     * Defaults to true, while the three flags around it default to false.
     */
    public static final boolean ENALBE_STRING_SIMPLE = JeusRMIProperties.getBooleanParamValue("jeus.rmi.transport.setStringSimple", true);
    public static final boolean ENABLE_CONNECTION_CHECK = JeusRMIProperties.getBooleanParamValue("jeus.rmi.transport.ConnectionCheck", false);
    
    /**
     * These are the bounds and default of TCP_OBJECT_STREAM_TYPE. Its initializer below repeats
     * the default as the literal 2 rather than naming defaultObjInOutType, so the two must change
     * together.
     */
    public static final int defaultObjInOutType = 2;
    public static final int minObjInOutType = 1;
    public static final int maxObjInOutType = 8;
    public static final int TCP_OBJECT_STREAM_TYPE = getIntSystemProperty("jeus.rmi.transport.tcp.ObjInOutType", 2);
    /**
     * The fallback is 500.
     */
    public static final int TCP_OBJECT_STREAM_RESET_COUNT = getIntSystemProperty("jeus.rmi.transport.tcp.resetCount", 500);
    public static final boolean IGNORE_CLASS_ANNOTATION = JeusRMIProperties.getBooleanParamValue("jeus.rmi.transport.ignoreClassAnnotation", false);
}
