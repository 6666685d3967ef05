/*
 * Stand-in for the Sybase JDBC driver's SQLException subclass, which no registry serves.
 */
package com.sybase.jdbc2.jdbc;

import java.sql.SQLException;

public class SybSQLException extends SQLException {
    public SybSQLException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
