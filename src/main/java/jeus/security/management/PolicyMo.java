/*
 * Exposes one security domain's authorization policies as a JMX managed object, forwarding each
 * call to static AuthorizationRepositoryService methods with the domain of the wrapped service.
 * Every operation first checks policyPermission, which makePermissions builds from the parent
 * MBean's permission name, so makePermissions must have run before any call. Most operations also
 * bind the domain name as the current domain and unbind it in finally, so the setting is cleared
 * even when the call throws. save, readPoliciesInRepository and writePoliciesToRepository skip
 * that binding.
 */
package jeus.security.management;

import java.security.Permission;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.PermissionMaker;

/**
 * 
 * <p>
 * Security Domain<->Policy간의 관리 기능을 제공한다.
 * 
 */
public class PolicyMo extends J2EEManagedObjectSupport implements PolicyMoMBean
{
	private AuthorizationRepositoryService target;
	private ResourcePermission policyPermission;
	/**
	 * Captured once in the constructor and used only for setCurrentDomain; the operations still
	 * pass target.getDomain() to the repository.
	 */
	private String domainName;
	
	public PolicyMo(ObjectName parent, Object target)
	{
		super(parent);

		// The target must be an AuthorizationRepositoryService; any other object fails this cast
		// with ClassCastException before the MBean is registered.
		this.target = (AuthorizationRepositoryService)target;
		this.domainName = this.target.getDomain().getName();
	}
	
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException
	{
		PolicyMo object = new PolicyMo(parent, target);
		// Registers under the type constants and parent key map declared on PolicyMoMBean; a name
		// that is already registered ends in InstanceAlreadyExistsException.
		return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}
	
	public Stats getstats() {
		return null;
	}
	
	public Set getPolicyIds() throws Exception
	{
		// The check comes before the domain is set, so a denied caller never changes the current
		// domain.
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			return AuthorizationRepositoryService.getPolicyIds(target.getDomain());
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}
	
	public Policy getPolicy(String id) throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			return AuthorizationRepositoryService.getPolicy(target.getDomain(), id);
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}
	
	public void addPolicy(Policy policy) throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			AuthorizationRepositoryService.addPolicy(target.getDomain(), policy);
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}
	
	/**
	 * Policy를 추가한다.
	 * @param localAdd instance local에만 추가할 것인가.
	 * @throws Exception
	 */
	public void addPolicy(Policy policy, boolean localAdd) throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			// localAdd is passed through unchanged; the one-argument addPolicy leaves that choice
			// to the repository's own overload.
			AuthorizationRepositoryService.addPolicy(target.getDomain(), policy, localAdd);
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}
	
	/**
	 * Policy를 삭제한다.
	 * @param localRemove instance local에만 삭제할 것인가.
	 * @throws Exception
	 */
	public void removePolicy(Policy policy, boolean localRemove) throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), policy, localRemove);
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}
	
	public void removePolicy(Policy policy) throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), policy);
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}

	public void removePolicy(String contextId, boolean localRemove) throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), contextId, localRemove);
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}

	public void removePolicy(String contextId) throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try
		{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), contextId);
		}
		finally
		{
			Domain.unsetCurrentDomain();
		}
	}
	
	/**
	 * Persists through the repository without binding the current domain, unlike the policy edits
	 * above.
	 */
	public void save() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		AuthorizationRepositoryService.save(target.getDomain());
	}
	
	//~PermissionName making

	protected String initPermissionName() {
		// Looks up the parent MBean through a local proxy; for a parent permission name P the
		// result is P.policy, which makePermissions then pairs with the policyControl action.
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		return parent.getPermissionName() + ".policy";
	}

	protected void makePermissions() {
		super.makePermissions();
		
		policyPermission = PermissionMaker.makeResourcePermission(permissionName, "policyControl");
	}
	
	/**
	 * Reads the whole repository content as an opaque Object, doing only the permission check with
	 * no current-domain binding; writePoliciesToRepository mirrors this.
	 */
	public Object readPoliciesInRepository() throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		return AuthorizationRepositoryService.readPolicy(target.getDomain());
	}
	
	public void writePoliciesToRepository(Object policies) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		AuthorizationRepositoryService.writePolicy(target.getDomain(), policies);
	}

	public boolean authorizeResource(String resource, String action, String contextid) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try {
			String classname = "jeus.security.resource.ResourcePermission";
			Permission p = PermissionMaker.makePermission(classname, resource, action);
			// Returns true only when checkPermission completes; a denial surfaces as whatever
			// checkPermission throws, so false is never returned.
			SecurityCommonService.checkPermission(contextid, p);
			return true;
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public boolean authorizeRole(String role, String contextid) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);

		Domain.setCurrentDomain(this.domainName);
		try {
			String classname = "jeus.security.resource.RolePermission";
			// A role permission carries no action, so null is passed.
			Permission p = PermissionMaker.makePermission(classname, role, null);
			SecurityCommonService.checkPermission(contextid, p);
			return true;
		} finally {
			Domain.unsetCurrentDomain();
		}
	}
}
