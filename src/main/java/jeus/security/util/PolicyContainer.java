/*
 * Keeps security policies by context id in a concurrent map of versioned wrappers, and holds the
 * policy for the id "default" apart in its own field. A policy is registered under every resource
 * policy id it reports. Adding a policy that shares any id with a stored one merges it into that
 * stored policy and registers the result again, and removing works the same way in reverse.
 * Lookups by id read either the map or the default field. The static authorize methods check a
 * permission against a given policy and can fall back to a JDK delegate policy.
 */
package jeus.security.util;

import java.security.Permission;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.security.base.Domain;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;
import jeus.security.container.VersionedPolicyWrapper;
import jeus.security.spi.PolicyNotExistsException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class PolicyContainer {

	/**
	 * Maps each resource policy id other than "default" to a wrapper that can hold more than one
	 * policy for that id; the wrapper's isEmpty decides when the id is dropped.
	 */
	private Map<String, VersionedPolicyWrapper> policyMap;
	/**
	 * Receives the policy for the id "default", which addPolicyToTable never puts into policyMap.
	 */
	private Policy defaultPolicy = null;

	public PolicyContainer() {
		policyMap = new ConcurrentHashMap<String, VersionedPolicyWrapper>();
	}

	public boolean isEmpty() {
		return policyMap.isEmpty();
	}

	/**
	 * Resolves "default" from the field and any other id from its wrapper's current policy. A null
	 * id, an unknown id and a wrapper with no policy all end in PolicyNotExistsException; the last
	 * two name the current domain.
	 */
	public Policy getPolicy(String contextId) throws PolicyNotExistsException, ServiceException {
		if (contextId == null) {
			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._122));
		}

		Policy policy = null;

		// try to get the policy.
		if (contextId.equals("default")) {
			policy = defaultPolicy;
		} else {
			VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(contextId);
			policy = versionedPolicyWrapper == null ? null : versionedPolicyWrapper.getPolicy();
		}

		if (policy == null) {
			// if no such policy, just throw PolicyNotExistsException.
			String domain = Domain.getCurrentDomain().getName();
			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._59, new Object[] { domain, contextId }));
		}
		return policy;
	}

	/**
	 * Builds a fresh set on each call, so callers may change it; "default" is listed only while a
	 * default policy is set.
	 */
	public Set<String> getContextIds() {
		Set<String> result = new HashSet<String>();
		result.addAll(policyMap.keySet());
		if (defaultPolicy != null) {
			result.add("default");
		}
		return result;
	}

	/**
	 * Empties only the map; defaultPolicy keeps its value, so "default" can still be resolved
	 * afterwards.
	 */
	public void clearPolicies() {
		policyMap.clear();
	}

	/**
	 * Example: a stored policy is registered under ids A and B, and a policy with ids B and C is
	 * added. The stored policy is found through B, the new one is merged into it with add, and the
	 * merged policy is registered again under each id it then reports.
	 */
	public void addPolicy(Policy policy) throws ServiceException {
		if (policy == null) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._123));
		}
		Policy p = getPolicyFromTable(policy);
		if (p == null) {
			addPolicyToTable(policy);
		} else {
			p.add(policy);
			addPolicyToTable(p);
		}
	}

	public void removePolicy(Policy policy) throws PolicyNotExistsException, ServiceException {
		if (policy == null) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._124));
		}
		Policy p = getPolicyFromTable(policy);
		if (p == null) {
			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._125));
		} else {
			// The stored entries are dropped before the policy shrinks, so ids it loses are unmapped
			// too, and then re-added for every id the merged policy still carries.
			removePolicyFromTable(p);
			p.remove(policy);
			addPolicyToTable(p);
		}
	}

	/**
	 * Works on one id only. "default" just clears the field, even when none was set. For any other
	 * id the wrapper drops a versioned entry, and the id leaves the map once the wrapper is empty.
	 */
	public void removePolicy(String contextId) throws PolicyNotExistsException, ServiceException {
		if (contextId == null) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._126));
		}

		if (contextId.equals("default")) {
			defaultPolicy = null;
			return;
		}

		VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(contextId);
		if (versionedPolicyWrapper != null) {
			versionedPolicyWrapper.removePolicyWithVersion();
			if (versionedPolicyWrapper.isEmpty()) {
				policyMap.remove(contextId);
			}
		} else {
			throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._127, contextId));
		}
	}

	/**
	 * The default policy, when set, comes last in the array.
	 */
	public Policy[] getPoliciesAsArray() {
		Collection<Policy> policies = new ArrayList<Policy>();

		for (VersionedPolicyWrapper versionedPolicyWrapper : policyMap.values()) {
			// Each wrapper is taken straight from the iteration, so an entry removed by another
			// thread is simply skipped or still read as it was.
			policies.add(versionedPolicyWrapper.getPolicy());
		}
		if (defaultPolicy != null) {
			policies.add(defaultPolicy);
		}
		return policies.toArray(new Policy[policies.size()]);
	}

	public void addPoliciesFromArray(Policy[] policies) throws ServiceException {

		for (Policy policy : policies) {
			addPolicy(policy);
		}
	}

	/**
	 * Returns the stored policy for the first of the given policy's ids that resolves to one, or
	 * null if none does.
	 */
	private Policy getPolicyFromTable(Policy policy) {
		for (String resourcePolicyId : policy.getResourcePolicyIds()) {
			// A "default" id ends the search at once when a default policy is set; otherwise the
			// search goes on with the ids listed after it.
			if (resourcePolicyId.equals("default") && defaultPolicy != null)
				return defaultPolicy;

			VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(resourcePolicyId);

			if (versionedPolicyWrapper != null) {
				Policy p = versionedPolicyWrapper.getPolicy();
				if (p != null)
					return p;
			}
		}
		return null;
	}

	/**
	 * The default field is overwritten, while every other id adds to an existing wrapper instead
	 * of replacing it.
	 */
	private void addPolicyToTable(Policy policy) {

		for (String resourcePolicyId : policy.getResourcePolicyIds()) {
			if (resourcePolicyId.equals("default")) {
				defaultPolicy = policy;
				continue;
			}
			VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(resourcePolicyId);
			if (versionedPolicyWrapper == null) {
				policyMap.put(resourcePolicyId, new VersionedPolicyWrapper(policy));
			} else {
				versionedPolicyWrapper.addNewPolicy(policy);
			}
		}
	}

	/**
	 * A "default" id clears the field. Every id's wrapper drops its old policy, and an id is
	 * unmapped once its wrapper becomes empty.
	 */
	private void removePolicyFromTable(Policy policy) {
		for (String resourcePolicyId : policy.getResourcePolicyIds()) {
			if (resourcePolicyId.equals("default")) {
				defaultPolicy = null;
			}
			VersionedPolicyWrapper versionedPolicyWrapper = policyMap.get(resourcePolicyId);
			if (versionedPolicyWrapper != null) {
				versionedPolicyWrapper.removeOldPolicy();
				if (versionedPolicyWrapper.isEmpty()) {
					policyMap.remove(resourcePolicyId);
				}
			}
		}
	}

	public static boolean authorize(String contextId, Policy policy, Permission permission, Principal[] principals) {
		return authorize(contextId, policy, permission, principals, null, null);
	}

	/**
	 * The order of checks matters: EXCLUDED denies at once, a granted or UNCHECKED result allows,
	 * and any other result falls through to the delegate's implies for pdDomain. Null principals
	 * select the principal-free checkPermission. With no policy and no delegate, or with no
	 * delegate after an undecided result, the answer is false.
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
