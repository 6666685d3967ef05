/*
 * Builds the service class name list for a domain admin server. It puts two domain-level entries
 * first, then every entry of a ManagedServerServiceList, then services used only by the admin
 * server. addServices reads and replaces the services field through the overridden getter and
 * setter, so each call appends to what is already there.
 */
package jeus.server.service.util;

public class DomainAdminServerServiceList extends JeusServiceList {
	public String[] services;
	public DomainAdminServerServiceList() {
		ManagedServerServiceList MSServiceList = new ManagedServerServiceList();
        // Assigned before any addServices call, because addServices concatenates onto whatever
        // getServices returns.
        services = new String[] {
        		"jeus.management.j2ee.J2EEDomain",
        		"jeus.server.service.internal.ConfigurationManager"
        };
		addServices(MSServiceList.getServices());

		// Appended last, after the managed-server entries.
		String[] DasServiceList = new String[] {
				"jeus.server.service.internal.DeploymentPlanManagementService",
                "jeus.server.service.internal.DomainApplicationManagementService",
                "jeus.server.service.admin.DomainJDBCResourceService",
				"jeus.node.NodeManagerService",
                "jeus.server.service.internal.DomainBackupService",
                "jeus.servlet.management.WebContainerServiceInternal",
                "jeus.servlet.connection.unified.cwdp.CWDPListener",
                "jeus.bridge.MessageBridgeService",
				"jeus.server.service.FileSynchronizerService"
	};
        addServices(DasServiceList);
	}

	@Override
	public String[] getServices() {
		return services;
	}
	@Override
	public void setServices(String[] strings) {
		services = strings;
	}
}
