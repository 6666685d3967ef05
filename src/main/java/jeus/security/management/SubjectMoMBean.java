package jeus.security.management;

import java.security.Principal;
import jeus.security.resource.Group;
import java.util.ArrayList;
import java.util.Set;

import javax.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.GroupNotExistsException;

/**
 * This interface provides information to obtain Subjects stored in repository, including login information and management
 * information.
 */
@Description("현재 도메인의 Subject 정보를 제공하고 관리한다.")
public interface SubjectMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
    /**
     * Type constants and parent key map used when this MBean is registered; its object name sits
     * under a J2EEDomain parent.
     */
    String J2EE_TYPE = "JeusService";
    String JEUS_TYPE = "SecuritySubject";
    /**
     * Only one parent key, so each subject MBean is keyed by its domain alone.
     */
    String[] parentKeyMap = { "J2EEDomain" };

    /**
     * Retrieves the Subject with the given name.
     */
    @Description("주어진 Subject 이름에 대한 Subject 객체")
    Subject getSubject(@Description("찾으려는 Subject의 이름") String subjectName) throws Exception;

    /**
     * Returns the names of registered subjects.
     */
    @Description("모든 Subject의 이름")
    Set getSubjectNames() throws Exception;

    /**
     * Adds the given subject in repository.
     */
    @Description("Subject를 등록한다.")
    void addSubject(@Description("추가하려는 Subject") Subject subject) throws Exception;

    /**
     * Removes the given subject from repository.
     */
    @Description("Subject를 삭제한다.")
    void removeSubject(@Description("삭제하려는 Subject") Subject subject) throws Exception;

    /**
     * Removes the subject with the given name from repository.
     */
    @Description("이름에 해당하는 Subject를 삭제한다.")
    void removeSubject(@Description("삭제하려는 Subject의 이름") String subjectName) throws Exception;

    /**
     * Saves the changes to the repository.
     */
    @Description("수정된 사항을 서버에 저장한다.")
    void save() throws Exception;

    /**************************************************
     * the below methods handle subjects injuluding subjectName, passwords, groups and so on.
     *************************************************/

    /**
     * Reads all subjects from the repository.
     */
    @Description("deprecated")
    Object readSubjectsInRepository() throws ServiceException, SecurityException;

    /**
     * Writes all subjects held in repository.
     */
    @Description("deprecated")
    void writeSubjectsToRepository(@Description("") Object subjects) throws ServiceException, SecurityException;

    /**
     * This method verifies whether the specified user exists in repository.
     */
    @Description("해당 사용자가 현 도메인에 존재 여부 확인한다.")
    boolean userExist(@Description("사용자 이름") String userName) throws ServiceException, SecurityException;

    /**
     * This method verifies whether the specified group exists in repository.
     */
    @Description("해당 그룹이 현 도메인에 존재 여부 확인한다.")
    boolean groupExist(@Description("그룹 이름") String groupName) throws ServiceException, SecurityException;

    /**
     * Adds the given Group in repository.
     */
    @Description("현 도메인에 그룹을 추가한다.")
    void addGroup(@Description("그룹") Group group) throws ServiceException, SecurityException;

    /**
     * Adds the Principal as a member of the group in repository.
     */
    @Description("해당 그룹에 해당 Principal을 멤버로 추가한다.")
    void addUserToGroup(@Description("그룹 이름") String groupName, @Description("Principal") Principal principal)
        throws GroupNotExistsException, ServiceException, SecurityException;

    /**
     * Retrieves the specified group from repository.
     */
    @Description("현 도메인에서 해당 groupName에 해당하는 Group정보를 얻는다.")
    Group getGroup(@Description("그룹 이름") String groupName) throws GroupNotExistsException, ServiceException,
        SecurityException;

    /**
     * Returns the names of all groups existing in current repository.
     */
    @Description("현 도메인에서 등록된 그룹들의 이름")
    Set getGroupNames() throws ServiceException, SecurityException;

    /**
     * Returns all groups existing in current repository.
     */
    @Description("현 도메인에서 등록된 그룹들")
    Group[] getGroupList() throws ServiceException, SecurityException;

    /**
     * Removes the group with the given name from repository.
     */
    @Description("현 도메인에서 그룹 이름에 해당하는 그룹 정보를 삭제한다.")
    void removeGroup(@Description("그룹 이름") String groupName) throws GroupNotExistsException, ServiceException,
        SecurityException;

    /**
     * Removes the specified Principal of the group in repository.
     */
    @Description("해당 그룹에서 해당 Principal 멤버를 삭제한다.")
    void removeUserFromGroup(@Description("그룹 이름") String groupName, @Description("Principal") Principal principal)
        throws GroupNotExistsException, ServiceException, SecurityException;

    /**
     * Verifies whether the specified Principal exists as a member in a group in repository.
     */
    @Description("해당 그룹에서 해당 Principal을 멤버로 존재하는지 확인한다.")
    boolean isMember(@Description("그룹 이름") String groupName, @Description("Principal") Principal principal)
        throws GroupNotExistsException, ServiceException, SecurityException;

    /**
     * Returns members (java.security.Principal object) of the group in repository.
     */
    @Description("현 도메인에서 등록된 해당 그룹의 Principal 멤버 리스트를 얻는다.")
    ArrayList getMembersFromGroup(@Description("그룹 이름") String groupName) throws GroupNotExistsException,
        ServiceException, SecurityException;

    /**
     * Sets the password of the specified user.
     */
    @Description("해당 사용자에 대한 패스워드를 설정한다.")
    String setPassword(@Description("사용자 이름") String userName, @Description("패스워드") String password) throws Exception;

    /**
     * Locks the subject whose principal name is equal to 'userName'.
     */
    @Description("런타임시 해당 사용자에 대해서 Lock를 준다.")
    String lockSubject(@Description("사용자 이름") String userName) throws Exception;

    /**
     * Unlocks the subject whose principal name is equal to 'userName'.
     */
    @Description("런타임시 Locked된 사용자에 대해서 해체한다.")
    String unlockSubject(@Description("사용자 이름") String userName) throws Exception;

    /**
     * Sets the expiration of subject whose principal name is equal to 'userName'.
     */
    @Description("런타임시 해당 사용자에 대해서 만료 시일을 준다.")
    String setSubjectExpiration(@Description("사용자 이름") String userName, @Description("만료 시간") String expiration) throws Exception;

    /**
     * Clears the expiration of subject whose principal name is equal to 'userName'.
     */
    @Description("런타임시 해당 사용자에 대해서 만료 시일을 삭제한다.")
    String clearSubjectExpiration(@Description("사용자 이름") String userName) throws Exception;

    /**
     * Adds the given java.security.Principal into the subject whose subjectName is 'userName'.
     */
    @Description("Subject에 Principal을 추가한다.")
    String addPrincipal(@Description("사용자 이름") String userName,
            @Description("Subject에 주가하려는 Principal") String principal) throws Exception;

    /**
     * Removes the given java.security.Principal from the subject whose subjectName is 'userName'.
     */
    @Description("Subject에서 Principal을 삭제한다.")
    String removePrincipal(@Description("사용자 이름") String userName,
            @Description("ubject에서 삭제하려는 Principal") String principal) throws Exception;

    /**
     * Sets the new description of a subject whose principal name is equal to 'userName'.
     */
    @Description("Subject에 설명을 추가한다.")
    String setSubjectDescription(@Description("사용자 이름") String userName,
            @Description("추가하려는 Subject 설명") String description) throws Exception;

    /**
     * Add a credential into the subject whose subjectname is 'userName'
     */
    @Description("Subject에 Credential을 추가한다.")
    String addCredential(@Description("사용자 이름") String userName,
            @Description("추가하려는 Credential의 클래스 이름") String credentialClassName,
            @Description("Credential의 속성에 대한 프로퍼티 값들") String properties) throws Exception;

    /**
     * Removes the credentials of a subject
     */
    @Description("Subject에서 Credential을 삭제한다.")
    String removeCredential(@Description("사용자 이름") String userName,
            @Description("삭제하려는 Credential의 클래스 이름") String credentialClassName,
            @Description("Credential의 속성에 대한 프로퍼티 값들") String properties) throws Exception;

}
