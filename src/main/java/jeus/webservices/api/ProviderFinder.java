package jeus.webservices.api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Finds the class that implements a provider and creates it. The name is taken, in this order, from
 * the system property of the given key, from the first line of META-INF/services/key on the class
 * path, and last from the given default.
 */
public class ProviderFinder {

	private ProviderFinder() {
	}

	/**
	 * @param key the system property and service file name, the provider's abstract class name
	 * @param defaultClassName the class to create when nothing else names one, may be null
	 * @return a new instance of the provider class
	 * @throws Exception when no class is named or the named class cannot be created
	 */
	public static Object find(String key, String defaultClassName) throws Exception {
		// The context class loader comes first, so providers packaged with the application win;
		// the loader of this class is the fallback.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ProviderFinder.class.getClassLoader();
		}

		String className = System.getProperty(key);
		// A blank property counts as unset, so the service file is tried next.
		if (className == null || className.trim().length() == 0) {
			className = findServiceName(key, loader);
		}
		// The default is used only when neither the property nor the service file names a class.
		if (className == null) {
			className = defaultClassName;
		}
		if (className == null) {
			throw new ClassNotFoundException("No provider is configured for " + key);
		}
		// The name is trimmed, so " a.B " loads a.B. Passing true runs the class's static
		// initializers here.
		Class<?> cls = Class.forName(className.trim(), true, loader);
		// The class needs a no-argument constructor that this code can access.
		return cls.getDeclaredConstructor().newInstance();
	}

	private static String findServiceName(String key, ClassLoader loader) throws Exception {
		String resource = "META-INF/services/" + key;
		// A null loader means the bootstrap loader, so the system class loader is asked instead.
		InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(resource)
				: loader.getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		// try-with-resources closes the resource stream even when reading fails.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Text after '#' is a comment. The first line with anything left is the name, and
				// later lines are ignored.
				int comment = line.indexOf('#');
				if (comment >= 0) {
					line = line.substring(0, comment);
				}
				line = line.trim();
				if (line.length() > 0) {
					return line;
				}
			}
		}
		return null;
	}
}
