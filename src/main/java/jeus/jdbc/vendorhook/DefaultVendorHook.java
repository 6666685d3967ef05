/*
 * Keeps the pool settings given at initialization and, before a connection is handed out, applies
 * the configured statement fetch size as that connection's default row prefetch.
 */
package jeus.jdbc.vendorhook;

import java.sql.SQLException;

import jeus.jdbc.common.JeusConnectionImpl;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

public class DefaultVendorHook implements VendorSpecificHook {

    protected JDBCConnectionPoolInfo info;

    public void initializeHook(JDBCConnectionPoolInfo info) {
        this.info = info;
    }

    public void beforeReturnConnection(JeusConnectionImpl con) throws SQLException {
        // A fetch size of zero or less leaves the connection's prefetch as it is.
        if (info.getStatementFetchSize() > 0) {
            con.setDefaultRowPrefetch(info.getStatementFetchSize());
        }
    }
}
