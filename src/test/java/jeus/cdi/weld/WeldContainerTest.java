package jeus.cdi.weld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;
import javax.tools.ToolProvider;

import org.jboss.weld.Container;
import org.jboss.weld.bootstrap.WeldBootstrap;
import org.jboss.weld.bootstrap.api.SingletonProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.cdi.util.CDIArchiveInfo;
import jeus.cdi.util.CDIScanner;
import jeus.deploy.archivist.FileArchiveFactory;

/**
 * The CDI container of a standalone EJB module, started as EJBModuleDeployer does it: the module
 * scanned by CDIScanner, Weld's singletons kept per application by ACLSingletonProvider (as
 * ServerDeploymentService sets it), and WeldContainer started with the module's class loader as
 * the thread's context loader.
 * Needs a Bean Validation provider on the class path (ValidationServicesImpl builds the default
 * factory) and the JVM option --add-opens java.base/java.lang=ALL-UNNAMED (Weld 2.4 defines its
 * proxy classes through ClassLoader.defineClass).
 */
class WeldContainerTest {
	@TempDir
	Path dir;

	/**
	 * The jar or directory the class was loaded from.
	 */
	private static String path(Class<?> cls) throws Exception {
		return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	@Test
	void beanOfTheModuleIsInjectedIntoAnother() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/app"));
		Files.write(src.resolve("Greeter.java"),
				"package app; public class Greeter { public String greet(String n) { return \"hello \" + n; } }"
						.getBytes(StandardCharsets.UTF_8));
		Files.write(src.resolve("Client.java"),
				("package app; public class Client { @javax.inject.Inject Greeter greeter;"
						+ " public String toString() { return greeter.greet(\"client\"); } }").getBytes(StandardCharsets.UTF_8));
		Path module = Files.createDirectories(dir.resolve("module"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp",
				path(Inject.class), "-d", module.toString(), src.resolve("Greeter.java").toString(),
				src.resolve("Client.java").toString()));
		Files.createDirectories(module.resolve("META-INF"));
		// An empty beans.xml makes the module an explicit archive. Greeter, which has no
		// annotation, becomes a bean only this way.
		Files.write(module.resolve("META-INF/beans.xml"), "<beans/>".getBytes(StandardCharsets.UTF_8));

		String applicationID = "WeldContainerTest-app";
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		WeldBootstrap bootstrap = null;
		try (URLClassLoader loader = new URLClassLoader(new URL[] { module.toUri().toURL() }, getClass().getClassLoader())) {
			CDIArchiveInfo info = CDIScanner.scanJar(FileArchiveFactory.openArchiveStatic(module.toFile()), loader,
					"WeldContainerTest-module");
			// The module holds no enterprise beans.
			info.setEjbDescImpls(new ArrayList<>());
			// Reset first, so a provider left by another test does not stand in the way.
			SingletonProvider.reset();
			SingletonProvider.initialize(new ACLSingletonProvider());
			// Set before the start, so the singletons are kept for this module's application.
			Thread.currentThread().setContextClassLoader(loader);
			bootstrap = WeldContainer.startCDIContainer(applicationID, info, loader, null, null, "WeldContainerTest-module");

			// The module is the only bean archive, so the first manager is its own.
			BeanManager manager = Container.instance(applicationID).beanDeploymentArchives().values().iterator().next();
			Class<?> client = loader.loadClass("app.Client");
			Bean<?> bean = manager.resolve(manager.getBeans(client));
			Object reference = manager.getReference(bean, client, manager.createCreationalContext(bean));
			assertEquals("hello client", reference.toString());
		} finally {
			// Shutdown comes before the context loader is restored and the provider is reset,
			// since the singletons are looked up through that loader.
			if (bootstrap != null) {
				bootstrap.shutdown();
			}
			Thread.currentThread().setContextClassLoader(old);
			SingletonProvider.reset();
		}
	}
}
