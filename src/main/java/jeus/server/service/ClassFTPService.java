/*
 * Runs one class FTP server as a lifecycle service: startService builds and exports a
 * ClassFTPServer, and stopService unexports it. A static started flag makes a repeated start or
 * stop call do nothing. The service is reached through one eagerly created instance and starts on
 * boot unless setStartOnBoot turns that off.
 */
package jeus.server.service;

import java.io.IOException;

import jeus.ejb.webserver.ClassFTPServer;
import jeus.server.JeusServerException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;

public class ClassFTPService implements JeusLifeCycleService {
	private boolean startOnBoot = true;

	/**
	 * Static, so the flag is shared across every instance, and startService returns early while it
	 * is true.
	 */
	private static boolean isClassFTPStarted = false;

	private ClassFTPServer ftpServer;

	private static final ClassFTPService instance = new ClassFTPService();

	private JeusLogger logger = JeusLogger.getLogger("jeus.service");

	public String getServiceName() {
		return ClassFTPService.class.getName();
	}

	public static ClassFTPService getInstance() {
		return instance;
	}

	public void startService() throws JeusServerException {
		if (isClassFTPStarted)
			return;
		try {
			ftpServer = new ClassFTPServer();
			ftpServer.export();
			isClassFTPStarted = true;
			if (logger.isLoggable(JeusMessage_Server._114_LEVEL))
				logger.log(JeusMessage_Server._114_LEVEL, JeusMessage_Server._114);
		} catch (IOException e) {
			// Rolls back the partial export before reporting failure; a failure during the
			// rollback is only logged, so the IOException from the start is the one wrapped and
			// thrown.
			try {
				ftpServer.unexport();
				ftpServer = null;
			} catch (Throwable nested) {
				if (logger.isLoggable(JeusMessage_Server._115_LEVEL))
					logger.log(JeusMessage_Server._115_LEVEL, JeusMessage_Server._115, nested);
			}
			throw new JeusServerException(JeusMessage_Server._116, e);
		}

	}

	public void stopService() throws JeusServerException {
		if (!isClassFTPStarted)
			return;

		try {
			if (ftpServer != null) {
				ftpServer.unexport();
				ftpServer = null;
			}
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_Server._115_LEVEL))
				logger.log(JeusMessage_Server._115_LEVEL, JeusMessage_Server._115, e);
		} finally {
			// Cleared even when unexport fails, so a later startService builds a fresh server.
			isClassFTPStarted = false;
		}
	}

	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}
}
