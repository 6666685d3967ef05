package jeus.server.service.internal;

import java.io.UnsupportedEncodingException;

import javax.management.Description;
import javax.xml.bind.JAXBException;

import jeus.server.service.JEUSServiceMBean;
import jeus.util.logging.FileHandlerView;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SocketHandlerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.UserHandlerType;

/**
 * This interface has MBeans that manipulate Logging Service instances.
 * <p>
 * You can change Logger settings and check Log Level of JEUS dynamically
 * through this interface.
 */
@Description("JEUS의 logger에 대한 설정을 할 수 있는 MBean interface이다.")
public interface JeusLogServiceMBean extends JEUSServiceMBean {
	/**
	 * These type strings are part of this MBean's identity, so changing either value changes what
	 * any code matching on them sees. Interface fields are implicitly public, static and final.
	 */
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "JeusLogService";
	
	/**
	 * This holds a single entry, J2EEServer, naming the parent key for this service. Its order and
	 * contents are part of the public contract like the type constants above.
	 */
	public static final String[] parentKeyMap = new String[] { "J2EEServer" };
	
	/**
	 * Get log level of logger with requested logger name.
	 *
	 * @param loggerName
	 * name of logger whose log level is to be obtained.
	 * @return
	 * log level of logger
	 */
	@Description("지정된 logger의 level 값")
	public String getLogLevel(
			@Description("Log Level을 가져올 logger 이름") final String loggerName
	);
	
	/** 핸들러 레벨을 설정한다.
	 * @param loggerName 지정 logger 이름
	 * @param handlerId 지정 handler의 ID
	 * @param level 지정할 level
	 */
	@Description("핸들러 레벨을 설정한다.")
	public void setHandlerLevel(
			@Description("지정 logger 이름") final String loggerName,
			@Description("지정 handler의 ID") final String handlerId,
			@Description("지정할 level") final String level
	);
	
	/**
	 * Get useParentHandlers value of logger with requested logger name.
	 *
	 * @param loggerName
	 * name of logger whose useParentHandlers value is to be obtained.
	 * @return
	 * useParentHandlers value of logger
	 */
	@Description("지정된 logger의 useParentHandler 값을 가져온다.")
	public boolean getUseParentHandlers(
			@Description("useParentHandler를 가져올 logger 이름") final String loggerName
	);
	
	/**
	 * Set useParentHandlers value of logger with requested logger name.
	 *
	 * @param loggerName
	 * name of logger whose useParentHandlers value is to be set.
	 * @param useParentHandlers
	 * useParentHandlers value to set
	 */
	@Description("지정된 logger의 useParentHandler 값을 설정한다.")
	public void setUseParentHandlers(
			@Description("useParentHandler를 지정할 logger 이름") final String loggerName,
			@Description("useParentHandler 값") final boolean useParentHandlers
	);
	
	/**
	 * Set log level of logger with requested logger name.
	 *
	 * @param loggerName
	 * name of logger whose log level is to be set.
	 *
	 * @param levelName
	 * log level to set. See {@link java.util.logging.Level}.
	 */
	@Description("logger의 log level을 설정한다.")
	public void setLogLevel(
			@Description("log level을 지정할 logger 이름") final String loggerName,
			@Description("지정할 level 이름") final String levelName
	);
	
	/**
	 * Set handler of logger with requested parameters.
	 *
	 * @param loggerName
	 * name of logger to which the handler is to be added.
	 *
	 * @param handlerClassName
	 * name of the handler class. This class must be a subclass of
	 * java.util.logging.Handler class.
	 *
	 * @param add
	 * if true, it only adds the new handler. Otherwise, it removes all existing
	 * handlers and adds new one.
	 *
	 * @throws java.lang.Exception
	 * in case of any error
	 */
	@Description("set logger handler (uses SimpleFormatter)")
	public void setLogHandler(
			@Description("logger 이름") final String loggerName,
			@Description("handler의 클래스 이름") final String handlerClassName,
			@Description("just add handler if true, remove all and set if false") final boolean add
	)
			throws Exception;
	
	/**
	 * Get list of handler names which are registered to logger with requested logger name.
	 *
	 * @param loggerName
	 * name of logger whose handler is to be got.
	 * @return
	 * name list of handler
	 */
	@Description("이 logger가 가지고 있는 handler의 이름 list")
	public String[] getHandlerList(
			@Description("지정된 logger") final String loggerName
	);
	
	/** logger가 사용하는 handler의 이름 list(useParentHandler가 true라면 상위 logger의 handler도 포함된다.)
	 * @param loggerName 지정된 logger
	 * @return handler의 이름 list
	 */
	@Description("이 logger가 사용하는 handler의 이름 list (useParentHandler가 true라면 상위 logger의 handler도 포함된다.)")
	public String[] getFinalHandlerList(
			@Description("지정된 logger") final String loggerName
	);
	
	/** logger가 사용하는 file handler의 이름 list(useParentHandler가 true라면 상위 logger의 file handler도 포함된다.)
	 * @param loggerName 지정된 logger
	 * @return file handler의 list
	 */
	@Description("이 logger가 사용하는 file handler의 이름 list (useParentHandler가 true라면 상위 logger의 file handler도 포함된다.)")
	public FileHandlerView[] getFinalFileHandlerList(
			@Description("지정된 logger") final String loggerName
	);
	
	/** 지정된 logger에 file handler를 추가한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param fileHandlerType File Handler의 설정을 담은 descriptor class
	 * @param targetDirectory file을 남길 디렉토리
	 * @param nameFormat file name
	 * @throws Exception
	 */
	@Description("지정된 logger에 file handler를 추가한다.")
	public void addFileHanlder(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("File Handler의 설정을 담은 descriptor class") final FileHandlerType fileHandlerType,
			@Description("file을 남길 디렉토리") final String targetDirectory,
			@Description("file name") final String nameFormat
	) throws Exception;
	
	/** 지정된 logger에 User Handler를 추가한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param userHandlerType User Handler의 설정을 담은 descriptor class
	 * @throws Exception
	 */
	@Description("지정된 logger에 User Handler를 추가한다.")
	public void addUserHandler(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("User Handler의 설정을 담은 descriptor class") final UserHandlerType userHandlerType
	) throws Exception;
	
	/** 지정된 logger에 SMTP Handler를 추가한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param smtpHandlerType SMTP Handler의 설정을 담은 descriptor class
	 * @throws Exception
	 */
	@Description("지정된 logger에 SMTP Handler를 추가한다.")
	public void addSmtpHandler(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("SMTP Handler의 설정을 담은 descriptor class") final SmtpHandlerType smtpHandlerType
	) throws Exception;
	
	/** 지정된 logger에 Socket Handler를 추가한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param socketHandlerType Socket Handler의 설정을 담은 descriptor class
	 * @throws Exception
	 */
	@Description("지정된 logger에 Socket Handler를 추가한다.")
	public void addSocketHandler(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("Socket Handler의 설정을 담은 descriptor class") final SocketHandlerType socketHandlerType
	) throws Exception;
	
	/** 지정된 logger의 file handler를 재설정한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param fileHandlerType File Handler의 설정을 담은 descriptor class
	 * @param targetDirectory file을 남길 디렉토리
	 * @param nameFormat file name
	 * @throws Exception
	 */
	@Description("지정된 logger의 file handler를 재설정한다.")
	public void updateFileHanlder(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("File Handler의 설정을 담은 descriptor class") final FileHandlerType fileHandlerType,
			@Description("file을 남길 디렉토리") final String targetDirectory,
			@Description("file name") final String nameFormat
	) throws Exception;
	
	/** 지정된 logger의 user handler를 재설정한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param userHandlerType User Handler의 설정을 담은 descriptor class
	 * @throws Exception
	 */
	@Description("지정된 logger의 user handler를 재설정한다.")
	public void updateUserHandler(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("User Handler의 설정을 담은 descriptor class") final UserHandlerType userHandlerType
	) throws Exception;
	
	/** 지정된 logger의 smtp handler를 재설정한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param smtpHandlerType Smtp Handler의 설정을 담은 descriptor class
	 * @throws Exception
	 */
	@Description("지정된 logger의 smtp handler를 재설정한다.")
	public void updateSmtpHandler(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("Smtp Handler의 설정을 담은 descriptor class") final SmtpHandlerType smtpHandlerType
	) throws Exception;
	
	/** 지정된 logger의 socket handler를 재설정한다.
	 * @param loggerName handler를 추가할 logger name
	 * @param socketHandlerType Socket Handler의 설정을 담은 descriptor class
	 * @throws Exception
	 */
	@Description("지정된 logger의 socket handler를 재설정한다.")
	public void updateSocketHandler(
			@Description("handler를 추가할 logger name") final String loggerName,
			@Description("Socket Handler의 설정을 담은 descriptor class") final SocketHandlerType socketHandlerType
	) throws Exception;
	
	/** 지정된 logger에서 지정된 handler를 제거한다.
	 * @param loggerName handler를 제거할 logger name
	 * @param handlerName 제거할 handler의 이름
	 * @return 지정한 handler가 있었는지의 여부
	 */
	@Description("지정된 logger에서 지정된 handler를 제거한다.")
	public boolean removeHandler(
			@Description("handler를 제거할 logger name") final String loggerName,
			@Description("제거할 handler의 이름") final String handlerName
	);
	
	/**
	 * Get list of name of every JEUS logger which is being used in this JVM.
	 *
	 * @return
	 * list of logger name
	 */
	@Description("이 JVM에서 사용되는 JEUS logger의 이름 list")
	public String[] getLoggerList();
	
	/**
	 * Applies a whole SystemLoggingType descriptor to the logger with this name, unlike the
	 * per-handler add and update methods. It is declared to throw Throwable rather than Exception,
	 * so callers must be ready for Errors as well as checked and unchecked exceptions. Any change
	 * to this throws clause affects every implementor and remote caller.
	 */
	@Description("지정된 logger를 설정한다.")
	public void configureLogger(
			@Description("logger name") final String name,
			@Description("logger 설정이 담긴 설정 class") final SystemLoggingType systemLogging
	) throws Throwable;
	
	/**
	 * Get handler level of handler with requested parameters. (logger name and handler name)
	 *
	 * @param name
	 * name of logger to which the handler is included.
	 * @param handlerName
	 * name of handler whose level is to be checked.
	 * @return
	 * handler level
	 */
	@Description("지정한 로거의 handler level을 가져온다.")
	public String getHandlerLevel(
			@Description("handler를 가진 logger 이름") final String name,
			@Description("handler의 이름") final String handlerName
	);
	/**
	 * Get final useParentHandlers property of logger with requested logger name.
	 *
	 * @param name
	 * name of logger whose useParentHandlers property is to be obtained.
	 * @return
	 * whether the logger uses the handlers of its parent logger
	 */
	@Description("이 logger가 상위 logger의 handler를 사용할지의 여부")
	public boolean isUseParentHandler(
			@Description("useParentHandler 설정을 가져올 logger 이름") final String name
	);
	
	/**
	 * Returns the name of the parent logger of the named logger. This matters when reading the
	 * final handler lists and isUseParentHandler, because a logger that uses parent handlers also
	 * draws handlers from this parent.
	 */
	@Description("지정된 logger의 parent logger 이름")
	public String getParentLogger(
			@Description("parent logger 이름을 가져올 logger 이름") final String name
	);
	
	/**
	 * Get file name pattern for file handler of logger with requested logger name.
	 *
	 * @param name
	 * name of logger whose file handler is to be checked.
	 * @return
	 * file name pattern
	 */
	@Description("지정된 file handler의 file name pattern")
	public String getFileHandlerPattern(
			@Description("file handler를 가진 logger 이름") final String name,
			@Description("지정된 file handler 이름") final String handlerName
	);
	
	/**
	 * Get handler class name for handler (which is registered to Logger) with requested logger name.
	 *
	 * @param name
	 * name of logger to which the handler is included.
	 * @param handlerName
	 * name of handler whose class name is to be obtained.
	 * @return
	 * class name for handler
	 */
	@Description("이 handler의 class name")
	public String getHandlerClassName(
			@Description("handler를 가진 logger의 이름") final String name,
			@Description("handler의 이름") final String handlerName
	);
	
	/**
	 * Get Formatter class name for handler (which is registered to Logger) with requested logger name.
	 *
	 * @param name
	 * name of logger to which the handler is included.
	 * @param handlerName
	 * name of handler whose Formatter class name is to be obtained.
	 * @return
	 * Formatter class name for handler
	 */
	@Description("handler에게 지정된 formatter의 class 이름")
	public String getFormatterClassName(
			@Description("handler를 가진 logger의 이름") final String name,
			@Description("handler 이름") final String handlerName
	);
	
	/**
	 * Returns the logging configuration of the named logger as a SystemLoggingType descriptor, the
	 * same type configureLogger accepts. Callers must handle both JAXBException, from the XML
	 * binding layer, and UnsupportedEncodingException. Adding or removing either checked exception
	 * changes the interface for every implementor and caller.
	 */
	@Description("")
	public SystemLoggingType getSystemLogging(
			@Description("logger 이름") final String loggerName
	)
			throws JAXBException, UnsupportedEncodingException;
	
	/**
	 * Its management description marks this operation as deprecated, but it stays in the
	 * interface. Removing it or changing its signature would break implementors and any client
	 * that still invokes it by name.
	 */
	@Description("deprecated")
	public boolean isConfigurable(
			@Description("logger 이름") final String name
	);
}
