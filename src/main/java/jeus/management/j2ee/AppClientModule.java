/*
 * Exposes a deployed application client module as a management bean. The static factory builds an
 * instance for the given parent and registers it through the inherited createMBean, using the
 * interface's type name and parent key list. The module type getter checks a permission, then asks
 * the deployer.
 */
package jeus.management.j2ee;

import java.security.PermissionCollection;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.security.base.SecurityCommonService;

/**
 * AppClientModule represents a deployed application client module.
 */
public class AppClientModule extends J2EEModule implements AppClientModuleMBean {
	public AppClientModule(ObjectName parent) {
		super(parent);
	}
	
	public static AppClientModule createMBean(String mBeanName, ObjectName parent) throws InstanceAlreadyExistsException {
		AppClientModule object = new AppClientModule(parent);
		// The registered result is cast back to AppClientModule; a name already in use surfaces as
		// the declared InstanceAlreadyExistsException.
		return (AppClientModule) object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}
	
	@Override
	public PermissionCollection getDefaultPermissions() {
		// No default permissions are supplied for this module kind, so callers receive null.
		return null;
	}

	@Override
	public JeusModuleType getModuleType() {
		// The permission is checked first, so an unauthorized caller gets a runtime exception and
		// the deployer is never reached.
		SecurityCommonService.checkPermissionWithRuntimeException(getModuleTypePermission);
		return deployer.getModuleType();
	}
}
