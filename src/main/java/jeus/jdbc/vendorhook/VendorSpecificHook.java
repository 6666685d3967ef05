package jeus.jdbc.vendorhook;

import java.sql.SQLException;

import jeus.jdbc.common.JeusConnectionImpl;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

/**
 * <tt>VendorSpecificHook</tt> interface is to hook the connection 
 * using the method call which is specific with vendor implementation.
 * 
 *
 */
public interface VendorSpecificHook {

    /**
     * This method is called to initialize this instance with the <tt>JDBCConnectionPoolInfo</tt> instance.
     * This method SHOULD NOT throw any exception.
     *
     * @param info <tt>JDBCConnectionPoolInfo</tt> instance
     */
    public void initializeHook(JDBCConnectionPoolInfo info);

    /**
     * This method is called before returning a <tt>JeusConnectionImpl</tt> instance to the clients.
     *
     * @param con <tt>JeusConnectionImpl</tt> instance
     * @exception SQLException
     */
    public void beforeReturnConnection(JeusConnectionImpl con) throws SQLException;
}
