package jeus.security.util;

import java.security.Principal;
import jeus.security.resource.Group;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.spi.GroupNotExistsException;
import jeus.security.spi.SubjectNotExistsException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * SubjectContainer class stores Subject and Group of jeus security.
 * @see jeus.security.base.Subject
 * @see jeus.security.resource.GroupPrincipalImpl
 *
 */
public class SubjectContainer {
	/**
	 * Both tables are keyed by name: subjects by principal name, groups by group name. A Hashtable
	 * rejects null keys and values, so a null name cannot be stored.
	 */
	private Map<String, Subject> subjectsTable = new Hashtable<String, Subject>();
	private Map<String, Group> groupsTable = new Hashtable<String, Group>();
	/**
	 * This read, like the other unsynchronized ones, relies only on the Hashtable's own locking,
	 * not on the container's monitor.
	 */
	public boolean isSubjectEmpty(){
		return subjectsTable.isEmpty();
	}
	
	public boolean isGroupsEmpty(){
		return groupsTable.isEmpty();
	}
	
    /**
     * Subjects with the same principal name merge into one stored entry. The first one is stored
     * as a clone, so later changes to the caller's object do not reach the table.
     */
    public synchronized void addSubject(Subject subject) throws ServiceException {
        if(subject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._134));
        }
        if(subject.getPrincipal() == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._49));
        }
    	Subject sub = subjectsTable.get(subject.getPrincipal().getName());
    	if(sub == null) {
    		// Stores a clone, not the argument, so the caller and the table never share this
    		// Subject.
    		subjectsTable.put(subject.getPrincipal().getName(), subject.clone());
    	}
    	else {
        	// Merges into the stored subject in place, so a clone handed out earlier by getSubject
        	// does not see the merge.
        	sub.add(subject);
    	}
    }

    /**
     * Removes subject from subjects table.
     * The stored subject is dropped once it becomes empty.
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
    	Subject sub = subjectsTable.get(subject.getPrincipal().getName());
        if(sub==null){
            throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._137, subject.getPrincipal().getName()));
        }
        
        // The stored subject is only removed from the table once removal leaves it empty. A
        // partial removal keeps the entry under the same name.
        sub.remove(subject);
        if(sub.isEmpty())
            subjectsTable.remove(sub.getPrincipal().getName());
    }
    
    /**
     * This drops the whole entry, whatever it holds, unlike removeSubject(Subject), which removes
     * only what the argument carries.
     */
    public synchronized void removeSubject(String subjectName) throws ServiceException{
        if(subjectName == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._136));
        }

        Subject sub = subjectsTable.get(subjectName);
        if(sub==null){
            throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._137, subjectName));
        }
        
        
        subjectsTable.remove(subjectName);
    }
    
    /**
     * Gets a Subject with given principal name from the Subjects table.
     * @param subjectName Name of the subject principal.
     * @return The subject which has the principal name of arg.
     * @throws ServiceException if subjectName is null or no such subject exists
     */
    public Subject getSubject(String subjectName) throws ServiceException {
        if(subjectName == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._138));
        }
        Subject sub = subjectsTable.get(subjectName);
        if(sub==null){
            throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._139, 
            		new Object[]{subjectName, Domain.getCurrentDomain().getName()}));
        }

        // Returns a clone, so changes by the caller do not alter the stored subject.
        return sub.clone();
    }

    /**
     * Gets all the Subjects from Subjects table.
     * @return An array of all the Subjects from Subjects table.
     */
    public Subject[] getSubjectsAsArray() {
        Collection<Subject> values = subjectsTable.values();
        // The array holds the stored objects themselves, not clones, so changes made through them
        // affect the table.
        return values.toArray(new Subject[values.size()]);
    }

    /**
     * A null or principal-less element is skipped silently, because the ServiceException is
     * swallowed. A null array throws NullPointerException.
     */
    public void addSubjectsFromArray(Subject[] subjects) {
        for(Subject subject : subjects){
            try{
                this.addSubject(subject);
            }catch (ServiceException e){
                //Ignore
            }
        }
    }

    public Set<String> getSubjectNames() {
        Set<String> result = new HashSet<String>();
        result.addAll(subjectsTable.keySet());
        return result;
    }

    public synchronized void clear() {
    	subjectsTable.clear();
    	groupsTable.clear();
    }

    public boolean userExists(String userName) {
        return subjectsTable.containsKey(userName);
    }
    
    public boolean groupExist(String groupName) {
    	return groupsTable.containsKey(groupName);
    }

    /**
     * Replaces any group already stored under the same name. A null group or name throws
     * NullPointerException.
     */
    public synchronized void addGroup(Group group) {
    	groupsTable.put(group.getName(), group);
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
        Group group = groupsTable.get(groupName);
        if( group== null){
            throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        }
        
        // Group existence is checked before subject existence, so if both are missing the group
        // error is reported.
        Subject sub= subjectsTable.get(principal.getName());
        if(sub==null){
        	throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._139, new Object[]{principal.getName(), Domain.getCurrentDomain().getName()} ));
        }
        
        // The subject is only changed when the principal was newly added. A repeated add leaves
        // both sides as they were and does not report it.
        if(group.addMember(principal)){
        	sub.getPrincipals().add(group);
        	// This merges the stored subject with itself, which keeps the entry as the same object
        	// under the same name.
        	this.addSubject(sub);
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
        
        Group found = groupsTable.get(groupName);
        if(found==null){
            throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        }
        return found;
    }
    /**
     * Gets all group names in the Group table.
     * @return all names of Groups.
     */
    public Set<String> getGroupNames(){
        Set<String> result = new HashSet<String>();
        result.addAll(groupsTable.keySet());
        return result;
    }

    public Group[] getGroupList() {
        return groupsTable.values().toArray(new Group[groupsTable.size()]);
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
        // Removing first makes the null check and the removal one step. Subjects are then purged
        // of the group while the monitor is still held.
        Group found = groupsTable.remove(groupName);
        if(found==null){
            throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141, new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        }
        
        Collection<Subject> subjects=subjectsTable.values();
        
        for(Subject subject:subjects)
        	subject.removePrincipal(found);
    }
    /**
     * removes the PrincipalImpl of a Subject.
     * @param groupName is group name that PrincipalImpl of a subject belongs to.
     * @param principal is a Principal who wants to remove from the Group.
     * @throws ServiceException if groupName is null
     */
    public synchronized void removeUserToGroup(String groupName, Principal principal) throws ServiceException{
        if(groupName == null){
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._140));
        }
        Group group = groupsTable.get(groupName);
        if( group== null){
            throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        }
        
        Subject sub = subjectsTable.get(principal.getName());
        if(sub==null){
        	throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._139, new Object[]{principal.getName(), Domain.getCurrentDomain().getName()} ));
        }
        // Mirrors addUserToGroup: the subject's group principal is only dropped when the group
        // actually held the member.
        if(group.removeMember(principal)){
        	sub.removePrincipal(group);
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
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._140));
        }
        
        Group found = groupsTable.get(groupName);
        if(found==null){
            throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        }
        // Assumes every stored Group is a GroupPrincipalImpl. Any other implementation throws
        // ClassCastException here.
        GroupPrincipalImpl group = (GroupPrincipalImpl)found;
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
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._140));
        }
        Group group = groupsTable.get(groupName);
        if( group== null){
            throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
        }
        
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
    		throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._140));
    	}
    	Group group = groupsTable.get(groupName);
    	if( group== null){
    		throw new GroupNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._141,new Object[]{groupName,Domain.getCurrentDomain().getName()}));
    	}
    	
    	// The enumeration comes straight from the group, and it is used after the lock is
    	// released.
    	return group.members();   
    }

    /**
     * Swaps in the caller's map itself, without copying it, so later changes on either side are
     * shared. Thread safety then depends on the map passed in.
     */
    public void setGroupTable(Map<String, Group> table) {
    	this.groupsTable = table;
    }

    public void printGroupInfo() {
    	for(String groupName : groupsTable.keySet()) {
    		GroupPrincipalImpl group = (GroupPrincipalImpl) groupsTable.get(groupName);
    		System.out.println(group.getName()+" : "+group.toString());
    	}
    }

    
}
