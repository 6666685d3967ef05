/*
 * Relays naming events from one tree node to one registered listener, either over that listener's
 * socket stream or, when no stream is given, to the local DirService. Each proxy registers itself
 * with its node on construction and leaves through remove(). notify uses node.distance(source) to
 * decide whether the listener's scope covers the changed node.
 */
package jeus.jndi.jns.server.repository;

import javax.naming.Binding;
import javax.naming.directory.SearchControls;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.local.DirService;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.util.net.NetworkConstants;

public class ListenerProxy {
	Node node;
	Integer listenerID;
	SocketStream sockStream;
	SocketID socketID;
	Integer level;
	SearchFilter filter;
	SearchControls cons;

	public ListenerProxy(Node node, SocketStream sockStream, Integer listenerID, Integer level) {
		this.node = node;
		this.sockStream = sockStream;
		this.listenerID = listenerID;
		this.level = level;

		this.node.addListener(this);
		// Listeners without a stream get a loopback NodeInfo with port 0 as their socket identity,
		// so getID still has an address part.
		if (sockStream != null)
			socketID = sockStream.getSocketID();
		else
			socketID = new NodeInfo(NetworkConstants.LOCAL_LOOPBACK_ADDRESS, 0);
	}

        /**
         * Filter-based variant: level stays null, so notify reads the scope from cons instead.
         */
        public ListenerProxy(Node node, SocketStream sockStream, Integer listenerID, SearchFilter  filter, SearchControls cons) {
                this.node = node;
                this.sockStream = sockStream;
                this.listenerID = listenerID;
		this.filter = filter;
		this.cons = cons;				

                this.node.addListener(this);
		if (sockStream != null)
                	socketID = sockStream.getSocketID();
		else
			socketID = new NodeInfo(NetworkConstants.LOCAL_LOOPBACK_ADDRESS, 0);
        }

	public String getID() {
		// Joins listener number and socket identity, e.g. listener 7 gives "7@" followed by the
		// socket ID's string form.
		return listenerID + "@" + socketID;
	}

	public SocketID getSocketID() {
		return socketID;
	}

	public Integer getListenerID() {
		return listenerID;
	}

	public void remove() {
                if(node != null)
			node.removeListener(this);

	}	

	/**
	* Relays a message to a client
	*/

	public void notify(int type, Binding newBd, Binding oldBd, Node source) throws Exception {
		// OBJECT_SCOPE sends only at distance 0, ONELEVEL_SCOPE at distance 0 or 1, SUBTREE_SCOPE
		// always; any other scope value sends nothing. The event source is the watched node's
		// value, not the changed node's.
		int distance = node.distance(source);

		if(level != null) {
			int iLevel = level.intValue();
			switch (iLevel) {
				case SearchControls.OBJECT_SCOPE:
					if (distance == 0)
						sendNamingEvent(node.getValue(), new Integer(type), newBd, oldBd);
					break;
				case SearchControls.ONELEVEL_SCOPE:
					if (distance <= 1)
						sendNamingEvent(node.getValue(), new Integer(type), newBd, oldBd);
					break;
				case SearchControls.SUBTREE_SCOPE:
					sendNamingEvent(node.getValue(), new Integer(type), newBd, oldBd);
					break;
			}

		} else {
			// Reached only for proxies built with filter and controls, where cons is set.
			int iLevel = cons.getSearchScope();
			switch (iLevel) {
				case SearchControls.OBJECT_SCOPE:
					if (distance == 0)
						sendNamingEvent(node.getValue(), new Integer(type), newBd, oldBd);
					break;
				case SearchControls.ONELEVEL_SCOPE:
					if (distance <= 1)
						sendNamingEvent(node.getValue(), new Integer(type), newBd, oldBd);
					break;
				case SearchControls.SUBTREE_SCOPE:
					sendNamingEvent(node.getValue(), new Integer(type), newBd, oldBd);
					break;
			}
		}
	}

	protected void sendNamingEvent(Object eventSource, Integer type, Binding newBd, Binding oldBd) {
		try {
			Message event = new Message(JNSCode.EVENT, null);
			event.put(JNSConstants.EVENT_SOURCE, eventSource);
			event.put(JNSConstants.LISTENER_TYPE, type);
			event.put(JNSConstants.NEW_BD, newBd);
			event.put(JNSConstants.OLD_BD, oldBd);
			event.put(JNSConstants.LISTENER_ID, listenerID);
			// Remote listeners get the event written to their stream; local ones have it
			// dispatched through the client-side DirService.
			if (sockStream != null)
				sockStream.write(event);
			else {
				DirService dirService = JNDIClientFactory.getJNDIClient().getDirService();
				dirService.dispatchEvent(event);
			}
		} catch (Exception e) {
			// A failed delivery is not rethrown; for a stream listener the stream is destroyed.
			e.printStackTrace();
			if (sockStream != null)
				sockStream.destroy();
		}
	}

}
