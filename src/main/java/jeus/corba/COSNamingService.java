/*
 * Runs a CORBA COS naming service as one process-wide instance that callers reach through
 * getInstance. The start and stop methods use double-checked locking on a volatile flag, so
 * concurrent callers start or stop the service at most once per cycle. Starting builds a dedicated
 * server ORB on JeusPort.cosNameServer through ServerORBManager.createServerORB and hosts a
 * TransientNameService on it. Stopping destroys that ORB. A second pair of methods launches and
 * kills an external tnameserv process instead. ServerORBManager must already have set up its
 * interoperable ORB, or createServerORB refuses and start reports a JeusException.
 */
package jeus.corba;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import java.io.BufferedInputStream;
import java.util.logging.Level;

import jeus.server.Server;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_CORBA;

import org.omg.CORBA.ORB;

public class COSNamingService {
    private static JeusLogger logger = JeusLogger.getLogger("jeus.corba");

    private ORB orb;
    private TransientNameService nameService;
    /**
     * The flag is read outside the lock as a fast path, so it must be volatile for a thread to see
     * a change made by another thread inside the lock.
     */
    private volatile boolean isRunning = false;

    private Process tnameservProcess;

    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final COSNamingService cosNamingService = new COSNamingService();

    private COSNamingService() {
    }

    public static COSNamingService getInstance() {
        return cosNamingService;
    }

    /**
     * The flag is set only after startEmbedded returns normally. A failed start therefore leaves
     * it false, and a later call tries again.
     */
    public void start() throws JeusException {
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    startEmbedded();
                    isRunning = true;
                }
            }
        }
    }

    /**
     * Calling this before any successful start, or calling it twice, does nothing because the flag
     * is false.
     */
    public void stop() {
        if (isRunning) {
            synchronized (this) {
                if (isRunning) {
                    stopEmbedded();
                    isRunning = false;
                }
            }
        }
    }

    private void startEmbedded() throws JeusException {
        if (logger.isLoggable(JeusMessage_CORBA._2001_LEVEL)) {
            logger.log(JeusMessage_CORBA._2001_LEVEL, JeusMessage_CORBA._2001);
        }
        if (logger.isLoggable(JeusMessage_CORBA._2002_LEVEL)) {
            logger.log(JeusMessage_CORBA._2002_LEVEL, JeusMessage_CORBA._2002, String.valueOf(JeusPort.cosNameServer));
        }
        // The caller's context class loader is saved here and restored in the finally block,
        // whether the ORB starts or fails.
        Thread t = Thread.currentThread();
        ClassLoader prevLoader = t.getContextClassLoader();
        // While the ORB and name service are built, classes are looked up through the loader that
        // loaded the Server class rather than through the caller's loader.
        Thread.currentThread().setContextClassLoader(Server.getInstance().getClass().getClassLoader());
        try {
            orb = ServerORBManager.createServerORB(JeusPort.cosNameServer);
            // The ORB returned by createServerORB must be a com.sun.corba.ee ORB. A
            // ClassCastException lands in the catch below and is wrapped.
            nameService = new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
            if (logger.isLoggable(JeusMessage_CORBA._2004_LEVEL)) {
                logger.log(JeusMessage_CORBA._2004_LEVEL, JeusMessage_CORBA._2004);
            }
        } catch (Exception ex) {
            if (logger.isLoggable(JeusMessage_CORBA._2003_LEVEL)) {
                logger.log(JeusMessage_CORBA._2003_LEVEL, JeusMessage_CORBA._2003);
            }
            // A JeusException is rethrown as is, so it is not wrapped twice. Any other exception
            // becomes a JeusException with message 2003.
            if (ex instanceof JeusException) {
                throw (JeusException) ex;
            }
            throw new JeusException(JeusMessage_CORBA._2003, ex);
        } finally {
            t.setContextClassLoader(prevLoader);
        }
    }

    private void stopEmbedded() {
        // The null check covers a stop before the ORB was ever created. Destroying the ORB also
        // ends the name service it hosts.
        if (orb != null) {
            orb.destroy();
        }
        if (logger.isLoggable(JeusMessage_CORBA._2006_LEVEL)) {
            logger.log(JeusMessage_CORBA._2006_LEVEL, JeusMessage_CORBA._2006);
        }
    }

    private void startExternal() throws JeusException {
        if (logger.isLoggable(JeusMessage_CORBA._2001_LEVEL)) {
            logger.log(JeusMessage_CORBA._2001_LEVEL, JeusMessage_CORBA._2001);
        }
        if (logger.isLoggable(JeusMessage_CORBA._2002_LEVEL)) {
            logger.log(JeusMessage_CORBA._2002_LEVEL, JeusMessage_CORBA._2002, String.valueOf(JeusPort.cosNameServer));
        }
        try {
            Runtime runtime = Runtime.getRuntime();
            // The command line passes the naming port to tnameserv, for example "tnameserv
            // -ORBInitialPort 900" when the port is 900.
            tnameservProcess = runtime.exec("tnameserv -ORBInitialPort " + JeusPort.cosNameServer);
            boolean dead = false;
            byte[] errMsg = new byte[2048];
            BufferedInputStream outStream = new BufferedInputStream(tnameservProcess.getInputStream(), 2048);
            BufferedInputStream errStream = new BufferedInputStream(tnameservProcess.getErrorStream(), 2048);
            // The loop polls the child up to three times at 500 ms intervals, about 1.5 seconds in
            // all, and leaves early once the process writes to standard output.
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
                try {
                    try {
                        // exitValue throws while the process is still running, so dead becomes
                        // true only when tnameserv has already exited.
                        tnameservProcess.exitValue();
                        dead = true;
                    } catch (Exception e) {
                        // Not Die
                    }
                    int avail;
                    // Any output on standard error, or an exited process, counts as a failed
                    // launch. The available error bytes are logged at SEVERE before JeusException
                    // 2005 is thrown.
                    if ((avail = errStream.available()) > 0 || dead) {
                        while (errStream.available() > 0) {
                            int len = errStream.read(errMsg, 0, avail);
                            if (logger.isLoggable(Level.SEVERE)) {
                                logger.log(Level.SEVERE, "{0}", new String(errMsg, 0, len));
                            }
                        }
                        throw new JeusException(JeusMessage_CORBA._2005);
                    }
                    // Output on standard output is taken as a sign that tnameserv is up. That
                    // output is logged and polling stops.
                    if ((avail = outStream.available()) > 0) {
                        while (outStream.available() > 0) {
                            int len = outStream.read(errMsg, 0, avail);
                            if (logger.isLoggable(Level.SEVERE)) {
                                logger.log(Level.SEVERE, "{0}", new String(errMsg, 0, len));
                            }
                        }
                        break;
                    }
                } catch (Exception ex) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "", ex);
                    }
                }
            }
            if (logger.isLoggable(JeusMessage_CORBA._2004_LEVEL)) {
                logger.log(JeusMessage_CORBA._2004_LEVEL, JeusMessage_CORBA._2004);
            }
        } catch (Exception ex) {
            if (logger.isLoggable(JeusMessage_CORBA._2005_LEVEL)) {
                logger.log(JeusMessage_CORBA._2005_LEVEL, JeusMessage_CORBA._2005);
            }
            if (logger.isLoggable(JeusMessage_CORBA._2003_LEVEL)) {
                logger.log(JeusMessage_CORBA._2003_LEVEL, JeusMessage_CORBA._2003);
            }
            if (ex instanceof JeusException) {
                throw (JeusException) ex;
            }
            throw new JeusException(JeusMessage_CORBA._2003, ex);
        }
    }

    private void stopExternal() {
        // The null check covers a stop before any process was launched. Destroying the child
        // process ends the external name server.
        if (tnameservProcess != null) {
            tnameservProcess.destroy();
        }
        if (logger.isLoggable(JeusMessage_CORBA._2006_LEVEL)) {
            logger.log(JeusMessage_CORBA._2006_LEVEL, JeusMessage_CORBA._2006);
        }
    }
}
