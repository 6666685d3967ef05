/*
 * Exposes one SnmpAgent's settings as a managed object, with one getter or setter per setting.
 * Each accessor first checks smnpAgentPermission, which throws at runtime if the caller lacks it,
 * and then delegates to the wrapped agent. The permission is built from a name taken from the
 * parent MBean, so initPermissionName must run before makePermissions.
 */
package jeus.management.snmp.agent;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;

public class SnmpAgentService extends J2EEManagedObjectSupport implements SnmpAgentServiceMBean {

	private String exportName;

	private SnmpAgent target;

	/**
	 * Built in makePermissions from permissionName and the action "smnpAgent", and checked by
	 * every accessor below.
	 */
	private ResourcePermission smnpAgentPermission;

	public SnmpAgentService(String srvName, SnmpAgent target) {
		this.exportName = srvName;
		this.target = target;
	}

	/**
	 * Leaves exportName null, unlike the two-argument constructor that createMBean uses.
	 */
	public SnmpAgentService(SnmpAgent target) {
		this.target = target;
	}

	@Override
	protected String initPermissionName() {
		// Asks the parent MBean through a proxy for its permission name; a parent named "p" yields
		// "p.service.SnmpAgentService".
		J2EEManagedObjectMBean module = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class, false);
		return module.getPermissionName() + ".service.SnmpAgentService";
	}

	@Override
	protected void makePermissions() {
		super.makePermissions();
		smnpAgentPermission = PermissionMaker.makeResourcePermission(permissionName, "smnpAgent");
	}

	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object svr)
			throws InstanceAlreadyExistsException {
		// The server object is cast to SnmpAgent, so passing any other type fails with a
		// ClassCastException.
		SnmpAgentService mo = new SnmpAgentService(srvName, (SnmpAgent) svr);
		return mo.createMBean(srvName, "JeusService", parent, parentKeyMap, "SnmpAgentService");
	}

	public long getSnmpVersion() {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		return target.getSnmpVersion();
	}

	public boolean isSecurityEnabled() {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		return target.isSecurityEnabled();
	}

	public int getMaxPacketSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		return target.getMaxPacketSize();
	}

	public Vector getTrapDemonIpAddress() {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		// Returns a fresh Vector copy, so the caller cannot change the agent's own list through
		// it.
		return new Vector(target.getTrapDemonIpAddress());
	}

	public Vector getTrapDemonPorts() {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		return new Vector(target.getTrapDemonPorts());
	}

	public void setSnmpVersion(long snmpVersion) {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		target.setSnmpVersion(snmpVersion);
	}

	public void setMaxPacketSize(int maxPacketSize) {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		target.setMaxPacketSize(maxPacketSize);
	}

	public void setSecurityEnable(boolean securityEnable) {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		target.setSecurityEnable(securityEnable);
	}

	public void setTrapDemonIpAddresses(Vector tdIpAddresses) {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		// The agent keeps this Vector itself, and its sendTrap sends to each address with the port
		// at the same index, so the two lists must stay in matching order.
		target.setTrapDemonIpAddresses(tdIpAddresses);
	}

	public void setTrapDemonPorts(Vector tdPorts) {
		SecurityCommonService.checkPermissionWithRuntimeException(smnpAgentPermission);
		target.setTrapDemonPorts(tdPorts);
	}
}
