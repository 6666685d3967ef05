package jeus.management.snmp.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the requests of the SNMP server from the registered leaf OID listeners, kept in OID
 * order, and hands received traps, informs and reports to the server listeners whose mask names
 * their kind.
 * <p>
 * A get reads each variable from the listener whose subtree holds it; a get-next and a get-bulk
 * walk to the next instance in OID order; a set writes every variable and undoes the ones written
 * when one fails. Errors are answered in the form of the request's version: version 1 gets the
 * version 1 error statuses, later versions the exception values noSuchObject, noSuchInstance and
 * endOfMibView.
 */
public class SnmpDispatcher {
	private final MIBGroup group = new MIBGroup();
	private final List<SnmpServerListener> serverListeners = new ArrayList<SnmpServerListener>();
	/**
	 * Parallel to serverListeners: the mask at index i belongs to listener i, and both change only
	 * under the serverListeners lock.
	 */
	private final List<Integer> serverListenerMasks = new ArrayList<Integer>();

	SecurityInterface security;

	public void addEventListener(LeafOIDListener listener) {
		synchronized (group) {
			group.addLeafOIDListener(listener);
		}
	}

	/**
	 * Removes the listener of the given leaf OID, registered with the given unique id (null for a
	 * listener registered without one).
	 */
	public void removeEventListener(String leafOidName, String uniqueId) {
		// A listener registered with a unique id is kept under the leaf OID plus that id, for
		// example leaf 1.2.3 with id 4 as 1.2.3.4.
		String oid = uniqueId == null ? leafOidName : leafOidName + "." + uniqueId;
		synchronized (group) {
			group.removeLeafOIDListener(oid);
		}
	}

	public void addEventListener(SnmpServerListener listener, int mask) {
		synchronized (serverListeners) {
			serverListeners.add(listener);
			serverListenerMasks.add(mask);
		}
	}

	/**
	 * Sets the security; null turns it off.
	 */
	public void addSnmpSecurityInterface(SecurityInterface security) {
		this.security = security;
	}

	/**
	 * Serves the message of the event. A request's PDU is replaced by the response, which the
	 * server then sends back; an inform is answered with a response of its bindings.
	 */
	public void notifyEvent(SnmpMessageEvent ev) {
		SnmpMessage message = ev.getSnmpMessage();
		SnmpPdu pdu = message.getPdu();
		switch (pdu.getMsgType()) {
		case AsnObject.GET_REQ_MSG:
		case AsnObject.GETNEXT_REQ_MSG:
		case AsnObject.GET_BULK_MSG:
		case AsnObject.SET_REQ_MSG:
			// The PDU is replaced in place; the caller sends the message back carrying the
			// response.
			message.setPdu(serve(message, (SnmpGetSetPdu) pdu));
			break;
		case AsnObject.TRP_REQ_MSG:
			notifyServerListeners(SnmpServer.TRAP_V1, pdu);
			break;
		case AsnObject.SNMPV2_TRAP:
			notifyServerListeners(SnmpServer.TRAP_V2, pdu);
			break;
		case AsnObject.REPORT:
			notifyServerListeners(SnmpServer.REPORT, pdu);
			break;
		case AsnObject.INFO_REQ_MSG:
			notifyServerListeners(SnmpServer.INFORM, pdu);
			// Listeners are told first, then the inform is acknowledged with its own bindings.
			SnmpGetSetPdu inform = (SnmpGetSetPdu) pdu;
			SnmpGetSetPdu response = newResponse(inform);
			for (int i = 0; i < inform.getValueSize(); i++)
				response.addNameValuePair(inform.getNameValuePair(i));
			message.setPdu(response);
			break;
		default:
			break;
		}
	}

	private void notifyServerListeners(int kind, SnmpPdu pdu) {
		List<SnmpServerListener> targets = new ArrayList<SnmpServerListener>();
		// Targets are copied under the lock and called outside it, so a listener may add listeners
		// while it is being told.
		synchronized (serverListeners) {
			for (int i = 0; i < serverListeners.size(); i++) {
				// A listener is told when its mask has the kind's bit; a mask of TRAP_V1|INFORM
				// receives version 1 traps and informs.
				if ((serverListenerMasks.get(i) & kind) != 0)
					targets.add(serverListeners.get(i));
			}
		}
		for (SnmpServerListener listener : targets)
			listener.snmpRequest(pdu);
	}

	private static SnmpGetSetPdu newResponse(SnmpGetSetPdu request) {
		SnmpGetSetPdu response = new SnmpGetSetPdu();
		response.setMsgType(AsnObject.GET_RSP_MSG);
		response.setReqId(request.getReqId());
		return response;
	}

	private SnmpGetSetPdu serve(SnmpMessage message, SnmpGetSetPdu request) {
		boolean v1 = message.getSnmpVersion() == 1;
		byte[] cEngineID = message.getContextEngineID();
		byte[] cName = message.getContextName();
		// One lock over the whole request, so a set's writes, commits and undos never interleave
		// with other requests or listener changes.
		synchronized (group) {
			switch (request.getMsgType()) {
			case AsnObject.GET_REQ_MSG:
				return get(request, v1, cEngineID, cName);
			case AsnObject.GETNEXT_REQ_MSG:
				return getNext(request, v1, cEngineID, cName);
			case AsnObject.GET_BULK_MSG:
				// Get-bulk has no version 1 form, so it takes no version flag.
				return getBulk(request, cEngineID, cName);
			default:
				// notifyEvent passes only these four types, so the default is a set.
				return set(request, v1, cEngineID, cName);
			}
		}
	}

	/**
	 * Answers with the request's bindings and the error status at the given binding.
	 */
	private static SnmpGetSetPdu error(SnmpGetSetPdu request, int status, int index) {
		SnmpGetSetPdu response = newResponse(request);
		for (int i = 0; i < request.getValueSize(); i++)
			response.addNameValuePair(request.getNameValuePair(i));
		response.setErrorStatus(status);
		response.setErrorIndex(index);
		return response;
	}

	private SnmpGetSetPdu get(SnmpGetSetPdu request, boolean v1, byte[] cEngineID, byte[] cName) {
		SnmpGetSetPdu response = newResponse(request);
		for (int i = 0; i < request.getValueSize(); i++) {
			String oid = request.getNameValuePair(i).getName().toString();
			LeafOIDListener listener = findInstanceListener(oid);
			AsnObject value;
			if (listener == null) {
				if (v1)
					return error(request, 2, i + 1);
				value = new AsnNull(AsnObject.ASN_NOSUCHOBJECT);
			} else {
				try {
					listener.setCName(cEngineID, cName);
					value = listener.getValue(oid);
				} catch (SnmpException e) {
					if (v1)
						return error(request, toVersion1Status(e.getErrorStatus()), i + 1);
					// Statuses 2 and 3 become noSuchInstance for this binding; any other status
					// fails the whole request with genErr (5).
					if (e.getErrorStatus() != 2 && e.getErrorStatus() != 3)
						return error(request, 5, i + 1);
					value = new AsnNull(AsnObject.ASN_NOSUCHINSTANCE);
				}
			}
			response.addNameValuePair(new AsnNameValuePair(oid, value));
		}
		return response;
	}

	private SnmpGetSetPdu getNext(SnmpGetSetPdu request, boolean v1, byte[] cEngineID, byte[] cName) {
		SnmpGetSetPdu response = newResponse(request);
		for (int i = 0; i < request.getValueSize(); i++) {
			String oid = request.getNameValuePair(i).getName().toString();
			AsnNameValuePair next = next(oid, cEngineID, cName);
			if (next == null) {
				if (v1)
					return error(request, 2, i + 1);
				next = new AsnNameValuePair(oid, new AsnNull(AsnObject.ASN_ENDOFMIBVIEW));
			}
			response.addNameValuePair(next);
		}
		return response;
	}

	/**
	 * The first non-repeaters bindings get one next instance each; the others are walked
	 * max-repetitions times, until the MIB ends or the answer would outgrow a packet.
	 */
	private SnmpGetSetPdu getBulk(SnmpGetSetPdu request, byte[] cEngineID, byte[] cName) {
		SnmpGetSetPdu response = newResponse(request);
		int count = request.getValueSize();
		// In a get-bulk PDU the error status and index fields carry non-repeaters and
		// max-repetitions; negatives count as 0, and non-repeaters is capped at the binding count.
		int nonRepeaters = Math.max(0, Math.min(request.getErrorStatus(), count));
		int maxRepetitions = Math.max(0, request.getErrorIndex());
		// The answer stops growing once its encoding passes 128 bytes under MAX_PACKET_SIZE.
		int limit = AsnObject.MAX_PACKET_SIZE - 128;

		for (int i = 0; i < nonRepeaters; i++) {
			String oid = request.getNameValuePair(i).getName().toString();
			AsnNameValuePair next = next(oid, cEngineID, cName);
			response.addNameValuePair(next != null ? next
					: new AsnNameValuePair(oid, new AsnNull(AsnObject.ASN_ENDOFMIBVIEW)));
		}

		// Holds, for each repeater, the OID reached so far; each round continues from it.
		String[] last = new String[count - nonRepeaters];
		for (int j = 0; j < last.length; j++)
			last[j] = request.getNameValuePair(nonRepeaters + j).getName().toString();

		// Example: 1 non-repeater, 2 repeaters and max-repetitions 3 give up to 1 + 2*3 = 7
		// bindings.
		for (int r = 0; r < maxRepetitions && last.length > 0; r++) {
			boolean allEnded = true;
			for (int j = 0; j < last.length; j++) {
				AsnNameValuePair next = next(last[j], cEngineID, cName);
				if (next == null) {
					// An ended repeater keeps its OID, so later rounds answer endOfMibView for it
					// again.
					next = new AsnNameValuePair(last[j], new AsnNull(AsnObject.ASN_ENDOFMIBVIEW));
				} else {
					allEnded = false;
					last[j] = next.getName().toString();
				}
				response.addNameValuePair(next);
			}
			// Checked only after a whole round, so the last round can leave the encoding above the
			// limit.
			if (allEnded || response.createAsnSequence().size() > limit)
				break;
		}
		return response;
	}

	/**
	 * Writes every binding; when one fails, the ones written are undone and the error is
	 * answered. Then every listener written is committed.
	 */
	private SnmpGetSetPdu set(SnmpGetSetPdu request, boolean v1, byte[] cEngineID, byte[] cName) {
		List<LeafOIDListener> written = new ArrayList<LeafOIDListener>();
		for (int i = 0; i < request.getValueSize(); i++) {
			AsnNameValuePair pair = request.getNameValuePair(i);
			String oid = pair.getName().toString();
			LeafOIDListener listener = findInstanceListener(oid);
			if (listener == null) {
				// Writes already made are undone; version 1 answers noSuchName (2), later versions
				// noCreation (11).
				undo(written);
				return error(request, v1 ? 2 : 11, i + 1);
			}
			try {
				listener.setCName(cEngineID, cName);
				listener.setValue(oid, pair.getValue());
				written.add(listener);
			} catch (SnmpException e) {
				undo(written);
				// Later versions pass the listener's status through unchanged.
				return error(request, v1 ? toVersion1Status(e.getErrorStatus()) : e.getErrorStatus(), i + 1);
			}
		}
		// Commits start only after every write succeeded, so written has one entry per binding and
		// i + 1 is that binding's index.
		for (int i = 0; i < written.size(); i++) {
			try {
				written.get(i).commit();
			} catch (SnmpException e) {
				// A failed commit undoes every listener, including those already committed;
				// version 1 answers genErr (5), later versions commitFailed (14).
				undo(written);
				return error(request, v1 ? 5 : 14, i + 1);
			}
		}
		// Success echoes the request's bindings with status 0 and index 0.
		return error(request, 0, 0);
	}

	private static void undo(List<LeafOIDListener> written) {
		// Undone in write order; one failure does not stop the rest.
		for (LeafOIDListener listener : written) {
			try {
				listener.undo();
			} catch (SnmpException ignore) {
				// the other listeners are still undone
			}
		}
	}

	/**
	 * Maps a version 2 error status to the version 1 one that stands for it.
	 */
	private static int toVersion1Status(int status) {
		// Example: wrongType (7) becomes badValue (3), noCreation (11) becomes noSuchName (2), and
		// any unlisted status becomes genErr (5).
		switch (status) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return status;
		case 6:
		case 11:
		case 17:
		case 18:
			return 2;
		case 7:
		case 8:
		case 9:
		case 10:
		case 12:
			return 3;
		default:
			return 5;
		}
	}

	/**
	 * Returns the listener whose subtree holds the OID, or null.
	 */
	private LeafOIDListener findInstanceListener(String oid) {
		if (group.isEmpty())
			return null;
		LeafOIDListener listener = group.findLeafOIDListener(oid);
		if (listener == null)
			return null;
		String leaf = listener.getOID();
		// The prefix check needs the dot, so leaf 1.2.3 does not claim 1.2.30.
		return oid.equals(leaf) || oid.startsWith(leaf + ".") ? listener : null;
	}

	/**
	 * Returns the first instance after the OID with its value, or null at the end of the MIB.
	 * Listeners that cannot give their value are passed over.
	 */
	private AsnNameValuePair next(String oid, byte[] cEngineID, byte[] cName) {
		if (group.isEmpty())
			return null;
		LeafOIDListener listener = group.findLeafOIDListener(oid);
		String instance = null;
		if (listener != null) {
			try {
				instance = listener.getNextInstanceID(oid);
			} catch (SnmpException e) {
				// A listener that cannot give a next instance is treated as having none.
				instance = null;
			}
		}
		// Moves to the next listener when this one has no later instance or would not move
		// forward, so the walk never repeats or goes back.
		if (instance == null || Util.compareOID(instance, oid) <= 0) {
			listener = group.findNextLeafOIDListener(oid);
			instance = listener == null ? null : listener.getOID() + listener.getFirstIndex();
		}
		// A listener whose value fails is skipped, and the walk goes on from its OID to the
		// following listener.
		while (listener != null) {
			try {
				listener.setCName(cEngineID, cName);
				return new AsnNameValuePair(instance, listener.getValue(instance));
			} catch (SnmpException e) {
				listener = group.findNextLeafOIDListener(listener.getOID());
				instance = listener == null ? null : listener.getOID() + listener.getFirstIndex();
			}
		}
		return null;
	}
}
