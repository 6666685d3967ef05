/*
 * Keeps a security domain's subjects (users) and groups in memory, in a SubjectContainer that is
 * created by doCreate and cleared and dropped by doDestroy. Each do* method hands its work to that
 * container, and most first call SecurityCommonService.checkPermission with the matching
 * permission constant so the container is only reached once the check has run. The read, write,
 * save and refresh hooks do no I/O, so the data lasts only as long as the service instance.
 * doRegisterMBean publishes a SubjectMo management bean for this service under a given parent
 * name.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;
import jeus.security.resource.Group;
import java.util.Enumeration;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.management.SubjectMo;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SubjectContainer;
import jeus.util.message.JeusMessage_Security;

public class MemoryAuthenticationRepositoryService extends AuthenticationRepositoryService {
    /**
     * Holds every subject and group for this service and is shared with subclasses. It is null
     * before doCreate and after doDestroy, so the do* methods may only be called between those two
     * calls.
     */
    protected SubjectContainer subjectContainer;

    /**
     * Stays null until doRegisterMBean creates the bean, and also stays null when a bean of that
     * name already exists.
     */
    protected SubjectMo subjectMo = null;

    @Override
    protected void doCreate() throws jeus.security.base.ServiceException, SecurityException {
        subjectContainer = new SubjectContainer();
    }

    @Override
    protected void doDestroy() {
        subjectContainer.clear();
        subjectContainer = null;
    }

    @Override
    public void doRegisterMBean(ObjectName parent) {

        try {
            // Registers a bean named "Subject" under the parent name, passing this service so the
            // bean can work on its subjects.
            subjectMo = (SubjectMo) SubjectMo.createMBean("Subject", parent, this);
        } catch (InstanceAlreadyExistsException e) {
            // An already registered bean is only logged at the message's level and not rethrown,
            // so registering the same service twice does not fail the caller.
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL))
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
        }
    }

    @Override
    protected Subject doGetSubject(String name) throws ServiceException, SecurityException {
        // The permission check comes before the container lookup, so a caller that fails it never
        // reaches the stored subject.
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return subjectContainer.getSubject(name);
    }

    @Override
    protected Subject doGetSubject(Subject name) throws SubjectNotExistsException, ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        // Only the principal name of the given subject is used for the lookup; its other
        // principals and credentials play no part in finding the stored subject.
        return subjectContainer.getSubject(name.getPrincipal().getName());
    }

    @Override
    protected Set doGetSubjectNames() throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return subjectContainer.getSubjectNames();
    }

    @Override
    protected Subject[] doGetSubjectsAsArray() throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_SUBJECT_PERMISSION);
        return subjectContainer.getSubjectsAsArray();
    }

    @Override
    protected void doAddSubject(Subject subject) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(ADD_SUBJECT_PERMISSION);
        subjectContainer.addSubject(subject);
    }

    @Override
    protected void doRemoveSubject(Subject subject) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_SUBJECT_PERMISSION);
        subjectContainer.removeSubject(subject);
    }

    @Override
    public void doAddSubject(Subject subject, boolean localAdd) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(ADD_SUBJECT_PERMISSION);
        subjectContainer.addSubject(subject);

    }

    @Override
    public void doRemoveSubject(Subject subject, boolean localRemove) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_SUBJECT_PERMISSION);
        subjectContainer.removeSubject(subject);

    }

    @Override
    protected void doRemoveSubject(String name) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_SUBJECT_PERMISSION);
        subjectContainer.removeSubject(name);
    }

    @Override
    public Object readSubjectsInRepository() throws jeus.security.base.ServiceException {
        return null;
    }

    @Override
    public void writeSubjectsToRepository(Object subjects) throws jeus.security.base.ServiceException {
    }

    @Override
    public void doSave() throws jeus.security.base.ServiceException, SecurityException {
    }

    @Override
    public boolean doUserExists(String userName) throws jeus.security.base.ServiceException, SecurityException {
        // Existence checks go straight to the container without a permission check, unlike the
        // get, add and remove methods.
        return subjectContainer.userExists(userName);
    }

    @Override
    public boolean doGroupExist(String groupName) throws jeus.security.base.ServiceException, SecurityException {
        return subjectContainer.groupExist(groupName);
    }

    @Override
    public void doAddGroup(Group group) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(ADD_GROUP_PERMISSION);
        subjectContainer.addGroup(group);
    }

    @Override
    public void doAddUserToGroup(String groupName, Principal principal) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(ADD_USER_TO_GROUP_PERMISSION);
        subjectContainer.addUserToGroup(groupName, principal);
    }

    @Override
    public Group doGetGroup(String groupName) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_GROUP_PERMISSION);
        return subjectContainer.getGroup(groupName);
    }

    @Override
    public Set doGetGroupNames() throws SecurityException, jeus.security.base.ServiceException {
        SecurityCommonService.checkPermission(GET_GROUP_LIST_PERMISSION);
        return subjectContainer.getGroupNames();
    }

    @Override
    public Group[] doGetGroupList() throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(GET_GROUP_LIST_PERMISSION);
        return subjectContainer.getGroupList();
    }

    @Override
    public void doRemoveGroup(String groupName) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_GROUP_PERMISSION);
        subjectContainer.removeGroup(groupName);
    }

    @Override
    public void doRemoveUserFromGroup(String groupName, Principal principal) throws jeus.security.base.ServiceException, SecurityException {
        SecurityCommonService.checkPermission(REMOVE_GROUP_PERMISSION);
        subjectContainer.removeUserToGroup(groupName, principal);
    }

    @Override
    public boolean doIsMember(String groupName, Principal principal) throws ServiceException {
        // Membership tests and member listing below also skip the permission check and read the
        // container directly.
        return subjectContainer.isMember(groupName, principal);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Enumeration doGetMembersFromGroup(String groupName) throws ServiceException {
        return subjectContainer.getMembersFromGroup(groupName);
    }

    @Override
    public void refreshRepositryService() throws jeus.security.base.ServiceException {
    }
}
