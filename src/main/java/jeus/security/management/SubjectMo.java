/*
 * Exposes one domain's authentication repository, its subjects, groups, passwords, locks, expiry
 * times, principals and credentials, as a managed object. Every operation that reaches the
 * repository first checks subjectPermission. Most then set the current domain to domainName, call
 * a static AuthenticationRepositoryService method and unset the domain in a finally block. Subject
 * edits build a partial subject holding the user name plus only the piece to add or remove, pass
 * it to addSubject or removeSubject, and return a localized confirmation message.
 * subjectPermission is built in makePermissions from the inherited permissionName with the
 * "subjectControl" action.
 */
package jeus.security.management;

import java.security.Principal;
import jeus.security.resource.Group;
import java.util.ArrayList;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.CredentialFactory;
import jeus.security.base.Domain;
import jeus.security.base.PropertyHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.ExpiryTimeFactory;
import jeus.security.resource.LockFactory;
import jeus.security.resource.PasswordFactory;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.util.PermissionMaker;
import jeus.security.util.SetUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;

public class SubjectMo extends J2EEManagedObjectSupport implements SubjectMoMBean {
	/**
	 * Repository service cast from the constructor argument; its domain supplies domainName and is
	 * passed explicitly to the domain-taking calls.
	 */
	private AuthenticationRepositoryService target;

	/**
	 * Built in makePermissions and checked at the start of each repository operation and of
	 * addProperties; until makePermissions runs it is null.
	 */
	private ResourcePermission subjectPermission;
	/**
	 * Captured once at construction, so later changes to the target's domain name are not seen
	 * here.
	 */
	private String domainName;

	public SubjectMo(ObjectName parent, Object target) {
		super(parent);
		// A target that is not an AuthenticationRepositoryService fails here with
		// ClassCastException; a null target passes the cast but fails on the next line with
		// NullPointerException.
		this.target = (AuthenticationRepositoryService) target;
		domainName = this.target.getDomain().getName();
	}

	/**
	 * Builds the instance and hands registration to the inherited createMBean with the given name,
	 * parent and fixed type strings; a name already registered raises
	 * InstanceAlreadyExistsException.
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		SubjectMo object = new SubjectMo(parent, target);
		return object.createMBean(mBeanName, "JeusService", parent,
				SubjectMoMBean.parentKeyMap, "SecuritySubject");
	}

	/**
	 * To do nothing.
	 */
	public Stats getstats() {
		// No statistics are collected, so callers always get null.
		return null;
	}

	public Subject getSubject(String name) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		// The domain is set before the call and cleared in finally, so the domain context is
		// removed even when the repository call throws; the other domain-scoped methods follow the
		// same pattern.
		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.getSubject(target.getDomain(), name);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public Set getSubjectNames() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.getSubjectNames(target.getDomain());
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public void addSubject(Subject subject) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			AuthenticationRepositoryService.addSubject(target.getDomain(), subject);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public void removeSubject(Subject subject) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			AuthenticationRepositoryService.removeSubject(target.getDomain(), subject);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public void removeSubject(String name) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			AuthenticationRepositoryService.removeSubject(target.getDomain(), name);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	/**
	 * Unlike most methods, save sets no current domain and relies only on the domain passed
	 * explicitly.
	 */
	public void save() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		AuthenticationRepositoryService.save(target.getDomain());
	}

	protected String initPermissionName() {
		// Looks up the parent MBean through a proxy on mbs and appends ".subject" to its
		// permission name, so a parent name "p" yields "p.subject".
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class, false);
		return parent.getPermissionName() + ".subject";
	}

	protected void makePermissions() {
		// The superclass permissions are made first, then the subject permission from
		// permissionName.
		super.makePermissions();

		subjectPermission = PermissionMaker.makeResourcePermission(permissionName,
				"subjectControl");
	}

	/**
	 * Returns the repository's raw subject data as an Object; no current domain is set, only the
	 * explicit domain argument is used.
	 */
	public Object readSubjectsInRepository() throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		return AuthenticationRepositoryService.readSubject(target.getDomain());
	}

	/**
	 * The given object is passed on unchanged, with no type check here and no current domain set.
	 */
	public void writeSubjectsToRepository(Object subjects) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		AuthenticationRepositoryService.writeSubject(target.getDomain(), subjects);
	}

	/**
	 * userExist takes no domain argument, so it depends on the current domain set just above.
	 */
	public boolean userExist(String userName) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.userExist(userName);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public boolean groupExist(String groupName) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.groupExist(groupName);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	/**
	 * Like the other group methods, it passes only the group or its name, leaving domain
	 * resolution to the current domain set here.
	 */
	public void addGroup(Group group)
			throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			AuthenticationRepositoryService.addGroup(group);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public void addUserToGroup(String groupName, Principal principal)
			throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			AuthenticationRepositoryService.addUserToGroup(groupName, principal);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public Group getGroup(String groupName)
			throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.getGroup(groupName);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public Set getGroupNames() throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.getGroupNames();
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public Group[] getGroupList() throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.getGroupList();
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public void removeGroup(String groupName) throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			AuthenticationRepositoryService.removeGroup(groupName);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public void removeUserFromGroup(String groupName, Principal principal)
			throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			AuthenticationRepositoryService.removeUserFromGroup(groupName, principal);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	public boolean isMember(String groupName, Principal principal)
			throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.isMember(groupName, principal);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	/**
	 * Delegates to getMemberListFromGroup; the returned list is whatever that method returns.
	 */
	public ArrayList getMembersFromGroup(String groupName)
			throws GroupNotExistsException, ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			return AuthenticationRepositoryService.getMemberListFromGroup(groupName);
		} finally {
			Domain.unsetCurrentDomain();
		}
	}

	/**
	 * Replaces a user's password: a new subject with the new password is added, then a subject
	 * holding only the old PasswordFactory members is removed.
	 */
	public String setPassword(String username, String password) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			Subject sub = Subject.makeSubject(username, password, true);
			// The stored subject is read before any write, so a failing lookup leaves the
			// repository unchanged.
			Subject storedSubject = AuthenticationRepositoryService.getSubject(username);
			Set s = SetUtil.getMembers(PasswordFactory.class, storedSubject.getCredentialFactories());

			// toRemove carries the previous password factories of storedSubject so they can be removed.
			Subject toRemove = Subject.makeSubject(username);
			// toRemove carries only the name and the old password factories, so removing it targets
			// those factories and not the whole subject.
			toRemove.getCredentialFactories().addAll(s);
			// The new password is added before the old factories are removed; if addSubject
			// throws, removal never runs and the old password stays.
			AuthenticationRepositoryService.addSubject(sub);
			AuthenticationRepositoryService.removeSubject(toRemove);
		} finally {
			Domain.unsetCurrentDomain();
		}
		// The message is produced after the finally block, so it is returned only when both
		// repository calls succeeded.
		return JeusMessageBundles.getMessage(JeusMessage_Security._216, username);
	}

	public String lockSubject(String username) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			// exist check
			AuthenticationRepositoryService.getSubject(username);

			// The partial subject carries just the name and one fresh LockFactory; unlockSubject
			// undoes this by removing all LockFactory members.
			Subject sub = Subject.makeSubject(username);
			sub.getCredentialFactories().add(new LockFactory());
			AuthenticationRepositoryService.addSubject(sub);
		} finally {
			Domain.unsetCurrentDomain();
		}
		// The confirmation message takes only the user name.
		return JeusMessageBundles.getMessage(JeusMessage_Security._215, username);
	}

	public String unlockSubject(String username) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			// If the user has no LockFactory, s is empty and toRemove carries only the name.
			Subject sub = AuthenticationRepositoryService.getSubject(username);
			// Selects only LockFactory entries, so passwords, expiry times and other factories are
			// not touched.
			Set s = SetUtil.getMembers(LockFactory.class, sub.getCredentialFactories());

			// toRemove carries the existing lock factories so they can be removed.
			Subject toRemove = Subject.makeSubject(username);
			toRemove.getCredentialFactories().addAll(s);
			AuthenticationRepositoryService.removeSubject(toRemove);
		} finally {
			Domain.unsetCurrentDomain();
		}
		// The same message is returned whether or not a lock was present.
		return JeusMessageBundles.getMessage(JeusMessage_Security._218, username);
	}

	public String setSubjectExpiration(String username, String expirytime) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			// exist check
			AuthenticationRepositoryService.getSubject(username);

			Subject sub = Subject.makeSubject(username);
			ExpiryTimeFactory etf = new ExpiryTimeFactory();
			// The expiry string is stored unparsed under the "expires" property; its format is not
			// checked here.
			etf.setProperty("expires", expirytime);
			sub.getCredentialFactories().add(etf);
			AuthenticationRepositoryService.addSubject(sub);
		} finally {
			Domain.unsetCurrentDomain();
		}
		// The message takes the expiry string first and the user name second.
		return JeusMessageBundles.getMessage(JeusMessage_Security._217, expirytime, username);
	}

	public String clearSubjectExpiration(String username) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			// The lookup comes first, so clearing the expiry of an unknown user fails before any
			// change.
			Subject sub = AuthenticationRepositoryService.getSubject(username);
			// Every ExpiryTimeFactory on the subject is selected, so several expiry entries are
			// all cleared together.
			Set s = SetUtil.getMembers(ExpiryTimeFactory.class, sub.getCredentialFactories());

			// toRemove carries the existing expiry time factories so they can be removed.
			Subject toRemove = Subject.makeSubject(username);
			toRemove.getCredentialFactories().addAll(s);
			AuthenticationRepositoryService.removeSubject(toRemove);
		} finally {
			Domain.unsetCurrentDomain();
		}
		return JeusMessageBundles.getMessage(JeusMessage_Security._214, username);
	}

	public String addPrincipal(String username, String principal) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			// exist check
			AuthenticationRepositoryService.getSubject(username);

			Subject sub = Subject.makeSubject(username);
			// The principal name is wrapped in a PrincipalImpl so it can be added to the subject's
			// principal set.
			sub.getPrincipals().add(new PrincipalImpl(principal));
			AuthenticationRepositoryService.addSubject(sub);
		} finally {
			Domain.unsetCurrentDomain();
		}
		return JeusMessageBundles.getMessage(JeusMessage_Security._210, principal, username);
	}

	public String removePrincipal(String username, String principal) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			// Unlike addPrincipal, no existence lookup runs before the partial subject is built
			// and removed.
			Subject sub = Subject.makeSubject(username);
			sub.getPrincipals().add(new PrincipalImpl(principal));
			AuthenticationRepositoryService.removeSubject(sub);
		} finally {
			Domain.unsetCurrentDomain();
		}
		// The message names the principal first, then the user.
		return JeusMessageBundles.getMessage(JeusMessage_Security._211, principal, username);
	}

	public String setSubjectDescription(String username, String desc) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			// exist check
			AuthenticationRepositoryService.getSubject(username);

			// The description travels on a partial subject holding only the name, after the
			// existence lookup above.
			Subject sub = Subject.makeSubject(username);
			sub.setDescription(desc);
			AuthenticationRepositoryService.addSubject(sub);
		} finally {
			Domain.unsetCurrentDomain();
		}
		return JeusMessageBundles.getMessage(JeusMessage_Security._212, username);
	}

	public String addCredential(String username, String classname, String properties) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			Subject sub = Subject.makeSubject(username);
			// The class is loaded by name and built through its no-argument constructor; an
			// unknown class, a failing constructor or a class that is not a CredentialFactory
			// throws before anything is written.
			CredentialFactory cf = (CredentialFactory) Class.forName(classname).newInstance();
			// Properties from the "name=value;..." string are applied before the factory is
			// attached to the subject.
			addProperties(cf, properties);

			sub.getCredentialFactories().add(cf);
			// No existence lookup precedes this addSubject call, unlike lockSubject or
			// addPrincipal.
			AuthenticationRepositoryService.addSubject(sub);
		} finally {
			Domain.unsetCurrentDomain();
		}
		return JeusMessageBundles.getMessage(JeusMessage_Security._209, classname, username);
	}

	public String removeCredential(String username, String classname, String properties) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		Domain.setCurrentDomain(domainName);
		try {
			Subject sub = Subject.makeSubject(username);
			// Builds a factory of the same class and properties as the one to remove, with the
			// same loading failures as addCredential.
			CredentialFactory cf = (CredentialFactory) Class.forName(classname).newInstance();
			addProperties(cf, properties);
			sub.getCredentialFactories().add(cf);
			// The partial subject carries only the name and this one factory.
			AuthenticationRepositoryService.removeSubject(sub);
		} finally {
			Domain.unsetCurrentDomain();
		}
		return JeusMessageBundles.getMessage(JeusMessage_Security._213, classname, username);
	}

	/**
	 * Properties must be in the following format:<br>
	 * <code>
	 * "name=value;name=value;name=value;..."
	 * </code> Each property is set on the given holder; a name without a value is set to "true".
	 * 
	 * @param properties
	 *            string saved as a property
	 */
	public void addProperties(PropertyHolder holder, String properties) {
		// Even this helper, which only sets properties on the holder, requires the subject
		// permission.
		SecurityCommonService.checkPermissionWithRuntimeException(subjectPermission);

		// A null string or holder is a silent no-op rather than an error.
		if (properties == null || holder == null)
			return;
		properties = properties.trim();
		// Segments are split on ";" and empty segments are skipped; for example " a=1; b ;c=x=y"
		// sets a to "1", b to "true" and c to "x".
		StringTokenizer st = new StringTokenizer(properties, ";");
		while (st.hasMoreTokens()) {
			String prop = st.nextToken();
			// Splitting on "=" drops a leading "=", so "=v" sets v to "true", and any token after
			// the second is ignored.
			StringTokenizer st2 = new StringTokenizer(prop, "=");
			// A segment made only of "=" characters yields no token and is skipped.
			if (st2.hasMoreTokens()) {
				// A segment of only spaces gives a token that trims to an empty name, which is
				// then set to "true".
				String name = st2.nextToken().trim();
				String value = null;
				if (st2.hasMoreTokens())
					value = st2.nextToken().trim();
				// A name with no value is stored as "true", so "debug" alone behaves like
				// "debug=true".
				if (value != null)
					holder.setProperty(name, value);
				else
					holder.setProperty(name, "true");
			}
		}
	}
}
