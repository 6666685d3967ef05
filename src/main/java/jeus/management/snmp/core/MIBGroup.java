/*
 * Keeps a group's LeafOIDListener objects in a Vector sorted ascending by Util.compareOID on their
 * OIDs, so lookups can scan in order. addLeafOIDListener keeps that order on insert.
 * findLeafOIDListener returns the listener covering a requested OID, and findNextLeafOIDListener
 * returns the first one strictly after it. areSameGroup compares two OIDs with their last two
 * components stripped.
 */
package jeus.management.snmp.core;

import java.util.Vector;

public class MIBGroup {
	protected String groupOID;
	Vector leafOIDListeners;



	public MIBGroup() {
		this.leafOIDListeners = new Vector();
	}


	public void removeLeafOIDListener(String oid) {
		int i = 0;

		// Scans from the end, so with duplicate OIDs the last matching entry is removed; no match
		// leaves the list unchanged.
		for (i = this.leafOIDListeners.size() - 1; i >= 0; i--) {
			String oidToRemove = ((LeafOIDListener)this.leafOIDListeners.elementAt(i)).getOID();
			if (Util.compareOID(oid, oidToRemove) == 0) {
				break;
			}
		}

		if (i == -1) {
			return;
		}

		this.leafOIDListeners.remove(i);
	}


	public void addLeafOIDListener(LeafOIDListener l) {
		int i = 0;
		String oid = l.getOID();

		for (i = this.leafOIDListeners.size()-1; i >= 0; i--) {
			String referenceOID = ((LeafOIDListener)this.leafOIDListeners.elementAt(i)).getOID();
			// Inserts just after the last entry whose OID is not greater, keeping the list sorted
			// and placing a duplicate after existing equals. If every entry is greater, the loop
			// ends at -1 and the listener goes first.
			if (Util.compareOID(oid, referenceOID) >= 0) {
				i++;
				break;
			}
		}

		if (i == -1) {
			i = 0;
		}

		this.leafOIDListeners.insertElementAt(l, i);
	}


	public static boolean areSameGroup(String oid1, String oid2) {

		int i = oid1.lastIndexOf('.');
		int j = oid2.lastIndexOf('.');

		if (i < 0 || j < 0) {
			return false;
		}

		String g1 = oid1.substring(0, i);
		String g2 = oid2.substring(0, j);

		i = g1.lastIndexOf('.');
		j = g2.lastIndexOf('.');

		if (i < 0 || j < 0) {
			return false;
		}

		g1 = g1.substring(0, i);
		g2 = g2.substring(0, j);

		if (!g1.equals(g2)) {
			return false;
		}

		return true;
	}

	public LeafOIDListener findFirstLeafOIDListener() {
		if (this.leafOIDListeners.size() > 0) {
			return (LeafOIDListener)this.leafOIDListeners.elementAt(0);
		}

		return null;
	}

	public LeafOIDListener findLeafOIDListener(String reqOID) {
		LeafOIDListener reference = null;
		LeafOIDListener nextLeaf = null;
		String referenceOID = null;
		String nextOID = null;
		int i = 0;

		for (i = 0; i < this.leafOIDListeners.size() - 1; i++) {
			reference = (LeafOIDListener)this.leafOIDListeners.elementAt(i);
			referenceOID = reference.getOID();
			nextLeaf = (LeafOIDListener)this.leafOIDListeners.elementAt(i+1);
			nextOID = nextLeaf.getOID();

			try {
				// Picks the entry at or below reqOID whose successor is above it, i.e. the
				// greatest entry not after reqOID; any comparison exception yields null.
				if (Util.compareOID(referenceOID, reqOID) <= 0
					&& Util.compareOID(reqOID, nextOID) < 0) {
					return (LeafOIDListener)this.leafOIDListeners.elementAt(i);
				}
			} catch (Exception e) {
				return null;
			}
			reference = null;
			referenceOID = null;
			nextLeaf = null;
			nextOID = null;
		}
		//compare with the last element
		reference = (LeafOIDListener)this.leafOIDListeners.elementAt(i);
		referenceOID = reference.getOID();

		try {
			// After every pair is checked, the last entry matches when reqOID is not before it, so
			// a reqOID before the first entry yields null.
			if (Util.compareOID(referenceOID, reqOID) > 0) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return (LeafOIDListener)this.leafOIDListeners.elementAt(i);
	}


	public LeafOIDListener findNextLeafOIDListener(String reqOID) {
		LeafOIDListener reference = null;
		String referenceOID = null;

		for (int i=0; i < this.leafOIDListeners.size(); i++) {

			reference = (LeafOIDListener)this.leafOIDListeners.elementAt(i);
			referenceOID = reference.getOID();

			try {
				// The first entry strictly greater than reqOID is the next one; an equal OID is
				// passed over.
				if (Util.compareOID(referenceOID, reqOID) > 0) {
					return (LeafOIDListener)this.leafOIDListeners.elementAt(i);
				}
			} catch (Exception e) {
				return null;
			}
			reference = null;
			referenceOID = null;
		}

		return null;
	}



	public boolean isEmpty() {
		return leafOIDListeners.isEmpty();
	}


	public String getGroupOID() {
		return groupOID;
	}


	public void setGroupOID(String groupOID) {
		this.groupOID = groupOID;
	}
}
