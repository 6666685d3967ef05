package jeus.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.jndi.jns.delegate.BindingLogicalNamespace;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.objectfactory.MailSessionResource;
import jeus.util.ExecutionContext;
import jeus.util.RuntimeContext;
import jeus.util.server.JeusEnvironment;

/**
 * The naming service in process, wired as the embedded EJB container wires it: the naming server's
 * handler behind the local client, reached through JNSContextFactory and the java: URL contexts.
 */
class JNSContextTest {
	/**
	 * Saved so restore() puts back the environment that other tests in this JVM run with.
	 */
	private static RuntimeContext savedContext;
	private static JeusEnvironment.ContextType savedType;
	private static boolean savedEmbedded;

	@BeforeAll
	static void startEmbeddedNaming() {
		savedContext = JeusEnvironment.currentRuntimeContext();
		// Rebuilt from the two predicates, so only these three context types can be restored.
		savedType = JeusEnvironment.isRunningInServer() ? JeusEnvironment.ContextType.ServerContext
				: JeusEnvironment.isClientContainer() ? JeusEnvironment.ContextType.ClientContainer
				: JeusEnvironment.ContextType.Others;
		savedEmbedded = JeusEnvironment.isEmbeddedContainer();
		// as StandaloneEJBContainer.initialize and EJBEmbedRuntimeContext do
		JeusEnvironment.setServerType();
		JeusEnvironment.setEmbeddedContainer(true);
		// Installed before any InitialContext is made, so every context below reaches the naming
		// server's handler in this process.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable<>()));
	}

	@AfterAll
	static void restore() {
		// Clearing the installed client lets later tests get their own client from the factory.
		JNDIClientFactory.setJNDIClient(null);
		JeusEnvironment.init(savedContext, savedType);
		JeusEnvironment.setEmbeddedContainer(savedEmbedded);
	}

	/** The environment the container's InitialContexts carry. */
	private static Hashtable<String, String> containerEnv() {
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
		env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		env.put("jeus.jndi.jns.isstandalonecontianer", "true");
		return env;
	}

	/** The environment a bean container binds its local names with (BaseBeanContainer). */
	private static Hashtable<String, String> beanEnv() {
		Hashtable<String, String> env = containerEnv();
		env.put("jeus.jndi.jns.forcedbindings", "true");
		env.put("jeus.jndi.jns.localbindings", "true");
		env.put("jeus.jndi.jns.localcontextbindings", "false");
		return env;
	}

	private static Set<String> names(NamingEnumeration<NameClassPair> list) throws NamingException {
		Set<String> names = new TreeSet<>();
		while (list.hasMore()) {
			names.add(list.next().getName());
		}
		return names;
	}

	@Test
	void bindLookupRebindUnbind() throws Exception {
		Context ctx = new InitialContext(containerEnv());
		ctx.bind("jnsTestQueue", "q1");
		assertEquals("q1", ctx.lookup("jnsTestQueue"));
		// A bound name is refused, and the refused bind leaves the first value in place.
		assertThrows(NameAlreadyBoundException.class, () -> ctx.bind("jnsTestQueue", "q2"));
		assertEquals("q1", ctx.lookup("jnsTestQueue"));

		ctx.rebind("jnsTestQueue", "q2");
		// A fresh InitialContext sees the rebind, so the value lives in the shared naming and not
		// in ctx.
		assertEquals("q2", new InitialContext(containerEnv()).lookup("jnsTestQueue"));

		ctx.unbind("jnsTestQueue");
		assertThrows(NameNotFoundException.class, () -> ctx.lookup("jnsTestQueue"));
		ctx.close();
	}

	@Test
	void clusterUrlsAreRefusedInAnEmbeddedContainer() {
		Hashtable<String, String> env = containerEnv();
		// A cluster provider URL is refused while the embedded flag set in startEmbeddedNaming is
		// on.
		env.put(Context.PROVIDER_URL, "jeus://jnsTestCluster");
		NamingException e = assertThrows(NamingException.class, () -> new InitialContext(env));
		assertTrue(e.getMessage().contains("managed servers"), e.getMessage());
	}

	@Test
	void nestedBindingsAreListedAndReachedThroughTheSubcontext() throws Exception {
		// Forced bindings let "jnsTestBeans/a" be bound although no context "jnsTestBeans" was
		// created first.
		Context ctx = new InitialContext(beanEnv());
		ctx.bind("jnsTestBeans/a", "A");
		ctx.bind("jnsTestBeans/b", "B");
		assertEquals(Set.of("a", "b"), names(ctx.list("jnsTestBeans")));

		Context sub = (Context) ctx.lookup("jnsTestBeans");
		assertEquals("B", sub.lookup("b"));
		// An empty name lists the subcontext's own bindings.
		assertEquals(Set.of("a", "b"), names(sub.list("")));

		ctx.unbind("jnsTestBeans/a");
		assertEquals(Set.of("b"), names(ctx.list("jnsTestBeans")));
		// sub sees an unbind made through ctx, so it reads the same bindings rather than a copy of
		// them.
		assertThrows(NameNotFoundException.class, () -> sub.lookup("a"));
		ctx.close();
	}

	private static Map<String, Object> component(String name) {
		Map<String, Object> component = new HashMap<>();
		component.put(ExecutionContext.MODULE_NAME, "jnsTestModule");
		component.put(ExecutionContext.COMPONENT_NAME, name);
		return component;
	}

	@Test
	void compEnvIsTheRunningComponentsOwn() throws Exception {
		// The component pushed decides whose java:comp is read; popping in finally keeps the stack
		// balanced for the next test.
		ExecutionContext.push(component("Teller"));
		try {
			// as NamingEnvManager binds an env-entry of the component
			BindingLogicalNamespace.bind("java:comp/env/greeting", "hello", beanEnv());

			Context ctx = new InitialContext(containerEnv());
			assertEquals("hello", ctx.lookup("java:comp/env/greeting"));
			assertEquals("hello", ((Context) ctx.lookup("java:comp/env")).lookup("greeting"));
			// java:comp/env refuses binds through an InitialContext; entries go in only through
			// BindingLogicalNamespace.
			assertThrows(OperationNotSupportedException.class, () -> ctx.bind("java:comp/env/other", "x"));
		} finally {
			ExecutionContext.pop();
		}

		// A second component of the same module does not see Teller's entry.
		ExecutionContext.push(component("Auditor"));
		try {
			assertThrows(NameNotFoundException.class,
					() -> new InitialContext(containerEnv()).lookup("java:comp/env/greeting"));
		} finally {
			ExecutionContext.pop();
		}
	}

	@Test
	void referencesAreMadeIntoObjectsByTheirFactory() throws Exception {
		ExecutionContext.push(component("Mailer"));
		try {
			// as a mail-session reference of the component is bound (MailSessionRef)
			BindingLogicalNamespace.bind("java:comp/env/mail/Outbox",
					new MailSessionResource(Map.of("mail.host", "mailhost", "mail.from", "teller@example.com")), beanEnv());

			// The lookup returns a Session built from the resource's properties, not the
			// MailSessionResource that was bound.
			Session session = (Session) new InitialContext(containerEnv()).lookup("java:comp/env/mail/Outbox");
			assertEquals("mailhost", session.getProperty("mail.host"));
			assertEquals("teller@example.com", session.getProperty("mail.from"));
		} finally {
			ExecutionContext.pop();
		}
	}
}
