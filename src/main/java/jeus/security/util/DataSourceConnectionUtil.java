package jeus.security.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.server.Server;
import jeus.server.service.JDBCResourceService;

@SuppressWarnings("static-method")
public class DataSourceConnectionUtil implements DBRealmConnectionUtil {
	private String datasourceId;
	private static final Set<Connection> startupConnections =
			Collections.newSetFromMap(Collections.synchronizedMap(new IdentityHashMap<Connection, Boolean>()));
	private DataSource ds;

	public DataSourceConnectionUtil(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public Connection getConnection() throws SQLException {
		// While the server is starting, connections come through JDBCResourceService, and each such
		// connection is recorded so that its close goes back the same way.
		if (Server.getInstance().getServerState().isStarting()) {
			try {
				Connection conn = JDBCResourceService.getConnectionBeforeJDBCResourceServiceNotInitialized(datasourceId);
				startupConnections.add(conn);
				return conn;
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
			// A connection recorded at startup is returned through the service, and any other
			// connection is just closed.
			if (startupConnections.remove(conn)) {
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
