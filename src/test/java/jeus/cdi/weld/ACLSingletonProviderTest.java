package jeus.cdi.weld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.net.URLClassLoader;

import org.jboss.weld.bootstrap.api.Singleton;
import org.junit.jupiter.api.Test;

/**
 * Weld's singletons are kept per application: the key is the topmost loader above the thread's
 * context loader that the server doesn't share, so the modules of one application see one value and
 * another application sees none.
 */
class ACLSingletonProviderTest {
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
	void modulesOfAnApplicationShareASingletonAndOtherApplicationsDoNot() throws Exception {
		ClassLoader server = ACLSingletonProvider.class.getClassLoader();
		try (URLClassLoader application = new URLClassLoader(new URL[0], server);
				URLClassLoader module = new URLClassLoader(new URL[0], application);
				URLClassLoader other = new URLClassLoader(new URL[0], server)) {
			Singleton<String> singleton = new ACLSingletonProvider().create(String.class);
			in(module, () -> {
				singleton.set("container", "of the application");
				return null;
			});
			assertEquals("of the application", in(application, () -> singleton.get("container")));
			assertFalse(in(other, () -> singleton.isSet("container")));
			assertThrows(IllegalStateException.class, () -> in(server, () -> singleton.get("container")));
			in(application, () -> {
				singleton.clear("container");
				return null;
			});
			assertFalse(in(module, () -> singleton.isSet("container")));
		}
	}
}
