/*
 * Extends the standard DataSource contract with the pool type, the driver vendor name, raw XA
 * connection access and release, a delegate data source, and XA-emulation and null-transaction
 * flags.
 */
package jeus.jdbc;

import java.sql.SQLException;

import javax.sql.DataSource;
import javax.sql.XAConnection;

import jeus.connector.pool.ConnectionPoolType;

/**
 * Interface which specifies the common jeus datasource characteristics
 */
public interface JEUSDataSource extends DataSource {
    boolean supportXAEmulation();

    ConnectionPoolType getType();

    String getDriverVendorName();

    XAConnection getRawXAConnection() throws SQLException;

    void closeRawXAConnection(XAConnection conn, boolean maintain) throws SQLException;

    DataSource getDelegateDataSource();

    boolean isHandleNullTransaction();
}
