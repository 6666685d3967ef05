package jeus.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jeus.util.message.JeusMessage_JMX;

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
		// Records go only to capture, so nothing is printed and the record count is exact.
		logger.setUseParentHandlers(false);
		logger.addHandler(capture);
	}

	@AfterEach
	void tearDown() {
		logger.removeHandler(capture);
		// The off switch is per thread. Clearing it here keeps a failed test from silencing later
		// tests on this thread.
		JeusLogger.unsetLogOffInThread();
	}

	@Test
	void logsCatalogMessageWithItsArguments() {
		IllegalStateException failure = new IllegalStateException("boom");
		// as J2EEManagedObject logs it: the arguments as one array, then the exception
		logger.log(JeusMessage_JMX.JMX_16_LEVEL, JeusMessage_JMX.JMX_16, new String[] { "parent", "child" }, failure);

		assertEquals(1, records.size());
		LogRecord record = records.get(0);
		// The level is the catalog's JMX_16_LEVEL, asserted here as SEVERE.
		assertEquals(Level.SEVERE, record.getLevel());
		assertSame(failure, record.getThrown());
		// The formatted line puts the level, the logger name and the message code in brackets
		// ahead of the text.
		String line = new SimpleFormatter().format(record);
		assertTrue(line.contains("[SEVERE]"), line);
		assertTrue(line.contains("[jeus.test.logger] [JMX-16] An error has occurred while adding child child to the parent parent."),
				line);
	}

	@Test
	void nothingIsLoggedBelowTheLevelOrWhileOffInThread() {
		logger.setLevel(Level.INFO);
		// JMX_17's level is below INFO, so this record is dropped by level alone.
		logger.log(JeusMessage_JMX.JMX_17_LEVEL, JeusMessage_JMX.JMX_17, "x");
		JeusLogger.setLogOffInThread();
		logger.log(JeusMessage_JMX.JMX_16_LEVEL, JeusMessage_JMX.JMX_16, "a", "b");
		// directLog is silenced too while logging is off in the thread.
		logger.directLog("direct");
		JeusLogger.unsetLogOffInThread();
		assertTrue(records.isEmpty());
		logger.directLog("direct");
		assertEquals("direct", ((JeusLogRecord) records.get(0)).getFormattedMessage(null));
	}
}
