/*
 * Holds six message security values (an engine ID, a boot count and a time, a user name, and
 * authentication and privacy parameter bytes) and converts them to and from an encoded ASN.1
 * sequence. createByteArray writes the values in a fixed order, and init reads them back by the
 * same positions, so the two methods must stay in step. The getters and setters return and store
 * the caller's arrays as given.
 */
package jeus.management.snmp.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SnmpSecurityParameters {
    /**
     * Each byte array field is null until it is set or decoded. When it is null, createByteArray
     * writes it as an empty octet string.
     */
    private byte[] msgAuthoritativeEngineID = null;
    /**
     * Zero until set. init also resets it to zero when the decoded element at its position is an
     * ASN.1 null.
     */
    private int msgAuthoritativeEngineBoots = 0;
    private int msgAuthoritativeEngineTime = 0;
    private byte[] msgUserName = null;
    private byte[] msgAuthenticationParameters = null;
    private byte[] msgPrivacyParameters = null;

    /**
     * Builds a six-element sequence in this order: engine ID, boots, time, user name,
     * authentication parameters, privacy parameters. It then returns the encoding. A null array is
     * written as an empty octet string instead of being skipped, so the element count and
     * positions never change, and init depends on that. Decoding this output gives back empty
     * arrays, not null: a null user name comes back as a zero-length array.
     */
    public byte[] createByteArray() {
        AsnSequence sequence = new AsnSequence();
        if (this.msgAuthoritativeEngineID != null) {
            sequence.add(new AsnOctets(this.msgAuthoritativeEngineID));
        } else {
            sequence.add(new AsnOctets(new byte[0]));
        }
        sequence.add(new AsnInteger(this.msgAuthoritativeEngineBoots));
        sequence.add(new AsnInteger(this.msgAuthoritativeEngineTime));
        if (this.msgUserName != null) {
            sequence.add(new AsnOctets(this.msgUserName));
        } else {
            sequence.add(new AsnOctets(new byte[0]));
        }
        if (this.msgAuthenticationParameters != null) {
            sequence.add(new AsnOctets(this.msgAuthenticationParameters));
        } else {
            sequence.add(new AsnOctets(new byte[0]));
        }
        if (this.msgPrivacyParameters != null) {
            sequence.add(new AsnOctets(this.msgPrivacyParameters));
        } else {
            sequence.add(new AsnOctets(new byte[0]));
        }
        // The sequence is encoded into an in-memory buffer, and the buffer's bytes become the
        // result.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            sequence.write(out);
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    public byte[] getMsgAuthenticationParameters() {
        return this.msgAuthenticationParameters;
    }

    public int getMsgAuthoritativeEngineBoots() {
        return this.msgAuthoritativeEngineBoots;
    }

    public byte[] getMsgAuthoritativeEngineID() {
        return this.msgAuthoritativeEngineID;
    }

    public int getMsgAuthoritativeEngineTime() {
        return this.msgAuthoritativeEngineTime;
    }

    public byte[] getMsgPrivacyParameters() {
        return this.msgPrivacyParameters;
    }

    public byte[] getMsgUserName() {
        return this.msgUserName;
    }

    /**
     * Decodes the whole array as one sequence and fills every field by position from elements 0 to
     * 5, replacing all previous values. An ASN.1 null element sets a byte field to null or an
     * integer field to zero. Any other element is cast to the type that createByteArray writes at
     * that position, so a sequence in a different order fails with a ClassCastException.
     */
    public void init(byte[] encoded) {
        ByteArrayInputStream bis = new ByteArrayInputStream(encoded, 0, encoded.length);
        AsnSequence sequence = null;
        try {
            sequence = new AsnSequence(bis, encoded.length);
        } catch (IOException e) {
        }
        // Accepts both a bare sequence and one wrapped in an outer sequence. If the first element
        // is itself a sequence, decoding continues inside it.
        AsnObject firstObj = sequence.getObj(0);
        if (firstObj instanceof AsnSequence) {
            sequence = (AsnSequence) firstObj;
        }
        AsnObject engineIDObj = sequence.getObj(0);
        if (engineIDObj instanceof AsnNull) {
            this.msgAuthoritativeEngineID = null;
        } else {
            this.msgAuthoritativeEngineID = ((AsnOctets) engineIDObj).getValue();
        }
        AsnObject engineBootsObj = sequence.getObj(1);
        if (engineBootsObj instanceof AsnNull) {
            this.msgAuthoritativeEngineBoots = 0;
        } else {
            this.msgAuthoritativeEngineBoots = (int) ((AsnInteger) engineBootsObj).getValue();
        }
        AsnObject engineTimeObj = sequence.getObj(2);
        if (engineTimeObj instanceof AsnNull) {
            this.msgAuthoritativeEngineTime = 0;
        } else {
            this.msgAuthoritativeEngineTime = (int) ((AsnInteger) engineTimeObj).getValue();
        }
        AsnObject userNameObj = sequence.getObj(3);
        if (userNameObj instanceof AsnNull) {
            this.msgUserName = null;
        } else {
            this.msgUserName = ((AsnOctets) userNameObj).getValue();
        }
        AsnObject authParametersObj = sequence.getObj(4);
        if (authParametersObj instanceof AsnNull) {
            this.msgAuthenticationParameters = null;
        } else {
            this.msgAuthenticationParameters = ((AsnOctets) authParametersObj).getValue();
        }
        AsnObject privParametersObj = sequence.getObj(5);
        if (privParametersObj instanceof AsnNull) {
            this.msgPrivacyParameters = null;
        } else {
            this.msgPrivacyParameters = ((AsnOctets) privParametersObj).getValue();
        }
    }

    public void setMsgAuthenticationParameters(byte[] parameters) {
        this.msgAuthenticationParameters = parameters;
    }

    public void setMsgAuthoritativeEngineBoots(int boots) {
        this.msgAuthoritativeEngineBoots = boots;
    }

    public void setMsgAuthoritativeEngineID(byte[] engineID) {
        this.msgAuthoritativeEngineID = engineID;
    }

    public void setMsgAuthoritativeEngineTime(int time) {
        this.msgAuthoritativeEngineTime = time;
    }

    public void setMsgPrivacyParameters(byte[] parameters) {
        this.msgPrivacyParameters = parameters;
    }

    public void setMsgUserName(byte[] userName) {
        this.msgUserName = userName;
    }
}
