/*
 * Web-profile counterpart of DomainAdminServerServiceList. It keeps the same two domain entries
 * first, then the web-profile managed-server services, then the admin-only services without the
 * CWDP listener and message bridge entries.
 */
package jeus.server.service.util;

public class DomainAdminServerServiceListWebProfile extends JeusServiceList {
	public String[] services;
	public DomainAdminServerServiceListWebProfile() {
		// Built only to read its array; its entries land after the two domain entries and before
		// the admin-only ones.
		ManagedServerServiceListWebProfile MSServiceList = new ManagedServerServiceListWebProfile();
        services = new String[] {
        		"jeus.management.j2ee.J2EEDomain",
        		"jeus.server.service.internal.ConfigurationManager"
        };
		addServices(MSServiceList.getServices());

		String[] DasServiceList = new String[] {
				"jeus.server.service.internal.DeploymentPlanManagementService",
                "jeus.server.service.internal.DomainApplicationManagementService",
                "jeus.server.service.admin.DomainJDBCResourceService",
				"jeus.node.NodeManagerService",
                "jeus.server.service.internal.DomainBackupService",
                "jeus.servlet.management.WebContainerServiceInternal",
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
