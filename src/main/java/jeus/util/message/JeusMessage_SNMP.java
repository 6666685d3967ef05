package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the SNMP module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_SNMP extends JeusMessage {

    /** module name */
    public static final String moduleName = "SNMP";

    /**
     * Ids here carry the SNMP_ prefix instead of a bare number, and the paired fields follow it as
     * SNMP_n_LEVEL and SNMP_n_MSG.
     */
    public static int SNMP_1;
    public static final Level SNMP_1_LEVEL = Level.WARNING;
    public static final String SNMP_1_MSG = "Failed to start SNMP adaptor";

    public static int SNMP_2;
    public static final Level SNMP_2_LEVEL = Level.WARNING;
    public static final String SNMP_2_MSG = "Failed to stop SNMP adaptor";

    public static int SNMP_3;
    public static final Level SNMP_3_LEVEL = Level.WARNING;
    public static final String SNMP_3_MSG = "Failed to run SNMP server";

    public static int SNMP_4;
    public static final Level SNMP_4_LEVEL = Level.WARNING;
    public static final String SNMP_4_MSG = "SNMP agent for RMI: start: default port {0}";

    public static int SNMP_5;
    public static final Level SNMP_5_LEVEL = Level.WARNING;
    public static final String SNMP_5_MSG = "Failed to stop SNMP agent for RMI";

    public static int SNMP_6;
    public static final Level SNMP_6_LEVEL = Level.FINE;
    public static final String SNMP_6_MSG = "SNMP agent for RMI: stop: default port {0}";

    public static int SNMP_7;
    public static final Level SNMP_7_LEVEL = Level.WARNING;
    public static final String SNMP_7_MSG = "Failed to initialize SNMP agent: {0}";

    public static int SNMP_8;
    public static final Level SNMP_8_LEVEL = Level.WARNING;
    public static final String SNMP_8_MSG = "Failed to set OID: oid {0}, error message {1}";

    public static int SNMP_9;
    public static final Level SNMP_9_LEVEL = Level.FINE;
    /**
     * SNMP_9 and SNMP_10 are FINE traces of index handling; in SNMP_10, {0} is the ascii code
     * named in the text.
     */
    public static final String SNMP_9_MSG = "Leaf OID listener: create string index: {0}";

    public static int SNMP_10;
    public static final Level SNMP_10_LEVEL = Level.FINE;
    public static final String SNMP_10_MSG = "Leaf OID listener: extract index: ascii code {0}";

    public static int SNMP_18;
    public static final Level SNMP_18_LEVEL = Level.FINE;
    public static final String SNMP_18_MSG = "SNMP server: execute: get SNMP version SNMP message";

    public static int SNMP_19;
    public static final Level SNMP_19_LEVEL = Level.FINE;
    public static final String SNMP_19_MSG = "SNMP server: execute: get length packet";

    public static int SNMP_20;
    public static final Level SNMP_20_LEVEL = Level.FINE;
    public static final String SNMP_20_MSG = "SNMP server: execute: SNMP message event";

    public static int SNMP_21;
    public static final Level SNMP_21_LEVEL = Level.FINE;
    public static final String SNMP_21_MSG = "SNMP v3 header: init: set message flags";

    /**
     * Same text and level as SNMP_21, yet a separate id, so rewording one leaves the other
     * unchanged.
     */
    public static int SNMP_22;
    public static final Level SNMP_22_LEVEL = Level.FINE;
    public static final String SNMP_22_MSG = "SNMP v3 header: init: set message flags";

    public static int SNMP_23;
    public static final Level SNMP_23_LEVEL = Level.FINE;
    public static final String SNMP_23_MSG = "SNMP v3 header: init";

    /**
     * SNMP_23 through SNMP_26 share one text and level but remain four distinct ids, each with its
     * own pair of fields.
     */
    public static int SNMP_24;
    public static final Level SNMP_24_LEVEL = Level.FINE;
    public static final String SNMP_24_MSG = "SNMP v3 header: init";

    public static int SNMP_25;
    public static final Level SNMP_25_LEVEL = Level.FINE;
    public static final String SNMP_25_MSG = "SNMP v3 header: init";

    public static int SNMP_26;
    public static final Level SNMP_26_LEVEL = Level.FINE;
    public static final String SNMP_26_MSG = "SNMP v3 header: init";

    public static int SNMP_27;
    public static final Level SNMP_27_LEVEL = Level.WARNING;
    /**
     * Takes two OIDs: {0} is the first one compared and {1} the second.
     */
    public static final String SNMP_27_MSG = "Utility: compare OID failed: oid 1 {0}, oid 2 {1}";

    public static int SNMP_29;
    public static final Level SNMP_29_LEVEL = Level.WARNING;
    public static final String SNMP_29_MSG = "Failed to initialize SNMP listener remote";

    public static int SNMP_30;
    public static final Level SNMP_30_LEVEL = Level.WARNING;
    public static final String SNMP_30_MSG = "Failed to set value: {0}";

    public static int SNMP_31;
    public static final Level SNMP_31_LEVEL = Level.FINE;
    public static final String SNMP_31_MSG = "SNMP listener remote: get value";

    public static int SNMP_32;
    public static final Level SNMP_32_LEVEL = Level.WARNING;
    public static final String SNMP_32_MSG = "Failed to get authentication password";

    public static int SNMP_33;
    public static final Level SNMP_33_LEVEL = Level.WARNING;
    public static final String SNMP_33_MSG = "Failed to register SNMP from mib";

    public static int SNMP_34;
    public static final Level SNMP_34_LEVEL = Level.FINE;
    public static final String SNMP_34_MSG = "SNMP agent: register SNMP from mib";

    public static int SNMP_35;
    public static final Level SNMP_35_LEVEL = Level.FINE;
    public static final String SNMP_35_MSG = "SNMP agent: unregister SNMP from mib";

    public static int SNMP_36;
    public static final Level SNMP_36_LEVEL = Level.WARNING;
    /**
     * SNMP_36 and SNMP_38 share the text and differ only in the parenthesized suffix, which is
     * therefore the only part that tells the two texts apart.
     */
    public static final String SNMP_36_MSG = "Failed to register SNMP from MBean server: {0} (to string MBean server)";

    public static int SNMP_37;
    public static final Level SNMP_37_LEVEL = Level.FINE;
    /**
     * Takes two arguments, the server name and then the server; the parenthesized suffix is fixed
     * text, not a placeholder.
     */
    public static final String SNMP_37_MSG = "SNMP agent: register SNMP from MBean server: MBean server name {0}, MBean server {1} (query m beans MBean server)";

    public static int SNMP_38;
    public static final Level SNMP_38_LEVEL = Level.WARNING;
    public static final String SNMP_38_MSG = "Failed to register SNMP from MBean server: {0} (handback element)";

    public static int SNMP_39;
    public static final Level SNMP_39_LEVEL = Level.FINE;
    public static final String SNMP_39_MSG = "SNMP agent: register SNMP from MBean server: MBean server name {0}, MBean server {1} (unregister SNMP from MBean server)";

    public static int SNMP_40;
    public static final Level SNMP_40_LEVEL = Level.FINE;
    public static final String SNMP_40_MSG = "SNMP agent: unregister SNMP from all MBean server";

    public static int SNMP_41;
    public static final Level SNMP_41_LEVEL = Level.FINE;
    public static final String SNMP_41_MSG = "SNMP timer task: run: JMX manager ID {0}, values {1}, remote servers {2}";

    public static int SNMP_42;
    public static final Level SNMP_42_LEVEL = Level.FINE;
    public static final String SNMP_42_MSG = "SNMP timer task: cancel: JMX manager ID {0}";

    public static int SNMP_43;
    public static final Level SNMP_43_LEVEL = Level.INFO;
    /**
     * INFO, unlike the FINE SNMP_31 for the same get value step, so this entry passes a default
     * INFO threshold where SNMP_31 does not.
     */
    public static final String SNMP_43_MSG = "SNMP listener remote: get value: temp {0}";

    public static int SNMP_44;
    public static final Level SNMP_44_LEVEL = Level.INFO;
    public static final String SNMP_44_MSG = "SNMP listener remote: set value: temp {0}";

    public static int SNMP_47;
    public static final Level SNMP_47_LEVEL = Level.WARNING;
    public static final String SNMP_47_MSG = "Failed to run SNMP timer task";

    public static int SNMP_48;
    public static final Level SNMP_48_LEVEL = Level.WARNING;
    public static final String SNMP_48_MSG = "Failed to run SNMP timer task: mservers {0}";

    public static int SNMP_49;
    public static final Level SNMP_49_LEVEL = Level.FINE;
    public static final String SNMP_49_MSG = "SNMP agent: unregister SNMP from MBean server: MBean server name {0}, MBean server {1}";

    public static int SNMP_50;
    public static final Level SNMP_50_LEVEL = Level.FINE;
    public static final String SNMP_50_MSG = "JMX manager: start SNMP adaptor";

    public static int SNMP_52;
    public static final Level SNMP_52_LEVEL = Level.SEVERE;
    public static final String SNMP_52_MSG = "Failed to start SNMP agent";

    /**
     * Same text and level as SNMP_52, yet a distinct id with its own fields.
     */
    public static int SNMP_53;
    public static final Level SNMP_53_LEVEL = Level.SEVERE;
    public static final String SNMP_53_MSG = "Failed to start SNMP agent";

    public static int SNMP_55;
    public static final Level SNMP_55_LEVEL = Level.SEVERE;
    public static final String SNMP_55_MSG = "Failed to initialize asn integer";

    public static int SNMP_56;
    public static final Level SNMP_56_LEVEL = Level.SEVERE;
    public static final String SNMP_56_MSG = "Failed to initialize asn OID: class name {0}";

    public static int SNMP_57;
    public static final Level SNMP_57_LEVEL = Level.INFO;
    public static final String SNMP_57_MSG = "Authenticator: authenticator";

    public static int SNMP_58;
    public static final Level SNMP_58_LEVEL = Level.INFO;
    public static final String SNMP_58_MSG = "Authenticator: authenticator: error {0}";

    public static int SNMP_59;
    public static final Level SNMP_59_LEVEL = Level.INFO;
    public static final String SNMP_59_MSG = "Authenticator: authenticator: algorithm {0}";

    public static int SNMP_60;
    public static final Level SNMP_60_LEVEL = Level.INFO;
    public static final String SNMP_60_MSG = "Authenticator: do SNMP authentication";

    public static int SNMP_74;
    public static final Level SNMP_74_LEVEL = Level.INFO;
    /**
     * The text ends in a space and holds no placeholder.
     */
    public static final String SNMP_74_MSG = "Address: ";

    static {
        // Follows the last field so that every _LEVEL field is assigned before init runs.
        ErrorMsgManager.init(JeusMessage_SNMP.class);
    }
}
