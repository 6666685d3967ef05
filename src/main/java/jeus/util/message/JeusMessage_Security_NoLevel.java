package jeus.util.message;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Security_NoLevel module that are not logged. Each message is an id field and a <tt>_MSG</tt>
 * field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Security_NoLevel extends JeusMessage {

    /** module name */
    public static final String moduleName = "Security_NoLevel";

    /**
     * Messages in this module are pairs of an id field and a _MSG field, with no _LEVEL field. As
     * in the other message classes, the id field is not final and reads 0 until the static block
     * at the end has run.
     */
    public static int _5001;
    /**
     * Texts ending in a colon and a space work as labels. The trailing space keeps the label apart
     * from whatever follows it, so keep it when editing the text.
     */
    public static final String _5001_MSG = "Newline: ";

    public static int _5002;
    public static final String _5002_MSG = "ID: ";

    /**
     * The same text is shared by _5003, _5004 and _5012. Only the id tells these uses apart, so
     * keep them as separate fields rather than merging them by text.
     */
    public static int _5003;
    public static final String _5003_MSG = "Environment: to string";

    public static int _5004;
    public static final String _5004_MSG = "Environment: to string";

    public static int _5005;
    public static final String _5005_MSG = "VM name: ";

    public static int _5006;
    public static final String _5006_MSG = "Security protocol version: ";

    public static int _5007;
    public static final String _5007_MSG = "Local host name: ";

    public static int _5008;
    public static final String _5008_MSG = "Master: ";

    public static int _5009;
    public static final String _5009_MSG = "Slave: ";

    public static int _5010;
    public static final String _5010_MSG = "Client: ";

    public static int _5011;
    public static final String _5011_MSG = "Default domain name: ";

    public static int _5012;
    public static final String _5012_MSG = "Environment: to string";

    public static int _5013;
    public static final String _5013_MSG = "Base security port: ";

    public static int _5014;
    public static final String _5014_MSG = "Host names: ";

    public static int _5015;
    public static final String _5015_MSG = "Remote base security ports: ";

    public static int _5016;
    public static final String _5016_MSG = "Base security configuration directory: ";

    public static int _5017;
    public static final String _5017_MSG = "JAAS callback handler: ";

    public static int _5018;
    public static final String _5018_MSG = "Requires local authentication: ";

    public static int _5019;
    public static final String _5019_MSG = "Requires secure connection: ";

    public static int _5020;
    public static final String _5020_MSG = "Requires security management: ";

    public static int _5021;
    public static final String _5021_MSG = "Environment: message";

    public static int _5030;
    public static final String _5030_MSG = "Event: event";

    public static int _5031;
    public static final String _5031_MSG = "Newline: ";

    public static int _5032;
    public static final String _5032_MSG = "Domain: ";

    public static int _5033;
    public static final String _5033_MSG = "Event: to string";

    public static int _5034;
    public static final String _5034_MSG = "Error message: ";

    public static int _5035;
    public static final String _5035_MSG = "Type: ";

    public static int _5036;
    public static final String _5036_MSG = "Level name: ";

    public static int _5037;
    public static final String _5037_MSG = "Source: ";

    public static int _5038;
    public static final String _5038_MSG = "Trowable: ";

    public static int _5039;
    public static final String _5039_MSG = "Key: ";

    public static int _5040;
    public static final String _5040_MSG = "Newline: ";

    public static int _5041;
    public static final String _5041_MSG = "Policy: to string";

    public static int _5042;
    public static final String _5042_MSG = "Policy: to string";

    public static int _5043;
    public static final String _5043_MSG = "Policy: to string";

    public static int _5044;
    public static final String _5044_MSG = "Policy: to string";

    public static int _5045;
    /**
     * This text takes six positional arguments, {0} to {5}. Adding, dropping or reordering
     * placeholders changes what every caller has to pass.
     */
    public static final String _5045_MSG = "Network message: to string: class name {0}, opcode {1}, broadcasted {2}, broadcast type {3}, subject {4}, arguments {5}";

    public static int _5051;
    public static final String _5051_MSG = "Permission map: message";

    public static int _5052;
    public static final String _5052_MSG = "Permission map: message";

    public static int _5053;
    public static final String _5053_MSG = "Permission map: message";

    public static int _5054;
    public static final String _5054_MSG = "Permission map: message";

    public static int _5061;
    public static final String _5061_MSG = "Service: service";

    public static int _5062;
    public static final String _5062_MSG = "Service: get state when created";

    public static int _5063;
    public static final String _5063_MSG = "Service: get state when destroyed";

    public static int _5064;
    public static final String _5064_MSG = "Service: get state";

    public static int _5065;
    public static final String _5065_MSG = "Service: get m bean info";

    public static int _5066;
    public static final String _5066_MSG = "Append n: ";

    public static int _5067;
    public static final String _5067_MSG = "Service: to string";

    public static int _5068;
    public static final String _5068_MSG = "Service: to string";

    public static int _5069;
    public static final String _5069_MSG = "Service: to string";

    public static int _5070;
    public static final String _5070_MSG = "Service: to string";

    public static int _5071;
    public static final String _5071_MSG = "Service: to string";

    public static int _5081;
    public static final String _5081_MSG = "Event: message";

    public static int _5082;
    public static final String _5082_MSG = "Event: message";

    public static int _5083;
    public static final String _5083_MSG = "Event: message";

    public static int _5084;
    public static final String _5084_MSG = "Event: message";

    public static int _5085;
    public static final String _5085_MSG = "Event: message";

    public static int _5091;
    public static final String _5091_MSG = "Error message: ";

    public static int _5092;
    public static final String _5092_MSG = "Permission map: to string";

    public static int _5093;
    public static final String _5093_MSG = "Permission map: to string when not next";

    public static int _5094;
    public static final String _5094_MSG = "Permission map: to string";

    public static int _5111;
    public static final String _5111_MSG = "Command line callback handler: handle";

    public static int _5112;
    public static final String _5112_MSG = "Command line callback handler: handle";

    public static int _5113;
    public static final String _5113_MSG = "Command line callback handler: handle";

    public static int _5131;
    /**
     * The three arguments map in order to {0} min, {1} max and {2} timeout.
     */
    public static final String _5131_MSG = "Cache info: to string: min {0}, max {1}, timeout {2}";

    public static int _5133;
    public static final String _5133_MSG = "Group principal: to string";

    public static int _5134;
    public static final String _5134_MSG = "Group principal: message";

    public static int _5141;
    public static final String _5141_MSG = "Password: to string: algorithm {0}, password {1}";

    public static int _5142;
    /**
     * This differs from _5141 only by a third argument, {2}. Choose between the two by how many
     * values are supplied.
     */
    public static final String _5142_MSG = "Password: to string: algorithm {0}, password {1}, seed for hash {2}";

    public static int _5143;
    public static final String _5143_MSG = "Storage entry: to string: start add {0}, length {1}";

    public static int _5161;
    public static final String _5161_MSG = "Checked permission wrapper: to string";

    public static int _5162;
    public static final String _5162_MSG = "Checked permission wrapper: to string";

    public static int _5163;
    public static final String _5163_MSG = "Checked permission wrapper: to string";

    public static int _5164;
    public static final String _5164_MSG = "Check: ";

    public static int _5165;
    public static final String _5165_MSG = "Check: ";

    static {
        // A _MSG constant is inlined into its readers, so reading one alone does not initialize
        // this class and does not run this block. Only reading an id field does, and until then
        // every id reads 0.
        ErrorMsgManager.init(JeusMessage_Security_NoLevel.class);
    }
}
