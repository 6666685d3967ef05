package jeus.util.finder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds implementation classes by key: the resource path + key holds the class name (the first
 * line that is no comment), as in META-INF/services.
 */
public class FactoryFinder {
	private final String path;
	private final ConcurrentHashMap<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();

	public FactoryFinder(String path) {
		this.path = path;
	}

	/**
	 * A new instance of the class named for the key.
	 */
	@SuppressWarnings("deprecation")
	public Object newInstance(String key) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> c = classes.get(key);
		if (c == null) {
			c = loadClass(key);
			// Racing threads may each load the class; the map keeps the first one, and the other
			// class is used only for that one call.
			classes.putIfAbsent(key, c);
		}
		// Only the class is cached: every call makes a new instance through the no-argument
		// constructor.
		return c.newInstance();
	}

	private Class<?> loadClass(String key) throws IOException, ClassNotFoundException {
		// The context loader comes first so that resources and classes of the calling application
		// are found. The class's own loader is used when none is set.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = FactoryFinder.class.getClassLoader();
		// path and key are joined as they are, so any separator belongs at the end of path.
		String resource = path + key;
		InputStream in = loader.getResourceAsStream(resource);
		if (in == null)
			throw new IOException("no resource " + resource);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// '#' starts a comment anywhere on a line. Blank lines are skipped, and only the
				// first name counts.
				int comment = line.indexOf('#');
				if (comment >= 0)
					line = line.substring(0, comment);
				line = line.trim();
				if (line.length() > 0)
					return Class.forName(line, true, loader);
			}
		} finally {
			in.close();
		}
		throw new IOException("no class name in " + resource);
	}
}
