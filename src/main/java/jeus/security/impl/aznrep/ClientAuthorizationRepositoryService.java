/*
 * Client-side policy repository that forwards reads and changes to a remote security server and
 * mirrors policies in a local table keyed by "host:port" from the installer environment, then by
 * resource id. doCreate copies the client cache setting into a static flag. That flag decides only
 * whether doGetPolicy and doGetPolicyIds answer from the local table. Fetched policies are stored
 * even when the flag is off, and doGetPoliciesAsArray always reads the local table. Changes are
 * sent to the server first and are mirrored locally only if sendMessage returns.
 */
package jeus.security.impl.aznrep;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;

@Deprecated
public class ClientAuthorizationRepositoryService extends AuthorizationRepositoryService implements ClientService {
	/**
	 * Outer key is "host:port"; inner map goes from resource id to Policy. Both levels are
	 * Hashtables, so neither accepts null keys or values.
	 */
	Map<String, Map<String,Policy>> cache = new Hashtable<String, Map<String,Policy>>();
	/**
	 * Static, so the value set by the latest doCreate applies to every instance of this class.
	 */
	private static boolean enableClientCache;

	public Object getMBean() {
		return null;
	}

	protected MBeanInfo getMBeanInfo() {
		return null;
	}

	protected void doCreate() {
		enableClientCache = SecurityInstaller.getEnvironment().isEnableClientAznCache();
	}

	protected void doDestroy() {

	}

	public void doRegisterMBean(ObjectName parent) {
	}

	public void removeCache(String node) {
		cache.remove(node);
	}

	protected Policy doGetPolicy(String resource) throws ServiceException, jeus.security.base.SecurityException {
		// With the cache on, a resource fetched or added earlier is answered locally and never
		// refreshed from the server.
		if (enableClientCache) {
			Policy policy = getCache().get(resource);
			if (policy != null) {
				return policy;
			}
		}

        // On a miss, or when caching is off, the policy is fetched from the server.
        Policy policy = (Policy) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETPOLICY, SecurityCommonService.getCurrentSubject(),
					new Serializable[]{resource}), null);

        // Stored even when caching is off. A null reply makes Hashtable.put throw
        // NullPointerException.
        getCache().put(resource, policy);
        return policy;
	}

	protected Set doGetPolicyIds() throws ServiceException, jeus.security.base.SecurityException {
		if (enableClientCache) {
			// With caching on, only resources this client has fetched or added are returned, not
			// every id the server holds.
			return getCache().keySet();
		}

        return (Set) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETPOLICYIDS, SecurityCommonService.getCurrentSubject(),
                null), null);
    }

	protected Policy[] doGetPoliciesAsArray() throws ServiceException, jeus.security.base.SecurityException {
		// Reads the local table whatever the flag says, so it holds only policies seen through
		// this client.
		Collection<Policy> values = getCache().values();
		return values.toArray(new Policy[values.size()]);
	}

	protected void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, jeus.security.base.SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_ADDPOLICY, SecurityCommonService.getCurrentSubject(), new Serializable[]{policy}), null);
		// One policy can cover several resources, so it is mirrored under each of its resource
		// ids.
		Set<String> resources = policy.getResourcePolicyIds();
		for (String resource : resources) {
			getCache().put(resource, policy);
		}

	}

	protected void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVEPOLICY_BY_POLICY, SecurityCommonService.getCurrentSubject(), new Serializable[]{policy}), null);
		Set<String> resources = policy.getResourcePolicyIds();
		for (String resource : resources) {
			// Entries are removed by the policy's resource ids, matching how doAddPolicy stored
			// them.
			getCache().remove(resource);
		}
	}

	protected void doRemovePolicy(String resource, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVEPOLICY_BY_NAME, SecurityCommonService.getCurrentSubject(),
				new Serializable[]{resource}), null);
		getCache().remove(resource);
	}

	protected void doSave() throws ServiceException, jeus.security.base.SecurityException {
		// Saving is left to the server; nothing local changes.
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_POLICY_SAVE, SecurityCommonService.getCurrentSubject(),
				null), null);

	}

	private Map<String, Policy> getCache() {
		// Same "host:port" key form as the authorization client, so both pick the table for the
		// current server address.
		String key = SecurityInstaller.getEnvironment().localHostName + ":" + SecurityInstaller.getEnvironment().baseSecurityPort;

		return getCache(key);
	}

	private Map<String, Policy> getCache(String key) {
		Map<String, Policy> hash = cache.get(key);
		if (hash == null) {
			hash = new Hashtable<String, Policy>();
			cache.put(key, hash);
			return hash;
		}
		return hash;
	}

	protected void refreshRepositryService() throws ServiceException {
	}

	public Object readPoliciesInRepository() throws ServiceException {
		return null;
	}

	public void writePoliciesToRepository(Object policies) throws ServiceException {
	}
}
