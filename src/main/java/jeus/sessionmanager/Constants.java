/*
 * Holds the process-wide constants of the session manager: shared loggers, no-op router and config
 * instances, buffer limits read from system properties, per-thread serialization streams and
 * shared empty containers. Every field is static final, so each value is fixed when the class
 * loads and the same instance goes to every caller.
 */
package jeus.sessionmanager;

import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionListener;

import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusBootstrapPropertyValues;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

/**
 * Utility class that holds various constants for the SessionManager.
 */
public class Constants {
    /**
     * Assign a logger instance.(jeus.session)
     */
    public static final JeusLogger SESSION_LOGGER = JeusLogger.getLogger("jeus.session");

    /**
     * logger for Central Session logs.
     */
    public static final JeusLogger CENTRAL_SESSION_LOGGER = JeusLogger.getLogger("jeus.session.central");

    /**
     * logger for Distributed Session logs.
     */
    public static final JeusLogger DISTRIBUTED_SESSION_LOGGER = JeusLogger.getLogger("jeus.session.distributed");

    /**
     * the version of distributable session manager
     */
    public static final int DISTRIBUTED_SESSION_MANAGER_VERSION = 1;

    /**
     * Dummy objects that do no operations
     */
    public static final Router DUMMY_ROUTER = new DummyRouter();
    /**
     * Built with the no-argument constructor, so its router is null.
     */
    public static final SessionConfig DUMMY_SESSION_CONFIG = new DummySessionConfig();
    public static final WebSessionConfig DUMMY_WEB_SESSION_CONFIG = new DummyWebSessionConfig();

    /**
     * Read once at class load from jeus.sessionserver.outputstream.limit.size; when the property
     * is absent the default is 1024 * 1024 = 1,048,576.
     */
    public static final int SESSION_OUTPUTSTREAM_LIMIT_SIZE =
            JeusBootstrapPropertyValues.getIntSystemPropertyWithoutCatchException("jeus.sessionserver.outputstream.limit.size", 1024 * 1024);

    /**
     * Read the same way; the default 10 * 1024 * 1024 = 10,485,760 is ten times the normal limit.
     */
    public static final int BACKUP_SESSION_OUTPUTSTREAM_LIMIT_SIZE =
            JeusBootstrapPropertyValues.getIntSystemPropertyWithoutCatchException("jeus.sessionserver.backup.outputstream.limit.size", 10 * 1024 * 1024);

    /**
     * Per-thread buffer for session serialization.
     */
    public static final ThreadLocal SESSION_OUTPUT_STREAM = new ThreadLocal() {
        // Runs once per thread on its first get(), so each thread reuses one stream for all later
        // calls; two nested uses on the same thread would receive the same object.
        protected Object initialValue() {
            return new SessionByteArrayOutputStream(1024, SESSION_OUTPUTSTREAM_LIMIT_SIZE);
        }
    };
    
    /**
     * Per-thread buffer for session backup serialization.
     */
    public static final ThreadLocal BACKUP_OUTPUT_STREAM = new ThreadLocal() {
        protected Object initialValue() {
            // Starts from 64 * 1024 where the normal stream starts from 1024, and is bounded by
            // the backup limit instead of the normal one.
            return new SessionByteArrayOutputStream(64 * 1024, BACKUP_SESSION_OUTPUTSTREAM_LIMIT_SIZE);
        }
    };

    /**
     * identifier parameter name for the URL-rewriting
     */
    public static final String SESSION_URL_PARAM_NAME = "jsessionid";

    public static final int SESSION_TIMEOUT_NO_CONFIGURATION = Integer.MAX_VALUE;

    /* static internal cache */
    public static final Hashtable EMPTY_HASHTABLE = new Hashtable();

    /**
     * Like the Hashtable above, one mutable instance is shared by every holder, so anything added
     * to it would be seen by all of them; it must stay empty.
     */
    public static final CopyOnWriteArrayList EMPTY_COPY_ON_WRITE_ARRAY_LIST = new CopyOnWriteArrayList();

    /**
     * Zero-length arrays cannot hold elements, so one instance per listener type serves all
     * callers.
     */
    public static final HttpSessionListener[] EMPTY_HTTP_SESSION_LISTENER_ARRAY = new HttpSessionListener[0];

    public static final HttpSessionAttributeListener[] EMPTY_HTTP_SESSION_ATTRIBUTE_LISTENER_ARRAY = new HttpSessionAttributeListener[0];

    public static final HttpSessionActivationListener[] EMPTY_HTTP_SESSION_ACTIVATION_LISTENER_ARRAY = new HttpSessionActivationListener[0];    

}
