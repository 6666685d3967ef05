/*
 * Exposes runtime control of the server's loggers as a single management bean: reading and
 * changing levels, handlers and parent-handler use, and exporting a logger's setup as JAXB
 * `SystemLoggingType` objects. Almost every public operation first checks a "control" permission
 * named from `permissionNamePrefix` plus the logger name, then resolves the logger and, where
 * needed, finds one of its handlers by name through `getHandler`. Adding and updating handlers is
 * handed to `JeusLoggerConfiguration`, with a `SimpleFormatter`, the root class loader and, for
 * file handlers, the canonical server log directory. `initPermissionName` fills the shared prefix
 * that every permission check reads.
 */
package jeus.server.service.internal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.service.JEUSService;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.ErrorHandlerFactory;
import jeus.util.logging.FileHandler;
import jeus.util.logging.FileHandlerView;
import jeus.util.logging.JeusHandler;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.logging.SmtpHandler;
import jeus.util.logging.SocketHandler;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SocketHandlerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.UserHandlerType;

public class JeusLogService extends JEUSService implements JeusLogServiceMBean {
	/**
	 * Prefix for per-logger permission names, such as "M.logger." when the parent module's
	 * permission name is "M". It is assigned only in `initPermissionName`; before that, string
	 * concatenation turns a null prefix into the text "null" in front of the logger name.
	 */
	private String permissionNamePrefix;

	/**
	 * Single shared instance, created eagerly when the class loads and returned by `getInstance`.
	 */
	private static final JeusLogService instance = new JeusLogService();

	public static JeusLogService getInstance() {
		return instance;
	}

	/**
	 * Registers the singleton under the parent object name with the type "JeusService" and the
	 * name "JeusLogService", using the inherited `parentKeyMap`.
	 */
	@Override
	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException {
		instance.createMBean(srvName, "JeusService", parent, parentKeyMap, "JeusLogService");
	}

	/**
	 * Reads the parent module's permission name through a JMX proxy. It stores that name plus
	 * ".logger." as the per-logger prefix and returns it plus ".logger" as this service's own
	 * permission name, so module "M" gives "M.logger" here and "M.logger.jeus.web" for logger
	 * "jeus.web".
	 */
	@Override
	protected String initPermissionName() {
		J2EEManagedObjectMBean module = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		this.permissionNamePrefix = module.getPermissionName() + ".logger.";
		return module.getPermissionName() + ".logger";
	}

	/**
	 * Names starting with "jeus" are cast to `JeusLogger` and report its effective level. Any
	 * other name reports only the level set directly on the `java.util.logging` logger, which is
	 * null when none was set, so the method then returns null.
	 */
	@Override
	public String getLogLevel(String loggerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = getLogger(loggerName);

		Level effectiveLevel;
		if (loggerName.startsWith("jeus")) {
			effectiveLevel = ((JeusLogger) logger).getEffectiveLevel();
		} else {
			effectiveLevel = logger.getLevel();
		}

		if (effectiveLevel != null) {
			return effectiveLevel.toString();
		}
		return null;
	}

	/**
	 * A null `level` passes null to `setLevel`, which in `java.util.logging` clears the logger's
	 * own level so it inherits from its parent. Otherwise `Level.parse` accepts a level name such
	 * as "FINE" or a number, and throws `IllegalArgumentException` for anything else.
	 */
	@Override
	public void setLogLevel(String loggerName, String level) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = JeusLogger.getLogger(loggerName);
		Level logLevel = null;
		if (level != null) {
			logLevel = Level.parse(level);
		}

		logger.setLevel(logLevel);
	}

	/**
	 * Creates the handler by reflection through its public no-argument constructor and gives it a
	 * `SimpleFormatter` with no properties. When `append` is false, the logger's current handlers
	 * are detached first, so the new handler ends up as the only one; when true, it is added
	 * beside them.
	 */
	@Override
	public void setLogHandler(String loggerName, String handlerName, boolean append) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Handler handler = (Handler) Class.forName(handlerName).newInstance();
		Map<String, String> formatterProperties = Collections.emptyMap();
		handler.setFormatter(new SimpleFormatter(formatterProperties));

		final Logger logger = this.getLogger(loggerName);

		if (!append) {
			Handler[] handlers = logger.getHandlers();
			for (Handler aHandler : handlers) {
				logger.removeHandler(aHandler);
			}
		}

		logger.addHandler(handler);
	}

	@Override
	public boolean getUseParentHandlers(String loggerName) {
		ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		Logger logger = this.getLogger(loggerName);
		return logger.getUseParentHandlers();
	}

	@Override
	public void setUseParentHandlers(String loggerName, boolean useParentHandlers) {
		ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = this.getLogger(loggerName);
		logger.setUseParentHandlers(useParentHandlers);
	}

	/**
	 * Builds a detached JAXB snapshot of one logger: effective level, filter class, parent-handler
	 * flag and handlers. `LoggingLevelType.valueOf` needs the level's text to match one of its
	 * constants exactly, otherwise it throws `IllegalArgumentException`.
	 */
	@Override
	public SystemLoggingType getSystemLogging(String loggerName) throws JAXBException, UnsupportedEncodingException {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		ObjectFactory objectFactory = new ObjectFactory();
		SystemLoggingType systemLogging = objectFactory.createSystemLoggingType();
		JeusLogger logger = JeusLogger.getLogger(loggerName);
		Level logLevel = logger.getEffectiveLevel();

		systemLogging.setLevel(logLevel != null ? LoggingLevelType.valueOf(logLevel.toString()) : null);
		if (logger.getFilter() != null) {
			systemLogging.setFilterClass(logger.getFilter().getClass().getName());
		}

		boolean useParentHandlers = logger.getUseParentHandlers();
		systemLogging.setUseParentHandlers(useParentHandlers);

		Handler[] handlers = logger.getHandlers();
		// The handler element is created only when the logger has handlers, so a logger without
		// any gets no handler element at all.
		if (handlers != null && handlers.length > 0) {
			HandlerType handlerType = objectFactory.createHandlerType();
			systemLogging.setHandler(handlerType);
			// This is the JAXB object's own list, so entries that `createHandlerType` appends to
			// it become part of `systemLogging`.
			List<CommonHandlerType> handlerList = handlerType.getFileHandlerOrSmtpHandlerOrSocketHandler();
			this.createHandlerType(handlers, objectFactory, handlerList);
		}
		return systemLogging;
	}

	/**
	 * Appends one JAXB entry per handler, keeping the logger's order. Every handler is cast to
	 * `JeusHandler`, so any other handler type raises `ClassCastException`. The file, SMTP and
	 * socket checks run before the fallback, so only handlers that are none of these three become
	 * user handler entries.
	 */
	private void createHandlerType(Handler[] handlers, ObjectFactory objectFactory, List<CommonHandlerType> handlerList) throws JAXBException {
		for (Handler h : handlers) {
			JeusHandler handler = (JeusHandler) h;
			if (handler instanceof FileHandler) {
				FileHandler fileObject = (FileHandler) handler;
				FileHandlerType fileHandler = objectFactory.createFileHandlerType();
				fileHandler.setName(fileObject.getName());
				fileHandler.setLevel(LoggingLevelType.valueOf(fileObject.getLevel().toString()));
				fileHandler.setEncoding(fileObject.getEncoding());
				if (fileObject.getFilter() != null) {
					fileHandler.setFilterClass(fileObject.getFilter().getClass().getName());
				}

				fileHandler.setFileName(fileObject.getFileName());
				fileHandler.setEnableRotation(fileObject.isEnableRotation());
				fileHandler.setRotationCount(fileObject.getRotationCount());
				fileHandler.setRotationDir(fileObject.getRotationDir());
				// Validity limits are copied only when positive, so a zero or negative hour, size
				// or day count leaves that element unset in the output.
				if (fileObject.getValidHour() > 0) {
					fileHandler.setValidHour(fileObject.getValidHour());
				}

				if (fileObject.getValidSize() > 0) {
					fileHandler.setValidSize(fileObject.getValidSize());
				}

				if (fileObject.getValidDay() > 0) {
					fileHandler.setValidDay(fileObject.getValidDay());
				}

				fileHandler.setBufferSize(fileObject.getBufferSize());
				fileHandler.setAppend(fileObject.isAppend());
				handlerList.add(fileHandler);
			} else if (handler instanceof SmtpHandler) {
				SmtpHandler smtpObject = (SmtpHandler) handler;
				SmtpHandlerType smtpHandler = objectFactory.createSmtpHandlerType();
				smtpHandler.setName(smtpObject.getName());
				smtpHandler.setLevel(LoggingLevelType.valueOf(smtpObject.getLevel().toString()));
				smtpHandler.setEncoding(smtpObject.getEncoding());
				if (smtpObject.getFilter() != null) {
					smtpHandler.setFilterClass(smtpObject.getFilter().getClass().getName());
				}

				handlerList.add(smtpHandler);
			} else if (handler instanceof SocketHandler) {
				SocketHandler socketObject = (SocketHandler) handler;
				SocketHandlerType socketHandler = objectFactory.createSocketHandlerType();
				socketHandler.setName(socketObject.getName());
				socketHandler.setLevel(LoggingLevelType.valueOf(socketObject.getLevel().toString()));
				socketHandler.setEncoding(socketObject.getEncoding());
				if (socketObject.getFilter() != null) {
					socketHandler.setFilterClass(socketObject.getFilter().getClass().getName());
				}

				handlerList.add(socketHandler);
			} else {
				// Only user handler entries record the formatter class, and the level is taken
				// from `getName()`; the other branches rely on the level's `toString()`.
				UserHandlerType userHandler = objectFactory.createUserHandlerType();
				userHandler.setName(handler.getName());
				userHandler.setLevel(LoggingLevelType.valueOf(handler.getLevel().getName()));
				userHandler.setEncoding(handler.getEncoding());
				if (handler.getFilter() != null) {
					userHandler.setFilterClass(handler.getFilter().getClass().getName());
				}
				userHandler.setFormatterClass(handler.getFormatter().getClass().getName());
				handlerList.add(userHandler);
			}
		}
	}

	/**
	 * Lists only the names of handlers attached directly to this logger, without inherited ones.
	 * Each handler must be a `JeusHandler`.
	 */
	@Override
	public String[] getHandlerList(String loggerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		List<String> handlerNameList = new ArrayList<>();
		Handler[] handers = JeusLogger.getLogger(loggerName).getHandlers();
		for (Handler hander : handers) {
			JeusHandler handler = (JeusHandler) hander;
			handlerNameList.add(handler.getName());
		}

		return handlerNameList.toArray(new String[handlerNameList.size()]);
	}

	/**
	 * Collects the names of every handler a record from this logger can reach: first its own, then
	 * each ancestor's for as long as the logger just visited uses parent handlers. For example,
	 * with "jeus.a.b" using parent handlers and "jeus.a" not, the result holds the handlers of
	 * "jeus.a.b" and then "jeus.a", and the walk stops there.
	 */
	@Override
	public String[] getFinalHandlerList(String loggerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		List<String> fileHandlerNameList = new ArrayList<>();
		Logger logger = JeusLogger.getLogger(loggerName);
		Handler[] handlers = logger.getHandlers();
		for (Handler handler : handlers) {
			JeusHandler jeusHandler = (JeusHandler) handler;
			fileHandlerNameList.add(jeusHandler.getName());
		}

		// The flag is checked on the current logger before the assignment moves to its parent, so
		// a logger's handlers are included when its child forwards to it. The walk ends when that
		// flag is false or the root's parent is null.
		while (logger.getUseParentHandlers() && (logger = logger.getParent()) != null) {
			handlers = logger.getHandlers();

			for (Handler jeusHandler : handlers) {
				JeusHandler handler = (JeusHandler) jeusHandler;
				fileHandlerNameList.add(handler.getName());
			}
		}

		return fileHandlerNameList.toArray(new String[fileHandlerNameList.size()]);
	}

	/**
	 * Uses the same ancestor walk as `getFinalHandlerList` but keeps only file handlers. Each view
	 * is tagged with the name of the logger that actually owns the handler, not the logger that
	 * was asked about.
	 */
	@Override
	public FileHandlerView[] getFinalFileHandlerList(String loggerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		List<FileHandlerView> fileHandlerViewList = new ArrayList<>();
		Logger logger = JeusLogger.getLogger(loggerName);
		Handler[] handers = logger.getHandlers();

		for (Handler handler : handers) {
			if (handler instanceof FileHandler) {
				fileHandlerViewList.add(new FileHandlerView((FileHandler) handler, loggerName));
			}
		}

		while (logger.getUseParentHandlers() && (logger = logger.getParent()) != null) {
			// The parameter is reused to hold the owning ancestor's name for the views built in
			// this pass.
			loggerName = logger.getName();
			handers = logger.getHandlers();

			for (Handler hander : handers) {
				if (hander instanceof FileHandler) {
					fileHandlerViewList.add(new FileHandlerView((FileHandler) hander, loggerName));
				}
			}
		}

		return fileHandlerViewList.toArray(new FileHandlerView[fileHandlerViewList.size()]);
	}

	@Override
	public void addFileHanlder(String loggerName, FileHandlerType handler, String directory, String fileName) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		JeusLogger logger = JeusLogger.getLogger(loggerName);
		ServerContext serverCtx = JeusEnvironment.currentServerContext();
		// Relative file locations are resolved against the canonical form of the server's log
		// directory.
		String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
		// 'directory' and 'fileName' give the location of the new handler's file.
		JeusLoggerConfiguration.addFileHandler(logger, handler, directory, fileName, new SimpleFormatter(), ErrorHandlerFactory.handlerFactory, baseDir,
				RootClassLoaderHelper.loader);
	}

	@Override
	public void addUserHandler(String loggerName, UserHandlerType handler) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		JeusLoggerConfiguration.addUserHandler(JeusLogger.getLogger(loggerName), handler, RootClassLoaderHelper.loader);
	}

	@Override
	public void addSmtpHandler(String loggerName, SmtpHandlerType handler) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		JeusLogger logger = JeusLogger.getLogger(loggerName);
		JeusLoggerConfiguration.addSmtpHandler(logger, handler, new SimpleFormatter(), RootClassLoaderHelper.loader);
	}

	@Override
	public void addSocketHandler(String loggerName, SocketHandlerType handler) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		JeusLogger logger = JeusLogger.getLogger(loggerName);
		JeusLoggerConfiguration.addSocketHandler(logger, handler, new SimpleFormatter(), RootClassLoaderHelper.loader);
	}

	/**
	 * The handler to change is matched by the name inside `handlerType`. `getHandler` throws
	 * `JeusRuntimeException` when no handler on this logger has that name.
	 */
	@Override
	public void updateFileHanlder(String loggerName, FileHandlerType handlerType, String directory, String fileName) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerType.getName());
		if (handler != null) {
			ServerContext serverCtx = JeusEnvironment.currentServerContext();
			String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
			JeusLoggerConfiguration.setFileHandler(handlerType, directory, fileName, handler, new SimpleFormatter(), baseDir);
		}
	}

	@Override
	public void updateUserHandler(String loggerName, UserHandlerType handlerType) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerType.getName());
		if (handler != null) {
			JeusLoggerConfiguration.setUserHandler(handlerType, handler, RootClassLoaderHelper.loader);
		}
	}

	@Override
	public void updateSmtpHandler(String loggerName, SmtpHandlerType handlerType) throws Exception {
		ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerType.getName());
		if (handler != null) {
			// Unlike the file and user updates, no class loader is passed here; the last argument
			// is null.
			JeusLoggerConfiguration.setSmtpHandler(handlerType, handler, new SimpleFormatter(), null);
		}
	}

	@Override
	public void updateSocketHandler(String loggerName, SocketHandlerType handlerType) throws Exception {
		ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerType.getName());
		if (handler != null) {
			JeusLoggerConfiguration.setSocketHandler(handlerType, handler, new SimpleFormatter(), null);
		}
	}

	/**
	 * The handler is closed before it is detached so that whatever it holds, such as an open file
	 * or socket, is released. A name that matches no handler makes `getHandler` throw rather than
	 * return false.
	 */
	@Override
	public boolean removeHandler(String loggerName, String handlerId) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerId);
		if (handler != null) {
			handler.close();
			logger.removeHandler(handler);
			return true;
		}

		return false;
	}

	@Override
	public void setHandlerLevel(String loggerName, String handlerId, String level) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerId);
		if (handler != null) {
			// Parsing uses `JeusLevel.parse` instead of `Level.parse`, which `setLogLevel` uses.
			Level logLevel = JeusLevel.parse(level);
			handler.setLevel(logLevel);
		} else {
			throw new JeusRuntimeException("There is no handler for the name " + handlerId + " in the logger " + loggerName);
		}
	}

	/**
	 * Returns the names known to `JeusLogger`, with no permission check.
	 */
	@Override
	public String[] getLoggerList() {
		return JeusLogger.getLoggerNames();
	}

	@Override
	public void configureLogger(String loggerName, SystemLoggingType loggingType) throws Exception {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);

		JeusLogger logger = JeusLogger.getLogger(loggerName);
		ServerContext serverCtx = JeusEnvironment.currentServerContext();
		// Canonical log directory, passed so the configuration can resolve relative file paths in
		// `loggingType`.
		String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
		JeusLoggerConfiguration.configLogger(logger, loggingType, RootClassLoaderHelper.loader, baseDir);
	}

	/**
	 * Returns the `toString()` of the named handler's level; a name that matches no handler throws
	 * `JeusRuntimeException` from `getHandler`.
	 */
	@Override
	public String getHandlerLevel(String loggerName, String handlerId) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerId);
		return handler.getLevel().toString();
	}

	@Override
	public boolean isUseParentHandler(String loggerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		Logger logger = JeusLogger.getLogger(loggerName);
		return logger.getUseParentHandlers();
	}

	@Override
	public String getParentLogger(String loggerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		// Returns the parent's name, or null when the logger has no parent.
		Logger logger = JeusLogger.getLogger(loggerName);
		if (logger.getParent() != null) {
			return logger.getParent().getName();
		}
		return null;
	}

	@Override
	public String getFileHandlerPattern(String loggerName, String fileHandlerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		Logger logger = JeusLogger.getLogger(loggerName);
		// The named handler is cast to `FileHandler`, so naming a handler of any other type throws
		// `ClassCastException`.
		FileHandler handler = (FileHandler) getHandler(logger, fileHandlerName);
		return handler.getFilePattern();
	}

	@Override
	public String getHandlerClassName(String loggerName, String handlerId) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		Logger logger = JeusLogger.getLogger(loggerName);
		Handler handler = getHandler(logger, handlerId);
		// Returns the simple class name, without the package, whereas `getFormatterClassName`
		// returns a fully qualified name.
		return handler.getClass().getSimpleName();
	}

	@Override
	public String getFormatterClassName(String loggerName, String fileHandlerName) {
		ResourcePermission permission = PermissionMaker.makeResourcePermission(permissionNamePrefix + loggerName, "control");
		SecurityCommonService.checkPermissionWithRuntimeException(permission);
		Logger logger = JeusLogger.getLogger(loggerName);
		FileHandler handler = (FileHandler) getHandler(logger, fileHandlerName);
		return handler.getFormatter().getClass().getName();
	}

	/**
	 * Names starting with "jeus" are looked up through `JeusLogger`; all others go to
	 * `Logger.getLogger`, which in `java.util.logging` creates the logger if it does not exist.
	 * The null check therefore only matters for the `JeusLogger` branch.
	 */
	private Logger getLogger(String loggerName) {
		Logger logger;
		if (loggerName.startsWith("jeus")) {
			logger = JeusLogger.getLogger(loggerName);
		} else {
			logger = Logger.getLogger(loggerName);
		}

		if (logger == null) {
			throw new RuntimeException("Logger[" + loggerName + "] dose not exist");
		}

		return logger;
	}

	/**
	 * Does a linear search of the logger's own handlers, without looking at its parents. It skips
	 * any handler that is not a `JeusHandler` and returns the first one whose name equals
	 * `handlerName` exactly. When none matches, it throws `JeusRuntimeException` instead of
	 * returning null.
	 */
	private Handler getHandler(Logger logger, String handlerName) {
		Handler[] handers = logger.getHandlers();
		for (Handler handler : handers) {
			if (handler instanceof JeusHandler) {
				JeusHandler jeusHandler = (JeusHandler) handler;
				if (jeusHandler.getName().equals(handlerName)) {
					return handler;
				}
			}
		}

		throw new JeusRuntimeException("There is no handler for the name " + handlerName + " in the logger " + logger.getName());
	}

	@Override
	public boolean isConfigurable(String loggerName) {
		// Every logger is reported as configurable.
		return true;
	}
}
