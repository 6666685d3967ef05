/*
 * Checks that a configured data source can really connect. It finds the database entry with the
 * requested data source ID in the domain descriptor's resources and turns it into pool info. It
 * builds the driver object through DataSourceGenerator, then opens one connection of the kind the
 * configured type names and closes it at once. Success is signalled only by returning normally.
 * The failures it checks for are raised as DBDataSourceException: a missing resources section, an
 * unknown ID, a class that does not match the type, and a driver SQLException.
 */
package jeus.jdbc.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.ResourcesType;

/**
 * This class can be used to test the configuration of a Data Source,
 * Connection Pool Data Source or XA Data Source.
 */
public final class DataSourceConfigurationTester {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jdbc.datasource");

    /**
     * Tests the configured data source by opening a connection from it and
     * closing it again.
     *
     * @param dataSourceId
     *            data source ID
     * @throws DBDataSourceException
     *             occurred in data source
     */
    public static void testDataSourceConfiguration(String dataSourceId) throws DBDataSourceException {
        // Holds the match; the loop resets it to null after each entry that does not match, so
        // after the loop it is non-null only if an ID matched.
        DatabaseType dbDesc = null;
        JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
        ResourcesType rscDesc = domainDesc.getDomainType().getResources();
        if (rscDesc != null) {
            List<DatabaseType> dbDescList = rscDesc.getDataSource().getDatabase();
            for (DatabaseType item : dbDescList) {
                dbDesc = item;
                // dataSourceId must not be null, because equals is called on it; if IDs repeat,
                // the first matching entry wins.
                if (dataSourceId.equals(dbDesc.getDataSourceId())) {
                    break;
                } else {
                    dbDesc = null;
                }
            }
            // Also reached when the database list is empty.
            if (dbDesc == null) {
                throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._426, dataSourceId));
            }

            JDBCConnectionPoolInfo info = DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfo(dbDesc);
            // DataSourceGenerator only instantiates the configured class and applies its
            // properties through setters; it does not connect, so the connection attempt below is
            // the real test.
            final Object dsObj = DataSourceGenerator.getDataSource(info);
            // The declared type decides which interface the generated object must implement; an
            // object that does not implement it fails with a type-mismatch message before any
            // connection is tried.
            switch (info.getDataSourceType()) {
                case DATA_SOURCE:
                    if(dsObj instanceof DataSource) {
                        DataSource ds = (DataSource)dsObj;
                        Connection con = null;
                        try {
                            // Opening and closing one connection is the whole test; nothing is run
                            // on it.
                            con = ds.getConnection();
                        } catch (SQLException e) {
                            if(logger.isLoggable(JeusMessage_JDBC._362_LEVEL)) {
                                logger.log(JeusMessage_JDBC._362_LEVEL, JeusMessage_JDBC._362, dataSourceId, e);
                            }
                            // The driver's message is carried over as text only; the SQLException
                            // itself appears only in the log entry above.
                            throw new DBDataSourceException(e.getMessage());
                        } finally {
                            // con stays null when getConnection threw, hence the guard; close
                            // errors are ignored so they never replace the exception already
                            // thrown or turn a successful test into a failure.
                            try {
                                if (con != null) {
                                    con.close();
                                }
                            } catch(SQLException e) {
                                // no operation.
                            }
                        }

                    }
                    else {
                        throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._429));
                    }
                    break;

                // Same pattern as the plain data source case, but a PooledConnection is opened and
                // closed.
                case CONNECTION_POOL_DATA_SOURCE:
                    if(dsObj instanceof ConnectionPoolDataSource) {
                        ConnectionPoolDataSource cpDs = (ConnectionPoolDataSource)dsObj;
                        PooledConnection con = null;
                        try {
                            con = cpDs.getPooledConnection();
                        } catch (SQLException e) {
                            if(logger.isLoggable(JeusMessage_JDBC._362_LEVEL)) {
                                logger.log(JeusMessage_JDBC._362_LEVEL, JeusMessage_JDBC._362, dataSourceId, e);
                            }
                            throw new DBDataSourceException(e.getMessage());
                        } finally {
                            try {
                                if (con != null) {
                                    con.close();
                                }
                            } catch (SQLException e) {
                                // no operation.
                            }
                        }
                    } else {
                        // Unlike the other mismatch cases, this message is fixed English text
                        // rather than a localized string.
                        throw new DBDataSourceException("Wrong data source type : It shall be \"ConnectionPoolDataSource\"");
                    }
                    break;

                // Only an XAConnection is opened; no transaction is started on it.
                case XA_DATA_SOURCE:
                    if(dsObj instanceof XADataSource) {
                        XADataSource xaDs = (XADataSource)dsObj;
                        XAConnection con = null;
                        try {
                            con = xaDs.getXAConnection();
                        } catch (SQLException e) {
                            if(logger.isLoggable(JeusMessage_JDBC._362_LEVEL)) {
                                logger.log(JeusMessage_JDBC._362_LEVEL, JeusMessage_JDBC._362, dataSourceId, e);
                            }
                            throw new DBDataSourceException(e.getMessage());
                        } finally {
                            try {
                                if (con != null) {
                                    con.close();
                                }
                            } catch (SQLException e) {
                                // no operation.
                            }
                        }
                    } else {
                        throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._430));
                    }
                    break;

                // Any configured type other than the three cases above has no connection test here
                // and is rejected.
                default:
                    throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._431));
            }
        } else {
            // Without a resources section in the domain descriptor, no lookup is attempted and
            // this error is raised instead.
            throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._432));
        }
    }
}
