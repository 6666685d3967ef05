/*
 * Wraps a connection's XAResource so that, after the branch has been forced to end, prepare,
 * commit and rollback can run on a separate XA control connection taken from the pool instead of
 * the original connection. enforceEnd sets the shared flags: with no active transaction it sets
 * useControlConnection, and when end fails with an XAException it sets useFastRollback and
 * useDisposableOnly and marks the physical connection for forced close. Each completion method
 * then replaces the inherited resource with the control connection's XAResource and hands the
 * control connection back through closeXAControlConnection in a finally block.
 */
package jeus.jdbc.xa;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.properties.JeusJDBCProperties;

/**
 * This XAResource wrapper controls the DetectJDBCConnection using the XAControlConnection. 
 *
 */
public class JDBCXAResourceWrapper extends XAResourceWrapper {
	
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jdbc");

    /**
     * This flag is set when the c-close is marked so that using a control conection at commit and rollback.
     */
    private boolean useControlConnection;

    /**
     * JDBCPhysicalConnection for an XAResource
     */
    private JDBCPhysicalConnection phyConn;

    /**
     * Supplies the control connections and the data source id returned by getName.
     */
    private ConnectionPoolImpl pool;

    /**
     * Set by whichever completion method takes a control connection; after prepare it stays set,
     * so a following rollback reuses it instead of asking the pool again.
     */
    private JDBCPhysicalConnection xaControlConnection;

    /**
     * Indicates whether to rollback by using an XAControlConnection, not by using an original connection.
     */
    private boolean useFastRollback;

    /**
     * Indicates whether to use only a disposable control connection.
     * If set to true, control connection is not returned to the pool.
     * In the end, this XAResource should be closed forcefully.
     */
    private boolean useDisposableOnly;

    public JDBCXAResourceWrapper(XAResource resource, JDBCPhysicalConnection phyConn, ConnectionPoolImpl pool) {
        super(resource);
        this.phyConn = phyConn;
        this.pool = pool;
    }

    public void enforceEnd()
            throws XAException {
        try {
            // inTx and xid are inherited; an active branch is ended with TMSUCCESS on the original
            // connection, while an inactive one only flags that completion must use a control
            // connection.
            if (inTx) {
                end(xid, XAResource.TMSUCCESS);
            } else {
                useControlConnection = true;
            }
        } catch (Throwable th) {
            // With IGNORE_XA_END_ERROR set, the failure is only logged, nothing is rethrown and no
            // flag changes.
            if (!JeusJDBCProperties.IGNORE_XA_END_ERROR) {
                if (th instanceof XAException) {
                    logger.log(JeusMessage_JDBC._102_LEVEL, JeusMessage_JDBC._102, new Object[]{phyConn.getConnectionId(), xid}, th);
                    // After a failed end, rollback goes through a control connection even without
                    // useControlConnection, that control connection is requested as disposable,
                    // and the physical connection is marked to be closed forcibly.
                    useFastRollback = true;
                    useDisposableOnly = true;
                    phyConn.setShouldForciblyClosed(true);
                }

                if (th instanceof XAException) {
                    throw (XAException) th;
                } else {
                    // Any other Throwable is wrapped in a JeusXAException carrying message 102.
                    throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._102, 
                            phyConn.getConnectionId(), xid), th);
                }
            } else {
                logger.log(JeusMessage_JDBC._102_LEVEL, JeusMessage_JDBC._102, new Object[]{phyConn.getConnectionId(), xid}, th);
            }
        }
    }

    public int prepare(Xid xid)
            throws XAException {
        // The initial value differs from XA_RDONLY, so the finally block sees XA_RDONLY only when
        // prepare actually returned it.
        int result = -100;
        // Tracks which connection's id goes into the error log and exception message.
        JDBCPhysicalConnection usedConnection = phyConn;

        try {
            if (useControlConnection) {
                xaControlConnection = pool.getXAControlConnection(useDisposableOnly);
                // Replacing the inherited resource makes a later two-phase commit or rollback run
                // on this same control connection.
                resource = xaControlConnection.getXAResource();
                usedConnection = xaControlConnection;
            }

            result = resource.prepare(xid);
            return result;
        } catch (Throwable th) {
            logger.log(JeusMessage_JDBC._37_LEVEL, JeusMessage_JDBC._37, usedConnection.getConnectionId(), xid, th);
            if (th instanceof XAException) {
                throw (XAException) th;
            } else {
                throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._37,
                		usedConnection.getConnectionId(), xid), th);
            }
        } finally {
            // A read-only vote leaves no commit or rollback for the branch, so the control
            // connection is returned at once; after any other outcome it stays in use for
            // completion.
            if (result == XAResource.XA_RDONLY && useControlConnection && xaControlConnection != null) {
                useControlConnection = false;
                pool.closeXAControlConnection(xaControlConnection);
            }
        }
    }

    public void commit(Xid xid, boolean onePhase)
            throws XAException {

        JDBCPhysicalConnection usedConnection = phyConn;

        try {
            // Only a one-phase commit takes a control connection here; a two-phase commit after
            // prepare already calls the control connection that prepare put into resource.
            if (onePhase && useControlConnection) {
                xaControlConnection = pool.getXAControlConnection(useDisposableOnly);
                resource = xaControlConnection.getXAResource();
                usedConnection = xaControlConnection;
            }

            resource.commit(xid, onePhase);
        } catch (Throwable th) {
            logger.log(JeusMessage_JDBC._24_LEVEL, JeusMessage_JDBC._24, usedConnection.getConnectionId(), xid, th);

            if (th instanceof XAException) {
                throw (XAException) th;
            } else {
                throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._24,
                        usedConnection.getConnectionId(), xid), th);
            }
        } finally {
            // Runs whether commit succeeded or failed, returning the control connection and
            // clearing the flag.
            if (useControlConnection && xaControlConnection != null) {
                useControlConnection = false;
                pool.closeXAControlConnection(xaControlConnection);
            }
        }
    }

    public void rollback(Xid xid)
            throws XAException {
        JDBCPhysicalConnection usedConnection = phyConn;

        try {
            // useFastRollback takes this path even when enforceEnd did not set
            // useControlConnection; a control connection left by prepare is reused rather than
            // replaced.
            if ((useControlConnection || useFastRollback) && xaControlConnection == null) {
                xaControlConnection = pool.getXAControlConnection(useDisposableOnly);
                resource = xaControlConnection.getXAResource();
                usedConnection = xaControlConnection;
            }
            resource.rollback(xid);
            if ((useControlConnection || useFastRollback) && xaControlConnection != null) {
                // Logs message 103 with both the control and the original connection ids.
                logger.log(JeusMessage_JDBC._103_LEVEL, JeusMessage_JDBC._103, xaControlConnection.getConnectionId(), phyConn.getConnectionId(), xid);
            }
        } catch (Throwable th) {
            logger.log(JeusMessage_JDBC._32_LEVEL, JeusMessage_JDBC._32, usedConnection.getConnectionId(), xid, th);
            if (th instanceof XAException) {
                throw (XAException) th;
            } else {
                throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._32,
                        usedConnection.getConnectionId(), xid), th);
            }
        } finally {
            // Unlike commit, this also returns the control connection when only useFastRollback is
            // set; useFastRollback itself is not cleared.
            if (useControlConnection || useFastRollback) {
                if (xaControlConnection != null) {
                    useControlConnection = false;
                    pool.closeXAControlConnection(xaControlConnection);
                }
            }
        }
    }

    /**
     * Returns the pool's data source id, or null when no pool was given.
     */
    public String getName() {
        if (pool != null) {
            return pool.getDataSourceId();
        } else {
            return null;
        }
    }
}
