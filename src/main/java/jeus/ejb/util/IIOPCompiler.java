package jeus.ejb.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import com.sun.corba.ee.spi.orb.ORB;
import com.sun.corba.ee.spi.presentation.rmi.PresentationManager;

/**
 * Prepares the IIOP stubs and ties of the generated EJB classes. The server's ORB makes stubs and
 * ties at run time from the remote interfaces, so nothing is written to disk; this checks, with the
 * arguments of the old rmic command line, that every named class loads from the class path and is
 * a valid RMI-IIOP type, so that an invalid bean fails at deployment and not at its first call.
 */
public class IIOPCompiler {

	private IIOPCompiler() {
	}

	/**
	 * @param args rmic style arguments: options such as -classpath path, -d dir, -iiop, -poa, then
	 *            the class names
	 * @throws Exception when a class can't be loaded or isn't a valid RMI-IIOP type
	 */
	public static void compile(String[] args) throws Exception {
		String classpath = null;
		List<String> classNames = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Both options take a value, which is skipped; only the -classpath value is kept, and
			// a trailing -classpath without a value is ignored.
			if (arg.equals("-classpath") || arg.equals("-d")) {
				if (arg.equals("-classpath") && i + 1 < args.length) {
					classpath = args[i + 1];
				}
				i++;
			} else if (!arg.startsWith("-")) {
				classNames.add(arg);
			}
		}

		// The class path entries are searched after this parent, so a class it already sees is
		// loaded from it.
		ClassLoader parent = Thread.currentThread().getContextClassLoader();
		if (parent == null) {
			parent = IIOPCompiler.class.getClassLoader();
		}
		List<URL> urls = new ArrayList<URL>();
		if (classpath != null) {
			// Empty entries between separators are skipped.
			StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
			while (st.hasMoreTokens()) {
				urls.add(new File(st.nextToken()).toURI().toURL());
			}
		}

		PresentationManager pm = ORB.getPresentationManager();
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), parent)) {
			for (String className : classNames) {
				// false keeps static initializers of the bean classes from running during the
				// check.
				Class<?> cls = Class.forName(className, false, loader);
				// This does the check: a class that isn't a valid RMI-IIOP type fails here.
				pm.getClassData(cls);
				// Drops the cached data, so the manager keeps no hold on classes of a loader about
				// to be closed.
				pm.flushClass(cls);
			}
		}
	}
}
