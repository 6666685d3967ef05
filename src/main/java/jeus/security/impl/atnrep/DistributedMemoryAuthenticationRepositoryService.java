package jeus.security.impl.atnrep;

import java.io.Serializable;
import java.security.Principal;
import jeus.security.resource.Group;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;

/**
 * This class is an implementation of MemoryAuthenticationRepositoryService.
 * <p>
 * It goes almost all of the functionality of MemoryAuthenticationRepositoryService,
 * but on creation it checks the remote nodes and, if a suitable master node
 * is found, downloads the subjects from it. Changes are sent to the other nodes.
 * </p>
 */
public class DistributedMemoryAuthenticationRepositoryService extends
		MemoryAuthenticationRepositoryService {

	/**
	 * The property value is in milliseconds; a non-numeric value throws NumberFormatException.
	 */
	private long getSynchTrigger() {
		String s = getProperty("synchtrigger");
		if (s != null) {
			return Long.parseLong(s);
		} else {
			//default : 15 seconds
			return (long) 15000;
		}
	}

	/**
	 * The local repository is created first, and only then are subjects from a remote master
	 * merged in.
	 */
	protected void doCreate() throws ServiceException, SecurityException {
		super.doCreate();
		// download the users from the remote nodes
		Environment env = getRemoteEnvToDownloadFrom();
		if (env != null) {
			Set remoteSubjects = getRemoteSubjects(env);
			// A master with no subjects leaves the repository as super.doCreate built it.
			if ((remoteSubjects != null) && (remoteSubjects.size() > 0)) {
				for (Object remoteSubject : remoteSubjects) {
					Subject s = (Subject) remoteSubject;
					subjectContainer.addSubject(s);
				}
			}
		}
	}

	/**
	 * The change is applied locally before it is sent, so if sending fails the local state and the
	 * other nodes differ.
	 */
	protected void doAddSubject(Subject subject) throws ServiceException,
			SecurityException {
		//super does everything
		super.doAddSubject(subject);
		//send messages to other guys
		SecurityNetUtil.sendMessage(new NetworkMessage(
				NetworkUtil.OPCODE_ADDSUBJECT,
				SecurityCommonService.getCurrentSubject(),
				SecurityNetUtil.getCurrentBroadcastType(),
				new Serializable[]{subject}), true);
	}


	protected void doRemoveSubject(Subject subject) throws ServiceException,
			SecurityException {
		//super does everything
		super.doRemoveSubject(subject);
		//send messages to other guys
		SecurityNetUtil.sendMessage(new NetworkMessage(
				NetworkUtil.OPCODE_REMOVESUBJECT_BY_SUBJECT,
				SecurityCommonService.getCurrentSubject(),
				SecurityNetUtil.getCurrentBroadcastType(),
				new Serializable[]{subject}), true);
	}

	/**
	 * With localAdd true the change stays on this node, which avoids sending a change that came
	 * from another node back out again.
	 */
	public void doAddSubject(Subject subject, boolean localAdd)
			throws ServiceException, SecurityException {
		//super does everything
		super.doAddSubject(subject);
		//send messages to other guys
		if (!localAdd) {
			// The broadcast type is fixed to 1 here instead of taking the current broadcast type.
			SecurityNetUtil.sendMessage(new NetworkMessage(
					NetworkUtil.OPCODE_ADDSUBJECT,
					SecurityCommonService.getCurrentSubject(),
					1,
					new Serializable[]{subject}), true);
		}
	}


	/**
	 * With localRemove true the removal is not forwarded to the other nodes.
	 */
	public void doRemoveSubject(Subject subject, boolean localRemove)
			throws ServiceException, SecurityException {
		//super does everything
		super.doRemoveSubject(subject);
		//send messages to other guys
		if (!localRemove) {
			SecurityNetUtil.sendMessage(new NetworkMessage(
					NetworkUtil.OPCODE_REMOVESUBJECT_BY_SUBJECT,
					SecurityCommonService.getCurrentSubject(),
					1,
					new Serializable[]{subject}), true);
		}
	}

	protected void doRemoveSubject(String name) throws ServiceException,
			SecurityException {
		//super does everything
		super.doRemoveSubject(name);
		//send messages to other guys
		SecurityNetUtil.sendMessage(new NetworkMessage(
				NetworkUtil.OPCODE_REMOVESUBJECT_BY_NAME,
				SecurityCommonService.getCurrentSubject(),
				SecurityNetUtil.getCurrentBroadcastType(),
				new Serializable[]{name}), true);
	}

	public void doAddGroup(Group group) throws SecurityException,
			ServiceException {
		super.doAddGroup(group);
		//send messages to other guys
		SecurityNetUtil.sendMessage(new NetworkMessage(
				NetworkUtil.OPCODE_ADDGROUP,
				SecurityCommonService.getCurrentSubject(),
				SecurityNetUtil.getCurrentBroadcastType(),
				new Serializable[]{(GroupPrincipalImpl) group}), true);
	}

	public void doAddUserToGroup(String groupName, Principal principal)
			throws SecurityException, ServiceException {
		//super does everything
		super.doAddUserToGroup(groupName, principal);
		//send messages to other guys
		SecurityNetUtil.sendMessage(new NetworkMessage(
				NetworkUtil.OPCODE_ADDGROUP_TOUSER,
				SecurityCommonService.getCurrentSubject(),
				SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{
				groupName, (PrincipalImpl) principal}), true);
	}

	public void doRemoveGroup(String groupName) throws SecurityException,
			ServiceException {
		super.doRemoveGroup(groupName);
		//send messages to other guys
		SecurityNetUtil.sendMessage(new NetworkMessage(
				NetworkUtil.OPCODE_REMOVE_GROUP,
				SecurityCommonService.getCurrentSubject(),
				SecurityNetUtil.getCurrentBroadcastType(),
				new Serializable[]{groupName}), true);
	}


	public void doRemoveUserFromGroup(String groupName, Principal principal)
			throws SecurityException, ServiceException {
		//super does everything
		super.doRemoveUserFromGroup(groupName, principal);
		//send messages to other guys
		SecurityNetUtil.sendMessage(new NetworkMessage(
				NetworkUtil.OPCODE_REMOVEGROUP_TOUSER,
				SecurityCommonService.getCurrentSubject(),
				SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{
				groupName, (PrincipalImpl) principal}), true);
	}

	/**
	 * Supposing the an environment source is given, downloads all the users
	 * from this node.
	 *
	 * @param env the source environment to download from
	 * @return a set of subjects downloaded from the node
	 */
	private Set getRemoteSubjects(Environment env) throws ServiceException,
			SecurityException {
		// Logs in as the code subject so the requests carry that identity; the finally block logs
		// out even when a request fails.
		SecurityCommonService.loginCodeSubject();
		Set result = null;
		try {
			// Fetches the list of names first, then one request per name, so N users mean N+1
			// round trips.
			Set names = (Set) SecurityNetUtil.sendMessage(new NetworkMessage(
					NetworkUtil.OPCODE_GETSUBJECTNAMES,
					SecurityCommonService.getCurrentSubject(), null), false,
					env);
			result = new HashSet();
			Iterator it = names.iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				Subject s = (Subject) SecurityNetUtil.sendMessage(
						new NetworkMessage(NetworkUtil.OPCODE_GETSUBJECT,
								SecurityCommonService.getCurrentSubject(),
								new Serializable[]{name}), false, env);
				// A null reply for a name is also added to the set, which then fails the Subject
				// cast in doCreate.
				result.add(s);
			}
		} finally {
			SecurityCommonService.logout();
		}
		return result;
	}

	/**
	 * Returns the first remote environment that can be used to download
	 * users from.
	 *
	 * @return an environment node supposed to be the source for the download process
	 */
	private Environment getRemoteEnvToDownloadFrom() throws SecurityException, ServiceException {
		long now = System.currentTimeMillis();
		Environment[] remoteEnvs = SecurityNetworkServer.getRemoteEnvironments();
		if (remoteEnvs == null) {
			return null;
		}
		for (Environment remoteEnv : remoteEnvs) {
			// only a master node with a known start time older than the synch trigger
			if (remoteEnv.startTime != -1) {
				// A node qualifies only if it has run longer than the synch trigger; with the
				// default of 15000, a master started 20 s ago qualifies and one started 10 s ago
				// does not. Math.abs also accepts start times ahead of the local clock.
				if (Math.abs(now - remoteEnv.startTime) > getSynchTrigger()) {
					// The first qualifying master in array order is used; the other nodes are
					// never tried.
					if (remoteEnv.master) {
						return remoteEnv;
					}
				}
			}
		}
		return null;
	}
}
