/*
 * In-memory policy repository that seeds itself from a remote master node at creation and
 * broadcasts its own changes to other nodes. doCreate first lets the parent build the empty
 * container. It then looks for a master whose start time is known and lies more than the
 * "synchtrigger" interval away, and copies every policy from it by asking for all ids, then for
 * each policy in turn. Each change runs the parent's local update first and broadcasts only when
 * the local flag is false, so updates received from another node are not sent on again.
 */
package jeus.security.impl.aznrep;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.base.ServiceException;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;

public class DistributedMemoryAuthorizationRepositoryService extends MemoryAuthorizationRepositoryService {
	/**
	 * Remote node chosen in doCreate; getRemotePolicies sends all its requests there.
	 */
	private Environment env;

	private long getSynchTrigger() {
		// Interval in milliseconds; a value that is not a number makes Long.parseLong throw
		// NumberFormatException.
		String s = getProperty("synchtrigger");
		if (s != null) {
			return Long.parseLong(s);
		}
		else {
			return 15000; // Default is 15 sec.
		}
	}

	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
		// Must run first, since the parent creates the policyContainer that the downloaded
		// policies go into.
		super.doCreate();

		env = getRemoteEnvToDownloadFrom();

		// With no eligible master, the repository starts empty.
		if (env != null) {
			Set remotePolicies = getRemotePolicies();
			if (remotePolicies != null && remotePolicies.size() > 0) {
				for (Iterator it = remotePolicies.iterator(); it.hasNext();) {
					Policy p = (Policy) it.next();
					policyContainer.addPolicy(p);
				}
			}
		}
	}

	protected void doDestroy() {
	}

	protected void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, jeus.security.base.SecurityException {
		super.doAddPolicy(policy, localAdd);
		// False means the change started here, so other nodes are told; true means it came from
		// elsewhere and is applied only locally.
		if (!localAdd) {
			SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_ADDPOLICY, SecurityCommonService.getCurrentSubject(),
					1, new Serializable[]{policy}), true);
		}
	}

	protected void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		super.doRemovePolicy(policy, localRemove);
		if (!localRemove) {
			SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVEPOLICY_BY_POLICY, SecurityCommonService.getCurrentSubject(),
					1, new Serializable[]{policy}), true);
		}
	}

	protected void doRemovePolicy(String resource, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		super.doRemovePolicy(resource, localRemove);
		if (!localRemove) {
			SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVEPOLICY_BY_NAME, SecurityCommonService.getCurrentSubject(),
					SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{resource}), true);
		}
	}

	private Set getRemotePolicies() throws ServiceException, jeus.security.base.SecurityException {
		// Runs the remote calls as the code subject; the finally block logs out even when a call
		// throws.
		SecurityCommonService.loginCodeSubject();
		
		Set result = null;
		try {
			// get target's resource id.
			String id;
			Set ids = (Set) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETPOLICYIDS,
					SecurityCommonService.getCurrentSubject(), null), false, env);
			result = new HashSet();
			// One extra request per id, so n policies take n + 1 messages.
			for (Iterator it = ids.iterator(); it.hasNext();) {
				id = (String) it.next();
				Policy p = (Policy) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETPOLICY,
						SecurityCommonService.getCurrentSubject(), new Serializable[]{id}), false, env);
				result.add(p);
			}
		} finally {
			SecurityCommonService.logout();
		}

		return result;
	}

	private Environment getRemoteEnvToDownloadFrom() throws jeus.security.base.SecurityException, ServiceException {
		// Example: now = 100000 and a master started at 80000 differ by 20000 ms, above the 15000
		// default, so that node is returned.
		long now = System.currentTimeMillis();

		Environment[] remoteEnvs = SecurityNetworkServer.getRemoteEnvironments();
		if (remoteEnvs == null)
			return null;

		for (int i = 0; i < remoteEnvs.length; i++) {
			// A start time of -1 is skipped, as is any node that is not master.
			if (remoteEnvs[i].startTime != -1) {
				if (Math.abs(now - remoteEnvs[i].startTime) > getSynchTrigger() && remoteEnvs[i].master)
					return remoteEnvs[i];
			}
		}
		return null;
	}
}
