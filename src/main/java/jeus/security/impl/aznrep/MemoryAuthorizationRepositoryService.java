/*
 * Keeps authorization policies only in process memory, in a PolicyContainer created by doCreate
 * and cleared and dropped by doDestroy. Each read or change first asks
 * SecurityCommonService.checkPermission for the matching get, add or remove permission and then
 * hands the call to the container. The local and remote flags are ignored here, and saving,
 * refreshing and repository read and write do nothing. doRegisterMBean exposes the repository as a
 * "Policy" management bean under the given parent name and only logs when one already exists.
 */
package jeus.security.impl.aznrep;

import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.management.PolicyMo;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.LoggerUtil;
import jeus.security.util.PolicyContainer;
import jeus.util.message.JeusMessage_Security;

public class MemoryAuthorizationRepositoryService extends AuthorizationRepositoryService {
	/**
	 * Null before doCreate and after doDestroy, so any call outside that window fails.
	 */
	protected PolicyContainer policyContainer;
	/**
	 * Set only when registration succeeds; it stays null if the bean already exists.
	 */
	protected PolicyMo policyMo = null;

	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
		policyContainer = new PolicyContainer();
	}

	protected void doDestroy() {
		// Cleared before being dropped, so other code still holding the container sees it empty.
		policyContainer.clearPolicies();
		policyContainer = null;
	}

	public void doRegisterMBean(ObjectName parent) {
		try {
			policyMo = (PolicyMo) PolicyMo.createMBean("Policy", parent, this);

		} catch (InstanceAlreadyExistsException e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
			}
		}
	}

	protected Policy doGetPolicy(String resource) throws ServiceException, jeus.security.base.SecurityException {
		// The permission check comes before the read, so a caller without it never reaches the
		// container.
		SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);

		return policyContainer.getPolicy(resource);
	}

	protected Set doGetPolicyIds() throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);

		return policyContainer.getContextIds();
	}

	protected Policy[] doGetPoliciesAsArray() throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);

		return policyContainer.getPoliciesAsArray();
	}

	protected void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermission(ADD_POLICY_PERMISSION);

		policyContainer.addPolicy(policy);
	}

	protected void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermission(REMOVE_POLICY_PERMISSION);

		policyContainer.removePolicy(policy);
	}

	protected void doRemovePolicy(String resource, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermission(REMOVE_POLICY_PERMISSION);

		policyContainer.removePolicy(resource);
	}

	protected void doSave() throws ServiceException {
	}

	protected void refreshRepositryService() throws ServiceException {
	}

	public Object readPoliciesInRepository() throws ServiceException {
		return null;
	}

	public void writePoliciesToRepository(Object policies) throws ServiceException {
	}
}
