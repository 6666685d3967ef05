package jeus.util.logging;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.ConsoleHandlerType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PropertyType;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SocketHandlerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.UserHandlerType;

/**
 * Sets up loggers and their handlers from the logging configuration of a server (system-logging
 * and user-logging elements).
 */
public class JeusLoggerConfiguration {
	/**
	 * The file of a logger when its file handler names none.
	 */
	public static class LoggerSetting {
		public final String fileName;

		public LoggerSetting(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * The default settings of the loggers, by logger name: the server log is JeusServer.log.
	 */
	public static final Map<String, LoggerSetting> defaultLoggerSetting;

	static {
		Map<String, LoggerSetting> settings = new HashMap<String, LoggerSetting>();
		settings.put(JeusLoggerHierachy.ROOT, new LoggerSetting("JeusServer"));
		settings.put("jeus.logger.status", new LoggerSetting("JeusServer"));
		settings.put(JeusLoggerHierachy.SYSTEMUSER, new LoggerSetting("UserLog"));
		defaultLoggerSetting = Collections.unmodifiableMap(settings);
	}

	/**
	 * Sets the logger's level, filter and parent handlers, and replaces its handlers by the
	 * configured ones. A console handler already on the logger stays.
	 *
	 * @param baseDir the directory of relative log file names
	 */
	public static void configLogger(Logger logger, SystemLoggingType logging, ClassLoader loader, String baseDir) throws Exception {
		if (logging.getLevel() != null)
			logger.setLevel(toLevel(logging.getLevel()));
		if (logging.getUseParentHandlers() != null)
			logger.setUseParentHandlers(logging.getUseParentHandlers());
		if (logging.getFilterClass() != null)
			logger.setFilter((Filter) newInstance(logging.getFilterClass(), loader));
		Formatter formatter = logging.getFormatterClass() != null ? (Formatter) newInstance(logging.getFormatterClass(), loader) : new SimpleFormatter();

		for (Handler handler : logger.getHandlers()) {
			if (!(handler instanceof ConsoleHandler)) {
				logger.removeHandler(handler);
				handler.close();
			}
		}
		HandlerType handlers = logging.getHandler();
		if (handlers == null)
			return;
		for (CommonHandlerType handlerType : handlers.getFileHandlerOrSmtpHandlerOrSocketHandler()) {
			if (handlerType instanceof FileHandlerType) {
				addFileHandler(logger, (FileHandlerType) handlerType, null, defaultFileName(logger.getName()), formatter, ErrorHandlerFactory.handlerFactory,
						baseDir, loader);
			} else if (handlerType instanceof SmtpHandlerType) {
				addSmtpHandler(logger, (SmtpHandlerType) handlerType, formatter, loader);
			} else if (handlerType instanceof SocketHandlerType) {
				addSocketHandler(logger, (SocketHandlerType) handlerType, formatter, loader);
			} else if (handlerType instanceof UserHandlerType) {
				addUserHandler(logger, (UserHandlerType) handlerType, loader);
			} else if (handlerType instanceof ConsoleHandlerType) {
				boolean present = false;
				for (Handler handler : logger.getHandlers())
					present |= handler instanceof ConsoleHandler;
				if (!present) {
					ConsoleHandler console = new ConsoleHandler();
					console.setFormatter(formatter);
					applyCommon(handlerType, console, null, loader);
					logger.addHandler(console);
				}
			}
		}
	}

	private static String defaultFileName(String loggerName) {
		LoggerSetting setting = defaultLoggerSetting.get(loggerName);
		return (setting != null && setting.fileName != null && setting.fileName.length() > 0 ? setting.fileName : loggerName) + ".log";
	}

	/**
	 * Adds a console handler to the configuration when it has none.
	 */
	public static void createDefaultConsoleHandler(SystemLoggingType logging) {
		ObjectFactory factory = new ObjectFactory();
		HandlerType handlers = logging.getHandler();
		if (handlers == null) {
			handlers = factory.createHandlerType();
			logging.setHandler(handlers);
		}
		for (CommonHandlerType handlerType : handlers.getFileHandlerOrSmtpHandlerOrSocketHandler()) {
			if (handlerType instanceof ConsoleHandlerType)
				return;
		}
		ConsoleHandlerType console = factory.createConsoleHandlerType();
		console.setName("ConsoleHandler");
		handlers.getFileHandlerOrSmtpHandlerOrSocketHandler().add(console);
	}

	public static void addFileHandler(Logger logger, FileHandlerType handlerType, String directory, String fileName, Formatter formatter,
			ErrorHandlerFactory errorHandlerFactory, String baseDir, ClassLoader loader) throws Exception {
		FileHandler handler = createFileHandler(handlerType, directory, fileName, baseDir);
		handler.setFormatter(formatter);
		applyCommon(handlerType, handler, errorHandlerFactory, loader);
		logger.addHandler(handler);
	}

	private static FileHandler createFileHandler(FileHandlerType handlerType, String directory, String fileName, String baseDir) throws IOException {
		String name = handlerType.getFileName() != null ? resolve(handlerType.getFileName()) : fileName;
		if (name == null)
			name = "JeusServer.log";
		File file = new File(name);
		if (!file.isAbsolute())
			file = new File(directory != null ? directory : baseDir, name);
		String rotationDir = handlerType.getRotationDir() != null ? resolve(handlerType.getRotationDir()) : file.getAbsoluteFile().getParent();
		return new FileHandler(file.getPath(), handlerType.isAppend() == null || handlerType.isAppend(),
				handlerType.getBufferSize() == null ? 0 : handlerType.getBufferSize(),
				handlerType.isEnableRotation() == null || handlerType.isEnableRotation(), rotationCount(handlerType), rotationDir,
				handlerType.getValidDay() == null ? 0 : handlerType.getValidDay(), toInt(handlerType.getValidHour()), toInt(handlerType.getValidSize()));
	}

	private static int rotationCount(FileHandlerType handlerType) {
		Object count = property(handlerType, "RotationCount");
		return count instanceof Number ? ((Number) count).intValue() : 0;
	}

	private static int toInt(Object value) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		String s = value == null ? null : value.toString().trim();
		if (s == null || s.length() == 0)
			return 0;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Replaces "${SERVER_HOME}" by the server's directory.
	 */
	private static String resolve(String path) {
		if (path.contains("${SERVER_HOME}") && JeusEnvironment.isServerContext())
			path = path.replace("${SERVER_HOME}", JeusEnvironment.currentServerContext().getServerRootPath());
		return path;
	}

	public static void addUserHandler(Logger logger, UserHandlerType handlerType, ClassLoader loader) throws Exception {
		Object className = property(handlerType, "HandlerClass");
		if (!(className instanceof String))
			throw new IllegalArgumentException("the user handler " + handlerType.getName() + " names no handler class");
		Handler handler = (Handler) newInstance((String) className, loader);
		setUserHandler(handlerType, handler, loader);
		logger.addHandler(handler);
	}

	public static void addSmtpHandler(Logger logger, SmtpHandlerType handlerType, Formatter formatter, ClassLoader loader) throws Exception {
		SmtpHandler handler = new SmtpHandler();
		setSmtpHandler(handlerType, handler, formatter, loader);
		logger.addHandler(handler);
		if (logger instanceof JeusLogger)
			((JeusLogger) logger).setSmtpHandler(handler);
	}

	public static void addSocketHandler(Logger logger, SocketHandlerType handlerType, Formatter formatter, ClassLoader loader) throws Exception {
		SocketHandler handler = new SocketHandler();
		setSocketHandler(handlerType, handler, formatter, loader);
		logger.addHandler(handler);
	}

	/**
	 * Applies the level, encoding, filter and formatter of the configuration to a file handler;
	 * its file stays.
	 */
	public static void setFileHandler(FileHandlerType handlerType, String directory, String fileName, Handler handler, Formatter formatter, String baseDir)
			throws Exception {
		handler.setFormatter(formatter);
		applyCommon(handlerType, handler, null, null);
	}

	public static void setUserHandler(UserHandlerType handlerType, Handler handler, ClassLoader loader) throws Exception {
		String formatterClass = handlerType.getFormatterClass();
		if (formatterClass != null)
			handler.setFormatter((Formatter) newInstance(formatterClass, loader));
		else if (handler.getFormatter() == null)
			handler.setFormatter(new SimpleFormatter());
		applyCommon(handlerType, handler, null, loader);
	}

	public static void setSmtpHandler(SmtpHandlerType handlerType, Handler handler, Formatter formatter, ClassLoader loader) throws Exception {
		handler.setFormatter(formatter);
		applyCommon(handlerType, handler, null, loader);
		if (!(handler instanceof SmtpHandler))
			return;
		SmtpHandler smtp = (SmtpHandler) handler;
		smtp.setSmtpHostAddress(handlerType.getSmtpHostAddress());
		smtp.setFromAddress(handlerType.getFromAddress());
		smtp.setToAddress(handlerType.getToAddress());
		smtp.setCcAddress(handlerType.getCcAddress());
		smtp.setBccAddress(handlerType.getBccAddress());
		smtp.setSenderId(handlerType.getSenderId());
		smtp.setSenderPassword(handlerType.getSenderPassword() == null ? null
				: jeus.util.security.encrypt.EncryptionUtil.decryptPassword(handlerType.getSenderPassword()));
		smtp.setSendForAllMessages(handlerType.getSendForAllMessages() != null && handlerType.getSendForAllMessages());
		Map<String, String> properties = new HashMap<String, String>();
		for (PropertyType property : handlerType.getProperty())
			properties.put(property.getKey(), property.getValue());
		smtp.setMailProperties(properties);
	}

	public static void setSocketHandler(SocketHandlerType handlerType, Handler handler, Formatter formatter, ClassLoader loader) throws Exception {
		handler.setFormatter(formatter);
		applyCommon(handlerType, handler, null, loader);
		if (handler instanceof SocketHandler) {
			Object host = property(handlerType, "Address");
			Object port = property(handlerType, "Port");
			if (host instanceof String && port instanceof Number)
				((SocketHandler) handler).setAddress((String) host, ((Number) port).intValue());
		}
	}

	private static void applyCommon(CommonHandlerType handlerType, Handler handler, ErrorHandlerFactory errorHandlerFactory, ClassLoader loader)
			throws Exception {
		if (handler instanceof JeusHandler)
			((JeusHandler) handler).setName(handlerType.getName());
		if (handlerType.getLevel() != null)
			handler.setLevel(toLevel(handlerType.getLevel()));
		if (handlerType.getEncoding() != null)
			handler.setEncoding(handlerType.getEncoding());
		if (handlerType.getFilterClass() != null)
			handler.setFilter((Filter) newInstance(handlerType.getFilterClass(), loader));
		if (errorHandlerFactory != null)
			handler.setErrorManager(errorHandlerFactory.createErrorManager(handlerType.getName()));
	}

	private static Level toLevel(LoggingLevelType level) {
		return JeusLevel.parse(level.value());
	}

	private static Object newInstance(String className, ClassLoader loader) throws Exception {
		ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
		return Class.forName(className, true, cl).getDeclaredConstructor().newInstance();
	}

	/**
	 * A property of a handler element that not every version of the schema has; null when it has
	 * none.
	 */
	private static Object property(Object binding, String name) {
		try {
			Method getter = binding.getClass().getMethod("get" + name);
			return getter.invoke(binding);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
