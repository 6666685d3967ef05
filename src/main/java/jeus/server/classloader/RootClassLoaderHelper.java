package jeus.server.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusBootstrapProperties;

/**
 * Holds the class loader that server code loads configured classes (drivers, services, resource
 * factories) with, and fills the root class loader with the application libraries of the domain.
 */
public class RootClassLoaderHelper {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.classloader");

	/**
	 * The loader of the running server or client; the server sets it to its root class loader.
	 */
	public static ClassLoader loader = RootClassLoaderHelper.class.getClassLoader();

	/**
	 * True when this process is a server rather than a client.
	 */
	public static boolean inServer = false;

	/**
	 * The directory of the libraries shared by all applications of a domain.
	 */
	public static File getDomainApplicationLibDir(String domainName) {
		// JEUS_HOME/domains/<domain>/lib/application.
		return new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "domains" + File.separator + domainName
				+ File.separator + "lib" + File.separator + "application");
	}

	/**
	 * Adds the jars and zips of the domain's application library directory to the root class
	 * loader, in name order, with the directory itself for loose classes and resources.
	 */
	public static void addDomainApplicationLibsToRootCL(String domainName, RootClassLoader rootClassLoader) {
		File dir = getDomainApplicationLibDir(domainName);
		// A missing directory adds nothing.
		if (!dir.isDirectory()) {
			return;
		}
		try {
			// The directory comes before the jars, so its loose classes win over theirs.
			rootClassLoader.addFile(dir);
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			// Name order decides which archive wins for a class found in more than one.
			Arrays.sort(files);
			for (File file : files) {
				// Lower-cased, so ".JAR" and ".Zip" count too.
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
					rootClassLoader.addFile(file);
				}
			}
		} catch (MalformedURLException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "failed to add the application libraries of " + dir, e);
			}
		}
	}

	/**
	 * The class path of the root class loader, as the compilers and tools of the server need it.
	 */
	public static String getRootClassPaths() {
		StringBuilder sb = new StringBuilder();
		if (loader instanceof RootClassLoader) {
			for (URL url : ((RootClassLoader) loader).getURLs()) {
				// Only file URLs become class path entries.
				if (!"file".equals(url.getProtocol())) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(File.pathSeparator);
				}
				try {
					// toURI decodes escapes such as "%20". The fallback keeps the URL's encoded
					// form.
					sb.append(new File(url.toURI()).getPath());
				} catch (Exception e) {
					sb.append(url.getPath());
				}
			}
		} else {
			// Outside a root class loader, the JVM's class path is used as it is.
			sb.append(System.getProperty("java.class.path"));
		}
		return sb.toString();
	}
}
