package jeus.management.snmp.core;

import java.util.Vector;

/**
 * The PDU of the get, get-next, get-bulk, set, response, inform, SNMPv2 trap and report messages:
 * request id, error status, error index and the variable bindings. In a get-bulk request the error
 * status holds non-repeaters and the error index max-repetitions.
 */
public class SnmpGetSetPdu extends SnmpPdu {
	private long reqId;
	private int errorStatus;
	private int errorIndex;
	private Vector<AsnNameValuePair> varbinds = new Vector<AsnNameValuePair>();

	public SnmpGetSetPdu() {
		// A PDU built empty is an answer; requests set their own type.
		setMsgType(AsnObject.GET_RSP_MSG);
	}

	public SnmpGetSetPdu(AsnSequence sequence) {
		init(sequence);
	}

	public long getReqId() {
		return reqId;
	}

	public void setReqId(long reqId) {
		this.reqId = reqId;
	}

	public int getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(int errorStatus) {
		this.errorStatus = errorStatus;
	}

	/**
	 * Returns the 1-based position of the binding that caused the error, or 0.
	 */
	public int getErrorIndex() {
		return errorIndex;
	}

	public void setErrorIndex(int errorIndex) {
		this.errorIndex = errorIndex;
	}

	public void addNameValuePair(AsnNameValuePair pair) {
		varbinds.addElement(pair);
	}

	public AsnNameValuePair getNameValuePair(int index) {
		return varbinds.elementAt(index);
	}

	public int getValueSize() {
		return varbinds.size();
	}

	/**
	 * Encodes request id, error status, error index and the binding list, in that order.
	 */
	public AsnSequence createAsnSequence() {
		AsnSequence sequence = new AsnSequence();
		sequence.setType(getMsgType());
		sequence.add(new AsnInteger(reqId));
		sequence.add(new AsnInteger(errorStatus));
		sequence.add(new AsnInteger(errorIndex));
		AsnSequence varbindList = new AsnSequence();
		for (AsnNameValuePair pair : varbinds) {
			AsnSequence varbind = new AsnSequence();
			varbind.add(pair.getName());
			varbind.add(pair.getValue());
			varbindList.add(varbind);
		}
		sequence.add(varbindList);
		return sequence;
	}

	/**
	 * Reads the fields by position; a binding that is not a sequence of name and value is
	 * skipped.
	 */
	public void init(AsnSequence sequence) {
		setMsgType(sequence.getType());
		reqId = integerAt(sequence, 0);
		// The cast keeps only the low 32 bits. In a get-bulk request this is non-repeaters and the
		// next field is max-repetitions.
		errorStatus = (int) integerAt(sequence, 1);
		errorIndex = (int) integerAt(sequence, 2);
		// The list is replaced, not added to, so reading into a used PDU drops the bindings of the
		// earlier read.
		varbinds = new Vector<AsnNameValuePair>();
		AsnObject list = sequence.getObj(3);
		if (list instanceof AsnSequence) {
			AsnSequence varbindList = (AsnSequence) list;
			// There is no upper bound: the loop relies on getObj giving something that is not a
			// sequence past the last binding.
			for (int i = 0; ; i++) {
				AsnObject element = varbindList.getObj(i);
				if (!(element instanceof AsnSequence))
					break;
				AsnSequence varbind = (AsnSequence) element;
				// A binding without an OID name is dropped but the loop goes on, so later bindings
				// move up. With three bindings and the second dropped, the third has index 1 here,
				// and an error on it reports error index 2.
				if (varbind.getObj(0) instanceof AsnOID) {
					AsnNameValuePair pair = new AsnNameValuePair();
					pair.setData(varbind);
					varbinds.addElement(pair);
				}
			}
		}
	}

	private static long integerAt(AsnSequence sequence, int index) {
		AsnObject o = sequence.getObj(index);
		// A missing or non-integer field reads as 0.
		return o instanceof AsnInteger ? ((AsnInteger) o).getValue() : 0L;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getName()).append("{");
		builder.append("msg_type=").append(AsnFactory.asnType2String(getMsgType()));
		builder.append(", reqId=").append(reqId);
		builder.append(", errorStatus=").append(errorStatus);
		builder.append(", errorIndex=").append(errorIndex);
		builder.append(", varbinds=").append(varbinds);
		builder.append("}");
		return builder.toString();
	}
}
