package jeus.management.snmp.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds the six USM security fields of an SNMPv3 message and converts them to and from one
 * BER-encoded sequence.
 */
public class SnmpSecurityParameters {
    private byte[] msgAuthoritativeEngineID = null;
    private int msgAuthoritativeEngineBoots = 0;
    private int msgAuthoritativeEngineTime = 0;
    private byte[] msgUserName = null;
    private byte[] msgAuthenticationParameters = null;
    private byte[] msgPrivacyParameters = null;

    /**
     * Always writes all six fields in this fixed order, so init can read them back by position; a
     * null byte field is written as an empty octet string rather than being skipped.
     */
    public byte[] createByteArray() {
        AsnSequence as1 = new AsnSequence();
        if (this.msgAuthoritativeEngineID != null) {
            as1.add(new AsnOctets(this.msgAuthoritativeEngineID));
        } else {
            as1.add(new AsnOctets(new byte[0]));
        }
        as1.add(new AsnInteger(this.msgAuthoritativeEngineBoots));
        as1.add(new AsnInteger(this.msgAuthoritativeEngineTime));
        if (this.msgUserName != null) {
            as1.add(new AsnOctets(this.msgUserName));
        } else {
            as1.add(new AsnOctets(new byte[0]));
        }
        if (this.msgAuthenticationParameters != null) {
            as1.add(new AsnOctets(this.msgAuthenticationParameters));
        } else {
            as1.add(new AsnOctets(new byte[0]));
        }
        if (this.msgPrivacyParameters != null) {
            as1.add(new AsnOctets(this.msgPrivacyParameters));
        } else {
            as1.add(new AsnOctets(new byte[0]));
        }
        ByteArrayOutputStream bous2 = new ByteArrayOutputStream();
        // An IOException here is swallowed, so a failed write returns whatever bytes were written,
        // possibly none.
        try {
            as1.write(bous2);
        } catch (IOException e) {
        }
        return bous2.toByteArray();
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
     * Reads fields by position 0..5; the input must hold at least six elements in the order
     * createByteArray writes them. A failed parse leaves the sequence null and the next line
     * throws.
     */
    public void init(byte[] object) {
        ByteArrayInputStream bis = new ByteArrayInputStream(object, 0, object.length);
        AsnSequence as1 = null;
        try {
            as1 = new AsnSequence(bis, object.length);
        } catch (IOException e) {
        }
        AsnObject ao1 = as1.getObj(0);
        // The outer element may itself wrap the field sequence; if so, the fields are read from
        // that inner sequence.
        if (ao1 instanceof AsnSequence) {
            as1 = (AsnSequence) ao1;
        }
        AsnObject ao11 = as1.getObj(0);
        // An ASN NULL in any slot maps to null for byte fields and 0 for integers, so a round trip
        // of null gives an empty array, not null.
        if (ao11 instanceof AsnNull) {
            this.msgAuthoritativeEngineID = null;
        } else {
            this.msgAuthoritativeEngineID = ((AsnOctets) ao11).getValue();
        }
        AsnObject ao12 = as1.getObj(1);
        if (ao12 instanceof AsnNull) {
            this.msgAuthoritativeEngineBoots = 0;
        } else {
            // The decoded value is narrowed to int; values outside the int range wrap.
            this.msgAuthoritativeEngineBoots = (int) ((AsnInteger) ao12).getValue();
        }
        AsnObject ao13 = as1.getObj(2);
        if (ao13 instanceof AsnNull) {
            this.msgAuthoritativeEngineTime = 0;
        } else {
            this.msgAuthoritativeEngineTime = (int) ((AsnInteger) ao13).getValue();
        }
        AsnObject ao14 = as1.getObj(3);
        if (ao14 instanceof AsnNull) {
            this.msgUserName = null;
        } else {
            this.msgUserName = ((AsnOctets) ao14).getValue();
        }
        AsnObject ao15 = as1.getObj(4);
        if (ao15 instanceof AsnNull) {
            this.msgAuthenticationParameters = null;
        } else {
            this.msgAuthenticationParameters = ((AsnOctets) ao15).getValue();
        }
        AsnObject ao16 = as1.getObj(5);
        if (ao16 instanceof AsnNull) {
            this.msgPrivacyParameters = null;
        } else {
            this.msgPrivacyParameters = ((AsnOctets) ao16).getValue();
        }
    }

    public void setMsgAuthenticationParameters(byte[] object) {
        this.msgAuthenticationParameters = object;
    }

    public void setMsgAuthoritativeEngineBoots(int i) {
        this.msgAuthoritativeEngineBoots = i;
    }

    public void setMsgAuthoritativeEngineID(byte[] object) {
        this.msgAuthoritativeEngineID = object;
    }

    public void setMsgAuthoritativeEngineTime(int i) {
        this.msgAuthoritativeEngineTime = i;
    }

    public void setMsgPrivacyParameters(byte[] object) {
        this.msgPrivacyParameters = object;
    }

    public void setMsgUserName(byte[] object) {
        this.msgUserName = object;
    }
}
