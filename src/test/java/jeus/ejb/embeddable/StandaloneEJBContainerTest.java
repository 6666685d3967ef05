package jeus.ejb.embeddable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.Stateless;
import javax.ejb.embeddable.EJBContainer;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import jeus.util.server.JeusEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandaloneEJBContainerTest {

	private static final String BEAN = "package emb;\n"
			+ "@javax.ejb.Stateless public class GreeterBean {\n"
			+ "  public String greet(String name) { return \"hello \" + name; }\n"
			+ "  public void refuse() throws RefusedException { throw new RefusedException(\"refused\"); }\n"
			+ "  public void fail() { throw new IllegalStateException(\"broken\"); }\n"
			+ "}\n";
	private static final String EXCEPTION = "package emb;\n"
			+ "public class RefusedException extends Exception {\n"
			+ "  public RefusedException(String m) { super(m); }\n"
			+ "}\n";

	/** Compiles the bean module into dir/emb (Java 8 class files, which the ASM generator reads). */
	private static File module(Path dir) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/emb"));
		Files.writeString(src.resolve("GreeterBean.java"), BEAN);
		Files.writeString(src.resolve("RefusedException.java"), EXCEPTION);
		File out = Files.createDirectories(dir.resolve("emb")).toFile();
		String api = new File(Stateless.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		assertEquals(0, javac.run(null, null, null, "--release", "8", "-nowarn", "-cp", api, "-d", out.getPath(),
				src.resolve("GreeterBean.java").toString(), src.resolve("RefusedException.java").toString()));
		return out;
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
		File moduleDir = module(dir);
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
		try (URLClassLoader appLoader = new URLClassLoader(new URL[] { moduleDir.toURI().toURL() }, previousLoader)) {
			// the application's class path: the module only
			System.setProperty("java.class.path", moduleDir.getPath());
			thread.setContextClassLoader(appLoader);
			EJBContainer container = EJBContainer.createEJBContainer(props);
			try {
				Object bean = container.getContext().lookup("java:global/emb/GreeterBean");
				assertEquals("hello duke", call(bean, "greet", "duke"));

				Throwable refused = assertThrows(Throwable.class, () -> call(bean, "refuse"));
				assertEquals("emb.RefusedException", refused.getClass().getName());
				assertEquals("refused", refused.getMessage());

				EJBException failed = assertThrows(EJBException.class, () -> call(bean, "fail"));
				assertInstanceOf(IllegalStateException.class, failed.getCausedByException());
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
}
