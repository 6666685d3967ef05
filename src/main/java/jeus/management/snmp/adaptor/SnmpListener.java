package jeus.management.snmp.adaptor;

import jeus.management.snmp.core.AsnObject;
import jeus.management.snmp.core.SnmpException;

/**
 * Interface for SnmpListener
 *
 */
public interface SnmpListener {
    /**
     * Sets the leaf OID assigned by the adaptor server.
     *
     * @param  leafOID  The OID with snmpListener explored from adaptor server's root OID tree.
     */
    public void setLeafOID(String leafOID);

    /**
     * Modifies the value with the given value.
     *
     * @param  opIndex  the operation name encoded by sum of operation bit
     * @param  value    the new value of AsnObject
     * @throws SnmpException if the value cannot be set
     */
    public void setValue(String opIndex, AsnObject value)
        throws SnmpException;

    /**
     * Returns the current value.
     * 
     * @param  opIndex     operation name encoded by sum of operation bit
     * @return AsnObject   the current Value
     * @throws SnmpException if the value cannot be read
     */
    public AsnObject getValue(String opIndex) throws SnmpException;
    
    /**
     * Undoes or rolls back the pending change.
     * @throws SnmpException if the undo fails
     */
    public void undo() throws SnmpException;
    
    /**
     * Applies the pending change.
     * @throws SnmpException if the commit fails
     */
    public void commit() throws SnmpException;
}
