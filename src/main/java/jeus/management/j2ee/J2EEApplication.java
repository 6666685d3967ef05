/*
 * Represents a deployed enterprise application as a management bean and keeps the names of its
 * module children. addChild and removeChild accept only four module types, recording them in one
 * vector and forwarding them to the parent class; names of any other type are dropped without
 * effect or error. getmodules reports that vector behind a permission built in makePermissions,
 * and module type comes from the deployer. One policy permission set is shared across all
 * instances.
 */
package jeus.management.j2ee;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.management.JMXUtility;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.util.JeusRuntimeException;

public class J2EEApplication extends J2EEDeployedObject implements J2EEApplicationMBean {
	private Permission getModulesPermission;
	private static final PermissionCollection defaultPermissions;

	static {
		try {
			// Permissions granted by the installed policy to a fixed, unsigned application code
			// source, looked up once at class load; a MalformedURLException aborts class
			// initialization as a JeusRuntimeException.
			defaultPermissions = Policy.getPolicy().getPermissions(new CodeSource(new URL("file:/jeus/app/"), (Certificate[]) null));
		} catch (MalformedURLException e) {
			throw new JeusRuntimeException(e);
		}
	}

	private Vector<ObjectName> mModules = new Vector<ObjectName>();

	/**
	 * Private, so instances come only from the static createMBean.
	 */
	private J2EEApplication(ObjectName parent) {
		super(parent);
	}

	/**
	 * @param appName
	 * @param packagedTime
	 * @param parent
	 * @throws InstanceAlreadyExistsException
	 */
	public static Object createMBean(String appName, String packagedTime, ObjectName parent)
			throws InstanceAlreadyExistsException {
		J2EEApplication object = new J2EEApplication(parent);
		return object.createMBean(appName, packagedTime, null, J2EE_TYPE, parent, parentKeyMap, null);
	}

	// The following permissions are for protection of the J2EEApplication
	// Specific operations.
	protected void makePermissions() {
		super.makePermissions();
		getModulesPermission = PermissionMaker.makeResourcePermission(permissionName, "getmodules");
	}

	/**
	 * The list of modules contained within this J2EE application.
	 */
	public String[] getmodules() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(getModulesPermission);

		return JMXUtility.getAsStringArray(mModules);
	}

	public PermissionCollection getDefaultPermissions() {
		return defaultPermissions;
	}

	/**
	 * Returns the type of module that this deployed object contains.
	 *
	 * @see JeusModuleType
	 */
	public JeusModuleType getModuleType() {
		SecurityCommonService.checkPermissionWithRuntimeException(getModuleTypePermission);

		return this.deployer.getModuleType();
	}

	/**
	 * 모듈 타입의 자식만 추가한다.
	 */
	public void addChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();

		String lType = JMXUtility.getJ2eeType(pChild);
		// Unlike EJBModule.addChild, a non-module child is not passed to super at all, so the
		// parent class never sees it.
		if ("EJBModule".equals(lType) || "WebModule".equals(lType) || "ResourceAdapterModule".equals(lType)
				|| "AppClientModule".equals(lType)) {
			mModules.add(pChild);
			super.addChild(pChild);
		}
	}

	public void removeChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();

		String lType = JMXUtility.getJ2eeType(pChild);
		if ("EJBModule".equals(lType) || "WebModule".equals(lType) || "ResourceAdapterModule".equals(lType)
				|| "AppClientModule".equals(lType)) {
			mModules.remove(pChild);
			super.removeChild(pChild);
		}
	}

	/**
	 * Exposes the live vector rather than a copy, and without the permission check that getmodules
	 * applies.
	 */
	public Vector<ObjectName> getMModules() {
		return mModules;
	}

}
