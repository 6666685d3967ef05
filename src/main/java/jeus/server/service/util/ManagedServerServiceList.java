/*
 * Holds the service class names for a managed server, as a public array that setServices replaces
 * wholesale. The domain admin server list creates an instance, reads this array and appends it
 * after its own two domain entries, so the order given here is kept in that list too.
 */
package jeus.server.service.util;

public class ManagedServerServiceList extends JeusServiceList {
	/**
	 * Entries are plain fully qualified class name strings; nothing here checks that the classes
	 * exist, and addServices keeps this order when appending.
	 */
	public String[] services = {
			"jeus.management.j2ee.J2EEServer",
			"jeus.server.service.ThreadPoolManagementService",
			"jeus.server.service.internal.JeusLogService",
			"jeus.server.service.SecurityMBeanCreateService",
			"jeus.management.j2ee.JVM",
			"jeus.jdbc.management.JDBCResourceInternal",
			"jeus.tool.console.executor.ConsoleExecutor",
			"jeus.server.service.internal.ConfigurationManagerAgentService",
			"jeus.server.service.FileTransferService",
			"jeus.server.service.ClassFTPService",
			"jeus.server.service.internal.JNDIResourceService",
			"jeus.server.service.internal.JMXExportService",
			"jeus.server.service.internal.JEUSGroupManagementService",
			"jeus.sessionmanager.servlet.service.JeusLoginManagerService",
			"jeus.server.service.SchedulerService",
			"jeus.server.service.JDBCResourceService",
			"jeus.server.service.MemoryMonitorService",
			"jeus.server.service.CPUMonitorService",
			"jeus.server.service.ProcessCPUMonitorService",
			"jeus.concurrent.service.ConcurrentUtilitiesService",
			"jeus.server.service.internal.ExternalResourceService",
			"jeus.server.service.internal.JavaMailResourceService",
			"jeus.server.service.internal.URLResourceService",
			"jeus.server.service.internal.CustomResourceService",
			"jeus.server.service.internal.ServerExternalResourceService",
			"jeus.server.service.internal.JAXRResourceService",
			"jeus.servlet.service.CWDPClientService",
			"jeus.server.service.internal.ServerDeploymentService",
			"jeus.server.service.internal.ServerNodeManagerService",
			"jeus.lpq.server.LPQManagementService",
			"jeus.server.service.JeusBatchService"
	};

	@Override
	public String[] getServices() {
		return services;
	}

	@Override
	public void setServices(String[] strings) {
		// Replaces the reference outright; JeusServiceList.addServices relies on this to store the
		// concatenated array.
		services = strings;
	}
}
