package jeus.management.snmp.core;

/**
 * One SNMP variable binding: an OID name and its value. A new pair starts with a null name, so
 * toString needs a name to be set first.
 */
public class AsnNameValuePair {
	private AsnOID name = null;
	private AsnObject value = new AsnNull();

	/**
	 * This is an empty AsnNameValuePair.
	 */
	public AsnNameValuePair() {
	}

	/**
	 * This creates an AsnNameValuePair with identical name, value to the given
	 * AsnNameValuePair.
	 * 
	 * @param pair
	 *            an AsnNameValuePair object.
	 */
	public AsnNameValuePair(AsnNameValuePair pair) {
		// Shares the name and value objects with pair, so changes made to those objects show
		// through both pairs.
		this.name = pair.name;
		this.value = pair.value;
	}

	/**
	 * This creates an AsnNameValuePair with the specified name.
	 * 
	 * @param oid
	 *            the name of the Pair, represented as a String.
	 */
	public AsnNameValuePair(String oid) {
		this.name = new AsnOID(oid);
		this.value = new AsnNull();
	}

	/**
	 * This creates an AsnNameValuePair with the specified name and value.
	 * 
	 * @param oid
	 *            the name of the AsnNameValuePair, represented as a String
	 * @param val
	 *            the value of the AsnNameValuePair
	 */
	public AsnNameValuePair(String oid, AsnObject val) {
		this.name = new AsnOID(oid);
		this.value = val;
	}

	/**
	 * This returns the name of the AsnNameValuePair.
	 * 
	 * @return the name of the AsnNameValuePair
	 */
	public AsnOID getName() {
		return this.name;
	}

	/**
	 * This returns the value of the Pair.
	 * 
	 * @return the value of the Pair.
	 */
	public AsnObject getValue() {
		return this.value;
	}

	/**
	 * This sets the values for the class from an AsnSequence object.
	 * 
	 * @param seq
	 *            an AsnSequence object from which the data are set.
	 * @return the AsnObject that contains the value for this AsnNameValuePair.
	 */
	public Object setData(AsnSequence seq) {
		// The cast throws ClassCastException if element 0 is not an AsnOID. Element 1 is taken as
		// the value whatever its type.
		this.name = (AsnOID) seq.getObj(0);
		this.value = seq.getObj(1);
		return this.value;
	}

	/**
	 * This sets the name of the AsnNameValuePair.
	 * 
	 * @param oid
	 *            an AsnOID object.
	 */
	public void setName(AsnOID oid) {
		this.name = oid;
	}

	/**
	 * This sets the value of the AsnNameValuePair.
	 * 
	 * @param val
	 *            an AsnObject
	 */
	public void setValue(AsnObject val) {
		this.value = val;
	}
	
    public String toString() {
    	return new String(name.toString() + ": " + value.toString());
    }
}
