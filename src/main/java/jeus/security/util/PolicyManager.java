/*
 * Keeps security policies in a SecurityCache keyed by resource policy id, where one policy is put
 * under every id it reports, "default" included. Adding a policy merges it into a stored policy
 * that shares any id and puts the result back. Removing unmaps the stored policy, shrinks it and
 * puts it back. The add and remove methods are synchronized, so these read-modify-write sequences
 * do not interleave. The static authorize methods use the same check order as
 * PolicyContainer.authorize.
 */
package jeus.security.util;

import java.security.Permission;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;
import jeus.security.resource.DefaultCache;
import jeus.security.resource.LRUCache;
import jeus.security.resource.SecurityCache;
import jeus.security.spi.PolicyNotExistsException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

public class PolicyManager {

	/**
	 * Holds Policy values keyed by id; entries come back as Object and are cast.
	 */
	private SecurityCache policyCache;

	/**
	 * A timeout of -1 selects an LRUCache. Any other value builds a DefaultCache with that
	 * timeout, and only this path calls create and start here.
	 */
	public PolicyManager(int min, int max, long timeout) {

		if (timeout == -1) {
			policyCache = new LRUCache(min, max, true);
		} else {
			policyCache = new DefaultCache(min, max, timeout);
			policyCache.create();
			policyCache.start();
		}
	}

	public void stop() {
		policyCache.stop();
	}

	public void clear() {
		policyCache.destroy();
	}

	/**
	 * Treats any size of zero or less as empty.
	 */
	public boolean isEmpty() {
		return policyCache.size() <= 0;
	}

	/**
	 * On a miss, the cache's currently valid keys are logged at the message's level before
	 * PolicyNotExistsException is thrown naming the domain and id.
	 */
	public Policy getPolicy(String contextId) throws PolicyNotExistsException, ServiceException {

		if (contextId == null)
			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._122));

		Policy p = (Policy) policyCache.get(contextId);
		if (p == null) {

			List keys = policyCache.getValidKeys();
			String domain = Domain.getCurrentDomain().getName();
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._39_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._39_LEVEL, JeusMessage_Security._39, new String[] { domain, keys.toString() });
			}

			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._59, new Object[] { domain, contextId }));
		} else {
			return p;
		}
	}

	/**
	 * Copies the valid keys into a new set, so callers can change the result freely.
	 */
	public Set getContextIds() {
		Set result = new HashSet();
		result.addAll(policyCache.getValidKeys());

		return result;
	}

	public synchronized void addPolicy(Policy policy) throws ServiceException {
		if (policy == null)
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._123));
		Policy p = getPolicyFromTable(policy);
		if (p == null) {
			addPolicyToTable(policy);
		} else {
			p.add(policy);
			addPolicyToTable(p);
		}
	}

	public synchronized void removePolicy(Policy policy) throws PolicyNotExistsException, ServiceException {
		if (policy == null)
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._124));
		Policy p = getPolicyFromTable(policy);
		if (p == null) {
			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._125));
		} else {
			// Unmapping before the policy shrinks drops ids it loses; re-adding refreshes the rest.
			removePolicyFromTable(p);
			p.remove(policy);
			addPolicyToTable(p);
		}
	}

	/**
	 * Drops only the given id; a policy also stored under other ids stays reachable through them.
	 */
	public synchronized void removePolicy(String contextId) throws PolicyNotExistsException, ServiceException {
		if (contextId == null)
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._126));
		Policy p = (Policy) policyCache.get(contextId);

		if (p == null) {
			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._127, contextId));
		}
		policyCache.remove(contextId);
	}

	/**
	 * The array is sized from size() before values() is read.
	 */
	public Policy[] getPoliciesAsArray() {
		return (Policy[]) (policyCache.values().toArray(new Policy[policyCache.size()]));
	}

	public void addPoliciesFromArray(Policy[] policies) throws ServiceException {

		for (Policy policy : policies) {
			addPolicy(policy);
		}
	}

	/**
	 * Returns the cached policy for the first of the given policy's ids that has one, or null.
	 */
	private Policy getPolicyFromTable(Policy policy) {
		for (String id : policy.getResourcePolicyIds()) {
			Policy p = (Policy) policyCache.get(id);
			if (p != null)
				return p;
		}
		return null;
	}

	/**
	 * Puts the same policy object under each id, replacing whatever was cached there.
	 */
	private void addPolicyToTable(Policy policy) {
		for (String id : policy.getResourcePolicyIds()) {
			policyCache.put(id, policy);
		}
	}

	private void removePolicyFromTable(Policy policy) {
		for (String id : policy.getResourcePolicyIds()) {
			policyCache.remove(id);
		}
	}

	public static boolean authorize(String contextId, Policy policy, Permission permission, Principal[] principals) {
		return authorize(contextId, policy, permission, principals, null, null);
	}

	/**
	 * EXCLUDED denies, a granted or UNCHECKED result allows, and anything else defers to the
	 * delegate's implies; with no delegate the result is false.
	 */
	public static boolean authorize(String contextId, Policy policy, Permission permission, Principal[] principals, java.security.Policy delegatePolicy, ProtectionDomain pdDomain) {
		if (policy == null && delegatePolicy == null)
			return false;

		if (policy != null) {
			if (principals != null) {
				PermissionMap.CheckResult result = policy.checkPermission(contextId, principals, permission);

				if (result == PermissionMap.EXCLUDED)
					return false;
				if (result.isGranted())
					return true;

				if (result == PermissionMap.UNCHECKED)
					return true;
			} else {
				PermissionMap.CheckResult result = policy.checkPermission(contextId, permission);

				if (result == PermissionMap.EXCLUDED)
					return false;
				if (result.isGranted())
					return true;

				if (result == PermissionMap.UNCHECKED)
					return true;
			}
		}

		if (delegatePolicy != null)
			return delegatePolicy.implies(pdDomain, permission);

		return false;
	}
}
