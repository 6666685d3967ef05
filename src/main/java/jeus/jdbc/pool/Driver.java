/*
 * Implements a JDBC driver that opens no database connections itself and instead hands out
 * connections from DataSources bound in JNDI. Loading the class registers one instance with
 * DriverManager. connect takes a JNDI name from the URL, or from a property when the URL is null,
 * and looks it up through an InitialContext that each instance creates lazily and keeps. It
 * returns that DataSource's connection and turns naming failures into SQLException.
 */
package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

/**
 * Connection Proxy Driver
 */

public class Driver implements java.sql.Driver {
	static {
		try {
			// Registration happens once per class load; a failure is printed to standard output
			// and swallowed, so the class still loads but DriverManager does not know this driver.
			DriverManager.registerDriver(new Driver());
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.out);
		}
	}

	private static final int MAJOR_VERSION = 2;
	private static final int MINOR_VERSION = 0;

	private static final String JEUS_URL_PREFIX = "jdbc:jeus:pool";
	private static final String ID_PROPERTY_KEY = "jeus.jdbc.pool.ConnectionPoolID"; // DO NOT CHANGE THESE VALUES.
	private static final char URL_DELIM = ':';

	private Context context;

	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.jdbc.legacy");

	public Connection connect(String url) throws SQLException {
		return connect(url, null);
	}

	public Connection connect(String url, Properties props) throws SQLException {
		String exportedPoolName = null;
		if (url != null) {
			// The name is whatever follows the last colon: for jdbc:jeus:pool:myDS the index is 14
			// and the name is myDS. The prefix is checked only when a colon appears after the
			// first character, so a URL such as myDS is taken whole as the name.
			int index = url.lastIndexOf(URL_DELIM);
			if (index > 0) {
				if (!url.startsWith(JEUS_URL_PREFIX))
					throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._441, JEUS_URL_PREFIX));

				exportedPoolName = url.substring(index + 1);
			} else {
				exportedPoolName = url;
			}
		} else if (props != null) {
			// Properties are read only when url is null; a non-null url always wins.
			exportedPoolName = (String) props.get(ID_PROPERTY_KEY);
		}

		// An empty name comes, for example, from jdbc:jeus:pool: with nothing after the final
		// colon.
		if (exportedPoolName == null || exportedPoolName.equals("")) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._442));
		}

		logger.log(JeusMessage_JDBC._346_LEVEL, JeusMessage_JDBC._346, exportedPoolName);

		try {
			// The context is built on the first lookup and reused by this instance afterwards.
			if (context == null) {
				context = new InitialContext();
			}
			DataSource ds = (DataSource) context.lookup(exportedPoolName);

			logger.log(JeusMessage_JDBC._347_LEVEL, JeusMessage_JDBC._347, exportedPoolName);
			return ds.getConnection();
		} catch (NamingException e) {
			// Only the message is carried over; the NamingException is not attached as the cause.
			throw new SQLException(e.getMessage());
		}
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url.startsWith(JEUS_URL_PREFIX);
	}

	/**
	 * Returns major version number.
	 */
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	/**
	 * Returns minor version number.
	 */
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	/**
	 * Returns the JDBC driver property information. This returns no
	 * information.
	 * 
	 * @param url
	 *            URL to connect to a database
	 * @param props
	 *            Properties for the connection
	 * @return DriverPropertyInfo[0]
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	/**
	 * Returns false.
	 */
	public boolean jdbcCompliant() {
		return false;
	}

        @Override
        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException();
        }
}
