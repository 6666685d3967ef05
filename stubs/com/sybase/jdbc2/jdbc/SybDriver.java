/*
 * Stand-in for the Sybase JDBC driver, which no registry serves. It takes the driver's debug switch
 * that jeus/jdbc/connectionpool/ConnectionPoolImpl.java turns on, and accepts no database URL: with
 * no Sybase client here, a connection is never made through it.
 */
package com.sybase.jdbc2.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver {
    private final Debug debug = new Debug();

    public Debug getDebug() {
        return debug;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        return null;
    }

    /**
     * Every URL is refused here, unlike the real driver, which accepts its own jdbc:sybase URLs.
     */
    public boolean acceptsURL(String url) {
        return false;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 0;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /** The driver's debug switch, for a list of driver classes ("ALL" for every one). */
    public static class Debug {
        public void debug(boolean on, String classes) {
            // no connection is ever made through this stand-in, so there is nothing to trace
        }
    }
}
