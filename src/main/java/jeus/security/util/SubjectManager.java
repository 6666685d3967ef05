package jeus.security.util;

import java.security.Principal;
import jeus.security.resource.Group;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.DefaultCache;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.LRUCache;
import jeus.security.resource.SecurityCache;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.spi.SubjectNotExistsException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * SubjectManager class stores Subject and Group of jeus security in caches.
 * @see Subject
 * @see GroupPrincipalImpl
 *
 */
public class SubjectManager {

	private SecurityCache userCache;
	private SecurityCache groupCache;
	
	/**
	 * An idleTimeout of -1 selects LRU caches. Any other value, including 0, builds DefaultCaches,
	 * which are created and started here.
	 */
	public SubjectManager(int maxPassiveSize, int maxActiveSize, long idleTimeout) {
		
		// -1 means no idle timeout: use LRU caches instead of timed ones
		if(idleTimeout == -1 ) {
			userCache = new LRUCache(maxPassiveSize, maxActiveSize, true);
			groupCache = new LRUCache(maxPassiveSize, maxActiveSize, true);
		}
		else {
			userCache = new DefaultCache(maxPassiveSize, maxActiveSize, idleTimeout);
			userCache.create();
			userCache.start();
			groupCache = new DefaultCache(maxPassiveSize, maxActiveSize, idleTimeout);
			groupCache.create();
			groupCache.start();
		}
	}
	
	/**
	 * Stops both caches but keeps their contents. clear() destroys them instead.
	 */
	public void stop() {
		userCache.stop();
		groupCache.stop();
	}
	
	public void clear() {
		userCache.destroy();
		groupCache.destroy();
	}

	public boolean isSubjectEmpty(){
		return userCache.size() <= 0;
	}
	
	public boolean isGroupsEmpty(){
		return groupCache.size() <= 0;
	}
	
    /**
     * Unlike SubjectContainer, the subject is always put back after a merge, so the cache entry is
     * refreshed.
     */
    public synchronized void addSubject(Subject subject) throws ServiceException {
        if(subject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._134));
        }
        if(subject.getPrincipal() == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._49));
        }
        
        String name = subject.getPrincipal().getName();
    	Object obj = userCache.get(name);
    	
    	Subject sub = null;
    	if(obj == null)
    		sub = subject.clone();
    	else {
    		// A cached object is assumed to be a Subject. Any other type throws
    		// ClassCastException.
    		sub = (Subject)obj;
        	sub.add(subject);
    	}
    	userCache.put(name, sub);
    }

    /**
     * Removes subject from the user cache.
     * The cached subject is dropped once it becomes empty.
     * @param subject the subject to remove
     * @throws ServiceException if subject or its principal is null, or no such subject exists
     */
    public synchronized void removeSubject(Subject subject) throws ServiceException{
        if(subject == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._135));
        }
        if(subject.getPrincipal()==null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._136));
        }
        
        String name = subject.getPrincipal().getName();
    	Object obj = userCache.get(name);
        if(obj==null){
            throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._137, subject.getPrincipal().getName()));
        }
        
        Subject sub = (Subject)obj;
        // The merged subject is changed in place but not put back, so a cache that copies on get
        // would lose this change.
        sub.remove(subject);
        if(sub.isEmpty())
        	userCache.remove(name);
    }
    
    public synchronized void removeSubject(String subjectName) throws ServiceException{
        if(subjectName == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._136));
        }

        Object obj = userCache.get(subjectName);
        if(obj == null){
            throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._137, subjectName));
        }
        
        userCache.remove(subjectName);
    }
    
    /**
     * Gets a Subject with given principal name from the user cache.
     * @param subjectName Name of the subject principal.
     * @return The subject which has the principal name of arg.
     * @throws ServiceException if subjectName is null or no such subject exists
     */
    public Subject getSubject(String subjectName) throws ServiceException {
        if(subjectName == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._138));
        }
        
        Object obj = userCache.get(subjectName);
        if(obj == null){
            throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._139, 
            		new Object[]{subjectName, Domain.getCurrentDomain().getName()}));
        }

        Subject sub = (Subject)obj;
        return sub.clone();
    }

    /**
     * Gets all the Subjects from the user cache.
     * @return An array of all the Subjects from the user cache.
     */
    public Subject[] getSubjectsAsArray() {
        // The array length is read separately from values(), so an entry that expires between the
        // two calls can change the result size.
        return (Subject[])userCache.values().toArray(new Subject[userCache.size()]);
    }

    /**
     * Unlike SubjectContainer, a bad element here throws and stops the loop. Subjects added before
     * it stay in the cache.
     */
    public void addSubjectsFromArray(Subject[] subjects) throws ServiceException {
        for(Subject subject : subjects){
                this.addSubject(subject);
        }
    }

    public Set getSubjectNames() {
        Set result = new HashSet();
        // Only valid keys are returned, so entries the cache treats as no longer valid are left
        // out.
        result.addAll(userCache.getValidKeys());
        return result;
    }

    public boolean userExists(String userName) {
    	return userCache.containsKey(userName);
    }
    
    public boolean groupExist(String groupName) {
    	return groupCache.containsKey(groupName);
    }

    /**
     * A duplicate name is refused here, where SubjectContainer silently replaces the group.
     */
    public synchronized void addGroup(Group group) throws ServiceException{
    	Object obj = groupCache.get(group.getName());
    	if(obj != null)
    		throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._142));

    	groupCache.put(group.getName(), group);
    }

    /**
     *
     * @param groupName is a Group's name that contains the requesting user.
     * @param principal the principal of the subject to add to the Group.
     * @throws ServiceException if groupName is null
     */
    public synchronized void addUserToGroup(String groupName, Principal principal) throws ServiceException {
        if(groupName == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._140));
        }
        
        Object objGroup = groupCache.get(groupName);
        if(objGroup == null)
        	throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        
        Object objSub = userCache.get(principal.getName());
        if(objSub == null)
        	throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._139, new Object[]{principal.getName(), Domain.getCurrentDomain().getName()} ));

        // The cast assumes every cached group is a GroupPrincipalImpl, including those loaded
        // through setGroupTable.
        GroupPrincipalImpl group = (GroupPrincipalImpl)objGroup;
        if(group.addMember(principal)){
        	Subject sub = (Subject)objSub;
        	sub.getPrincipals().add(group);
        	// This put happens after the subject is re-added, so both caches hold the changed
        	// objects once it succeeds.
        	this.addSubject(sub);
        	groupCache.put(groupName, group);
        }
        else {
        	// A principal that is already a member is reported as an error, unlike
        	// SubjectContainer, which ignores it.
        	throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._142));
        }
    }

    /**
     * Gets the Group of given group name
     * @param groupName name of the Group to be found.
     * @return The Group of given group name.
     * @throws ServiceException if groupName is null
     */
    public Group getGroup(String groupName) throws ServiceException {
        if(groupName==null)
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._140));
        
        Object objGroup = groupCache.get(groupName);
        if(objGroup == null)
        	throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        
        return (GroupPrincipalImpl)objGroup;
    }
    /**
     * Gets all group names in the group cache.
     * @return all names of Groups.
     */
    public Set getGroupNames(){
        Set result = new HashSet();
        result.addAll(groupCache.getValidKeys());
        return result;
    }

    public GroupPrincipalImpl[] getGroupList() {
        return (GroupPrincipalImpl[])groupCache.values().toArray(new GroupPrincipalImpl[groupCache.size()]);
    }

    /**
     * Removes the Group of group name given.
     * @param groupName name of the Group to be found.
     * @throws ServiceException if groupName is null
     */
    public synchronized void removeGroup(String groupName) throws ServiceException{
        if(groupName==null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._140));
        }
        
        Object objGroup = groupCache.get(groupName);
        if(objGroup == null)
        	throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141, new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        
        // Every cached subject is purged of the group before the group itself is removed, so no
        // subject keeps a reference after removal.
        for(Object obj : userCache.values()) {
        	Subject subject = (Subject)obj;
        	subject.removePrincipal((GroupPrincipalImpl)objGroup);
        }
        
        groupCache.remove(groupName);
    }
    /**
     * removes the PrincipalImpl of a Subject.
     * @param groupName is group name that PrincipalImpl of a subject belongs to.
     * @param principal is a Principal who wants to remove from the Group.
     * @throws ServiceException if groupName is null
     */
    public synchronized void removeUserToGroup(String groupName, Principal principal) throws ServiceException{
        if(groupName == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._14));
        }
        Object objGroup = groupCache.get(groupName);
        if(objGroup == null)
        	throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141, new Object[]{groupName, Domain.getCurrentDomain().getName()}));
        
        Object objSub = userCache.get(principal.getName());
        if(objSub == null)
        	throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._139, new Object[]{principal.getName(), Domain.getCurrentDomain().getName()} ));

        GroupPrincipalImpl group = (GroupPrincipalImpl)objGroup;
        if(group.removeMember(principal)){
        	Subject sub = (Subject)objSub;
        	sub.removePrincipal(group);
        	// The group is put back so the cache keeps the changed membership. The subject is not
        	// put back.
        	groupCache.put(groupName, group);
        }
    }
    
    /**
     * Gets the description of  a Group whose name is given.
     * @param groupName is a name of Group who wants to get description.
     * @return Description of Group.
     * @throws ServiceException if groupName is null
     */
    public String getGroupDescriptor(String groupName) throws ServiceException{
        if(groupName==null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._14));
        }
        
        Object objGroup = groupCache.get(groupName);
        if(objGroup == null)
        	throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        GroupPrincipalImpl group = (GroupPrincipalImpl)objGroup;
        return group.getDescription(); 
    }

    /**
     * Gets a boolean value to see if a given Principal belongs a Group or not.
     * @param groupName name of a Group.
     * @param principal Principal of a Subject.
     * @return true if a given Principal belongs a Group. Returns false if not.
     * @throws ServiceException if groupName is null
     */
    public boolean isMember(String groupName, Principal principal) throws ServiceException{
        if(groupName==null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._14));
        }
        
        Object objGroup = groupCache.get(groupName);
        if(objGroup == null)
        	throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        
        GroupPrincipalImpl group = (GroupPrincipalImpl)objGroup;
        return group.isMember(principal);
    }
    /**
     * Get members of a Group whose name is groupName.
     * @param groupName which wants to get members.
     * @return a Enumeration of members of a Group.
     * @throws ServiceException  if groupName is null
     */
    @SuppressWarnings("unchecked")
	public synchronized Enumeration getMembersFromGroup(String groupName) throws ServiceException {
    	if(groupName==null){
    		throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._14));
    	}
    	Object objGroup = groupCache.get(groupName);
        if(objGroup == null)
        	throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        GroupPrincipalImpl group = (GroupPrincipalImpl)objGroup;
    	
    	return group.members();   
    }

    /**
     * Each entry is copied into the group cache, and existing names are overwritten. Keys that are
     * not Strings throw ClassCastException.
     */
    public void setGroupTable(Map table) {
    	for(Object key : table.keySet()) {
    		String groupname = (String) key;
    		groupCache.put(groupname, table.get(groupname));
    	}
    }
}
