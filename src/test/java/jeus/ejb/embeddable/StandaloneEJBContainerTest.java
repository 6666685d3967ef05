package jeus.ejb.embeddable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJBException;
import javax.ejb.Stateless;
import javax.ejb.embeddable.EJBContainer;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import jeus.server.TrialDomain;
import jeus.util.server.JeusEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandaloneEJBContainerTest {

	private static final String[] GREETER = { "GreeterBean", "package emb;\n"
			+ "@javax.ejb.Stateless public class GreeterBean {\n"
			+ "  public String greet(String name) { return \"hello \" + name; }\n"
			+ "  public void refuse() throws RefusedException { throw new RefusedException(\"refused\"); }\n"
			+ "  public void fail() { throw new IllegalStateException(\"broken\"); }\n"
			+ "}\n",
			"RefusedException", "package emb;\n"
			+ "public class RefusedException extends Exception {\n"
			+ "  public RefusedException(String m) { super(m); }\n"
			+ "}\n" };

	private static final String[] SESSION_BEANS = {
			"Counter", "package emb; @javax.ejb.Local public interface Counter { int next(); String hello(String n); }",
			"CounterBean", "package emb; @javax.ejb.Stateful public class CounterBean implements Counter {\n"
			+ "  int n; @javax.ejb.EJB Greeter greeter; @javax.ejb.EJB Registry registry;\n"
			+ "  @javax.annotation.Resource(name = \"prefix\") String prefix;\n"
			+ "  public int next() { registry.count(); return ++n; }\n"
			+ "  public String hello(String x) { return prefix + greeter.greet(x) + registry.total(); } }",
			"Greeter", "package emb; @javax.ejb.Local public interface Greeter { String greet(String n); }",
			"GreeterBean", "package emb; @javax.ejb.Stateless @javax.interceptor.Interceptors(Upper.class)\n"
			+ "public class GreeterBean implements Greeter { public String greet(String n) { return \"hello \" + n; } }",
			"Upper", "package emb; public class Upper { @javax.interceptor.AroundInvoke\n"
			+ "  public Object up(javax.interceptor.InvocationContext c) throws Exception { return ((String) c.proceed()).toUpperCase(); } }",
			"Registry", "package emb; @javax.ejb.Singleton @javax.ejb.LocalBean public class Registry { int total;\n"
			+ "  public void count() { total++; } public int total() { return total; } }",
			"META-INF/ejb-jar.xml", "<ejb-jar xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.2\"><enterprise-beans>"
			+ "<session><ejb-name>CounterBean</ejb-name><env-entry><env-entry-name>prefix</env-entry-name>"
			+ "<env-entry-type>java.lang.String</env-entry-type><env-entry-value>says </env-entry-value></env-entry></session>"
			+ "</enterprise-beans></ejb-jar>" };

	private static final String[] TIMERS = {
			"Ticker", "package emb; @javax.ejb.Singleton @javax.ejb.Startup public class Ticker {\n"
			+ "  @javax.annotation.Resource javax.ejb.TimerService timers; public int ticks, once;\n"
			+ "  @javax.annotation.PostConstruct void start() { timers.createSingleActionTimer(100, new javax.ejb.TimerConfig(\"once\", false)); }\n"
			+ "  @javax.ejb.Timeout void timeout(javax.ejb.Timer t) { once++; }\n"
			+ "  @javax.ejb.Schedule(second = \"*\", minute = \"*\", hour = \"*\", persistent = false) void tick() { ticks++; }\n"
			+ "  public int ticks() { return ticks; } public int once() { return once; } }" };

	private static final String[] SINGLETONS = {
			"Order", "package emb; public class Order { public static final StringBuffer SEEN = new StringBuffer(); }",
			"A", "package emb; @javax.ejb.Singleton @javax.ejb.Startup @javax.ejb.DependsOn({ \"C\", \"B\" }) public class A {\n"
			+ "  @javax.annotation.PostConstruct void init() { Order.SEEN.append('A'); } public String seen() { return Order.SEEN.toString(); } }",
			"B", "package emb; @javax.ejb.Singleton @javax.ejb.DependsOn(\"C\") public class B {\n"
			+ "  @javax.annotation.PostConstruct void init() { Order.SEEN.append('B'); } }",
			"C", "package emb; @javax.ejb.Singleton @javax.ejb.DependsOn(\"D\") public class C {\n"
			+ "  @javax.annotation.PostConstruct void init() { Order.SEEN.append('C'); } }",
			"D", "package emb; @javax.ejb.Singleton public class D {\n"
			+ "  @javax.annotation.PostConstruct void init() { Order.SEEN.append('D'); } }" };

	private static final String[] SYNCHRONIZED = {
			"Tally", "package emb; @javax.ejb.Local public interface Tally { void add(); int begins(); }",
			"TallyBean", "package emb; @javax.ejb.Stateful public class TallyBean implements Tally, javax.ejb.SessionSynchronization {\n"
			+ "  int begins; public void add() {} public int begins() { return begins; }\n"
			+ "  public void afterBegin() { begins++; } public void beforeCompletion() {} public void afterCompletion(boolean c) {} }",
			"Batch", "package emb; @javax.ejb.Stateless public class Batch { @javax.ejb.EJB Tally tally;\n"
			+ "  public int addTwice() { tally.add(); tally.add(); return tally.begins(); } }" };

	private static final String[] OVERLOADS = {
			"Show", "package emb; @javax.ejb.Local public interface Show { String show(Object o); String show(String s); }",
			"ShowBean", "package emb; @javax.ejb.Stateless @javax.interceptor.Interceptors(Seen.class) public class ShowBean implements Show {\n"
			+ "  public String show(Object o) { return \"object\"; } public String show(String s) { return \"string\"; } }",
			"Seen", "package emb; public class Seen { @javax.interceptor.AroundInvoke public Object seen(javax.interceptor.InvocationContext c)\n"
			+ "  throws Exception { return c.getMethod().getParameterTypes()[0].getSimpleName() + \" \" + c.proceed(); } }" };

	private static final String[] GENERIC_METHOD = {
			"Echo", "package emb; @javax.ejb.Local public interface Echo { <T> T echo(T t); }",
			"EchoBean", "package emb; @javax.ejb.Stateless public class EchoBean implements Echo { public <T> T echo(T t) { return t; } }" };

	interface ContainerUse {
		void run(EJBContainer container) throws Throwable;
	}

	/**
	 * Compiles the module "emb" from name/text pairs (classes of package emb, or files with a path)
	 * into dir/emb with this JDK's compiler.
	 */
	private static File compileModule(Path dir, String[] files) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/emb"));
		File out = Files.createDirectories(dir.resolve("emb")).toFile();
		String api = new File(Stateless.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> args = new ArrayList<String>(Arrays.asList("-nowarn", "-cp", api, "-d", out.getPath()));
		for (int i = 0; i < files.length; i += 2) {
			Path file = files[i].contains("/") ? out.toPath().resolve(files[i]) : src.resolve(files[i] + ".java");
			Files.createDirectories(file.getParent());
			Files.writeString(file, files[i + 1]);
			if (!files[i].contains("/"))
				args.add(file.toString());
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
		return out;
	}

	/**
	 * Compiles the module "emb" and runs the use with an embeddable container that deploys it from
	 * the class path.
	 */
	private static void withModule(Path dir, String[] files, ContainerUse use) throws Throwable {
		File out = compileModule(dir, files);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(EJBContainer.MODULES, "emb");
		Thread thread = Thread.currentThread();
		ClassLoader previousLoader = thread.getContextClassLoader();
		String classPath = System.getProperty("java.class.path");
		String[] namingKeys = { "java.naming.factory.initial", "java.naming.factory.url.pkgs" };
		String[] naming = { System.getProperty(namingKeys[0]), System.getProperty(namingKeys[1]) };
		jeus.util.RuntimeContext runtime = JeusEnvironment.currentRuntimeContext();
		JeusEnvironment.ContextType type = JeusEnvironment.isRunningInServer() ? JeusEnvironment.ContextType.ServerContext
				: JeusEnvironment.isClientContainer() ? JeusEnvironment.ContextType.ClientContainer
				: JeusEnvironment.ContextType.Others;
		boolean embedded = JeusEnvironment.isEmbeddedContainer();
		// the container's home is .ejbembed under the working directory (not settable)
		File home = new File(".ejbembed");
		boolean homeExisted = home.exists();
		// the log directory property is read once per JVM: another test may have fixed it to "tmlog"
		File tmLog = new File("tmlog");
		boolean tmLogExisted = tmLog.exists();
		System.setProperty("jeus.tm.logdir", dir.resolve("tmlog").toString());
		try (URLClassLoader appLoader = new URLClassLoader(new URL[] { out.toURI().toURL() }, previousLoader)) {
			// the application's class path: the module only
			System.setProperty("java.class.path", out.getPath());
			thread.setContextClassLoader(appLoader);
			EJBContainer container = EJBContainer.createEJBContainer(props);
			try {
				use.run(container);
			} finally {
				container.close();
			}
			assertNull(container.getContext());
		} finally {
			thread.setContextClassLoader(previousLoader);
			System.setProperty("java.class.path", classPath);
			System.clearProperty("jeus.tm.logdir");
			for (int i = 0; i < naming.length; i++) {
				if (naming[i] == null)
					System.clearProperty(namingKeys[i]);
				else
					System.setProperty(namingKeys[i], naming[i]);
			}
			JeusEnvironment.init(runtime, type);
			JeusEnvironment.setEmbeddedContainer(embedded);
			if (!homeExisted)
				jeus.util.file.FileUtils.deleteDirectoryRecursively(home);
			if (!tmLogExisted)
				jeus.util.file.FileUtils.deleteDirectoryRecursively(tmLog);
		}
	}

	private static Object call(Object bean, String name, Object... args) throws Throwable {
		Method m = Arrays.stream(bean.getClass().getMethods()).filter(x -> x.getName().equals(name)).findFirst().get();
		try {
			return m.invoke(bean, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Test
	void deploysModuleFromClassPathAndAnswersThroughGlobalName(@TempDir Path dir) throws Throwable {
		withModule(dir, GREETER, container -> {
			Object bean = container.getContext().lookup("java:global/emb/GreeterBean");
			assertEquals("hello duke", call(bean, "greet", "duke"));

			Throwable refused = assertThrows(Throwable.class, () -> call(bean, "refuse"));
			assertEquals("emb.RefusedException", refused.getClass().getName());
			assertEquals("refused", refused.getMessage());

			EJBException failed = assertThrows(EJBException.class, () -> call(bean, "fail"));
			assertInstanceOf(IllegalStateException.class, failed.getCausedByException());
		});
	}

	/**
	 * A stateful bean keeps its state per reference and reaches, through the references and the
	 * environment entry injected into it, a stateless bean behind an interceptor and a singleton.
	 */
	@Test
	void sessionBeansCallEachOtherThroughInjectedReferences(@TempDir Path dir) throws Throwable {
		withModule(dir, SESSION_BEANS, container -> {
			Object first = container.getContext().lookup("java:global/emb/CounterBean!emb.Counter");
			assertEquals(1, call(first, "next"));
			assertEquals(2, call(first, "next"));
			Object second = container.getContext().lookup("java:global/emb/CounterBean!emb.Counter");
			assertEquals(1, call(second, "next"));
			assertEquals("says HELLO DUKE3", call(second, "hello", "duke"));
		});
	}

	/**
	 * A startup singleton that depends on two singletons, one of which depends on the other, starts
	 * after all of them, each dependency first.
	 */
	@Test
	void startupSingletonStartsAfterItsDependencies(@TempDir Path dir) throws Throwable {
		withModule(dir, SINGLETONS, container -> {
			Object bean = container.getContext().lookup("java:global/emb/A");
			assertEquals("DCBA", call(bean, "seen"));
		});
	}

	/** A program that deploys the module in an embeddable container and closes it ends with its main method. */
	@Test
	void programEndsAfterClosingItsContainer(@TempDir Path dir) throws Throwable {
		String[] files = Arrays.copyOf(GREETER, GREETER.length + 2);
		files[GREETER.length] = "Main";
		files[GREETER.length + 1] = "package emb; public class Main { public static void main(String[] args) {\n"
				+ "  java.util.Map<String, Object> props = new java.util.HashMap<String, Object>();\n"
				+ "  props.put(javax.ejb.embeddable.EJBContainer.MODULES, \"emb\");\n"
				+ "  javax.ejb.embeddable.EJBContainer.createEJBContainer(props).close(); } }";
		File out = compileModule(dir, files);
		try (TrialDomain processes = new TrialDomain()) {
			List<String> command = processes.java("emb.Main");
			int classPath = command.indexOf("-classpath") + 1;
			command.set(classPath, command.get(classPath) + File.pathSeparator + out);
			Process program = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
					.redirectOutput(dir.resolve("program.log").toFile()).start();
			boolean ended = program.waitFor(2, TimeUnit.MINUTES);
			program.destroyForcibly();
			assertTrue(ended, "the program still runs after its container was closed");
			assertEquals(0, program.exitValue());
		}
	}

	/** A programmatic single-action timer fires once and a non-persistent schedule every second. */
	@Test
	void timersFire(@TempDir Path dir) throws Throwable {
		withModule(dir, TIMERS, container -> {
			Object ticker = container.getContext().lookup("java:global/emb/Ticker");
			Thread.sleep(2500);
			assertEquals(1, call(ticker, "once"));
			assertTrue((Integer) call(ticker, "ticks") >= 2, String.valueOf(call(ticker, "ticks")));
		});
	}

	/** A stateful bean that its caller's transaction reaches twice begins in that transaction once. */
	@Test
	void statefulBeanBeginsOncePerTransaction(@TempDir Path dir) throws Throwable {
		withModule(dir, SYNCHRONIZED, container -> {
			Object batch = container.getContext().lookup("java:global/emb/Batch");
			assertEquals(1, call(batch, "addTwice"));
		});
	}

	/** An interceptor sees the overload that the client calls, whatever its argument's class. */
	@Test
	void interceptorSeesTheCalledOverload(@TempDir Path dir) throws Throwable {
		withModule(dir, OVERLOADS, container -> {
			Object bean = container.getContext().lookup("java:global/emb/ShowBean");
			assertEquals("Object object", bean.getClass().getMethod("show", Object.class).invoke(bean, "duke"));
			assertEquals("String string", bean.getClass().getMethod("show", String.class).invoke(bean, "duke"));
		});
	}

	/** A business interface may declare a generic method: its type variable stands for its bound. */
	@Test
	void genericBusinessMethodDeploysAndAnswers(@TempDir Path dir) throws Throwable {
		withModule(dir, GENERIC_METHOD, container -> {
			Object bean = container.getContext().lookup("java:global/emb/EchoBean");
			assertEquals("duke", call(bean, "echo", "duke"));
		});
	}
}
