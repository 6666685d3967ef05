package jeus.cdi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.deploy.archivist.FileArchiveFactory;

/**
 * An EJB module scanned for CDI as ModuleInfo does it: CDIScanner.scanJar over the module's
 * exploded archive, with the module's class loader. The module's classes are compiled for Java 8,
 * the class files the annotation checker reads.
 */
class CDIScannerTest {
	@TempDir
	Path dir;

	/**
	 * A beans.xml with the given bean-discovery-mode.
	 */
	private static String beansXml(String mode) {
		return "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"1.1\" bean-discovery-mode=\"" + mode
				+ "\"/>";
	}

	/**
	 * Scans a module holding app.Scoped (@ApplicationScoped) and app.Plain, and the given entries
	 * (name, text).
	 */
	private CDIArchiveInfo scan(String... entries) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/app"));
		Files.write(src.resolve("Scoped.java"), "package app; @javax.enterprise.context.ApplicationScoped public class Scoped {}".getBytes(StandardCharsets.UTF_8));
		Files.write(src.resolve("Plain.java"), "package app; public class Plain {}".getBytes(StandardCharsets.UTF_8));
		Path module = Files.createDirectories(dir.resolve("module"));
		// The jar or directory holding the CDI API, so javac can resolve @ApplicationScoped.
		String api = new File(ApplicationScoped.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The compiler returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp", api, "-d",
				module.toString(), src.resolve("Scoped.java").toString(), src.resolve("Plain.java").toString()));
		// Entries come in pairs of a path relative to the module and its text, so an odd count
		// fails on the last one.
		for (int i = 0; i < entries.length; i += 2) {
			Path target = module.resolve(entries[i]);
			Files.createDirectories(target.getParent());
			Files.write(target, entries[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		// The parent is the test's loader, so both sides share the CDI API classes. The loader is
		// closed once the scan returns.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { module.toUri().toURL() }, getClass().getClassLoader())) {
			return CDIScanner.scanJar(FileArchiveFactory.openArchiveStatic(module.toFile()), loader, "CDIScannerTest-module");
		}
	}

	/**
	 * Compared by name, because the classes come from the module's loader.
	 */
	private static Set<String> names(CDIArchiveInfo info) {
		Set<String> names = new HashSet<String>();
		for (Class<?> cls : info.getBeanClasses()) {
			names.add(cls.getName());
		}
		return names;
	}

	@Test
	void explicitArchiveGivesEveryClassAndItsBeansXml() throws Exception {
		CDIArchiveInfo info = scan("META-INF/beans.xml", beansXml("all"));
		assertEquals(Set.of("app.Scoped", "app.Plain"), names(info));
		assertEquals(1, info.getBeansXmlUrls().size());
		assertTrue(info.getBeansXmlUrls().iterator().next().getPath().endsWith("/META-INF/beans.xml"));
		assertEquals(CDIArchiveInfo.ModuleType.EJB, info.getModuleType());
	}

	@Test
	void annotatedArchiveGivesOnlyAnnotatedClassesAndKeepsItsBeansXml() throws Exception {
		CDIArchiveInfo info = scan("META-INF/beans.xml", beansXml("annotated"));
		assertEquals(Set.of("app.Scoped"), names(info));
		assertEquals(1, info.getBeansXmlUrls().size(), "the beans.xml goes to Weld with the classes");
	}

	@Test
	void discoveryModeNoneOrAnExtensionWithoutBeansXmlIsNoBeanArchive() throws Exception {
		assertNull(scan("META-INF/beans.xml", beansXml("none")));
		// Both scans use the same module directory, so the beans.xml from the first scan has to be
		// removed. Otherwise the second scan would see it.
		Files.delete(dir.resolve("module/META-INF/beans.xml"));
		assertNull(scan("META-INF/services/javax.enterprise.inject.spi.Extension", "x.Ext\n"));
	}
}
