package jeus.security.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.server.Server;
import jeus.server.service.JDBCResourceService;

@SuppressWarnings("static-method")
public class DataSourceConnectionUtil implements DBRealmConnectionUtil {
	private String datasourceId;
	private static AtomicBoolean jdbcResourceServiceEnabled = new AtomicBoolean(false);
	private DataSource ds;

	public DataSourceConnectionUtil(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public Connection getConnection() throws SQLException {
		// While the server is starting, connections come through JDBCResourceService, and the flag
		// records that the next close must go back the same way.
		if (Server.getInstance().getServerState().isStarting()) {
			try {
				jdbcResourceServiceEnabled.set(true);
				return JDBCResourceService.getConnectionBeforeJDBCResourceServiceNotInitialized(datasourceId);
			} catch (IOException e) {
				throw new SQLException(e);
			}
		} else {
			// The DataSource is looked up once by export name and then cached; the field is not
			// volatile, so concurrent callers may each look it up.
			if (ds ==null) {
				try {
					InitialContext ic = new InitialContext();
					ds = (DataSource) ic.lookup(JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDatabaseType(datasourceId).getExportName());
				} catch (NamingException e) {
					throw new SQLException(e.getMessage());
				}
			}
			return ds.getConnection();
		}
	}

	public void close(Connection conn) {

		if (conn != null) {
			// The flag is static and shared: the first close after a startup connection returns it
			// through the service and resets the flag, and any other close just closes the
			// connection.
			if (jdbcResourceServiceEnabled.compareAndSet(true, false)) {
				JDBCResourceService.closeConnectionBeforeJDBCResourceServiceNotInitialized(conn);
			} else {
				try {

					conn.close();
				} catch (Throwable e) {
				}
			}
		}
	}
}
