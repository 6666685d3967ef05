/*
 * Web-profile counterpart of ManagedServerServiceList, used by
 * DomainAdminServerServiceListWebProfile. It is a subset of the full list: it omits the login
 * manager, concurrency utilities, JavaMail, JAXR, CWDP client, LPQ and batch services. It also
 * places JEUSGroupManagementService later, after ServerExternalResourceService rather than after
 * JMXExportService.
 */
package jeus.server.service.util;

public class ManagedServerServiceListWebProfile extends JeusServiceList {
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
			"jeus.server.service.SchedulerService",
			"jeus.server.service.JDBCResourceService",
			"jeus.server.service.MemoryMonitorService",
			"jeus.server.service.CPUMonitorService",
			"jeus.server.service.ProcessCPUMonitorService",
			"jeus.server.service.internal.ExternalResourceService",
			"jeus.server.service.internal.URLResourceService",
			"jeus.server.service.internal.CustomResourceService",
			"jeus.server.service.internal.ServerExternalResourceService",
			"jeus.server.service.internal.JEUSGroupManagementService",
			"jeus.server.service.internal.ServerDeploymentService",
			"jeus.server.service.internal.ServerNodeManagerService"
	};

	@Override
	public String[] getServices() {
		return services;
	}

	@Override
	public void setServices(String[] strings) {
		// Swaps in the given array without copying it, which is how addServices stores its
		// concatenated result.
		services = strings;
	}
}
