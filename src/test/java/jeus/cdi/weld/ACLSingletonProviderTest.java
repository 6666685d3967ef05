package jeus.cdi.weld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.net.URLClassLoader;

import jeus.server.classloader.ApplicationRootClassLoader;
import jeus.server.classloader.RootClassLoader;

import org.jboss.weld.bootstrap.api.Singleton;
import org.jboss.weld.bootstrap.api.helpers.RegistrySingletonProvider;
import org.junit.jupiter.api.Test;

/**
 * Weld's singletons are kept per application: each under the application's id, the context id Weld
 * names, and the static instance is the one of the thread's application, the topmost loader above
 * the thread's context loader below the applications' root loader, which all applications share.
 */
class ACLSingletonProviderTest {
	/**
	 * Runs call with loader as the thread's context loader, and restores the previous loader even
	 * when call throws.
	 */
	private static <T> T in(ClassLoader loader, java.util.concurrent.Callable<T> call) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			return call.call();
		} finally {
			thread.setContextClassLoader(old);
		}
	}

	@Test
	void eachApplicationFindsItsOwnContainer() throws Exception {
		String staticInstance = RegistrySingletonProvider.STATIC_INSTANCE;
		ClassLoader server = ACLSingletonProvider.class.getClassLoader();
		// Both applications sit under this root. application and other are the topmost loaders
		// below it, and module is a child of application.
		ClassLoader root = new ApplicationRootClassLoader(new RootClassLoader(RootClassLoader.DUMMY_URL, server));
		try (URLClassLoader application = new URLClassLoader(new URL[0], root);
				URLClassLoader module = new URLClassLoader(new URL[0], application);
				URLClassLoader other = new URLClassLoader(new URL[0], root)) {
			Singleton<String> singleton = new ACLSingletonProvider().create(String.class);
			in(module, () -> {
				singleton.set("app", "of the application");
				return null;
			});
			in(other, () -> {
				singleton.set("other", "of the other");
				return null;
			});
			// A lookup by explicit id does not depend on the context loader.
			assertEquals("of the application", in(other, () -> singleton.get("app")));
			// The value set under module resolves here, because module's topmost loader below root
			// is application.
			assertEquals("of the application", in(application, () -> singleton.get(staticInstance)));
			assertEquals("of the other", in(other, () -> singleton.get(staticInstance)));
			// The server's loader is not below root, so it belongs to no application.
			assertThrows(IllegalStateException.class, () -> in(server, () -> singleton.get(staticInstance)));
			in(application, () -> {
				singleton.clear("app");
				return null;
			});
			assertFalse(in(module, () -> singleton.isSet(staticInstance)));
			// Clearing by id removes the value for every loader, while other's value is kept.
			assertFalse(singleton.isSet("app"));
			assertEquals("of the other", in(other, () -> singleton.get(staticInstance)));
		}
	}
}
