/*
 * Holds an ordered list of ASN.1 children as a constructed SEQUENCE. The list is either parsed
 * from a stream by pulling objects from AsnFactory or assembled with add. Its size is the sum of
 * each child's full encoding; write emits that after the sequence's own header and then lets each
 * child write itself. getOIDValue and getSnmpPDU walk the children to find a variable's value, or
 * the part of a message from the PDU onward.
 */
package jeus.management.snmp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class AsnSequence extends AsnObject {

	private Vector children = new Vector(5, 2);

	public AsnSequence() {
		this.setType(AsnObject.CONS_SEQ);
	}

	public AsnSequence(InputStream in, int len) throws IOException {
		this.setType(AsnObject.CONS_SEQ);
		AsnObject a = null;
		// Children are added in stream order until the factory yields null.
		while ((a = AsnFactory.extractAsnObject(in)) != null) {
			this.add(a);
		}
	}

	public AsnObject add(AsnObject o) {
		this.children.addElement(o);
		return o;
	}

	public String getOIDValue (String oid) {
		AsnObject o = null;
		String v = null;
		Enumeration e = this.children.elements();
		while(e.hasMoreElements()) {
			o = (AsnObject)e.nextElement();
			// sequence and PDU types contain nested objects
			if(o.getType() == AsnObject.CONS_SEQ
				|| o.getType() == AsnObject.GETNEXT_REQ_MSG
				|| o.getType() == AsnObject.TRP_REQ_MSG
				|| o.getType() == AsnObject.GET_REQ_MSG
				|| o.getType() == AsnObject.SET_REQ_MSG
				|| o.getType() == AsnObject.GET_RSP_MSG
				|| o.getType() == AsnObject.GET_BULK_MSG) {

				// Search is depth-first: a nested constructed child is searched fully before later
				// siblings, and the first hit wins.
				v = o.getOIDValue(oid);
				if (v != null)
					break;
			} else if (o.getType() == AsnObject.OBJID && oid.equals(o.toString())) {
					// The value is taken from the sibling right after the matching OBJID, as in an
					// OID/value pair.
					o = (AsnObject)e.nextElement();
					if (o != null) {
						v = o.toString();
					}
					break;
			}
		}
		return v;
	}

	public AsnObject getObj (int index) {
		try {
			return (AsnObject)this.children.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			// An index outside the list gives an AsnNull instead of an exception.
			return new AsnNull();
		}
	}

	public AsnObject getSnmpPDU() {
		AsnSequence asnSeq = new AsnSequence();
		Enumeration e = this.children.elements();
		while(e.hasMoreElements()) {
			AsnObject asnObj = (AsnObject)e.nextElement();
			if(asnObj.getType() == AsnObject.GETNEXT_REQ_MSG
				|| asnObj.getType() == AsnObject.TRP_REQ_MSG
				|| asnObj.getType() == AsnObject.GET_REQ_MSG
				|| asnObj.getType() == AsnObject.SET_REQ_MSG
				|| asnObj.getType() == AsnObject.GET_RSP_MSG
				|| asnObj.getType() == AsnObject.GET_BULK_MSG) {

				// Everything from the first PDU-typed child to the end is copied into the new
				// sequence; with no PDU-typed child the result is empty.
				asnSeq.add(asnObj);

				while(e.hasMoreElements()) {
					AsnObject asnLast = (AsnObject)e.nextElement();
					asnSeq.add(asnLast);
				}
				break;
			}
		}
		return asnSeq;
	}

	public int size() {
		AsnObject a = null;
		int total = 0;
		Enumeration e = this.children.elements();
		while(e.hasMoreElements()) {
			a = (AsnObject)e.nextElement();
			int s = a.size();
			// Each child costs its content size plus one tag byte plus its length field; e.g. a
			// 5-byte child with a one-byte short-form length adds 1 + 1 + 5 = 7.
			s += 1 + AsnObject.getLengthFieldSize(s);
			total += s;
		}
		return total;
	}

	public String toString(String tab) {
		StringBuffer s = new StringBuffer();
		s.append(AsnFactory.asnType2String(this.type));
		s.append(" {\n");
		Enumeration e = this.children.elements();
		while(e.hasMoreElements()) {
			AsnObject a = (AsnObject)e.nextElement();
			s.append(tab + "  ");
			s.append(a.getClass().getName());
			s.append(" ");
			s.append(AsnFactory.asnType2String(a.getType()));
			s.append(":");
			s.append(a.toString(tab + "  "));
			s.append("\n");
		}
		s.append(tab);
		s.append("}");
		return s.toString();
	}

	public void write(OutputStream out) throws IOException {
		AsnObject.buildAsnHeader(out, this.getType(), this.size());
		Enumeration e = this.children.elements();
		while(e.hasMoreElements()) {
			AsnObject a = (AsnObject)e.nextElement();
			a.write(out);
		}
	}
}
