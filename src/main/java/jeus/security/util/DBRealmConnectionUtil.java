package jeus.security.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the connections to the database that holds the users and policies of a database realm,
 * and takes them back.
 */
public interface DBRealmConnectionUtil {

    Connection getConnection() throws SQLException;

    /**
     * Takes back a connection from getConnection; it declares no SQLException.
     */
    void close(Connection conn);
}
