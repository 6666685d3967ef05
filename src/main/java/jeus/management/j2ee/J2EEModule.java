/*
 * Base for deployed modules that answers the javaVMs attribute by reading it from its server
 * MBean, guarded by a getjavaVMs permission built once the MBean is registered.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;

import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;

public abstract class J2EEModule extends J2EEDeployedObject implements J2EEModuleMBean {

  private ResourcePermission getjavaVMsPermission;

  public J2EEModule(ObjectName parent) {
    super(parent);
  }

  @Override
  public String[] getjavaVMs() throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(getjavaVMsPermission);

    // Reads the javaVMs attribute of the MBean named serverObjectName through mbs, so the module
    // reports its server's JVMs.
    return (String[]) mbs.getAttribute(serverObjectName, "javaVMs");
  }

  protected void postCreation(boolean pRegistrationDone) throws Exception {
    super.postCreation(pRegistrationDone);
    // The permission is built only after a successful registration; until then the field stays
    // null.
    if (pRegistrationDone) {
      getjavaVMsPermission = PermissionMaker.makeResourcePermission(permissionName, "getjavaVMs");
    }
  }

}
