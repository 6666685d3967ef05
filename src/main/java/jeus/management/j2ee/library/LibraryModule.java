/*
 * Management object for a deployed library module. The constructor is private, so instances come
 * only from the static factory, which registers the MBean with the library module type and parent
 * keys and may throw InstanceAlreadyExistsException. Module-type reads run a permission check
 * before asking the deployer.
 */
package jeus.management.j2ee.library;

import java.security.PermissionCollection;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.management.j2ee.J2EEModule;
import jeus.security.base.SecurityCommonService;

public class LibraryModule extends J2EEModule implements LibraryModuleMBean {
	private LibraryModule(ObjectName parent) {
		super(parent);
	}

	public static LibraryModule createMBean(String mBeanName, String version, ObjectName parent) throws InstanceAlreadyExistsException {
		LibraryModule object = new LibraryModule(parent);
        return (LibraryModule)object.createMBean(mBeanName, null, version, J2EE_TYPE, parent, parentKeyMap, null);
    }

	@Override
	protected PermissionCollection getDefaultPermissions() {
		return null;
	}
	@Override
	public JeusModuleType getModuleType()
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getModuleTypePermission);
		return this.deployer.getModuleType();
	}

}
