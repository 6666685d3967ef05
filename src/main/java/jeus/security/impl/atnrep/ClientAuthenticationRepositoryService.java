/*
 * Serves subject and group lookups and changes on the client by sending network messages through
 * SecurityNetUtil and keeping what the replies return in two in-memory caches. Reads look in the
 * cache first when the static client-cache flag is on, and otherwise go to the network and store
 * each fetched subject or group. Writes send their message first and then update the cache,
 * whether or not the flag is on. Both caches are nested Hashtables keyed by the local host:port
 * node string and then by subject or group name, and the private getCache overloads create the
 * inner table on first use. Until doCreate runs, the flag keeps its initial value of true.
 */
package jeus.security.impl.atnrep;

import java.io.Serializable;
import java.security.Principal;
import jeus.security.resource.Group;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;

/**
 * An implementation of AuthenticationRepositoryService for the clients.
 * It differentiates from the server-side AuthenticationRepositoryService in that
 * it goes request network calls in order to service a request.
 */
@Deprecated
public class ClientAuthenticationRepositoryService extends AuthenticationRepositoryService implements ClientService {
	/**
	 * Type codes passed to getCache: 1 selects subjectCache, and every other value, including this
	 * 2, selects groupCache.
	 */
	private static final int OP_SUBJECT_TYPE = 1;
	private static final int OP_GROUP_TYPE = 2;
	/**
	 * Static, so one value governs every instance. It gates only cache reads, not the cache writes
	 * done by add, remove and fetch calls.
	 */
	private static boolean enableClientCache = true;

	public Object getMBean() {
		return null;
	}

	protected MBeanInfo getMBeanInfo() {
		return null;
	}

	protected void doCreate() {
		// Each created instance overwrites the shared flag with the environment setting, so the
		// last doCreate call decides for all instances.
		enableClientCache = SecurityInstaller.getEnvironment().isEnableClientAtnCache();
	}

	protected void doDestroy() {
	}

	public void doRegisterMBean(ObjectName parent) {
	}

	/**
	 * The node argument must match the host:port key built by getCache(int), for example
	 * "hostA:9736", to drop that node's subject and group tables; the next getCache call for that
	 * node creates fresh empty tables.
	 */
	public void removeCache(String node) {
		subjectCache.remove(node);
		groupCache.remove(node);
	}

	/**
	 * On a cache miss the request is sent as the current subject, whereas the overload taking a
	 * Subject sends that subject instead.
	 */
	protected Subject doGetSubject(String name) throws ServiceException, SecurityException {
		Subject sub = null;
		if (enableClientCache) {
			sub = (Subject) getCache(OP_SUBJECT_TYPE).get(name);
			if (sub != null)
				return sub;
		}
		sub = (Subject) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETSUBJECT, SecurityCommonService.getCurrentSubject(), new Serializable[]{name}), null);
		// The reply is stored under the requested name, so later calls with the same name are
		// answered from the cache while the flag stays on.
		getCache(OP_SUBJECT_TYPE).put(name, sub);
		return sub;
	}

	/**
	 * Looks the subject up in the client cache, otherwise makes a network
	 * request to the server and returns its response.
	 */
	protected Subject doGetSubject(Subject subj) throws ServiceException,
			SecurityException {
		String name = subj.getPrincipal().getName();
		Subject sub = null;
		if (enableClientCache) {
			sub = (Subject) getCache(OP_SUBJECT_TYPE).get(name);
			if (sub != null) {
				return sub;
			}
		}

		sub = (Subject) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETSUBJECT, subj, new Serializable[]{name}), null);
		getCache(OP_SUBJECT_TYPE).put(name, sub);
		return sub;
	}

	protected Set doGetSubjectNames() throws ServiceException, SecurityException {
		Set set = null;
		if (enableClientCache) {
			// Returns the live key set of the cached table, which holds only names fetched or
			// added through this client so far, not the server's full list.
			set = getCache(OP_SUBJECT_TYPE).keySet();
			return set;
		}
		return (Set) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETSUBJECTNAMES, SecurityCommonService.getCurrentSubject(), null), null);
	}

	protected Subject[] doGetSubjectsAsArray() throws ServiceException, SecurityException {
		// Reads the cache regardless of enableClientCache, so it returns only subjects stored by
		// earlier add or fetch calls, and an empty array before any.
		Hashtable subjects = getCache(OP_SUBJECT_TYPE);
		return (Subject[]) subjects.values().toArray(new Subject[0]);
	}

	/**
	 * The server message goes first; if sendMessage throws, the cache update below is never
	 * reached and the cache stays unchanged.
	 */
	protected void doAddSubject(Subject subject) throws ServiceException, SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_ADDSUBJECT, SecurityCommonService.getCurrentSubject(), new Serializable[]{subject}), null);
		// Keyed by the subject's principal name, the same key the get and remove methods use.
		getCache(OP_SUBJECT_TYPE).put(subject.getPrincipal().getName(), subject);
	}

	protected void doRemoveSubject(Subject subject) throws ServiceException, SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVESUBJECT_BY_SUBJECT, SecurityCommonService.getCurrentSubject(), new Serializable[]{subject}), null);
		getCache(OP_SUBJECT_TYPE).remove(subject.getPrincipal().getName());
	}

	public void doAddSubject(Subject subject, boolean localAdd) throws ServiceException, SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_ADDSUBJECT, SecurityCommonService.getCurrentSubject(), new Serializable[]{subject}), null);
		getCache(OP_SUBJECT_TYPE).put(subject.getPrincipal().getName(), subject);
	}

	public void doRemoveSubject(Subject subject, boolean localRemove) throws ServiceException, SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVESUBJECT_BY_SUBJECT, SecurityCommonService.getCurrentSubject(), new Serializable[]{subject}), null);
		getCache(OP_SUBJECT_TYPE).remove(subject.getPrincipal().getName());
	}

	protected void doRemoveSubject(String name) throws ServiceException, SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVESUBJECT_BY_NAME, SecurityCommonService.getCurrentSubject(), new Serializable[]{name}), null);
		getCache(OP_SUBJECT_TYPE).remove(name);
	}

	/**
	 * Only sends the save request; neither cache is touched.
	 */
	public void doSave() throws ServiceException, SecurityException {
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_SUBJECT_SAVE, SecurityCommonService.getCurrentSubject(), null), null);
	}

	public boolean doUserExists(String userName) throws ServiceException, SecurityException {
		Subject sub = null;
		if (enableClientCache) {
			sub = (Subject) getCache(OP_SUBJECT_TYPE).get(userName);
			if (sub != null) {
				return true;
			}
		}

		// Returns false when the server does not know the user or replies with no subject, true
		// after any other reply.
		try {
			sub = (Subject) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETSUBJECT, SecurityCommonService.getCurrentSubject(), new Serializable[]{userName}), null);
		} catch (SubjectNotExistsException e) {
			return false;
		}
		if (sub == null) {
			return false;
		}
		getCache(OP_SUBJECT_TYPE).put(userName, sub);
		return true;
	}

	public boolean doGroupExist(String groupName) throws ServiceException, SecurityException {
		GroupPrincipalImpl group = null;
		if (enableClientCache) {
			group = (GroupPrincipalImpl) getCache(OP_GROUP_TYPE).get(groupName);
			if (group != null) {
				return true;
			}
		}

		// As with users, an unknown group or a null reply yields false; any other reply yields true
		// and is cached under the requested name.
		try {
			group = (GroupPrincipalImpl) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUP, SecurityCommonService.getCurrentSubject(), new Serializable[]{groupName}), null);
		} catch (GroupNotExistsException e) {
			return false;
		}
		if (group == null) {
			return false;
		}
		getCache(OP_GROUP_TYPE).put(groupName, group);
		return true;
	}

	public void doAddGroup(Group group) throws SecurityException, ServiceException {
		// Group messages pass the current broadcast type as an extra argument. The cast requires a
		// GroupPrincipalImpl, otherwise a ClassCastException is thrown before anything is sent.
		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_ADDGROUP, SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{(GroupPrincipalImpl) group}), null);
		getCache(OP_GROUP_TYPE).put(group.getName(), group);
	}

	public void doAddUserToGroup(String groupName, Principal principal) throws SecurityException, ServiceException {
		GroupPrincipalImpl group = null;
		// Reads the cache even when enableClientCache is false, and fetches the group from the
		// server only if it is absent.
		group = (GroupPrincipalImpl) getCache(OP_GROUP_TYPE).get(groupName);
		if (group == null) {
			group = (GroupPrincipalImpl) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUP, SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{groupName}), null);
		}

		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_ADDGROUP_TOUSER, SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{groupName, (PrincipalImpl) principal}), null);
		// The member is added to the local copy only after the server message returned, and the
		// copy is stored back so cached membership checks see it.
		group.addMember(principal);
		getCache(OP_GROUP_TYPE).put(group.getName(), group);
	}

	public Group doGetGroup(String groupName) throws ServiceException, SecurityException {
		GroupPrincipalImpl group = null;
		if (enableClientCache) {
			group = (GroupPrincipalImpl) getCache(OP_GROUP_TYPE).get(groupName);
			if (group != null) {
				return group;
			}
		}

		group = (GroupPrincipalImpl) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUP, SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{groupName}), null);
		// Keyed by the returned group's own name rather than by groupName; if the two differ, a
		// later lookup by groupName misses the cache and fetches again.
		getCache(OP_GROUP_TYPE).put(group.getName(), group);
		return group;
	}

	public Set doGetGroupNames() throws ServiceException, SecurityException {
		Set set = null;
		if (enableClientCache) {
			set = getCache(OP_GROUP_TYPE).keySet();
			return set;
		}
		return (Set) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUPNAMES, SecurityCommonService.getCurrentSubject(), null), null);
	}

	public Group[] doGetGroupList() throws SecurityException, ServiceException {
		if (enableClientCache) {
			Hashtable groups = getCache(OP_GROUP_TYPE);
			// Sizing the array to groups.size() lets toArray fill it directly instead of
			// allocating a second array.
			return (GroupPrincipalImpl[]) groups.values().toArray(new GroupPrincipalImpl[groups.size()]);
		}
		return (GroupPrincipalImpl[]) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUPLIST, SecurityCommonService.getCurrentSubject(), null), null);
	}

	public boolean doIsMember(String groupName, Principal principal) throws ServiceException, SecurityException {
		GroupPrincipalImpl group = null;
		if (enableClientCache) {
			group = (GroupPrincipalImpl) getCache(OP_GROUP_TYPE).get(groupName);
			if (group != null) {
				// Membership is answered from the cached copy without contacting the server, so it
				// reflects only what this client last fetched or changed.
				return group.isMember(principal);
			}
		}
		group = (GroupPrincipalImpl) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUP, SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{groupName}), null);
		getCache(OP_GROUP_TYPE).put(group.getName(), group);
		return group.isMember(principal);
	}

	public Enumeration doGetMembersFromGroup(String groupName) throws ServiceException, SecurityException {
		GroupPrincipalImpl group = null;
		if (enableClientCache) {
			group = (GroupPrincipalImpl) getCache(OP_GROUP_TYPE).get(groupName);
			if (group != null) {
				return group.members();
			}
		}
		group = (GroupPrincipalImpl) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUP, SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(), new Serializable[]{groupName}), null);
		getCache(OP_GROUP_TYPE).put(group.getName(), group);
		return group.members();
	}

	public Object readSubjectsInRepository() throws ServiceException {
		return null;
	}

	public void writeSubjectsToRepository(Object subjects) throws ServiceException {
	}

	// client side cache.
	Hashtable subjectCache = new Hashtable();
	/**
	 * Each table maps a host:port node string to an inner Hashtable of name to Subject or group,
	 * created lazily by getCache(String, int).
	 */
	Hashtable groupCache = new Hashtable();

	public void doRemoveGroup(String groupName) throws SecurityException, ServiceException {
		GroupPrincipalImpl group = null;
		group = (GroupPrincipalImpl) getCache(OP_GROUP_TYPE).get(groupName);
		if (group != null) {
			// The cached entry is dropped before the server message, so if the send throws, the
			// client cache no longer holds the group while the server may still have it.
			getCache(OP_GROUP_TYPE).remove(groupName);
		}

		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVE_GROUP, SecurityCommonService.getCurrentSubject(), new Serializable[]{groupName}), null);
	}

	public void doRemoveUserFromGroup(String groupName, Principal principal) throws SecurityException, ServiceException {
		GroupPrincipalImpl group = null;

		group = (GroupPrincipalImpl) getCache(OP_GROUP_TYPE).get(groupName);
		if (group == null) {
			// Unlike the matching fetch in doAddUserToGroup, this request is built without the
			// broadcast type.
			group = (GroupPrincipalImpl) SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_GETGROUP, SecurityCommonService.getCurrentSubject(), new Serializable[]{groupName}), null);
		}

		SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_REMOVEGROUP_TOUSER, SecurityCommonService.getCurrentSubject(), new Serializable[]{groupName, (PrincipalImpl) principal}), null);

		// As with adding, the local copy changes only after the server message returned, and it is
		// stored under the requested groupName.
		group.removeMember(principal);
		getCache(OP_GROUP_TYPE).put(groupName, group);
	}


	/**
	 * Depending on the node information that we store here, returns the hashtable that
	 * holds it.
	 *
	 * @param type the type (subject, group)
	 * @return the hashtable, never null
	 */
	private Hashtable getCache(int type) {
		// The node key is rebuilt from the environment on every call, for example host "hostA" and
		// port 9736 give "hostA:9736", so a change to either value switches to a different,
		// possibly empty, table.
		String node = SecurityInstaller.getEnvironment().localHostName + ":"
				+ SecurityInstaller.getEnvironment().baseSecurityPort;
		return getCache(node, type);
	}


	/**
	 * Returns the cache for the actual cache like subject or group.
	 *
	 * @param node the host:port pair that identifies the cache
	 * @param type the cache subtype
	 * @return a hashtable containing the mapping name --> object for the node, never null
	 */
	private Hashtable getCache(String node, int type) {
		Hashtable objTable;
		// Any type other than OP_SUBJECT_TYPE falls through to the group cache.
		if (type == ClientAuthenticationRepositoryService.OP_SUBJECT_TYPE)
			objTable = subjectCache;
		else
			objTable = groupCache;
		Object hash = objTable.get(node);
		// A missing node gets an empty table that is stored before it is returned, so entries put
		// through the returned table remain in the cache.
		if (hash == null) {
			hash = new Hashtable();
			objTable.put(node, hash);
			return (Hashtable) hash;
		}
		return (Hashtable) hash;
	}

	public void refreshRepositryService() throws ServiceException {

	}
}
