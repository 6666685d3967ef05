/*
 * Publishes one session manager as a JMX managed object, with each attribute read or write passed
 * straight to the wrapped SessionManager. Statistics are read through getstats: a permission check
 * runs first, then the target fills a holder that this object keeps, and the holder is turned into
 * a snapshot for the caller. The permission name joins the parent object's permission name with
 * this object's own name, and the stats permission is derived from it.
 */
package jeus.sessionmanager.management;

import java.util.ArrayList;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.sessionmanager.central.SessionManager;

public class SessionManagerMo extends J2EEManagedObjectSupport implements SessionManagerMoMBean {

	/**
	 * Stored with a cast, so a target that is not a SessionManager fails with ClassCastException
	 * here at construction.
	 */
	private SessionManager target;
	/**
	 * One holder per managed object, reused and refilled by the target on every getstats call.
	 */
	private SessionManagerStatsHolder smStats;
	
	public SessionManagerMo(Object target, ObjectName parent) {
		super(parent);
		this.target = (SessionManager)target;
		smStats = new SessionManagerStatsHolder();		
	}
	
	/**
	 * Registers a new instance using the type constants and parent key map from
	 * SessionManagerMoMBean; a name already registered raises InstanceAlreadyExistsException.
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException{
		SessionManagerMo object = new SessionManagerMo(target, parent);		
		return object.createMBean(mBeanName,J2EE_TYPE,parent,parentKeyMap,JEUS_TYPE);
	}
	
	@Override
	protected String initPermissionName(){
		// Asks the parent MBean for its permission name through a proxy; for example, a parent
		// permission "P" and name "sm1" give "P.sessionmgr.sm1".
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName,J2EEManagedObjectMBean.class, false);
		return new StringBuilder(parent.getPermissionName())
			.append(".sessionmgr.").append(myNameString).toString();
	}
	
	@Override
	protected void makePermissions() {
		// Runs the base permissions first, then adds the stats permission, which reads
		// permissionName and so needs it set.
		super.makePermissions();
		getstatsPermission = PermissionMaker.makeResourcePermission(permissionName, "session_manager");
	}
	
	public Stats getstats() {
		// A denied permission throws here, before the target's statistics are touched.
		SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);
		return target.updateStats(smStats).toValueObject();
	}
	
	public String getBackupManagerName() {
		return target.getBackupManagerName();
	}
	
	public String getManagerName() {
		// The manager name reported is the target's server name.
		return target.getServerName();
	}
	
	public boolean isBackupConnected() {
		return target.isBackupConnected();
	}

	public boolean isExist(String id){
		return target.isExist(id);
	}
		
	public ArrayList getAllSessionKeys(){
	    return target.getAllSessionKeys();
	}
	
	public int getbackupTrigger() {
		return target.getBackupTrigger();
	}

	public long getcheckTo() {
		return target.getCheckTO();
	}
	
	public long getpassivationTo() {
		return target.getPassivationTO();
	}
	
	public long getremvalTo() {
		return target.getRemovalTO();
	}

	public void setbackupTrigger(int value) {
		// Values pass through unchanged; any range checks belong to the target.
		target.setBackupTrigger(value);
	}

	public void setcheckTo(long value) {
		target.setCheckTO(value);
	}
	
	public void setpassivationTo(long value) {
		target.setPassivationTO(value);
	}
	
	public void setremovalTo(long value) {
		target.setRemovalTO(value);
	}
}
