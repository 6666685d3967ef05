package jeus.jndi.jns.server;

import java.util.List;

import javax.naming.NameClassPair;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.util.HostInfo;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.util.server.JeusEnvironment;

/**
 * <code>ServiceHandlerFromServer</code> is used to handle the requests from the server.
 * It deals with the followings:<BR> 1. REPLICATE BINDING 2. REPLACE OBJECT 3. DROP BINDING 4.
 * DROP DLR
 *
 *
 */
public class ServiceHandlerFromServer extends ServiceHandler {

	/**
	 * Receives the message from the server and deals with it.
	 * @param msg the request from the server
	 */
	public void handle(Message msg) throws Exception {
		// Opcode 301 replicates, 302 renames and 303 drops; any other code, including the DLR drop
		// named above, falls to handleDefault because no case calls handleDropDLR.
		int opcode = msg.getCode();
		Environment env = msg.getEnvironment();
		// Slot 0 always holds the binding name; slot 1 holds the bound object for 301 but the new
		// name for 302, which is why it is cast to String there.
		String name = (String) msg.get(JNSConstants.FIRST);
		Object obj = msg.get(JNSConstants.SECOND);
		// Slot 5 carries the directory attributes and may be null when the sender bound no
		// attributes.
		Attributes attrs = (Attributes) msg.get(JNSConstants.ATTRS);

		switch (opcode) {
		case JNSCode.REPLICATE:
			handleReplicate(name, obj, env, attrs);
			break;
		case JNSCode.REPLICATE_RENAME:
			handleReplace(name, (String) obj);
			break;
		case JNSCode.DROP:
			handleDrop(name, env);
			break;
		default:
			handleDefault();
		}
	}

	/**
	 * Replicates the binding in the local repository,
	 * then broadcasts the changes to the clients.
	 * @param name
	 * @param obj
	 * @param env
	 * @throws Exception
	 */
	protected void handleReplicate(String name, Object obj, Environment env, Attributes attrs) throws Exception {

		if (logger.isLoggable(JeusMessage_JNSServer._150_LEVEL))
			logger.log(JeusMessage_JNSServer._150_LEVEL, JeusMessage_JNSServer._150, name);

		// Any failure during replication or broadcast is logged and swallowed, so the sending
		// server never sees an error from this node.
		try {
			dirService.replicate(name, obj, env, attrs);
			/*
			 * Each INS server broadcasts
			 * SERVER_REPLICATE_BINDING/SERVER_DROP_BINDING message to only
			 * clients, but does not send to peer INS servers.
			 * Then, the destination server accepts the broadcasted message if the
			 * environment indicates to cache.
			 */
			if (env.getCache()) {
				// The forwarded message reuses opcode 301 and the same name and object, so clients
				// apply it exactly as this server did.
				Message request = new Message(JNSCode.REPLICATE, null, name, obj);
				// Attributes are only attached when present, keeping slot 5 absent rather than
				// holding a null.
				if (attrs != null)
					request.put(JNSConstants.ATTRS, attrs);

				broadcastToClients(request);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_JNSServer._244_LEVEL)) {
				logger.log(JeusMessage_JNSServer._244_LEVEL, JeusMessage_JNSServer._244, name, e);
			}
		}
	}

	/**
	 * Renames a binding in the local repository, then tells the clients
	 * to drop the old name.
	 * @param oldName
	 * @param newName
	 * @throws NamingException
	 */
	protected void handleReplace(String oldName, String newName) throws NamingException {
		if (logger.isLoggable(JeusMessage_JNSServer._154_LEVEL))
			logger.log(JeusMessage_JNSServer._154_LEVEL, JeusMessage_JNSServer._154);
		try {
			dirService.rename(oldName, newName);
			// Clients are sent a drop of the old name only; they will fetch the new name on their
			// next lookup rather than receive it here.
			Message request = new Message(JNSCode.DROP, null, oldName, null);

			// This broadcast is not gated on the cache flag, unlike replicate and drop, because no
			// environment arrives with a rename.
			broadcastToClients(request);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_JNSServer._245_LEVEL)) {
				logger.log(JeusMessage_JNSServer._245_LEVEL, JeusMessage_JNSServer._245, oldName, e);
			}
		}
	}

	/**
	 * Drops a binding from the local repository, then broadcasts the changes
	 * to the clients.
	 * @param name
	 * @param env
	 * @throws Exception
	 */
	protected void handleDrop(String name, Environment env) throws Exception {

		if (logger.isLoggable(JeusMessage_JNSServer._158_LEVEL))
			logger.log(JeusMessage_JNSServer._158_LEVEL, JeusMessage_JNSServer._158, name);

		try {
			dirService.unbind(name);
			/*
			 * Each INS server broadcasts
			 * SERVER_REPLICATE_BINDING/SERVER_DROP_BINDING message to only
			 * clients, but does not send to peer INS servers.
			 * Then, the destination server accepts the broadcasted message if the
			 * environment indicates to cache. 
			 */
			if (env.getCache()) {
				// Only the name travels in a drop; slot 1 is null since there is nothing to
				// rebind.
				Message request = new Message(JNSCode.DROP, null, name, null);
				broadcastToClients(request);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_JNSServer._246_LEVEL)) {
				logger.log(JeusMessage_JNSServer._246_LEVEL, JeusMessage_JNSServer._246, name, e);
			}
		}
	}

	/**
	 * Drops the dynamic link reference from the local repository.
	 * @param serverName
	 * @throws Exception
	 */
	protected void handleDropDLR(String serverName) throws Exception {

		if (logger.isLoggable(JeusMessage_JNSServer._158_LEVEL))
			logger.log(JeusMessage_JNSServer._158_LEVEL, JeusMessage_JNSServer._158, "DLR");

		// Listing from the empty name walks the whole repository, so every dynamic link reference
		// is visited on each call.
		NameEnumerationImpl enumeration = dirService.listApp("");

		List bindingList = enumeration.getList();
		for (Object aBindingList : bindingList) {
			NameClassPair nameClassPair = (NameClassPair) aBindingList;
			if (!nameClassPair.getClassName().equals(DynamicLinkRef.class.getName())) continue;
			String name = nameClassPair.getName();
			// Names from the listing carry a leading slash that lookup and unbind do not expect,
			// so it is stripped first.
			if (name.startsWith("/")) {
				name = name.substring(1);
			}
			try {
				// The pair may already carry the reference; the lookup below is only a fallback
				// when it does not.
				DynamicLinkRef dlr = (DynamicLinkRef) ((JeusNameClassPair) nameClassPair).getReference();
				if (dlr == null) {
					dlr = (DynamicLinkRef) dirService.lookup(name);
				}
				List<String> links = dlr.getLinks();
				// A link matches the departing server either by its name or by its composed host
				// address, and at most one link per reference is removed because of the break.
				for (String link : links) {
					String dlrServerName = DynamicLinkRef.getServerName(link);
					if (serverName.equals(dlrServerName)) {
						dlr.remove(link);
						// Once the last link is gone the reference itself is unbound, so no empty
						// reference stays in the tree.
						if (links.isEmpty()) {
							dirService.unbind(name);
						}
						break;
					} else {
						HostInfo hostInfo = JeusEnvironment.currentServerContext().getServerHostInfo(serverName);
						String serverAddress = hostInfo.composeServerAddress();
						if (serverAddress.equals(dlrServerName)) {
							dlr.remove(link);
							if (links.isEmpty()) {
								dirService.unbind(name);
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_JNSServer._246_LEVEL)) {
					logger.log(JeusMessage_JNSServer._246_LEVEL, JeusMessage_JNSServer._246, name, e);
				}
			}
		}
	}

	/**
	 * Adds a naming listener to this server. When an INS server receives this
	 * request, it does nothing because every INS servers add this kind of
	 * listeners on its own.
	 */
	@Override
    public void handleAddNamingListener(Integer listenerID, String name, Integer type, Integer scope, String filterExpr,
			Object[] filterArgs, SearchControls cons, String mainPrincipal) throws NamingException {	
		// Does nothing.
	}

	/**
	 * Removes a naming listener from this server. When an INS server receives
	 * this request, it does nothing because every INS servers remove this kind
	 * of listeners on its own.
	 */
	@Override
    public void handleRemoveNamingListener(Integer listenerID, String mainPrincipal) throws NamingException {
		// Does nothing.

	}

}
