package jeus.cdi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;

/**
 * An EJB module scanned for CDI as ModuleInfo does it: CDIScanner.scanJar over the module's
 * exploded archive, with the module's class loader.
 */
class CDIScannerTest {
	@TempDir
	Path dir;

	@ApplicationScoped
	public static class Scoped {
	}

	public static class Plain {
	}

	private static String beansXml(String mode) {
		return "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"1.1\" bean-discovery-mode=\"" + mode
				+ "\"/>";
	}

	/** An exploded module with the two classes and the given extra entries (name, text). */
	private AbstractArchive module(String... entries) throws IOException {
		for (Class<?> cls : new Class<?>[] { Scoped.class, Plain.class }) {
			String name = cls.getName().replace('.', '/') + ".class";
			Path target = dir.resolve(name);
			Files.createDirectories(target.getParent());
			try (InputStream in = cls.getClassLoader().getResourceAsStream(name)) {
				Files.copy(in, target);
			}
		}
		for (int i = 0; i < entries.length; i += 2) {
			Path target = dir.resolve(entries[i]);
			Files.createDirectories(target.getParent());
			Files.write(target, entries[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return FileArchiveFactory.openArchiveStatic(dir.toFile());
	}

	private CDIArchiveInfo scan(AbstractArchive archive) throws Exception {
		return CDIScanner.scanJar(archive, getClass().getClassLoader(), "CDIScannerTest-module");
	}

	@Test
	void explicitArchiveGivesEveryClassAndItsBeansXml() throws Exception {
		CDIArchiveInfo info = scan(module("META-INF/beans.xml", beansXml("all")));
		assertEquals(Set.of(Scoped.class, Plain.class), info.getBeanClasses());
		assertEquals(Set.of(new File(dir.toFile(), "META-INF/beans.xml").getCanonicalFile()),
				Set.of(new File(info.getBeansXmlUrls().iterator().next().toURI()).getCanonicalFile()));
		assertEquals(CDIArchiveInfo.ModuleType.EJB, info.getModuleType());
	}

	@Test
	void annotatedArchiveGivesOnlyAnnotatedClassesAndKeepsItsBeansXml() throws Exception {
		CDIArchiveInfo info = scan(module("META-INF/beans.xml", beansXml("annotated")));
		assertEquals(Set.of(Scoped.class), info.getBeanClasses());
		assertEquals(1, info.getBeansXmlUrls().size(), "the beans.xml goes to Weld with the classes");
	}

	@Test
	void discoveryModeNoneOrAnExtensionWithoutBeansXmlIsNoBeanArchive() throws Exception {
		assertNull(scan(module("META-INF/beans.xml", beansXml("none"))));
		Files.delete(dir.resolve("META-INF/beans.xml"));
		assertNull(scan(module("META-INF/services/javax.enterprise.inject.spi.Extension", "x.Ext\n")));
	}
}
