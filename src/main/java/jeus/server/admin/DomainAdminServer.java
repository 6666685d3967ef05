/*
 * Admin-server form of Server. It picks the service list from the domain's profile and initializes
 * the SCF group layer in admin mode along with ManagedServerManager. It holds the domain MBean in
 * a static field and registers the admin-side configuration listeners ahead of the base ones. At
 * cloud-server clearing it hands each configured cloud server to CloudServerManager and starts a
 * join countdown for those not yet alive.
 */
package jeus.server.admin;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.j2ee.J2EEDomain;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.config.DeployedApplicationTypeAddAndRemoveHandler;
import jeus.server.config.DeployedLibraryTypeObserver;
import jeus.server.config.DomainTypeObserver;
import jeus.server.config.ObserverFactory;
import jeus.server.config.SecurityDomainAddRemoveHandler;
import jeus.server.config.ServerAddRemoveHandler;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.server.service.util.DomainAdminServerServiceList;
import jeus.server.service.util.DomainAdminServerServiceListWebProfile;
import jeus.util.JeusRuntimeException;
import jeus.util.LicenseUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * {@code DomainAdminServer} is the class to manage admin server.
 */
public class DomainAdminServer extends Server {
	private static J2EEDomain domainMBean;

	/**
	 * Casts the inherited static server field; this throws ClassCastException when the running
	 * server is not a DomainAdminServer.
	 */
	public static DomainAdminServer getInstance() {
		return (DomainAdminServer) server;
	}

	public DomainAdminServer(ServerContext serverRuntimeContext) throws DomainDescriptorException, IllegalAccessException, ClassNotFoundException, InstantiationException {
		super(serverRuntimeContext);

		// A web-profile domain gets the web-profile service list; every other domain gets the full
		// admin service list.
		if (JeusEnvironment.currentDomain().isWebProfile()) {
			serviceList = new DomainAdminServerServiceListWebProfile();
		} else {
			serviceList = new DomainAdminServerServiceList();
		}
	}

	public static void main(String[] args) {
		mainMethod(args, true);
	}

	@Override
	protected void initializeSCF(JEUSDomainDescriptor domainDesc) throws JeusServerException {
		// Any Throwable, Errors included, is wrapped in a JeusServerException with message _46, so
		// callers see one exception type for SCF startup failures.
		try {
			/* Initialize SCF */
			JEUSGroupManagementService.initializeSCF(domainDesc, true);
			ManagedServerManager.initialize(this, domainDesc);
		} catch (Throwable t) {
			throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._46), t);
		}
	}

	@Override
	public boolean isAdminServer() {
		return true;
	}

	@Override
	protected void setDomainMBean(Object instance) {
		// Kept static so getDomainMBean works without an instance; it returns null until the base
		// class calls setDomainMBean.
		domainMBean = (J2EEDomain) instance;
	}

	public static J2EEDomain getDomainMBean() {
		return domainMBean;
	}

	@Override
	public void addDomainListeners() {
		// These admin-specific observers are registered before the listeners added by the base
		// class.
		ConfigurationManagerAgentService.addDomainListener(new DomainTypeObserver());
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new ServerAddRemoveHandler()));
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new DeployedApplicationTypeAddAndRemoveHandler()));
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new SecurityDomainAddRemoveHandler()));
		ConfigurationManagerAgentService.addDomainListener(new DeployedLibraryTypeObserver());

		super.addDomainListeners();
	}

	@Override
	protected void clearCloudServers(JEUSDomainDescriptor domainDesc) {
		for (ServerType serverType : domainDesc.getDomainType().getServers().getServer()) {
			if (serverType.isSetIsCloudServer() && serverType.getIsCloudServer()) {
				// Any cloud server under a license type other than 16 aborts with
				// JeusRuntimeException; servers handled earlier in the loop stay registered.
				if (LicenseUtil.getLicenseType() != 16) {
					throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server._47));
				}
				CloudServerManager.addCloudServer(serverType.getName());
				// Servers already alive in the SCF group get no countdown; the others are removed
				// after the join timeout unless they join first.
				if (!JEUSGroupManagementService.getDomainSCFContext().isMemberAlive(serverType.getName())) {
					CloudServerManager.waitExistingServerJoin(serverType.getName());
				}
			}
		}
	}

}
