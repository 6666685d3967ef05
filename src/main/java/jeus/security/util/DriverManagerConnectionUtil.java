/*
 * Opens database connections by loading a JDBC driver class through a class loader built over the
 * jar and zip files in the lib/datasource directory under the JEUS home. The constructor builds
 * the loader and stores it in a static field. getConnection then instantiates the driver class and
 * connects with vendor, user and password properties. close commits before closing and swallows
 * SQL errors.
 */
package jeus.security.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import jeus.util.message.JeusMessage_Security;
import jeus.util.properties.JeusBootstrapProperties;

public class DriverManagerConnectionUtil implements DBRealmConnectionUtil {
    private static final String fs = System.getProperty("file.separator");
    /**
     * Static, so each new instance replaces the loader used by all instances. If building a new
     * loader fails, the previous one, or null, stays in place.
     */
    private static URLClassLoader classLoader;
    private String vendor;
    private String driver;
    private String url;
    private String username;
    private String password;

    public DriverManagerConnectionUtil(String vendor, String driver, String url, String username, String password) {

        this.vendor = vendor;
        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;

        try {

            Vector<URL> urls = new Vector<URL>();
            String dir = JeusBootstrapProperties.JEUS_HOME + fs + "lib" + fs + "datasource";
            File f = new File(dir);
            // File.list() returns null when the directory is missing. The loop then throws, the
            // catch below logs it, and no new loader is built.
            String[] files = f.list();

            for (String file : files) {
                // The extension match is case-sensitive: "a.jar" and "b.zip" are added, "c.JAR"
                // and files without a dot are skipped.
                if (file.lastIndexOf('.') == -1) {
                    // skip (no extension)
                } else if (file.substring(file.lastIndexOf('.') + 1).equals("jar")
                        || file.substring(file.lastIndexOf('.') + 1).equals("zip")) {

                    URL _url = new URL("file://localhost/" + dir + fs + file);
                    urls.add(_url);
                }
            }

            URL[] srcURL = new URL[urls.size()];
            urls.toArray(srcURL);
            ClassLoader currentLoader = getClass().getClassLoader();
            classLoader = new URLClassLoader(srcURL, currentLoader);
        } catch (Throwable t) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)){
            	LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL, JeusMessage_Security._36, t);
            }
        }
    }

    public Connection getConnection() throws SQLException {

        try {
            // Loads the driver through the shared static loader. If that loader was never built,
            // this throws, and the error is reported as an SQLException.
            Class clazz = classLoader.loadClass(driver);
            Properties props = new Properties();
            props.put("vendor", vendor);
            props.put("user", username);
            props.put("password", password);

            // The driver instance is created directly and asked to connect. Every exception is
            // rethrown as an SQLException carrying only its message.
            return ((Driver) clazz.newInstance()).connect(url, props);

        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }

    }

    public void close(Connection conn) {

        if (conn != null) {
            try {
                // Commits before closing; the connection is closed even if the commit fails.
                try {
                    conn.commit();
                } finally {
                    conn.close();
                }
            } catch (SQLException e) {
                // A failed commit or close is swallowed, so the caller never learns of it.
                conn = null;
            }
        }
    }
}
