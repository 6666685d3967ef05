/*
 * Management bean for a plain session container. The constructor casts the monitored object to
 * SessionMonitoring and creates one SessionContainerStatsHolder, and createMBean builds and
 * registers the bean. makePermissions derives an info and a control permission from the name that
 * initPermissionName builds from the parent's permission name. Each public operation checks one
 * permission, which throws a runtime exception on denial, then either delegates to the container
 * or returns a fixed value. The two clustering server-info queries and the P2P status query return
 * null.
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
import jeus.sessionmanager.SessionMonitoring;
import jeus.sessionmanager.central.CentralSessionServerInfo;
import jeus.sessionmanager.distributed.DistributedSessionServerInfo;

/**
 * SessionContainerMo is the management object to control a session container.
 */
public class SessionContainerMo extends J2EEManagedObjectSupport
	implements SessionContainerMoMBean {

	/**
	 * target object
	 */
	private SessionMonitoring target;

	/**
	 * Created once and reused: each getstats call has the container refresh this same holder.
	 */
	private SessionContainerStatsHolder scStats;

	/**
	 * get information permission
	 */
	private ResourcePermission sessionContainerInfoPermission;

	/**
	 * session control permission
	 */
	private ResourcePermission sessionContainerControlPermission;

	/**
	 * constructor
	 * 
	 * @param target
	 *            monitored session container
	 * @param parent
	 *            Parent MBean
	 */
	public SessionContainerMo(Object target, ObjectName parent) {
		super(parent);
		// A target that is not a SessionMonitoring fails here with ClassCastException, before any
		// registration.
		this.target = (SessionMonitoring)target;

		scStats = new SessionContainerStatsHolder();
	}

	/**
	 * create MBean
	 * @param mBeanName mBeanNameString of this MBean
	 * @param parent parent ObjectName
	 * @param target SessionMonitoring instance
	 * @return the created managed object
	 */
	public static J2EEManagedObject createMBean(String mBeanName,
			ObjectName parent, Object target) throws InstanceAlreadyExistsException
	{
		SessionContainerMo object = new SessionContainerMo(target, parent);
		// The type names and the parent key order passed here come from SessionContainerMoMBean.
		return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}


	@Override
	protected String initPermissionName() {
		// A JMX proxy to the parent object supplies the base of this bean's permission name.
		J2EEManagedObjectMBean module = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class, false);

		String name = module.getPermissionName();
		// permission name is the parent module's, extended by this container's name
		name += ".sessionContainer." + myNameString;
		
		// For example, parent "web" and container "sc1" give "web.sessionContainer.sc1".
		return name;
	}

	protected void makePermissions() {
		// The base setup runs first; both permissions below derive from permissionName and are
		// null until this method has run.
		super.makePermissions();
		sessionContainerInfoPermission = PermissionMaker.makeResourcePermission(permissionName,
				"sessionContainerInfo");
		// Guards invalidateSession, removeTimeExceededSession and getMonitorableSessions: the
		// operations that end sessions or hand out session objects.
		sessionContainerControlPermission = PermissionMaker.makeResourcePermission
				(permissionName, "sessionContainerControl");
	}

	@Override
	public CentralSessionServerInfo getCentralServerInfo() {
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		// The permission is still checked, so an unauthorised caller gets an exception rather than
		// the null.
		return null;
	}

	@Override
	public DistributedSessionServerInfo getDistributedServerInfo() {
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		return null;
	}

	@Override
	public boolean isExist(String id) {
		SecurityCommonService.checkPermissionWithRuntimeException(
				sessionContainerInfoPermission);

		// Whether the id exists is decided by the monitored container; this bean adds only the
		// permission check.
		return target.isExist(id);
	}

	@Override
	public ArrayList getLocalSessionKeys(){
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		return target.getLocalSessionKeys();
	}

    @Override
    public boolean invalidateSession(String id)
    {
		SecurityCommonService.checkPermissionWithRuntimeException(
                sessionContainerControlPermission);

        // The boolean result comes from the container unchanged.
        return target.invalidateSession(id);
    }

    /**
	 * Get the session container type.
	 * 
	 * @return 1, the plain session container type
	 */
	public int getContainerType() {
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		return LOCAL_TYPE;
	}

	/**
	 * Get whether there is P2P clustering connection status.
	 * 
	 * @return null
	 */
	public Hashtable getP2PConnectionStatus() {
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		return null;
	}

	/**
	 * @return stats object
	 */
	public Stats getstats() {
		// Uses getstatsPermission rather than either of the container's own permissions.
		SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);

		// updateStats refreshes the reused holder, and toValueObject on its result gives the Stats
		// value returned to the caller.
		return target.updateStats(scStats).toValueObject();
	}

	@Override
	public int removeTimeExceededSession(int timeMin) {
		SecurityCommonService.checkPermissionWithRuntimeException(
				sessionContainerControlPermission);

		// timeMin is passed on with no range check, and the count returned is the container's.
		return target.removeTimeExceededSession(timeMin);
	}

	@Override
	public List<HttpSession> getMonitorableSessions(int count)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerControlPermission);

		// count is passed through unchecked, and the container's list of HttpSession objects is
		// returned as it comes.
		return target.getMonitorableSessions(count);
	}
}
