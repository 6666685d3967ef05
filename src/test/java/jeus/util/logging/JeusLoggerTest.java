package jeus.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.server.ServerContextImpl;
import jeus.util.RuntimeContext;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ConsoleHandlerType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * A message of a catalog is logged at the catalog's level, with the catalog's text and the
 * arguments filled in.
 */
class JeusLoggerTest {
	private final JeusLogger logger = JeusLogger.getLogger("jeus.test.logger");
	private final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
	private final Handler capture = new Handler() {
		@Override
		public void publish(LogRecord record) {
			records.add(record);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@BeforeEach
	void setUp() {
		logger.setUseParentHandlers(false);
		logger.addHandler(capture);
	}

	@AfterEach
	void tearDown() {
		logger.removeHandler(capture);
		JeusLogger.unsetLogOffInThread();
	}

	@Test
	void logsCatalogMessageWithItsArguments() {
		IllegalStateException failure = new IllegalStateException("boom");
		// as J2EEManagedObject logs it: the arguments as one array, then the exception
		logger.log(JeusMessage_JMX.JMX_16_LEVEL, JeusMessage_JMX.JMX_16, new String[] { "parent", "child" }, failure);

		assertEquals(1, records.size());
		LogRecord record = records.get(0);
		assertEquals(Level.SEVERE, record.getLevel());
		assertSame(failure, record.getThrown());
		String line = new SimpleFormatter().format(record);
		assertTrue(line.contains("[SEVERE]"), line);
		assertTrue(line.contains("[jeus.test.logger] [JMX-16] An error has occurred while adding child child to the parent parent."),
				line);
	}

	@Test
	void nothingIsLoggedBelowTheLevelOrWhileOffInThread() {
		logger.setLevel(Level.INFO);
		logger.log(JeusMessage_JMX.JMX_17_LEVEL, JeusMessage_JMX.JMX_17, "x");
		JeusLogger.setLogOffInThread();
		logger.log(JeusMessage_JMX.JMX_16_LEVEL, JeusMessage_JMX.JMX_16, "a", "b");
		logger.directLog("direct");
		JeusLogger.unsetLogOffInThread();
		assertTrue(records.isEmpty());
		logger.directLog("direct");
		assertEquals("direct", ((JeusLogRecord) records.get(0)).getFormattedMessage(null));
	}

	@Test
	void serverLogFromABaseTimeSkipsShortBracketedLines(@TempDir Path domainDir) throws Exception {
		RuntimeContext savedContext = JeusEnvironment.currentRuntimeContext();
		JeusEnvironment.ContextType savedType = JeusEnvironment.isServerContext() ? JeusEnvironment.ContextType.ServerContext
				: JeusEnvironment.ContextType.Others;
		ServerContextImpl context = new ServerContextImpl();
		context.createDomainContext("d1", domainDir.toString());
		context.setServerName("s1");
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		try {
			Files.createDirectories(Path.of(context.getTmpDirPath()));
			List<String> lines = new ArrayList<String>();
			lines.add("[2026.01.01 00:00:01][0] [s1-1] first record");
			lines.addAll(Collections.nCopies(5, "    at some.Frame(Frame.java:1)"));
			lines.add("[2026.01.01 00:00:02][0] [s1-2] second record");
			lines.addAll(Collections.nCopies(25, "    at some.Frame(Frame.java:2)"));
			// a message line of its own that starts with a bracket, but is no record
			lines.add("[done]");
			lines.add("    end of the second record");
			String last = "[2026.01.01 00:00:09][0] [s1-3] third record";
			lines.add(last);
			Path log = Path.of(context.getServerLogDirPath(), "JeusServer.log");
			Files.createDirectories(log.getParent());
			Files.write(log, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));

			String extract = assertTimeoutPreemptively(Duration.ofSeconds(20),
					() -> new ServerLogExtractor().getLogText("2026.01.01 00:00:05", null, 0));
			assertEquals(List.of(last), Files.readAllLines(Path.of(extract)));
		} finally {
			JeusEnvironment.init(savedContext, savedType);
		}
	}

	/** A filter that a handler's configuration names. */
	public static class DropAll implements Filter {
		public boolean isLoggable(LogRecord record) {
			return false;
		}
	}

	@Test
	void aHandlerFilterIsLoadedThroughTheLoaderOfTheConfiguration() throws Exception {
		ObjectFactory factory = new ObjectFactory();
		SystemLoggingType logging = factory.createSystemLoggingType();
		logging.setHandler(factory.createHandlerType());
		ConsoleHandlerType console = factory.createConsoleHandlerType();
		console.setName("ConsoleHandler");
		console.setFilterClass(DropAll.class.getName());
		logging.getHandler().getFileHandlerOrSmtpHandlerOrSocketHandler().add(console);
		FileHandlerType file = factory.createFileHandlerType();
		file.setName("FileHandler");
		file.setFilterClass(DropAll.class.getName());
		logging.getHandler().getFileHandlerOrSmtpHandlerOrSocketHandler().add(file);
		Logger configured = Logger.getAnonymousLogger();
		Thread thread = Thread.currentThread();
		ClassLoader context = thread.getContextClassLoader();
		// the context loader sees no class of the test: only the loader handed in does
		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			JeusLoggerConfiguration.configLogger(configured, logging, getClass().getClassLoader(),
					Files.createTempDirectory("filter").toString());
		} finally {
			thread.setContextClassLoader(context);
		}
		assertEquals(2, configured.getHandlers().length);
		for (Handler handler : configured.getHandlers()) {
			assertTrue(handler.getFilter() instanceof DropAll);
			handler.close();
		}
	}
}
