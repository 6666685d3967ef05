/*
 * MBean for a deployed resource adapter module. createMBean registers an instance under the
 * application name, and the permission name is built from the parent's name. start and getstats
 * check a permission and then hand off to the deployer. The static resyncCM finds a module's JCA
 * resource by application name and runs XA recovery on one of its pools. Default permissions are
 * read once, when the class is loaded, and every instance shares them.
 */
package jeus.connector.management;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.connector.ConnectorManagerException;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEApplicationMBean;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEModule;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_JCA0;

public class ResourceAdapterModuleInternal extends J2EEModule implements ResourceAdapterModuleInternalMBean {
	private static final PermissionCollection defaultPermissions;

	static {
	 	URL url;

		try {
			// The fixed file URL is only a location used to ask the security policy for
			// permissions; MalformedURLException is checked, so it is wrapped in a runtime
			// exception, which would fail class initialization.
			url = new URL("file:/jeus/connector/");
		} catch (MalformedURLException e) {
			throw new JeusRuntimeException(e);
		}
		
		// Null certificates mean the code source is matched by location alone.
		CodeSource codeSource = new CodeSource(url, (Certificate[])null);
		// Read from the Policy installed at class-load time; a policy changed later is not
		// reflected here.
		defaultPermissions = Policy.getPolicy().getPermissions(codeSource);
	}

	private ResourcePermission poolControlPermission;

	public static J2EEManagedObject createMBean(String appName, ObjectName parent) throws InstanceAlreadyExistsException  {
        ResourceAdapterModuleInternal ra = new ResourceAdapterModuleInternal(parent);
		return ra.createMBean(appName, "ResourceAdapterModule", parent, parentKeyMap, null);
	}

	public ResourceAdapterModuleInternal(ObjectName parent) {
		super(parent);
	}

	public String initPermissionName() {
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, this.parentObjectName, J2EEManagedObjectMBean.class, false);
		// Under an application, the name nests in the application's permission name; otherwise it
		// builds on the superclass's own name. For example, parent "X" and module "ra" give
		// "X.resource_adapter_module.ra".
		if (parent instanceof J2EEApplicationMBean) {
			return parent.getPermissionName() + "." + "resource_adapter_module" + "." + this.myNameString;
		} else {
			return super.initPermissionName() + "." + "resource_adapter_module" + "." + this.myNameString;
		}
	}

	protected void makePermissions() {
		super.makePermissions();
		// Adds one resource permission, scoped to this module's permission name, to those the
		// superclass makes.
		this.poolControlPermission = PermissionMaker.makeResourcePermission(this.permissionName, "poolControlPermision");
	}


	public String toString() {
		return deployer.toString();
	}

	public void addChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();
		super.addChild(pChild);
	}

	public void removeChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();
		super.removeChild(pChild);
	}	

	public String[] getresourceAdapters() 
    {
		// Lists every module in the deployer's static registry, not only this one.
		return JMXUtility.getAsStringArray(ResourceAdapterModuleDeployer.getResourceAdapterModuleList().values());
	}



	public PermissionCollection getDefaultPermissions() {
		return defaultPermissions;
	}

	/** 권한 검사 후 해당 deployer 로 위임 */
	public void start() throws Exception 
	{
		SecurityCommonService.checkPermissionWithCodeSubject(startPermission);
		// Logout sits in finally so it runs whether distribution succeeds or throws; a failed
		// permission check is thrown before the try.
		try {
			deployer.distribute2();
		} finally {
			SecurityCommonService.logoutWithRuntimeException();
		}
	}

	public JeusModuleType getModuleType()
    {
		return deployer.getModuleType();
	}

	
	public Stats getstats() 
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);
		return ((ResourceAdapterModuleDeployer)deployer).getstats().toValueObject();
	}

	
	/**
	 * resync CM 에 의해서 특정 컨네션 풀이 xa recovery 에 참여하게 한다.
	 * @param appName
	 * @param exportName
	 */
	public static void resyncCM(String appName, String exportName) throws ConnectorManagerException {
		JCAResourceInternal jca = ResourceAdapterModuleDeployer.getJCAResource(appName);

		// An unknown application name becomes a ConnectorManagerException.
		if(jca == null) {
			throw new ConnectorManagerException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1531, appName));
		}

		try {
			jca.recoverXA(exportName);
		} catch (Throwable t) {
			// Only the message is kept, so the original cause and stack trace are dropped.
			throw new ConnectorManagerException(t.getMessage());
		}
	}
}
