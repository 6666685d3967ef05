package jeus.server.service.internal;

import jeus.management.JMXManager;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.JeusException;

/**
 * Boot service that exports the server's MBean server to remote JMX clients (the JEUSMP connector
 * over the server's own listener, and the RMI connector, HTML and SNMP adaptors as the JMX manager
 * descriptor asks) and withdraws them when the server stops.
 */
public class JMXExportService implements JeusLifeCycleService {
	private static final JMXExportService instance = new JMXExportService();

	/**
	 * Starts on boot unless turned off.
	 */
	private boolean startOnBoot = true;

	public static JMXExportService getInstance() {
		return instance;
	}

	@Override
	public void startService() throws JeusException {
		// Exporting is left to JMXManager; this service adds nothing around it.
		JMXManager.exportJMXManager();
	}

	@Override
	public void stopService() throws JeusException {
		JMXManager.unexportJMXManager();
	}

	@Override
	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	@Override
	public void setStartOnBoot(boolean startOnBoot) {
		this.startOnBoot = startOnBoot;
	}

	@Override
	public String getServiceName() {
		// Fully qualified name, where the resource binding services use the simple name.
		return JMXExportService.class.getName();
	}
}
