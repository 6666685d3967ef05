/*
 * Exposes a distributed (P2P) session container as a JMX managed object by wrapping a
 * DistributedSessionMonitoring target. createMBean builds and registers the bean, and permission
 * setup derives a name from the parent bean and makes an info permission and a control permission.
 * Every public method first checks one of them and throws a runtime exception on denial, then
 * delegates to the target. One SessionRouterStatsHolder per bean is refilled by the target on each
 * getstats call.
 */
package jeus.management.j2ee.servlet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.servlet.http.HttpSession;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.sessionmanager.central.CentralSessionServerInfo;
import jeus.sessionmanager.distributed.DistributedSessionMonitoring;
import jeus.sessionmanager.distributed.DistributedSessionServerInfo;

public class SessionRouterMo extends J2EEManagedObjectSupport implements SessionRouterMoMBean {

    /**
     * Set once in the constructor. Every operation except getContainerType and
     * getCentralServerInfo reaches it, directly or through getDistributedServerInfo.
     */
    private DistributedSessionMonitoring target;
    /**
     * Created once per bean and reused, so each getstats call refills the same holder rather than
     * building new statistics.
     */
    private SessionRouterStatsHolder srStats;
    private ResourcePermission sessionContainerInfoPermission;
    private ResourcePermission sessionContainerControlPermission;

    /**
     * The target is cast at once, so passing any other type fails here with ClassCastException
     * rather than on first use.
     */
    public SessionRouterMo(Object target, ObjectName parent) {
        super(parent);
        this.target = (DistributedSessionMonitoring) target;
        this.srStats = new SessionRouterStatsHolder();
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
            throws InstanceAlreadyExistsException {
        // Colons are not allowed in unquoted ObjectName key values, so a name such as "a:b" is
        // registered as "a_b".
        mBeanName = mBeanName.replace(':', '_');
        SessionRouterMo object = new SessionRouterMo(target, parent);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Asks the parent bean, through a proxy on the MBean server, for its permission name and
     * appends this bean's name. For example, parent "web1" and name "r1" give
     * "web1.sessionContainer.r1".
     */
    protected String initPermissionName() {
        J2EEManagedObjectMBean module = ClientSideJMXUtility.getProxy(
                mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

        String name = module.getPermissionName();

        name += ".sessionContainer." + myNameString;

        return name;
    }

    protected void makePermissions() {
        // The inherited setup runs first. permissionName is then paired with two action names to
        // give the info permission and the control permission checked below.
        super.makePermissions();

        sessionContainerInfoPermission = PermissionMaker
                .makeResourcePermission(permissionName, "sessionContainerInfo");

        sessionContainerControlPermission = PermissionMaker
                .makeResourcePermission(permissionName, "sessionContainerControl");
    }

    @Override
    public Stats getstats() {
        SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);
        // The target writes current figures into srStats and returns an object whose toValueObject
        // yields the snapshot handed to the caller.
        return target.updateStats(srStats).toValueObject();
    }

    public CentralSessionServerInfo getCentralServerInfo() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        // This bean is the distributed kind and keeps no central server details, so it always
        // answers null once the check passes.
        return null;
    }

    public DistributedSessionServerInfo getDistributedServerInfo() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return target.getServerInfo();
    }

    public boolean isExist(String key) {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return target.isExist(key);
    }

    public ArrayList getLocalSessionKeys() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return target.getLocalSessionKeys();
    }

    public boolean invalidateSession(String id) {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerControlPermission);
        return target.invalidateSession(id);
    }

    public int getContainerType() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return P2P_TYPE;
    }

    @SuppressWarnings("rawtypes")
    public Hashtable getP2PConnectionStatus() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return target.getConnectionStatus();
    }

    public String getBackupName() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        // This goes through getDistributedServerInfo, so the info permission is checked a second
        // time. The backup name comes from the server info the target reports.
        return getDistributedServerInfo().getBackupName();
    }

    public long getConnectionTimeout() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return target.getConnectTimeout();
    }

    public long getReadTimeout() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return target.getReadTimeout();
    }

    public String getRouterName() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return getDistributedServerInfo().getServerName();
    }

    /**
     * The value goes straight to the target with no range check here. Its unit is whatever the
     * target uses.
     */
    public void setConnectionTimeout(long value) {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerControlPermission);
        target.setConnectTimeout(value);
    }

    public void setReadTimeout(long value) {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerControlPermission);
        target.setReadTimeout(value);
    }

    public long getPassivationTimeout() {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerInfoPermission);
        return target.getPassivationTimeout();
    }

    public void setPassivationTimeout(long value) {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerControlPermission);
        target.setPassivationTimeout(value);
    }

    @Override
    public int removeTimeExceededSession(int timeMin) {
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerControlPermission);
        return target.removeTimeExceededSession(timeMin);
    }

    public List<HttpSession> getMonitorableSessions(int count) {
        // Listing sessions needs the control permission, not the info one, so a caller holding
        // only info permission is refused.
        SecurityCommonService.checkPermissionWithRuntimeException(sessionContainerControlPermission);
        return target.getMonitorableSessions(count);
    }
}
