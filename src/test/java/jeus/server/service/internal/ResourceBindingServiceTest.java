package jeus.server.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.server.ServerContextImpl;
import jeus.util.server.JeusEnvironment;

/**
 * The resources of domain.xml bound by their boot services into the server's naming, as a server
 * start reads the file: mail sessions and URLs of the domain, and the custom resources the server
 * names in its custom-resource-refs.
 */
class ResourceBindingServiceTest {
	@TempDir
	Path domainDir;

	@BeforeEach
	void server() throws Exception {
		ServerContextImpl context = new ServerContextImpl();
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		context.createDomainContext("d1", domainDir.toString());
		Files.createDirectories(domainDir.resolve("config"));
		Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<id>1</id><admin-server-name>adminServer</admin-server-name>"
				+ "<servers><server><name>adminServer</name></server>"
				+ "<server><name>ms1</name><custom-resource-refs><name>custom/session</name></custom-resource-refs></server></servers>"
				+ "<resources>"
				+ customResource("custom/session") + customResource("custom/other")
				+ "<mail-source><mail-entry><export-name>mail/main</export-name>"
				+ "<mail-property><name>mail.smtp.host</name><value>mail.example.com</value></mail-property></mail-entry></mail-source>"
				+ "<url-source><url-entry><export-name>url/home</export-name><url>http://www.example.com/</url></url-entry></url-source>"
				+ "</resources>"
				+ "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name></security-domain>"
				+ "</security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
		JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
		root.setServerName("ms1");
		root.loadConfiguration();
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable<>()));
	}

	/**
	 * A mail session made by the tree's own object factory from the resource's properties.
	 */
	private static String customResource(String exportName) {
		return "<custom-resource><custom-resource-property><name>mail.smtp.host</name><value>" + exportName
				+ "</value></custom-resource-property><export-name>" + exportName + "</export-name>"
				+ "<factory-class-name>jeus.jndi.objectfactory.MailSessionResourceFactory</factory-class-name>"
				+ "<resource-class-name>javax.mail.Session</resource-class-name></custom-resource>";
	}

	@AfterEach
	void noServer() throws Exception {
		JNDIClientFactory.setJNDIClient(null);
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
		assertThrows(NameNotFoundException.class, () -> context.lookup("url/home"));
	}
}
