/*
 * Listens for events on one physical connection and logs them, tagged with that connection. Of the
 * javax.sql callbacks, a close is only logged, along with the pool id. An error is logged with its
 * SQLException and also marks the connection to be forcibly closed. The connector-architecture
 * callbacks are accepted but do nothing.
 */
package jeus.jdbc.connectionpool;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionPool;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class ConnectionEventListenerImpl implements ConnectionEventListener, javax.resource.spi.ConnectionEventListener {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");

    private final PhysicalConnectionPool pool;
    private final PhysicalConnection pcon;

    public ConnectionEventListenerImpl(PhysicalConnection pcon) {
        // The pool is captured once at construction and is used only to print its id when a close
        // is logged.
        this.pool = pcon.getPhysicalConnectionPool();
        this.pcon = pcon;
    }

    public void connectionClosed(ConnectionEvent event) {
        if (logger.isLoggable(JeusMessage_JDBC._2_LEVEL)) {
            logger.log(JeusMessage_JDBC._2_LEVEL, JeusMessage_JDBC._2, pcon, pool.getPoolInfo().getConnectionPoolId());
        }
    }

    /**
     * Logs the error and marks the physical connection to be forcibly closed.
     *
     * @param event the ConnectionEvent carrying the SQLException
     */
    public void connectionErrorOccurred(ConnectionEvent event) {
        if (logger.isLoggable(JeusMessage_JDBC._1_LEVEL)) {
            logger.log(JeusMessage_JDBC._1_LEVEL, JeusMessage_JDBC._1, pcon, event.getSQLException());
        }
        // The flag is set whether or not logging is enabled, so the forced close never depends on
        // the log level.
        pcon.setShouldForciblyClosed(true);
    }

    @Override
    public void connectionClosed(javax.resource.spi.ConnectionEvent event) {
    }

    @Override
    public void localTransactionStarted(javax.resource.spi.ConnectionEvent event) {
    }

    public void localTransactionCommitted(javax.resource.spi.ConnectionEvent event) {
    }


    public void localTransactionRolledback(javax.resource.spi.ConnectionEvent event) {
    }

    @Override
    public void connectionErrorOccurred(javax.resource.spi.ConnectionEvent event) {
    }

}
