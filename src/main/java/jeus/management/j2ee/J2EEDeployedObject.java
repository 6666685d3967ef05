/*
 * A JMX management bean base for a deployed application or module: it checks a resource permission
 * before each management operation and passes the work to an AbstractDeployer set through
 * setDeployer. Once registration is done, postCreation finds the server ObjectName and builds the
 * permission name from the parent. makePermissions then makes one permission for each guarded
 * operation under that name. Lifecycle operations check the permission against the code subject,
 * call the deployer and then log out. The rest of the class builds permission collections from
 * three sources: the policy grants for the deployment root archive, the subclass defaults, and
 * grant statements that are parsed and turned into objects by reflection.
 */
package jeus.management.j2ee;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.ClientSideJMXUtility;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.server.Server;
import jeus.service.archive.parser.PermissionParseException;
import jeus.service.archive.parser.PermissionParser;
import jeus.util.JeusRuntimeException;
import jeus.xml.binding.jeusDD.ApplicationType;

@SuppressWarnings({"PointlessArithmeticExpression", "UnusedDeclaration"})
public abstract class J2EEDeployedObject extends J2EEManagedObjectSupport implements J2EEDeployedObjectMBean {
	// Constructor signatures used to look up the one-String and two-String constructors of a
	// permission class named in a grant statement.
	private static final Class[] STRING_CLASS = new Class[] { String.class };
	private static final Class[] TWO_STRING_CLASS = new Class[] { String.class, String.class };

	protected ObjectName serverObjectName;
	private Permission readDescPermission;
	private Permission getServerPermission;
	private Permission getJeusDescPermission;
	private Permission getModuleIDPermission;
	protected Permission getModuleTypePermission;
	private Permission getApplicationTypePermission;
	private Permission isUndeployedPermission;
	private Permission undeployPermission;
	private Permission undeployForcedPermission;

	protected boolean isEmbedded;

	// The target of every delegating operation; it must be set through setDeployer before any of
	// them is called, or they fail on a null reference.
	protected AbstractDeployer deployer;

	public J2EEDeployedObject(ObjectName parent) {
		super(parent);
	}

	@Override
	protected void postCreation(boolean pRegistrationDone) throws Exception {
		// Runs only after registration; the parent is either a J2EEServer or a J2EEApplication,
		// and only the application case gives an application name.
		if (pRegistrationDone) {
			String appName = null;
			if (parentObjectName.getKeyProperty("j2eeType").equals(
					"J2EEServer")) {
				serverObjectName = parentObjectName;
			} else { // J2EEApplication
				appName = parentObjectName.getKeyProperty("name");
				// For a module inside an application, the server ObjectName is read from the
				// parent's "server" attribute in the MBean server.
				serverObjectName = new ObjectName((String) mbs.getAttribute(
						parentObjectName, "server"));
			}
			// Example: module "web1" inside application "ear1" gives
			// jeus.management.app.ear1.web1, and a standalone "web1" gives
			// jeus.management.app.web1.
			if (appName == null) {
				permissionName = "jeus.management.app." + myNameString;
			} else {
				permissionName = "jeus.management.app." + appName + "."
						+ myNameString;
			}
		}
	}

	@Override
	public String initPermissionName() {

		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(
				mbs,
				parentObjectName,
				J2EEManagedObjectMBean.class,
				false);
		// Example: with parent permission name P, key J2EEApplication "ear1" and name "web1", the
		// result is P.app.ear1.web1.
		return parent.getPermissionName() + ".app." + getAppPath(".");
	}

	@Override
	protected void makePermissions() {
		super.makePermissions();

		// Each action string matches the operation that checks it, so every operation can be
		// granted separately under permissionName.
		readDescPermission = PermissionMaker.makeResourcePermission(permissionName,
				"getdeploymentDescriptor");
		getServerPermission = PermissionMaker.makeResourcePermission(permissionName, "getserver");
		getJeusDescPermission = PermissionMaker.makeResourcePermission(permissionName,
				"getjeusDeploymentPlan");
		undeployPermission = PermissionMaker.makeResourcePermission(permissionName, "undeploy");
		undeployForcedPermission = PermissionMaker.makeResourcePermission(permissionName,
				"undeployForced");
		getModuleIDPermission = PermissionMaker.makeResourcePermission(permissionName,
				"getTargetModuleID");
		getModuleTypePermission = PermissionMaker.makeResourcePermission(permissionName,
				"getModuleType");
		getApplicationTypePermission = PermissionMaker.makeResourcePermission(permissionName,
				"getApplicationType");
		isUndeployedPermission = PermissionMaker.makeResourcePermission(permissionName,
				"isUndeployed");
	}

	@Override
	public String getdeploymentDescriptor() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(readDescPermission);
		return deployer.getdeploymentDescriptor();
	}

	@Override
	public String getjeusDeploymentPlan() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(getJeusDescPermission);
		return deployer.getjeusDeploymentPlan();
	}

	@Override
	public String getserver() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(getServerPermission);
		return serverObjectName.toString();
	}

	@Override
	public void start() throws Exception // NOSONAR 
	{
		// Logout happens only if distribute2 returns normally, because there is no finally block
		// here, unlike the undeploy methods.
		SecurityCommonService.checkPermissionWithCodeSubject(startPermission);
		deployer.distribute2();
		SecurityCommonService.logoutWithRuntimeException();
	}

	@Override
	public void stop() throws Exception // NOSONAR 
	{
		SecurityCommonService.checkPermissionWithCodeSubject(stopPermission);
		deployer.stop();
		SecurityCommonService.logoutWithRuntimeException();
	}

	@Override
	public boolean isUndeployed() {
		SecurityCommonService.checkPermissionWithRuntimeException(isUndeployedPermission);
		return deployer.isUndeployed();
	}

	@Override
	public final synchronized void undeploy(boolean forced) throws Exception {
	}

	@Override
	public final synchronized void undeploy() throws Exception // NOSONAR 
	{
		// The undeploy variants and shutdown synchronize on this object, so they never overlap on
		// the same object, and the finally block logs out even when the deployer throws.
		SecurityCommonService.checkPermissionWithCodeSubject(undeployPermission);
		try {
			deployer.undistribute();
		} finally {
			SecurityCommonService.logoutWithRuntimeException();
		}
	}

	@Override
	public final synchronized void undeploy(int gracefulTimeSec) throws Exception // NOSONAR 
	{
		SecurityCommonService.checkPermissionWithCodeSubject(undeployPermission);
		try {
			deployer.undistribute(gracefulTimeSec);
		} finally {
			SecurityCommonService.logoutWithRuntimeException();
		}
	}

	@Override
	public final synchronized void shutdown() throws Exception // NOSONAR 
	{
		// Shutdown is guarded by the undeploy permission; it has no permission of its own.
		SecurityCommonService.checkPermissionWithCodeSubject(undeployPermission);
		try {
			deployer.shutdown();
		} finally {
			SecurityCommonService.logoutWithRuntimeException();
		}
	}

	@Override
	public ApplicationType getApplicationType() {
		SecurityCommonService.checkPermissionWithRuntimeException(getApplicationTypePermission);
		return null;
	}

	@Override
	public boolean isIsolatedClassloading() {
		// True only when the deployer's class loading mode equals ISOLATED.
		return deployer.getClassLoading().equals(ClassLoading.ISOLATED);
	}

	@Override
	public boolean isSystemApp() {
		return deployer.isSystemApp();
	}

	@Override
	public TargetModuleID getTargetModuleID() {
		SecurityCommonService.checkPermissionWithRuntimeException(getModuleIDPermission);
		return deployer.getTargetModuleID();
	}

	protected abstract PermissionCollection getDefaultPermissions();

	// Starts from the policy and default permissions and appends the given ones; a null array adds
	// nothing.
	public PermissionCollection getPermissions(Permission[] permissions) {
		Permissions permissionCollection = getPermissionsWithDefaultPcAndAppPc();
		if (permissions != null) {
			for (Permission permission : permissions) {
				permissionCollection.add(permission);
			}
		}
		return permissionCollection;
	}

	public Permissions getPermissionsWithDefaultPcAndAppPc() {
		PermissionCollection defaultPc = getDefaultPermissions();
		PermissionCollection appPc;

		// Asks the installed Policy for the permissions granted to the code source of the
		// deployment root archive.
		appPc = Policy.getPolicy().getPermissions(deployer.getDeploymentRootArchive().getCodeSource());

		Permissions permissionCollection = new Permissions();
		addPermission(appPc, permissionCollection);

		// Policy permissions go in first; the subclass defaults are added only when they are
		// non-null and have at least one element.
		if ((defaultPc != null) && (defaultPc.elements().hasMoreElements())) {
			addPermission(defaultPc, permissionCollection);
		}

		return permissionCollection;
	}

	public static void addPermission(PermissionCollection source,
			PermissionCollection target) {
		// A null source leaves the target unchanged.
		if (source == null)
			return;

		Enumeration e = source.elements();
		while (e.hasMoreElements()) {
			Permission permission = (Permission) e.nextElement();
			target.add(permission);
		}
	}

	public PermissionCollection getPermissions(String permissionGrantStmt,
			ClassLoader loader) {
		// With no security manager installed this returns null. A null grant statement gives only
		// the policy and default permissions, and any parse or reflection failure is wrapped in
		// JeusRuntimeException.
		if (System.getSecurityManager() != null) {
			try {
				Permission[] permissions = null;
				if (permissionGrantStmt != null) {
					permissions = createPermissionsFromDescriptor(permissionGrantStmt,
							loader);
				}
				return getPermissions(permissions);
			} // General Exception due to other exceptions
			catch (Exception e) {
				throw new JeusRuntimeException(e);
			}
		}
		return null;
	}

	// The list is converted inside the try block, so a null list or a non-Permission element also
	// ends in a JeusRuntimeException.
	public PermissionCollection getPermissions(List permissionList) {
		try {
			return getPermissions((Permission[]) permissionList
					.toArray(new Permission[permissionList.size()]));
		}
		// General Exception due to other exceptions
		catch (Exception e) {
			throw new JeusRuntimeException(e);
		}

	}

	protected Permission[] createPermissionsFromDescriptor(
			String permissionGrantStmt, ClassLoader loader)
			throws PermissionParseException, InstantiationException,
			IllegalAccessException, ClassNotFoundException,
			NoSuchMethodException, InvocationTargetException {
		ArrayList list = PermissionParser.parse(permissionGrantStmt);

		Permission[] permissions = new Permission[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String[] strings = (String[]) list.get(i);
			// strings[0] : permission class name
			// strings[1] : permission name
			// strings[2] : action

			if (strings[1] == null) {
				// The class is loaded through the caller's loader, so permission classes packaged
				// with the application can resolve.
				Class c = loader.loadClass(strings[0]);
				permissions[i] = (Permission) c.newInstance();
			} else if (strings[2] == null) {
				Constructor c = loader.loadClass(strings[0]).getConstructor(
						STRING_CLASS);
				permissions[i] = (Permission) c.newInstance(strings[1]);
			} else {
				Constructor c = loader.loadClass(strings[0]).getConstructor(
						TWO_STRING_CLASS);
				permissions[i] = (Permission) c.newInstance(strings[1], strings[2]);
			}
		}

		return permissions;
	}

	public void addDescPermission(String permissionSpec,
			ArrayList permissionsList) throws PermissionParseException,
			InstantiationException, IllegalAccessException,
			ClassNotFoundException, NoSuchMethodException,
			InvocationTargetException {
		
		// Permission classes are resolved through the server root class loader, and the results
		// are appended to the caller's list in parse order.
		Permission[] descPermissions = createPermissionsFromDescriptor(permissionSpec, Server.getRootClassLoader());

		for (int i = 0; i < descPermissions.length; i++) {
			Permission descPermission = descPermissions[i];
			permissionsList.add(descPermission);
		}
	}

	@Override
	protected void setAdditionalNameProperties(Map prop) {
	}

	private String getAppPath(String pathSeparator) {
		// A missing key and the literal string "null" are both treated as a standalone module, so
		// the result is the name alone.
		String appName = myObjectName.getKeyProperty("J2EEApplication");
		if (appName == null || appName.equals("null"))
			return myNameString;
		else
			return appName + pathSeparator + myNameString;
	}

	public boolean isEmbedded() {
		return isEmbedded;
	}

	public void setDeployer(AbstractDeployer deployer) {
		this.deployer = deployer;
	}

	public MBeanServer getMbs() {
		return mbs;
	}
	
	public static Object[] getDummyParam() {
		return dummyParam;
	}

	public static String[] getDummySignature() {
		return dummySignature;
	}

	@Override
	public ApplicationState getState() {
		return deployer.getState();
	}

	public void setIsEmbedded(boolean isEmbedded) {
		this.isEmbedded = isEmbedded;
	}

}
