package jeus.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.annotation.Resource;

import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.client.container.ClientContainer;
import jeus.rmi.spec.server.UnicastRemoteObject;
import jeus.server.Bootstrapper;
import jeus.server.TrialDomain;
import jeus.util.properties.JeusManagerPropertyValues;
import jeus.util.server.JeusEnvironment;

/**
 * Clients in this process, another than the server's, against the admin server of the shipped
 * home: its naming server on the base listener, and a remote object that code of the server (a
 * lifecycle invocation at BOOT) exports through jeus.rmi and binds into the server's naming.
 */
class RemoteClientsTest {
	/**
	 * One admin server for the whole class, so tests share the names under RemoteClientsTest.
	 */
	private static TrialDomain domain;

	public interface Greeter extends Remote {
		String greet(String name) throws RemoteException;
	}

	/** Runs inside the server at BOOT (domain.xml lifecycle-invocation). */
	public static class GreeterBoot implements Greeter {
		public static void export() throws Exception {
			// The stub, not the object, is bound, so a client calling it runs greet inside the
			// server.
			Remote stub = UnicastRemoteObject.exportObject(new GreeterBoot(),
					JeusManagerPropertyValues.getDefaultRMIPortForJeusRmi());
			Context ctx = new InitialContext();
			// The tests bind under this context, so it has to exist before any test runs.
			ctx.createSubcontext("RemoteClientsTest").bind("greeter", stub);
		}

		public String greet(String name) throws RemoteException {
			try {
				// what a remote client bound is seen by the server's own naming
				return "hello " + name + " from " + JeusEnvironment.getCurrentServerName() + ", "
						+ new InitialContext().lookup("RemoteClientsTest/greeting");
			} catch (Exception e) {
				throw new RemoteException("lookup in the server failed", e);
			}
		}
	}

	/** The main class of the application client jar the client container runs. */
	public static class ClientMain {
		/**
		 * Filled from the descriptor's env-entry ("hi"); serverGreeting is filled from the
		 * server's global name, so the client prints "hi welcome | ...".
		 */
		@Resource(name = "greeting")
		private static String greeting;

		@Resource(lookup = "RemoteClientsTest/greeting")
		private static String serverGreeting;

		public static void main(String[] args) throws Exception {
			// The resource-env-ref "greeter" whose lookup-name is RemoteClientsTest/greeter.
			Greeter greeter = (Greeter) new InitialContext().lookup("java:comp/env/greeter");
			System.out.println(greeting + " " + serverGreeting + " | " + greeter.greet(args[0]));
		}
	}

	/** The main class of a client jar whose manifest Class-Path and its library's name each other. */
	public static class CyclicMain {
		public static void main(String[] args) {
			System.out.println("started " + args[0]);
		}
	}

	@BeforeAll
	static void startAdminServer() throws Exception {
		domain = new TrialDomain();
		Path domainXml = domain.config().resolve("domain.xml");
		String xml = new String(Files.readAllBytes(domainXml), StandardCharsets.UTF_8);
		String invocation = "<lifecycle-invocation><class-name>" + GreeterBoot.class.getName() + "</class-name>"
				+ "<invocation><invocation-method><method-name>export</method-name></invocation-method>"
				+ "<invocation-type>BOOT</invocation-type></invocation></lifecycle-invocation>";
		// The additions go in before the first "<listeners>"; with none, indexOf gives -1 and
		// substring throws.
		int adminListeners = xml.indexOf("<listeners>");
		// enable-interop: the server's ORB for RMI-IIOP and CORBA clients
		xml = xml.substring(0, adminListeners) + "<enable-interop/>" + invocation + xml.substring(adminListeners);
		Files.write(domainXml, xml.getBytes(StandardCharsets.UTF_8));
		// The launch log is the failure message, so a failed start shows why.
		assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
	}

	@AfterAll
	static void stop() {
		// Null when the TrialDomain constructor threw.
		if (domain != null)
			domain.close();
	}

	static Hashtable<String, String> clientEnv() {
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
		// The admin server's base listener, where its naming server is reached.
		env.put(Context.PROVIDER_URL, "127.0.0.1:" + domain.adminPort);
		env.put(Context.SECURITY_PRINCIPAL, TrialDomain.USER);
		env.put(Context.SECURITY_CREDENTIALS, TrialDomain.PASSWORD);
		return env;
	}

	@Test
	void namingOfTheRunningServer() throws Exception {
		Context ctx = new InitialContext(clientEnv());
		ctx.bind("RemoteClientsTest/queue", "q1");
		assertEquals("q1", ctx.lookup("RemoteClientsTest/queue"));
		Set<String> names = new TreeSet<>();
		for (NamingEnumeration<NameClassPair> list = ctx.list("RemoteClientsTest"); list.hasMore();)
			names.add(list.next().getName());
		// containsAll, not equals: greeter is bound at boot, and other tests may add names under
		// the same context in any order.
		assertTrue(names.containsAll(Set.of("queue", "greeter")), names.toString());

		// a context delegated to a naming factory of the server, through the factory the server bound
		Hashtable<String, String> delegating = clientEnv();
		// Delegation is switched on, and the factory to delegate to is given under the
		// "jeus.jndi.delegate." prefix.
		delegating.put("jeus.jndi.delegate.enable", "true");
		delegating.put("jeus.jndi.delegate." + Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
		assertEquals("q1", new InitialContext(delegating).lookup("RemoteClientsTest/queue"));

		// Unbound again, so the name does not linger for later tests.
		ctx.unbind("RemoteClientsTest/queue");
		assertThrows(NameNotFoundException.class, () -> ctx.lookup("RemoteClientsTest/queue"));
		ctx.close();
	}

	@Test
	void contextHoldingBindingsIsNotDestroyed() throws Exception {
		Context ctx = new InitialContext(clientEnv());
		ctx.createSubcontext("RemoteClientsTest/held").bind("queue", "q1");
		// A subcontext that still holds a binding is refused, and its binding stays reachable.
		assertThrows(ContextNotEmptyException.class, () -> ctx.destroySubcontext("RemoteClientsTest/held"));
		assertEquals("q1", ctx.lookup("RemoteClientsTest/held/queue"));
		ctx.close();
	}

	@Test
	void remoteObjectExportedByTheServer() throws Exception {
		Context ctx = new InitialContext(clientEnv());
		// rebind, not bind, because applicationClientRunsAgainstTheServer binds the same name, and
		// the order of tests is not fixed.
		ctx.rebind("RemoteClientsTest/greeting", "welcome");
		Greeter greeter = (Greeter) ctx.lookup("RemoteClientsTest/greeter");
		// With greet("client") the server answers "hello client from " + TrialDomain.ADMIN + ",
		// welcome".
		assertEquals("hello client from " + TrialDomain.ADMIN + ", welcome", greeter.greet("client"));
		ctx.close();
	}

	@Test
	void applicationClientRunsAgainstTheServer() throws Exception {
		new InitialContext(clientEnv()).rebind("RemoteClientsTest/greeting", "welcome");
		String descriptor = "<application-client xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"7\">"
				+ "<env-entry><env-entry-name>greeting</env-entry-name><env-entry-type>java.lang.String</env-entry-type>"
				+ "<env-entry-value>hi</env-entry-value></env-entry>"
				+ "<resource-env-ref><resource-env-ref-name>greeter</resource-env-ref-name>"
				+ "<resource-env-ref-type>" + Greeter.class.getName() + "</resource-env-ref-type>"
				+ "<lookup-name>RemoteClientsTest/greeter</lookup-name></resource-env-ref></application-client>";
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		String output = runClient("greeting-client.jar", manifest, ClientMain.class, descriptor);
		assertTrue(output.contains("hi welcome | hello client from " + TrialDomain.ADMIN + ", welcome"), output);
	}

	@Test
	void applicationClientWithCyclicClassPathStarts() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The same Manifest is written twice: first into cyclic-lib.jar naming cyclic-client.jar,
		// then reset below to name cyclic-lib.jar for the client jar, so each jar names the other.
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "cyclic-client.jar");
		// The library jar holds only its manifest.
		new JarOutputStream(Files.newOutputStream(domain.home.resolve("cyclic-lib.jar")), manifest).close();
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "cyclic-lib.jar");
		String output = runClient("cyclic-client.jar", manifest, CyclicMain.class,
				"<application-client xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"7\"/>");
		assertTrue(output.contains("started client"), output);
	}

	/** Runs a client jar of the main class and descriptor in the client container of another process; returns its output. */
	private static String runClient(String name, Manifest manifest, Class<?> main, String descriptor) throws Exception {
		// This sets the caller's Manifest object as well as the jar's main class.
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, main.getName());
		Path jar = domain.home.resolve(name);
		// For ClientMain this is "jeus/jndi/RemoteClientsTest$ClientMain.class".
		String mainEntry = main.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
				InputStream mainClass = main.getClassLoader().getResourceAsStream(mainEntry)) {
			out.putNextEntry(new JarEntry("META-INF/application-client.xml"));
			out.write(descriptor.getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new JarEntry(mainEntry));
			mainClass.transferTo(out);
		}

		List<String> command = domain.java(Bootstrapper.class.getName(), ClientContainer.class.getName(),
				"-client", jar.toString(), "client");
		// the client's naming environment: the server and the user it names
		command.addAll(1, List.of("-D" + Context.PROVIDER_URL + "=127.0.0.1:" + domain.adminPort,
				"-D" + Context.SECURITY_PRINCIPAL + "=" + TrialDomain.USER, "-D" + Context.SECURITY_CREDENTIALS + "=" + TrialDomain.PASSWORD));
		Path log = domain.home.resolve(name + ".log");
		// Output goes to a file rather than a pipe, so the child never blocks on a pipe nobody
		// reads.
		Process client = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		try {
			// A client still running after a minute fails the test, with its log so far as the
			// message.
			assertTrue(client.waitFor(1, TimeUnit.MINUTES), Files.readString(log));
		} finally {
			// Kills a hung client; it has no effect on one that already ended.
			client.destroyForcibly();
		}
		String output = Files.readString(log);
		// A nonzero exit fails the test and shows the full output.
		assertEquals(0, client.exitValue(), output);
		return output;
	}

	@Test
	void orbOfTheServerAnswersWhereInteropIsEnabled() {
		Properties props = new Properties();
		// Chooses the ORB implementation instead of the JDK default.
		props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
		ORB orb = ORB.init(new String[0], props);
		try {
			// the server's ORB listens next to its base port and answers (GIOP) for what it does not serve
			org.omg.CORBA.Object unknown = orb.string_to_object(
					"corbaloc:iiop:1.2@127.0.0.1:" + (domain.adminPort + 1) + "/RemoteClientsTestUnknown");
			// OBJECT_NOT_EXIST can only come from a GIOP reply, so it proves the ORB answered; an
			// absent listener would fail differently.
			assertThrows(OBJECT_NOT_EXIST.class, unknown::_non_existent);
		} finally {
			// Destroyed in finally, so the client ORB's threads end even when the assertion fails.
			orb.destroy();
		}
	}
}
