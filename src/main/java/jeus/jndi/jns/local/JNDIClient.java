package jeus.jndi.jns.local;

import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingListener;

import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.security.base.Subject;

/**
 * This interface defines the methods for the usage of user {@link javax.naming.InitialContext}.
 * The client for JNDI (or, InitialContext) should implement this interface and use the {@link DirService} methods
 * of the {@link LocalDirServiceManager} to do the real jobs.
 * <p> When the InitialContext returns from the {@link javax.naming.spi.NamingManager#getInitialContext(java.util.Hashtable)},
 * it can use the methods in this interface, to do the real jobs with {@link DirService}.
 * Note that there are two kinds of client: the remote JNDI client ({@link jeus.jndi.JNSContext}) and the local JNDI client
 * ({@link jeus.jndi.jns.local.LocalJNDIClient}).
 * <p> Please note that, when the {@link javax.naming.spi.NamingManager#getInitialContext(java.util.Hashtable)} is called,
 * this cannot determine whether it is a remote JNDI client or the local JNDI client.
 *
 * @see {@link DirService}
 * @see {@link LocalDirServiceManager}
 */
public interface JNDIClient {

	/**
	 * Returns the underlying {@link DirService}, which the client connects to.
	 *
	 * @return  returns the {@link DirService}.
	 */
	DirService getDirService();
	
	/**
	 * Closes this JNDI client. Calling it closes the related {@link DirService}
	 * that is connected to this client.
	 * If the {@link DirService} has already been closed, calling this method
	 * will be ignored.
	 */
	void close();

	/**
	 * Binds the specified <tt>name</tt> to the <tt>obj</tt> object, with <tt>requiredEnv</tt> environment.
	 * The name is unique within the <tt>requiredEnv</tt> environment.
	 * Throws the {@link AlreadyBoundException} if the <tt>name</tt> is already bound to some object.
	 *
	 * @param  name					Name of binding, which is a unique name within <tt>requiredEnv</tt> environment
	 * @param  obj					Object to bind
	 * @param  requiredEnv			_required_ environment, or, the federation ID
	 * @param  optional_attb		optional attribute
	 * @param  optionalEnvStr		json string representation of optional environment
	 * @throws  AlreadyBoundException	if the <tt>name</tt> is already bound to some object within the <tt>requiredEnv</tt>
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	void requestBind(String name, Object obj, Environment requiredEnv, Attributes optional_attb, String optionalEnvStr) throws NamingException;

	/**
	 * Looks up the <tt>name</tt>.
	 * If the lookup is prohibited, calling this method returns null.
	 *
	 * @param  name	Name to look up
	 * @param  strRequiredEnv	_required_ environment, or, the federation ID
	 * @param  isGlobalReqEnv   whether the <tt>strRequiredEnv</tt> is a global required environment
	 * @return	the object bound to Name. null if the lookup is prohibited
	 * @throws  NamingException	if the DirService does not exist
	 */
	Object requestLookup(String name, String strRequiredEnv, boolean isGlobalReqEnv) throws NamingException;

	/**
	 * Binds the specified <tt>name</tt> to the <tt>obj</tt> object, with <tt>requiredEnv</tt> environment,
	 * replacing any existing binding.
	 *
	 * @param  name					Name to bind
	 * @param  obj					Object to bind
	 * @param  requiredEnv			_required_ environment, or, the federation ID
	 * @param  optional_attb		optional attribute
	 * @param  optionalEnvStr		json string representation of optional environment
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	void requestRebind(String name, Object obj, Environment requiredEnv, Attributes optional_attb, String optionalEnvStr) throws NamingException;
	
	/**
	 * Rename the oldName of the requiredEnv environment to the newName.
	 * If the newName is already used, AlreadyBoundException is thrown.
	 *
	 * @param  oldName				old name
	 * @param  newName				new name
	 * @param  strRequiredEnv		_required_ environment, or, the federation ID
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	void requestRename(String oldName, String newName, Environment strRequiredEnv, String optionalEnvStr)  throws NamingException;
	
	/**
	 * Unbinds the <tt>name</tt>.
	 *
	 * @param  name					Name to unbind
	 * @param  strRequiredEnv		_required_ environment, or, the federation ID
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	void requestUnbind(String name, Environment strRequiredEnv, String optionalEnvStr) throws NamingException;
	
	/**
	 * Lists the <tt>name</tt> entries in the Name Server and returns the result.
	 *
	 * @param  name					Name to list
	 * @param  strRequiredEnv		_required_ environment, or, the federation ID
	 * @return	the list of entries in name server
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	NameEnumerationImpl requestList(String name, Map<String, Environment> optional_env, Map<String, Object> optional_env_flags, String strRequiredEnv) throws NamingException;
	
	/**
	 * Searches entries in the Name Server with <tt>matchingAttributes</tt> and returns the result.
	 * If the Name Server has no matched entry, returns empty array.
	 *
	 * @param  name					Name to list
	 * @param  matchingAttributes	This is a set of attributes that the matched entries should have
	 * @param  attributesToReturn	This is the set of attributes to return for each matched entry
	 * @param  optionalEnvStr		json string representation of optional environment
	 * @return	the list of search result
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	List requestSearch(String name, Attributes matchingAttributes, String[] attributesToReturn, String optionalEnvStr) throws NamingException;
	
	/**
	 * Searches entries in the Name Server according to the <code>optional_filter</code>, <code>optional_filter_args</code> and <code>optional_ctl</code>.
	 * If the Name Server has no results, returns empty array.
	 *
	 * @param 	name				Name to search
	 * @param 	optional_filter	Search filter
	 * @param 	optional_filter_args	Search filter arguments
	 * @param 	optional_ctl	Search control parameters
	 * @param 	strRequiredEnv	_required_ environment, or, the federation ID
	 * @return	the list of search result
	 * @throws  NamingException	if the <tt>DirService</tt> is not running
	 */
	List requestSearch(String name, String optional_filter, Object[] optional_filter_args, SearchControls optional_ctl, String strRequiredEnv) throws NamingException;
	
	/**
	 * Adds the naming listener.
	 *
	 * @param  listenerId			Listener id of the naming listener
	 * @param  name					Name of the naming listener
	 * @param  scope				Scope of the naming listener (See {@link SearchControls#ONELEVEL_SCOPE}, {@link SearchControls#OBJECT_SCOPE}, {@link SearchControls#SUBTREE_SCOPE})
	 * @param  eventMask			What kind of event should be notified to this listener
	 * @param  optionalEnvStr		json string representation of optional environment
	 * @throws  NamingException	if the <tt>DirService</tt> is not running
	 */
	void requestAddNamingListener(Integer listenerId, String name, int scope, int eventMask, String optionalEnvStr) throws NamingException;
	
	/**
	 * Adds the naming listener.
	 *
	 * @param  listenerId			Listener id of the naming listener
	 * @param  name 				Name of naming listener
	 * @param  optional_filter		Search filter
	 * @param  optional_filter_args	Search filter arguments
	 * @param  optional_ctl			Search control parameters
	 * @param  optionalEnvStr		json string representation of optional environment
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	void requestAddNamingListener(Integer listenerId, String name, String optional_filter, Object[] optional_filter_args, SearchControls optional_ctl, String optionalEnvStr) throws NamingException;

	/**
	 * Removes the naming listener.
	 *
	 * @param  listenerId		Listener id of the naming listener
	 * @param  naminglistener	Listener to remove (if this is null, the registered listeners which have same listener id will be removed)
	 * @param  optionalEnvStr		json string representation of optional environment
	 * @throws  NamingException	if the <tt>DirService</tt> is not running
	 */
	void requestRemoveNamingListener(Integer listenerId, NamingListener naminglistener, String optionalEnvStr) throws NamingException;

	/**
	 * Gets the attributes of <tt>name</tt>.
	 *
	 * @param  name					Name to get attributes
	 * @param  attributesToReturn	This is the set of attributes to return for <tt>name</tt>
	 * @param  strRequiredEnv		_required_ environment, or, the federation ID
	 * @return	the attributes of name
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	Attributes requestGetAttributes(String name, String[] attributesToReturn, String strRequiredEnv) throws NamingException;

	/**
	 * Gets the schema of <tt>name</tt> from name server.
	 *
	 * @param  name					Name to get schema
	 * @param  strRequiredEnv		_required_ environment, or, the federation ID
	 * @return	the schema of name
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	DirContext requestGetSchema(String name, String strRequiredEnv) throws NamingException;

	/**
	 * Gets the class definition for <tt>name</tt>.
	 *
	 * @param  name				Name to get class definition
	 * @param  strRequiredEnv	_required_ environment, or, the federation ID
	 * @return the class definition of name
	 * @throws  NamingException	if the <tt>DirService</tt> is not running
	 */
	DirContext requestGetSchemaClassDefinition(String name, String strRequiredEnv) throws NamingException;

	/**
	 * Modifies the attributes of <tt>name</tt>.
	 *
	 * @param  name					Name to modify
	 * @param  mods_item			This is array of modifications to attributes (DirContext.REPLACE_ATTRIBUTES or DirContext.ADD_ATTRIBUTE or DirContext.REMOVE_ATTRIBUTE)
	 * @param  strRequiredEnv		_required_ environment, or, the federation ID
	 * @throws  NamingException		if the <tt>DirService</tt> is not running
	 */
	void requestModifyAttributes(String name, ModificationItem[] mods_item, String strRequiredEnv) throws NamingException;

	/**
	 * Requests the seed for the security to the name server through named {@link DirService}.
	 *
	 * @throws  NamingException   if an exception occurs
	 */
	void requestGetSecuritySeed() throws NamingException;

	/**
	 * Requests to authenticate the client to the name server through named {@link DirService}.
	 *
	 * @param  sub				Subject to authenticate into the name server
	 * @param  re144subject		Subject (without password) to re-authenticate into the name server
	 * @throws  NamingException		if an exception occurs
	 */
	void requestAuthenticate(Subject sub, Subject re144subject) throws NamingException;

	/**
	 * Requests to authorize the client.
	 *
	 * @param  requester				Name of the client who requests authorization
	 * @param  subject					Subject of the client
	 * @param  serviceName				Service name
	 * @throws  NamingException		if an exception occurs
	 */
	void requestClientAuthorize(String requester, Subject subject, String[] serviceName) throws NamingException;

	/**
	 * Returns if the DirService started already.
	 *
	 * @return   returns true if the DirService has been started, false otherwise
	 */
	boolean isRunning();
	
	/**
	 * Returns whether the client is allowed to do the operation.
	 *
	 * @param   subject		Subject of the client
	 * @return   whether the client is allowed to do the operation
	 */
	boolean isAuthenticatedToken(Subject subject);
	
	/**
	 * Discovers the local Federation IDs in the server.
	 * For each Federation ID, it returns a string which is used as the consumer ID of the cluster notification
	 * between this server and the cluster members.
	 * @return
	 *     this method returns a map whose key is the Federation ID, and whose value is the
	 *     string which is used as the consumer ID of the cluster notification
	 * @throws NamingException  if an exception occurs
	 */
	Map<String, String> registerClusterListener() throws NamingException;
	
	List<Binding> requestLiveRef(String name) throws NamingException;
	
	/**
	 * Records the subject's password under its user name so that isAuthenticatedToken later
	 * accepts a subject with the same user name and password. In AbstractJNDIClient, a
	 * non-anonymous subject whose plain and stored passwords are both null or no_pass is ignored.
	 * Repeated adds for one user accumulate passwords rather than replacing them.
	 */
	void addSubject(Subject subject);
	
	void setServerJndiProtocolVersion(int version);
}
