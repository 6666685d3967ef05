package jeus.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.rmi.spec.server.UnicastRemoteObject;
import jeus.server.TrialDomain;
import jeus.util.properties.JeusManagerPropertyValues;
import jeus.util.server.JeusEnvironment;

/**
 * Clients in this process, another than the server's, against the admin server of the shipped
 * home: its naming server on the base listener, and a remote object that code of the server (a
 * lifecycle invocation at BOOT) exports through jeus.rmi and binds into the server's naming.
 */
class RemoteClientsTest {
	private static TrialDomain domain;

	public interface Greeter extends Remote {
		String greet(String name) throws RemoteException;
	}

	/** Runs inside the server at BOOT (domain.xml lifecycle-invocation). */
	public static class GreeterBoot implements Greeter {
		public static void export() throws Exception {
			Remote stub = UnicastRemoteObject.exportObject(new GreeterBoot(),
					JeusManagerPropertyValues.getDefaultRMIPortForJeusRmi());
			Context ctx = new InitialContext();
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

	@BeforeAll
	static void startAdminServer() throws Exception {
		domain = new TrialDomain();
		Path domainXml = domain.config().resolve("domain.xml");
		String xml = new String(Files.readAllBytes(domainXml), StandardCharsets.UTF_8);
		String invocation = "<lifecycle-invocation><class-name>" + GreeterBoot.class.getName() + "</class-name>"
				+ "<invocation><invocation-method><method-name>export</method-name></invocation-method>"
				+ "<invocation-type>BOOT</invocation-type></invocation></lifecycle-invocation>";
		int adminListeners = xml.indexOf("<listeners>");
		xml = xml.substring(0, adminListeners) + invocation + xml.substring(adminListeners);
		Files.write(domainXml, xml.getBytes(StandardCharsets.UTF_8));
		assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
	}

	@AfterAll
	static void stop() {
		if (domain != null)
			domain.close();
	}

	static Hashtable<String, String> clientEnv() {
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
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
		assertTrue(names.containsAll(Set.of("queue", "greeter")), names.toString());
		ctx.unbind("RemoteClientsTest/queue");
		assertThrows(NameNotFoundException.class, () -> ctx.lookup("RemoteClientsTest/queue"));
		ctx.close();
	}

	@Test
	void remoteObjectExportedByTheServer() throws Exception {
		Context ctx = new InitialContext(clientEnv());
		ctx.rebind("RemoteClientsTest/greeting", "welcome");
		Greeter greeter = (Greeter) ctx.lookup("RemoteClientsTest/greeter");
		assertEquals("hello client from " + TrialDomain.ADMIN + ", welcome", greeter.greet("client"));
		ctx.close();
	}
}
