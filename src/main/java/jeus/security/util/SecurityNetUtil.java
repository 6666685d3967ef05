/*
 * Turns security network messages into byte arrays and back, and runs received messages against
 * the local security services. A receiver decodes with convertFromStream, then calls handleMessage
 * or processMessage. That stores the message in a thread-local, logs in its subject, dispatches
 * the opcode through doProcessMessage, and returns either a reply message or the thrown exception.
 * convertToStream accepts a NetworkMessage or an Exception. getCurrentBroadcastType reads the same
 * thread-local, so code running while a message is handled can choose how to propagate changes.
 * Requests to a given node go through SecurityNetworkClient.
 */
package jeus.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Permission;

import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.CodeSubject;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.impl.network.SecurityNetworkClient;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.Password;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.SubjectValidationService;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

public class SecurityNetUtil 
{
	/**
	 * Holds the NetworkMessage being handled on this thread. processMessage sets it before login
	 * and clears it in its finally block, so it is non-null only while a message is being
	 * processed.
	 */
	static public ThreadLocal currentNetworkMessage = new ThreadLocal(); 
	public static final int CONNECTION_MASTER = 0;
	public static final int CONNECTION_SLAVE = 1;
	public static final int CONNECTION_CLIENT = 2;

	public static int retries = 5;
	
	/**
	 * Private constructor, since the class is used only through its static members.
	 */
	private SecurityNetUtil()
	{		
	}

	/**
	 * Writes a length-prefixed UTF-8 string: a 4-byte int byte count, then the bytes.
	 * convertFromStream reads it back with readInt and readFully. The count is in bytes, not
	 * characters, so "é" is written as 2 followed by two bytes. A null string throws
	 * NullPointerException.
	 */
	private static void writeString(ObjectOutputStream out, String s) throws IOException
	{
		byte[] b = s.getBytes("UTF-8");
		out.writeInt(b.length);
		out.write(b);
	}

	// Subject markers: 1 anonymous, 2 code, 3 principal with password, 4 serialized subject, 5 no subject.
	// Opcode -1 marks a serialized exception.
	static public byte[] convertToStream(Object message) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);

		// Layout is opcode byte, subject marker with its fields, broadcast flag, broadcast type
		// int, then the argument array as one object. convertFromStream reads these in exactly
		// this order, so changing one side means changing the other.
		if (message instanceof NetworkMessage)
		{
			NetworkMessage networkmsg = (NetworkMessage)message;
			out.write(networkmsg.getOpcode());

			Subject subject = networkmsg.getSubject();
			if (subject == null)
				out.writeByte(5);
			else
			{
				String domain = subject.getDomainName();

				// Anonymous and code subjects carry only their domain name, and the receiver
				// rebuilds them from that domain.
				if (AnonymousSubject.isAnonymous(subject))
				{
					out.writeByte(1);
					writeString(out, domain);
				}
				else if (CodeSubject.isCode(subject))
				{
					out.writeByte(2);
					writeString(out, domain);
				}
				else if (subject.getPublicCredentials().isEmpty())
				{
					out.writeByte(3);
					writeString(out, domain);

					String principal = subject.getPrincipal().getName();
					Password passwordObj = subject.getPasswordObject();;
					String password = passwordObj.getPassword();
					String algorithm = passwordObj.getAlgorithm();

					writeString(out, principal);
					out.write(NetworkUtil.getAlgorithmType(algorithm));
					writeString(out, password);

					// The flag tells the receiver the password equals the system password. The
					// receiver still checks it against its own system password before treating it
					// that way.
					if (SystemPassword.getSystemPassword().equals(password))
						out.writeBoolean(true);
					else out.writeBoolean(false);
				}
				else
				{ 
					// Any other subject is sent as its own serialized bytes, prefixed by their
					// length.
					out.writeByte(4);
					byte[] subjectSer = null;

					try {
						subjectSer = subject.serialize();
					} catch (Exception e) {
						if (LoggerUtil.logger.isLoggable(JeusMessage_Security._24_LEVEL)) {
							LoggerUtil.logger.log(JeusMessage_Security._24_LEVEL, JeusMessage_Security._24, e);
						}
					}
					
					if (subjectSer != null)
					{
						out.writeInt(subjectSer.length);
						out.write(subjectSer);
					}
				}
			}

			out.writeBoolean(networkmsg.isBroadcasted());
			out.writeInt(networkmsg.getBroadcastType());
			// The arguments go through ordinary Java serialization, and convertFromStream casts
			// the object it reads back to Serializable[].
			out.writeObject(networkmsg.getArguments());
		}
		else if (message instanceof Exception)
		{
			out.write(-1);
			out.writeObject(message);  
		}

		out.flush();

		return bout.toByteArray();
	}
	
	/**
	 * Writes the same layout as convertToStream(Object). It first sets the message's broadcast
	 * flag to the argument, so the flag written later equals broadcasted, and the passed message
	 * itself keeps that change.
	 */
	static public byte[] convertToStream(Object message, boolean broadcasted) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);

		if (message instanceof NetworkMessage)
		{
			NetworkMessage networkmsg = (NetworkMessage)message;
			networkmsg.setBroadcasted(broadcasted);
			out.write(networkmsg.getOpcode());

			Subject subject = networkmsg.getSubject();
			if (subject == null)
				out.writeByte(5);
			else
			{
				String domain = subject.getDomainName();

				if (AnonymousSubject.isAnonymous(subject))
				{
					out.writeByte(1);
					writeString(out, domain);
				}
				else if (CodeSubject.isCode(subject))
				{
					out.writeByte(2);
					writeString(out, domain);
				}
				else if (subject.getPublicCredentials().isEmpty())
				{
					out.writeByte(3);
					writeString(out, domain);

					String principal = subject.getPrincipal().getName();
					Password passwordObj = subject.getPasswordObject();;
					String password = passwordObj.getPassword();
					String algorithm = passwordObj.getAlgorithm();

					writeString(out, principal);
					out.write(NetworkUtil.getAlgorithmType(algorithm));
					writeString(out, password);

					if (SystemPassword.getSystemPassword().equals(password))
						out.writeBoolean(true);
					else out.writeBoolean(false);
				}
				else
				{ 
					out.writeByte(4);
					byte[] subjectSer = null;

					try {
						subjectSer = subject.serialize();
					} catch (Exception e) {
						if (LoggerUtil.logger.isLoggable(JeusMessage_Security._24_LEVEL)) {
							LoggerUtil.logger.log(JeusMessage_Security._24_LEVEL, JeusMessage_Security._24, e);
						}
					}
					
					if (subjectSer != null)
					{
						out.writeInt(subjectSer.length);
						out.write(subjectSer);
					}
				}
			}

			out.writeBoolean(networkmsg.isBroadcasted());
			out.writeInt(networkmsg.getBroadcastType());
			out.writeObject(networkmsg.getArguments());
		}
		else if (message instanceof Exception)
		{
			out.write(-1);
			out.writeObject(message);  
		}

		out.flush();

		return bout.toByteArray();
	}
	
	/**
	 * Reverses convertToStream. Opcode -1 returns the deserialized object as is; otherwise a
	 * NetworkMessage is rebuilt from the subject, broadcast flag, broadcast type and argument
	 * array. An unknown subject marker throws an Exception carrying the marker value. The bytes
	 * must start with an ObjectOutputStream header, because the ObjectInputStream constructor
	 * reads it.
	 */
	static public Object convertFromStream(byte[] bytes) throws IOException, ClassNotFoundException, Exception
	{		
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		ObjectInputStream in = new ObjectInputStream(bin);

		byte opcode = in.readByte();
		if (opcode == -1)
		{
			Object o = in.readObject();
			
			return o;
		}
		else
		{
			byte subjectType = in.readByte();
			Subject subj = null;
			// Marker 5 leaves the subject null and goes straight to the broadcast fields.
			if (subjectType != 5)
			{
				if (subjectType == 1)
				{
					int size = in.readInt();
					byte[] domainName = new byte[size];
					in.readFully(domainName);

					// Anonymous and code subjects are looked up by domain name on this side rather
					// than transferred.
					subj = Domain.getAnonymousSubject(new String(domainName, "UTF-8"));
				}
				else if (subjectType == 2)
				{
					int size = in.readInt();
					byte[] domainName = new byte[size];
					in.readFully(domainName);

					subj = Domain.getCodeSubject(new String(domainName, "UTF-8"));
				}
				else if (subjectType == 3)
				{
					int size = in.readInt();
					byte[] domainName = new byte[size];
					in.readFully(domainName);

					size = in.readInt();
					byte[] username = new byte[size];
					in.readFully(username);

					byte algorithmType = in.readByte();

					size = in.readInt();
					byte[] password = new byte[size];
					in.readFully(password);
					
					boolean systemPasswordFlag = in.readBoolean();

					subj = new Subject(new String(domainName, "UTF-8"), new PrincipalImpl(new String(username, "UTF-8")));
					
					// The system password is restored only when the sender flagged it and it also
					// equals this side's system password. Otherwise the password is attached as a
					// private Password credential, with the algorithm mapped back from its type
					// byte.
					if (systemPasswordFlag && SystemPassword.getSystemPassword().equals(new String(password, "UTF-8")))
						SystemPassword.initialSystemPassword(subj);
					else 
						subj.getPrivateCredentials().add(new Password(NetworkUtil.getAlgorithmType(algorithmType), new String(password, "UTF-8")));
				}
				else if (subjectType == 4) // serialized subject
				{
					int size = in.readInt();
					byte[] subject = new byte[size];
					in.readFully(subject);

					subj = Subject.deserialize(subject);
				}
				else throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._131, Byte.toString(subjectType)));
			}

			boolean broadcasted = in.readBoolean();
			int broadcastType = in.readInt();
			Serializable[] sers = (Serializable[])in.readObject();
			
			NetworkMessage retValue = new NetworkMessage(opcode, subj, broadcasted, broadcastType, sers);
			
			return retValue;
		}
	}
	
	/**
	 * Handles one decoded request. It stores it in currentNetworkMessage, logs in its subject, and
	 * returns the result of doProcessMessage. Any Throwable, including a failed login, is returned
	 * instead of thrown. The finally block always clears the thread-local, but logs out only after
	 * a successful login, because loggedIn stays false when loginSubject throws. A logout failure
	 * is only logged.
	 */
	static public Object processMessage(NetworkMessage message)
	{
		currentNetworkMessage.set(message);

		byte opcode = message.getOpcode();
		Object[] objects = message.getArguments();
		boolean loggedIn = false;

		try
		{
			loggedIn = loginSubject(message, loggedIn);

			Object result = doProcessMessage(opcode, objects);
			
			return result;
		}
		catch (Throwable e) 
		{
			return e;
		}
		finally
		{
			currentNetworkMessage.set(null);

			if (loggedIn)
			{
				try
				{
					SecurityCommonService.logout();
				}
				catch (Exception e)
				{
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._31_LEVEL)) {
						LoggerUtil.logger.log(JeusMessage_Security._31_LEVEL, JeusMessage_Security._31, e);
					}
				}
			}
		}
	}


	/**
	 * Logs in the message's subject through SecurityCommonService.loginDefault and returns true. A
	 * login failure propagates as an exception, so false is never returned.
	 */
	public static boolean loginSubject(NetworkMessage message, boolean loggedIn) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.loginDefault(message.getSubject());
		loggedIn = true;
		return loggedIn;
	}


	// Replies use opcode 64 for a subject result and 65 for a stream result.
	public static Object doProcessMessage(byte opcode, Object[] args) throws Throwable {
		Subject subject;
		NetworkMessage message;
		Serializable data;
		switch (opcode)
		{
		case NetworkUtil.OPCODE_AUTHENTICATE: // authenticate
			// The authenticated subject travels as the reply's subject, not as an argument.
			subject = AuthenticationService.authenticate((Subject)args[0]);
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SUBJECT, subject, null);
			return message;
		case NetworkUtil.OPCODE_GETSUBJECT: // get subject from authentication repository
			subject = AuthenticationRepositoryService.getSubject((String)args[0]);
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SUBJECT, subject, null);
			return message;
		case NetworkUtil.OPCODE_GETSUBJECTNAMES: // get subject names
			// Repository results are cast to Serializable so they fit as the single argument of
			// the reply.
			data = (Serializable)AuthenticationRepositoryService.getSubjectNames();
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SEREALIZABLE, null, new Serializable[] {data});
			return message;
		case NetworkUtil.OPCODE_ADDSUBJECT: // add subject
			AuthenticationRepositoryService.addSubject((Subject)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_REMOVESUBJECT_BY_SUBJECT: // remove subject
			AuthenticationRepositoryService.removeSubject((Subject)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_REMOVESUBJECT_BY_NAME: // remove subject by name
			AuthenticationRepositoryService.removeSubject((String)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_AUTHORIZE: // authorize
			AuthorizationService.authorize((String)args[0], (Permission)args[1], (Subject)args[2]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_GETPOLICY: // get policy
			data = AuthorizationRepositoryService.getPolicy((String)args[0]);
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SEREALIZABLE, null, new Serializable[] {data});
			return message;
		case NetworkUtil.OPCODE_GETPOLICYIDS: // get policy ids
			data = (Serializable)AuthorizationRepositoryService.getPolicyIds();
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SEREALIZABLE, null, new Serializable[] {data});
			return message;
		case NetworkUtil.OPCODE_ADDPOLICY: // add policy
			AuthorizationRepositoryService.addPolicy((Policy)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_REMOVEPOLICY_BY_POLICY: // remove policy
			AuthorizationRepositoryService.removePolicy((Policy)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_REMOVEPOLICY_BY_NAME: // remove policy by name
			AuthorizationRepositoryService.removePolicy((String)args[0]);
			return NetworkMessage.NULL_REPLY;
		// No work is needed here, because processMessage has already logged in the message's
		// subject before dispatching.
		case NetworkUtil.OPCODE_LOGIN:
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_CHECKPERMISSION: // check permission
			SecurityCommonService.checkPermission((String)args[0], (Permission)args[1]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_CHECKVALIDITY: // check validity
			SubjectValidationService.checkValidity((Subject)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_SUBJECT_SAVE: // save authentication repository
			AuthenticationRepositoryService.save();
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_POLICY_SAVE: // save authorization repository
			AuthorizationRepositoryService.save();
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_GETGROUP: // get group
			GroupPrincipalImpl group = (GroupPrincipalImpl)AuthenticationRepositoryService.getGroup((String)args[0]);
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SEREALIZABLE, null, new Serializable[] {group});
			return message;
		case NetworkUtil.OPCODE_GETGROUPLIST: // get group list
			data = (GroupPrincipalImpl[])AuthenticationRepositoryService.getGroupList();
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SEREALIZABLE, null, new Serializable[] {data});
			return message;
		case NetworkUtil.OPCODE_GETGROUPNAMES: // get group names
			data = (Serializable)AuthenticationRepositoryService.getGroupNames();
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SEREALIZABLE, null, new Serializable[] {data});
			return message;
		case NetworkUtil.OPCODE_ADDGROUP: // add group
			AuthenticationRepositoryService.addGroup((GroupPrincipalImpl)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_ADDGROUP_TOUSER: // add user to group
			AuthenticationRepositoryService.addUserToGroup((String)args[0], (PrincipalImpl)args[1]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_REMOVE_GROUP: // remove group
			AuthenticationRepositoryService.removeGroup((String)args[0]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_REMOVEGROUP_TOUSER: // remove user from group
			AuthenticationRepositoryService.removeUserFromGroup((String)args[0], (PrincipalImpl)args[1]);
			return NetworkMessage.NULL_REPLY;
		case NetworkUtil.OPCODE_GETMEMBERS_FROMGROUP: // get members of group
			data = AuthenticationRepositoryService.getMembersFromGroup((String)args[0]);
			message = new NetworkMessage(NetworkUtil.OPCODE_REPLY_SEREALIZABLE, null, new Serializable[] {data});
			return message;
		default:
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._132, new Object[]{NetworkUtil.getMethodName(opcode),NetworkUtil.getClassName(opcode),opcode}));
		}
	}
	


	/**
	 * Delegates to processMessage. Any exception that still escapes is handed to processException,
	 * and its return value becomes the result.
	 */
	static final public Object handleMessage(NetworkMessage message, SocketStream source)
	{
		try
		{
			return processMessage(message);
		}
		catch (Exception e)
		{
			return processException(e);
		}
	}

	/**
	 * Prints the stack trace to standard error and returns the exception itself as the result.
	 */
	static public Object processException(Exception e)
	{
		e.printStackTrace();
		return e;
	}

	public static Object sendMessage(NetworkMessage message, boolean broadcast) throws ServiceException, jeus.security.base.SecurityException {
		return null;
	}

	/**
	 * Sends to a single node through a new SecurityNetworkClient per call. A null node throws
	 * JeusRuntimeException before anything is sent.
	 */
	public static Object sendMessage(NetworkMessage message, NodeInfo nodeInfo) throws ServiceException, jeus.security.base.SecurityException {
		if (nodeInfo == null) {
			throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._133));
		}
		else {
			return new SecurityNetworkClient(nodeInfo).doSendMessage(message);
		}
	}
	
	public static Object sendMessage(NetworkMessage message, boolean broadcast, Environment targetEnv)
	throws ServiceException, jeus.security.base.SecurityException
	{
		return null;
	}
	
	/**
	 * Picks the broadcast type for changes made while handling the current message. With no
	 * message on this thread it returns BROADCAST_NONE. A message received as BROADCAST_NONE
	 * yields BROADCAST_MASTER_TO_SLAVE, and one received as BROADCAST_MASTER_TO_SLAVE yields
	 * BROADCAST_SLAVE. Any other type yields BROADCAST_NONE.
	 */
	public static int getCurrentBroadcastType()
	{
		NetworkMessage msg = getCurrentNetworkMessage();
		
		if (msg != null)
		{
			if (msg.getBroadcastType() == NetworkUtil.BROADCAST_NONE) 
			{
				return NetworkUtil.BROADCAST_MASTER_TO_SLAVE;
			}
			else if (msg.getBroadcastType() == NetworkUtil.BROADCAST_MASTER_TO_SLAVE)
			{
				return NetworkUtil.BROADCAST_SLAVE;
			}
		}
		
		return NetworkUtil.BROADCAST_NONE;
	}
	
	/**
	 * Returns the message stored by processMessage on this thread, or null when no message is
	 * being processed.
	 */
	public static NetworkMessage getCurrentNetworkMessage() 
	{
		Object o = currentNetworkMessage.get();
		
		if ( o != null )
		{
			return ( NetworkMessage ) o;
		}
		
		return null;
	}
	
}
