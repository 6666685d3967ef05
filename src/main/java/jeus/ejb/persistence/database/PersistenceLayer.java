/*
 * Looks up a JEUS data source by JNDI name, works out its driver vendor, and hands out
 * PLConnection wrappers. If the pool is XA or emulates XA and does not handle null transactions,
 * auto-commit cannot simply be switched on. A connection requested outside a transaction then gets
 * a user transaction begun for it, which the wrapper commits on close. Otherwise the raw
 * connection is put in auto-commit mode.
 */
package jeus.ejb.persistence.database;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import jeus.connector.pool.ConnectionPoolType;
import jeus.ejb.container.ContainerException;
import jeus.jdbc.JEUSDataSource;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.transaction.TxHelper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;

public final class PersistenceLayer {
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.persistence.database");

    public final static int ORACLE_DRIVER = 1;
    public final static int SYBASE_DRIVER = 2;
    public final static int JEUS_MSSQL_DRIVER = 3;
    public final static int DB2_DRIVER = 4;
    public final static int INETGATE_DRIVER = 5;
    public final static int OTHER_DRIVER = 6;

    /**
     * The vendor code, passed to every PLConnection so it can apply Oracle column typing.
     */
    private int db;

    private ConnectionPoolType type;
    private DataSource dataSource;

    private boolean requireVirtualAC;

    /**
     * Obtained once, when the object is constructed, and reused by every getConnection call.
     */
    private UserTransaction userTx = TxHelper.getUserTransaction();

    public PersistenceLayer(String dataSourceName) throws ContainerException {
        initDataSource(dataSourceName);
    }

    /**
     * The check for a non-JEUS source (_7189) is inside the try block, so that failure is also
     * wrapped as _7120 together with the data source name, like a failed lookup.
     */
    private void initDataSource(String dataSourceName) throws ContainerException {
        JEUSDataSource jeusDataSource;
        try {
            InitialContext ctx = new InitialContext();
            dataSource = (DataSource) ctx.lookup(dataSourceName);

            if (!(dataSource instanceof JEUSDataSource))
                throw new ContainerException(JeusMessage_EJB11._7189, new String[0]);
            jeusDataSource = (JEUSDataSource) dataSource;

        } catch (Throwable ex) {
            throw new ContainerException(JeusMessage_EJB11._7120, dataSourceName, ex);
        }

        String name = jeusDataSource.getDriverVendorName();
        // Names are matched exactly and case-sensitively, so a name such as "Oracle" falls through
        // to OTHER_DRIVER.
        if (name.equals("oracle")) {
            db = ORACLE_DRIVER;
        } else if (name.equals("sybase")) {
            db = SYBASE_DRIVER;
        } else if (name.equals("mssql")) {
            db = JEUS_MSSQL_DRIVER;
        } else if (name.equals("db2")) {
            db = DB2_DRIVER;
        } else if (name.equals("inet")) {
            db = INETGATE_DRIVER;
        } else {
            db = OTHER_DRIVER;
        }

        type = jeusDataSource.getType();
        // Each value assigned above lies between ORACLE_DRIVER and OTHER_DRIVER, so in effect this
        // depends on XA support and null-transaction handling. Example: an XA data source that
        // does not handle null transactions gives true.
        requireVirtualAC =
                ORACLE_DRIVER <= db && db <= OTHER_DRIVER &&
                        (type == ConnectionPoolType.JDBC_XADS_TYPE ||
                                jeusDataSource.supportXAEmulation()) &&
                        !jeusDataSource.isHandleNullTransaction();
    }

    /**
     * For an XA pool the connection is taken as if inside a transaction: no virtual transaction is
     * begun and auto-commit is left alone.
     */
    public Connection getConnectionForDDL() throws SQLException {
        if (type == ConnectionPoolType.JDBC_XADS_TYPE)
            return getConnection(true);
        else
            return getConnection(false);
    }

    /**
     * There are three outcomes. With inTx true the wrapper is returned unchanged. With inTx false
     * and virtual auto-commit required, a user transaction is begun first and the wrapper is
     * marked to commit it on close. Otherwise auto-commit is set on the raw connection.
     */
    public Connection getConnection(boolean inTx) throws SQLException {
        Connection con = null;
        boolean txStarted = false;

        try {
            if (!inTx && requireVirtualAC) {
                // emulate auto-commit with a user transaction committed on close
                userTx.begin();
                txStarted = true;
            }

            // get a new connection from data source
            con = dataSource.getConnection();
            PLConnection pcon = new PLConnection(con, db);

            if (txStarted) {
                pcon.setVirtualAutoCommit();
            } else if (!inTx) {
                con.setAutoCommit(true);
            }
            return pcon;
        }
        catch (Throwable ex) {
            // On any failure the raw connection is closed and a transaction begun here is rolled
            // back. Errors during this cleanup are only logged, so the original cause is what gets
            // wrapped as _7122.
            if (con != null) {
                try {
                    con.close();
                } catch (Throwable e) {
                    if(logger.isLoggable(JeusMessage_EJB11._7121_LEVEL)) {
                        logger.log(JeusMessage_EJB11._7121_LEVEL, JeusMessage_EJB11._7121, e);
                    }
                }
            }
            if (txStarted) {
                try {
                    userTx.rollback();
                } catch (Throwable t) {
                    if(logger.isLoggable(JeusMessage_EJB11._7123_LEVEL)) {
                        logger.log(JeusMessage_EJB11._7123_LEVEL, JeusMessage_EJB11._7123, t);
                    }
                }
            }
            throw new JeusSQLException(JeusMessage_EJB11._7122, ex);
        }
    }
} // PersistenceLayer
