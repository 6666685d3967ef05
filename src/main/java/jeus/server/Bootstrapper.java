package jeus.server;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jeus.server.classloader.RootClassLoader;

/**
 * Starts a server program inside the root class loader: the jars of the patch directory come
 * first, so that they override the classes they patch, then the class path of the JVM. The first
 * argument names the class whose main is called with the other arguments.
 */
public class Bootstrapper {
	/**
	 * Resolved against the jeus.home property.
	 */
	private static final String PATCH_DIR = "lib" + File.separator + "patch";

	public static void main(String[] args) throws Throwable {
		if (args.length == 0) {
			System.err.println("usage: " + Bootstrapper.class.getName() + " <main class> [arguments]");
			System.exit(1);
		}

		List<URL> urls = new ArrayList<URL>();
		for (File jar : getPatchJars()) {
			urls.add(jar.toURI().toURL());
		}
		// Empty entries are skipped, as from "a.jar::b.jar" or an unset property; they would
		// otherwise add the current directory.
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (entry.length() > 0) {
				urls.add(new File(entry).toURI().toURL());
			}
		}

		// The parent is the platform loader, not the application loader. This makes the class path
		// load through this loader, after the patch jars.
		RootClassLoader loader = new RootClassLoader(urls.toArray(new URL[urls.size()]),
				ClassLoader.getPlatformClassLoader());
		Thread.currentThread().setContextClassLoader(loader);

		Class<?> mainClass = Class.forName(args[0], true, loader);
		Method main = mainClass.getMethod("main", String[].class);
		try {
			// The cast passes the array as the single argument of main instead of spreading it as
			// varargs.
			main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Rethrows what main itself threw, not the reflection wrapper.
			throw e.getCause();
		}
	}

	static File getPatchDir() {
		String home = System.getProperty("jeus.home");
		// Without jeus.home there is no patch directory and no patch jars.
		return home == null ? null : new File(home, PATCH_DIR);
	}

	/**
	 * The jars of the patch directory in name order.
	 */
	static List<File> getPatchJars() {
		List<File> jars = new ArrayList<File>();
		File dir = getPatchDir();
		// listFiles gives null when the directory is missing or is not a directory.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			// Name order decides which jar wins when two patch the same class.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".jar")) {
					jars.add(file);
				}
			}
		}
		return jars;
	}

	/**
	 * The patches applied: the patch directory, then for each of its jars the classes it holds.
	 */
	public static TreeMap<String, HashMap<String, ArrayList<String>>> getPatchInfo() {
		TreeMap<String, HashMap<String, ArrayList<String>>> info = new TreeMap<String, HashMap<String, ArrayList<String>>>();
		List<File> jars = getPatchJars();
		if (jars.isEmpty()) {
			return info;
		}

		HashMap<String, ArrayList<String>> byJar = new HashMap<String, ArrayList<String>>();
		for (File jar : jars) {
			ArrayList<String> classes = new ArrayList<String>();
			try {
				JarFile jarFile = new JarFile(jar);
				try {
					Enumeration<JarEntry> entries = jarFile.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if (name.endsWith(".class")) {
							// For example, "a/b/C.class" gives "a.b.C"; 6 is the length of
							// ".class".
							classes.add(name.substring(0, name.length() - 6).replace('/', '.'));
						}
					}
				} finally {
					jarFile.close();
				}
			} catch (IOException e) {
				// A jar that cannot be read lists its error text in place of its classes.
				classes.add(e.toString());
			}
			byJar.put(jar.getName(), classes);
		}
		// Not null here: having any patch jars means jeus.home is set.
		info.put(getPatchDir().getPath(), byJar);
		return info;
	}
}
