package jeus.util.logging;

import java.io.Serializable;

/**
 * What a management client sees of a file handler: its logger, name, file and rotation.
 */
public class FileHandlerView implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These are copied when the view is made, so later changes to the handler are not seen. They
	 * hold only strings, ints and booleans, so the view serializes without the handler.
	 */
	private final String loggerName;
	private final String handlerName;
	private final String fileName;
	private final boolean enableRotation;
	private final String rotationDir;
	private final int rotationCount;

	public FileHandlerView(FileHandler handler, String loggerName) {
		this.loggerName = loggerName;
		this.handlerName = handler.getName();
		this.fileName = handler.getFileName();
		this.enableRotation = handler.isEnableRotation();
		this.rotationDir = handler.getRotationDir();
		this.rotationCount = handler.getRotationCount();
	}

	public String getLoggerName() {
		return loggerName;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isEnableRotation() {
		return enableRotation;
	}

	public String getRotationDir() {
		return rotationDir;
	}

	public int getRotationCount() {
		return rotationCount;
	}
}
