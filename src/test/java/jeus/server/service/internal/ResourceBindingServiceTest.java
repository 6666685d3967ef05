package jeus.server.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.external.ResourceBootstrapper;
import jeus.external.ResourcePropertyInfo;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.server.ServerContextImpl;
import jeus.util.server.JeusEnvironment;

/**
 * The resources of domain.xml bound by their boot services into the server's naming, as a server
 * start reads the file: mail sessions and URLs of the domain, and the custom resources the server
 * names in its custom-resource-refs; the external resources the server references and its own.
 */
class ResourceBindingServiceTest {
	@TempDir
	Path domainDir;

	@BeforeEach
	void server() throws Exception {
		ServerContextImpl context = new ServerContextImpl();
		// The environment becomes a server context before the domain context is made on it;
		// noServer puts it back to Others, so each test starts from nothing.
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		context.createDomainContext("d1", domainDir.toString());
		Files.createDirectories(domainDir.resolve("config"));
		// ms1 names only custom/session and references only the external resource "domain",
		// besides its own "server". custom/other and "unreferenced" sit in the domain's resources
		// so the tests can show they are left unbound.
		Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<id>1</id><admin-server-name>adminServer</admin-server-name>"
				+ "<servers><server><name>adminServer</name></server>"
				+ "<server><name>ms1</name><custom-resource-refs><name>custom/session</name></custom-resource-refs>"
				+ externalResource("server") + "<external-resource-refs><name>domain</name></external-resource-refs></server></servers>"
				+ "<resources>"
				+ customResource("custom/session") + customResource("custom/other")
				+ externalResource("domain") + externalResource("unreferenced")
				+ "<mail-source><mail-entry><export-name>mail/main</export-name>"
				+ "<mail-property><name>mail.smtp.host</name><value>mail.example.com</value></mail-property></mail-entry></mail-source>"
				+ "<url-source><url-entry><export-name>url/home</export-name><url>http://www.example.com/</url></url-entry></url-source>"
				+ "</resources>"
				+ "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name></security-domain>"
				+ "</security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
		JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
		// The server name is set before loading, so the configuration is read as ms1's and its
		// refs decide what the services bind.
		root.setServerName("ms1");
		root.loadConfiguration();
		// Naming is a local client; noServer clears it again.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable<>()));
	}

	/**
	 * A mail session made by the tree's own object factory from the resource's properties.
	 */
	private static String customResource(String exportName) {
		// mail.smtp.host carries the export name, so a looked-up session shows which resource it
		// came from, e.g. "custom/session".
		return "<custom-resource><custom-resource-property><name>mail.smtp.host</name><value>" + exportName
				+ "</value></custom-resource-property><export-name>" + exportName + "</export-name>"
				+ "<factory-class-name>jeus.jndi.objectfactory.MailSessionResourceFactory</factory-class-name>"
				+ "<resource-class-name>javax.mail.Session</resource-class-name></custom-resource>";
	}

	private static String externalResource(String name) {
		// Class.getName gives the nested class's binary name, with '$', as the class to load by
		// name.
		return "<external-resource><class-name>" + Bootstrapper.class.getName() + "</class-name><name>" + name
				+ "</name><property><key>name</key><value>ext/" + name + "</value></property></external-resource>";
	}

	/**
	 * An external resource that binds its name property's value under that name.
	 */
	public static class Bootstrapper implements ResourceBootstrapper {
		private String name;

		public void setProperties(Map properties) {
			// The name is "ext/" plus the resource's own name, e.g. "ext/domain"; it must be set
			// before initResources uses it.
			name = (String) properties.get("name");
		}

		public void initResources(Context ctx) {
			try {
				// rebind replaces any object already under the name instead of failing on it.
				ctx.rebind(name, name);
			} catch (NamingException e) {
				throw new IllegalStateException(e);
			}
		}

		public void destroyResources(Context ctx) {
			try {
				ctx.unbind(name);
			} catch (NamingException e) {
				throw new IllegalStateException(e);
			}
		}

		public ResourcePropertyInfo[] getPropertyInfo() {
			// No property info is offered.
			return null;
		}

		public void modifyProperties(Map properties) {
		}

		public void reconfigResources(Context ctx) {
		}
	}

	@AfterEach
	void noServer() throws Exception {
		JNDIClientFactory.setJNDIClient(null);
		// The configuration root is a singleton; clearing its field makes the next test's
		// getInstance load its own domain.xml.
		Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
	}

	@Test
	void domainResourcesAreBoundAndUnbound() throws Exception {
		ResourceBindingService[] services = { JavaMailResourceService.getInstance(), URLResourceService.getInstance(),
				CustomResourceService.getInstance() };
		for (ResourceBindingService service : services)
			service.startService();
		// The same context is used after the stop, to show the names were unbound.
		Context context = ResourceBindingService.context();
		try {
			assertEquals("mail.example.com", ((Session) context.lookup("mail/main")).getProperty("mail.smtp.host"));
			assertEquals(new URL("http://www.example.com/"), context.lookup("url/home"));
			assertEquals("custom/session", ((Session) context.lookup("custom/session")).getProperty("mail.smtp.host"));
			// not named by the server
			assertThrows(NameNotFoundException.class, () -> context.lookup("custom/other"));
		} finally {
			for (ResourceBindingService service : services)
				service.stopService();
		}
		// Once stopped, the URL's name no longer resolves.
		assertThrows(NameNotFoundException.class, () -> context.lookup("url/home"));
	}

	@Test
	void externalResourcesOfTheServerAreStartedAndDestroyed() throws Exception {
		ExternalResourceService[] services = { ExternalResourceService.getInstance(), ServerExternalResourceService.getInstance() };
		for (ExternalResourceService service : services)
			service.startService();
		Context context = ResourceBindingService.context();
		try {
			assertEquals("ext/domain", context.lookup("ext/domain"));
			assertEquals("ext/server", context.lookup("ext/server"));
			// Only external resources that ms1 references, or that are its own, are started.
			assertThrows(NameNotFoundException.class, () -> context.lookup("ext/unreferenced"));
		} finally {
			for (ExternalResourceService service : services)
				service.stopService();
		}
		assertThrows(NameNotFoundException.class, () -> context.lookup("ext/domain"));
	}
}
