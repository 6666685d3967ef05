/*
 * Management bean for a session container that uses central session clustering. The constructor
 * casts the monitored object to CentralSessionMonitoring and creates one stats holder, and the
 * static createMBean builds the bean and registers it under its parent. makePermissions builds an
 * info and a control permission from the name that initPermissionName derives from the parent's
 * permission name. Each public operation first checks one permission, which throws a runtime
 * exception when denied, then delegates to the container or returns a fixed value. getstats has
 * the container refresh the shared holder and converts the result into a Stats value object.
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
import jeus.sessionmanager.central.CentralSessionMonitoring;
import jeus.sessionmanager.central.CentralSessionServerInfo;
import jeus.sessionmanager.distributed.DistributedSessionServerInfo;

/**
 * SessionContainerCentralMo is the management object to control a session
 * container used with central session clustering.
 */
public class SessionContainerCentralMo extends J2EEManagedObjectSupport
		implements SessionContainerCentralMoMBean {

	/**
	 * target object
	 */
	private CentralSessionMonitoring target;

	/**
	 * Created once in the constructor and reused: every getstats call passes this same holder to
	 * the container to refresh.
	 */
	private SessionContainerCentralStatsHolder scStats;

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
	 *            monitored central session container
	 * @param parent
	 *            Parent MBean
	 */
	public SessionContainerCentralMo(Object target, ObjectName parent) {
		super(parent);
		// A target that is not a CentralSessionMonitoring fails here with ClassCastException,
		// before any registration takes place.
		this.target = (CentralSessionMonitoring) target;
		scStats = new SessionContainerCentralStatsHolder();
	}

	/**
	 * create MBean
	 */
	public static J2EEManagedObject createMBean(String mBeanName,
			ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		// The J2EE type, the specific type and the parent key order passed below come from
		// SessionContainerCentralMoMBean.
		SessionContainerCentralMo object = new SessionContainerCentralMo(target, parent);
		return object
				.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}


	@Override
	protected String initPermissionName() {
		// A JMX proxy to the parent object is used to read the parent's permission name.
		J2EEManagedObjectMBean module = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class, false);

		String name = module.getPermissionName();
		// permission name is the parent module's, extended by this container's name
		name += ".sessionContainer." + myNameString;
		
		// For example, a parent permission name "web" and a container named "sc1" give
		// "web.sessionContainer.sc1".
		return name;
	}

	protected void makePermissions() {
		// The base setup runs first; the two permissions below are then built from permissionName
		// with the actions sessionContainerInfo and sessionContainerControl, and they stay null
		// until this method runs.
		super.makePermissions();
		sessionContainerInfoPermission =  PermissionMaker.makeResourcePermission(permissionName,
				"sessionContainerInfo");
		// In this class the control permission guards only invalidateSession; all other operations
		// except getstats use the info permission.
		sessionContainerControlPermission = PermissionMaker.makeResourcePermission
				(permissionName, "sessionContainerControl");
		

	}

	public CentralSessionServerInfo getCentralServerInfo() {
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		// The container's server info is returned unchanged.
		return target.getServerInfo();
	}

	public DistributedSessionServerInfo getDistributedServerInfo() {
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		// The permission is checked even though the result is fixed, so an unauthorised caller
		// gets an exception instead of null.
		return null;
	}

    @Override
    public boolean isExist(String id)
    {
        SecurityCommonService.checkPermissionWithRuntimeException(
                sessionContainerInfoPermission);

        // Whether the id exists is decided entirely by the monitored container.
        return target.isExist(id);
    }

    @Override
    public ArrayList getLocalSessionKeys()
    {
        SecurityCommonService.checkPermissionWithRuntimeException(
                sessionContainerInfoPermission);

        return target.getLocalSessionKeys();
    }

    @Override
    public boolean invalidateSession(String id)
    {
        SecurityCommonService.checkPermissionWithRuntimeException(
                sessionContainerControlPermission);

        // This call ends a session and so needs the control permission; the boolean result is
        // whatever the container reports.
        return target.invalidateSession(id);
    }

    /**
	 * Get the session container type.
	 * @return 2, the central session container type
	 */

	public int getContainerType() {
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		return CENTRAL_TYPE;
	}

	/**
	 * Get whether there is P2P clustering connection status.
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
		// Uses getstatsPermission, which this class does not define, rather than the two container
		// permissions.
		SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);

		// The container refreshes the reused holder through updateStats, and toValueObject is
		// called on the result to build the Stats value returned to the caller.
		return target.updateStats(scStats).toValueObject();
	}

	@Override
	public int removeTimeExceededSession(int timeMin)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		// The count is fixed at 0; nothing is passed to the container, and timeMin is not used.
		return 0;
	}

	@Override
	public List<HttpSession> getMonitorableSessions(int count)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(
			sessionContainerInfoPermission);

		// The result is fixed at null and count is not used.
		return null;
	}
}
