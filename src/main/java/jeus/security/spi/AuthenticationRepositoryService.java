package jeus.security.spi;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Group;
import jeus.security.resource.ResourcePermission;

/**
 * Service that keeps the subjects (users) and groups of a security domain.
 * <p>
 * The static methods find the one repository service of a domain (the current domain unless one
 * is given) and hand the call on to it; they do nothing, or answer null, while security is not
 * installed.
 */
public abstract class AuthenticationRepositoryService extends Service {

    /**
     * Resource permissions named after this class, one for each kind of operation on subjects and
     * groups. The implementations check them before they touch the repository.
     */
    public static final ResourcePermission ADD_SUBJECT_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "addSubject");

    public static final ResourcePermission REMOVE_SUBJECT_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "removeSubject");

    public static final ResourcePermission GET_SUBJECT_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "getSubject");

    public static final ResourcePermission ADD_GROUP_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "addGroup");

    public static final ResourcePermission ADD_USER_TO_GROUP_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "addUserToGroup");

    public static final ResourcePermission REMOVE_GROUP_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "removeGroup");

    public static final ResourcePermission GET_GROUP_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "getGroup");

    public static final ResourcePermission GET_GROUP_LIST_PERMISSION =
        new ResourcePermission(AuthenticationRepositoryService.class.getName(), "getGroupList");

    @Override
    public final Class getType() {
        // Final, so that every implementation is found under this class, the type getService asks
        // the domain for.
        return AuthenticationRepositoryService.class;
    }

    private static AuthenticationRepositoryService getService(Domain domain) throws ServiceException, SecurityException {
        // The static methods without a domain pass null here, which means the current domain.
        if (domain == null)
            domain = Domain.getCurrentDomain();
        // The cast holds because getType fixes the type under which implementations are
        // registered.
        return (AuthenticationRepositoryService) domain.getOneService(AuthenticationRepositoryService.class);
    }

    /*********************************************************************
     *                  Subjects                                         *
     *********************************************************************/

    /**
     * The subject of the given name in the current domain.
     *
     * @throws SubjectNotExistsException if there is no such subject
     */
    public static Subject getSubject(String name) throws ServiceException, SecurityException {
        // The current domain is looked up before the installed check in the overload is made.
        return getSubject(Domain.getCurrentDomain(), name);
    }

    public static Subject getSubject(Domain domain, String name) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        return getService(domain).doGetSubject(name);
    }

    public static Set getSubjectNames() throws ServiceException, SecurityException {
        return getSubjectNames(Domain.getCurrentDomain());
    }

    public static Set getSubjectNames(Domain domain) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        return getService(domain).doGetSubjectNames();
    }

    /**
     * Every subject of the domain; an empty array while security is not installed.
     */
    public static Subject[] getSubjects(Domain domain) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return new Subject[0];
        return getService(domain).doGetSubjectsAsArray();
    }

    /**
     * Adds the subject, or merges it into the stored subject of the same name.
     */
    public static void addSubject(Subject subject) throws ServiceException, SecurityException {
        addSubject(Domain.getCurrentDomain(), subject);
    }

    public static void addSubject(Domain domain, Subject subject) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        // The implementation decides whether to add the subject or merge it into the stored one.
        getService(domain).doAddSubject(subject);
    }

    /**
     * Adds the subjects to the repository of the named domain, one by one. With localAdd the
     * change is not sent on to the other nodes.
     */
    public static void addSubjects(String domainName, Subject[] subjects, boolean localAdd)
        throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        // The domain is looked up by name once, and its service is used for every subject.
        AuthenticationRepositoryService ars = getService(Domain.getDomain(domainName));
        // A null array throws NullPointerException. An exception on one subject ends the loop, and
        // this loop does not undo the subjects handled before it.
        for (Subject subject : subjects) {
            ars.doAddSubject(subject, localAdd);
        }
    }

    /**
     * Takes the principals and credentials of the subject out of the stored subject of the same
     * name; the stored subject goes when nothing is left of it.
     */
    public static void removeSubject(Subject subject) throws ServiceException, SecurityException {
        removeSubject(Domain.getCurrentDomain(), subject);
    }

    public static void removeSubject(Domain domain, Subject subject) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(domain).doRemoveSubject(subject);
    }

    /**
     * Removes the subject of the given name whole.
     */
    public static void removeSubject(String name) throws ServiceException, SecurityException {
        removeSubject(Domain.getCurrentDomain(), name);
    }

    public static void removeSubject(Domain domain, String name) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(domain).doRemoveSubject(name);
    }

    /**
     * Removes the subjects from the repository of the named domain, one by one. With localRemove
     * the change is not sent on to the other nodes.
     */
    public static void removeSubjects(String domainName, Subject[] subjects, boolean localRemove)
        throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        // The domain and its service are looked up once for the whole array.
        AuthenticationRepositoryService ars = getService(Domain.getDomain(domainName));
        // Same rules as addSubjects: a null array throws, and a failure stops the loop part way.
        for (Subject subject : subjects) {
            ars.doRemoveSubject(subject, localRemove);
        }
    }

    public static boolean userExist(String userName) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return false;
        // Always the current domain.
        return getService(null).doUserExists(userName);
    }

    protected abstract Subject doGetSubject(String name) throws ServiceException, SecurityException;

    protected abstract Subject doGetSubject(Subject subject) throws ServiceException, SecurityException;

    protected abstract Set doGetSubjectNames() throws ServiceException, SecurityException;

    protected abstract Subject[] doGetSubjectsAsArray() throws ServiceException, SecurityException;

    protected abstract void doAddSubject(Subject subject) throws ServiceException, SecurityException;

    /**
     * addSubject uses the one-argument form, and addSubjects uses this one.
     */
    protected abstract void doAddSubject(Subject subject, boolean localAdd) throws ServiceException, SecurityException;

    protected abstract void doRemoveSubject(Subject subject) throws ServiceException, SecurityException;

    protected abstract void doRemoveSubject(Subject subject, boolean localRemove) throws ServiceException, SecurityException;

    /**
     * Removes the whole subject, unlike the Subject forms that take away only the parts given.
     */
    protected abstract void doRemoveSubject(String name) throws ServiceException, SecurityException;

    protected abstract boolean doUserExists(String userName) throws ServiceException, SecurityException;

    /*********************************************************************
     *                  Groups                                           *
     *********************************************************************/

    public static boolean groupExist(String groupName) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return false;
        return getService(null).doGroupExist(groupName);
    }

    public static void addGroup(Group group) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(null).doAddGroup(group);
    }

    /**
     * Makes the principal a member of the group, and the group a principal of its subject.
     */
    public static void addUserToGroup(String groupName, Principal principal) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(null).doAddUserToGroup(groupName, principal);
    }

    /**
     * @throws GroupNotExistsException if there is no such group
     */
    public static Group getGroup(String groupName) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        return getService(null).doGetGroup(groupName);
    }

    public static Set getGroupNames() throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        return getService(null).doGetGroupNames();
    }

    public static Group[] getGroupList() throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        return getService(null).doGetGroupList();
    }

    public static void removeGroup(String groupName) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(null).doRemoveGroup(groupName);
    }

    public static void removeUserFromGroup(String groupName, Principal principal) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(null).doRemoveUserFromGroup(groupName, principal);
    }

    public static boolean isMember(String groupName, Principal principal) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return false;
        return getService(null).doIsMember(groupName, principal);
    }

    /**
     * The members of the group, in the order the group gives them; a list, so it can be sent to
     * a client.
     */
    public static ArrayList getMembersFromGroup(String groupName) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        Enumeration members = getService(null).doGetMembersFromGroup(groupName);
        // Collections.list copies the elements in enumeration order into a new ArrayList.
        return members == null ? new ArrayList() : Collections.list(members);
    }

    public static ArrayList getMemberListFromGroup(String groupName) throws ServiceException, SecurityException {
        // Returns the same list as getMembersFromGroup.
        return getMembersFromGroup(groupName);
    }

    protected abstract boolean doGroupExist(String groupName) throws ServiceException, SecurityException;

    protected abstract void doAddGroup(Group group) throws ServiceException, SecurityException;

    protected abstract void doAddUserToGroup(String groupName, Principal principal) throws ServiceException, SecurityException;

    protected abstract Group doGetGroup(String groupName) throws ServiceException, SecurityException;

    protected abstract Set doGetGroupNames() throws ServiceException, SecurityException;

    protected abstract Group[] doGetGroupList() throws ServiceException, SecurityException;

    protected abstract void doRemoveGroup(String groupName) throws ServiceException, SecurityException;

    protected abstract void doRemoveUserFromGroup(String groupName, Principal principal) throws ServiceException, SecurityException;

    protected abstract boolean doIsMember(String groupName, Principal principal) throws ServiceException, SecurityException;

    /**
     * May return null; getMembersFromGroup turns that into an empty list.
     */
    protected abstract Enumeration doGetMembersFromGroup(String groupName) throws ServiceException, SecurityException;

    /*********************************************************************
     *                  Storage                                          *
     *********************************************************************/

    /**
     * Writes the repository of the current domain to its persistent storage.
     */
    public static void save() throws ServiceException, SecurityException {
        save(Domain.getCurrentDomain());
    }

    public static void save(Domain domain) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(domain).doSave();
    }

    /**
     * The subjects as the repository stores them, in its own form; the same kind of value that
     * {@link #writeSubject} takes.
     */
    public static Object readSubject(Domain domain) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        // The value is opaque here and is handed to writeSubjectsToRepository as it is.
        return getService(domain).readSubjectsInRepository();
    }

    public static void writeSubject(Domain domain, Object subjects) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return;
        getService(domain).writeSubjectsToRepository(subjects);
    }

    protected abstract void doSave() throws ServiceException, SecurityException;

    /**
     * Declares only ServiceException, unlike the do methods.
     */
    protected abstract Object readSubjectsInRepository() throws ServiceException;

    protected abstract void writeSubjectsToRepository(Object subjects) throws ServiceException;

    /**
     * None of the static methods of this class calls it.
     */
    protected abstract void refreshRepositryService() throws ServiceException;
}
