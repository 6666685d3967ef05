package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Security_Exception module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Security_Exception extends JeusMessage {

    /** module name */
    public static final String moduleName = "Security_Exception";

    /**
     * Id fields are not final, so they can be assigned at run time. Before the static block at the
     * end of this class has run, each one reads as 0, the default for int, so an id read that
     * early cannot tell messages apart.
     */
    public static int _1;
    /**
     * Every message here is a triple of fields that differ only by suffix: the bare id, _LEVEL and
     * _MSG. Add, rename or remove all three together so each id keeps its own level and text.
     * Every level in this module is SEVERE.
     */
    public static final Level _1_LEVEL = Level.SEVERE;
    /**
     * Each _MSG field is a compile-time constant, so the compiler copies its text into every class
     * that reads it. After editing a text, recompile those readers as well, or they keep the old
     * wording. Id and _LEVEL fields are not constants and are read at run time.
     */
    public static final String _1_MSG = "Security violation in serialize";

    public static int _2;
    public static final Level _2_LEVEL = Level.SEVERE;
    /**
     * Placeholders are numbered from 0 and take their arguments by position. Here {0} is the type
     * name and {1} the name, so reordering them in the text changes which value lands where.
     */
    public static final String _2_MSG = "Failed to get one service: type name {0}, name {1}";

    public static int _3;
    public static final Level _3_LEVEL = Level.SEVERE;
    public static final String _3_MSG = "Failed to add domain";

    public static int _4;
    public static final Level _4_LEVEL = Level.SEVERE;
    public static final String _4_MSG = "Failed to remove domain";

    public static int _5;
    public static final Level _5_LEVEL = Level.SEVERE;
    public static final String _5_MSG = "Domain: unset current domain failed";

    public static int _6;
    public static final Level _6_LEVEL = Level.SEVERE;
    public static final String _6_MSG = "Failed to login targeted";

    public static int _7;
    public static final Level _7_LEVEL = Level.SEVERE;
    public static final String _7_MSG = "Failed to login default";

    public static int _8;
    public static final Level _8_LEVEL = Level.SEVERE;
    public static final String _8_MSG = "Failed to check code subject (security runtime): principal name {0}";

    public static int _9;
    public static final Level _9_LEVEL = Level.SEVERE;
    public static final String _9_MSG = "Failed to initialize security network server";

    public static int _10;
    public static final Level _10_LEVEL = Level.SEVERE;
    public static final String _10_MSG = "Failed to export";

    public static int _11;
    public static final Level _11_LEVEL = Level.SEVERE;
    public static final String _11_MSG = "Failed to do send message security network server when message is null";

    public static int _12;
    public static final Level _12_LEVEL = Level.SEVERE;
    public static final String _12_MSG = "Failed to do send message security network server when streams length is 0";

    public static int _13;
    public static final Level _13_LEVEL = Level.SEVERE;
    public static final String _13_MSG = "Failed to do send message security network server";

    public static int _14;
    public static final Level _14_LEVEL = Level.SEVERE;
    /**
     * This text takes three positional arguments, {0} to {2}. Changing their count or order
     * changes what a caller has to supply for the text to read correctly.
     */
    public static final String _14_MSG = "Failed to do send message security network server: target node {0}, node {1}, port {2}";

    /**
     * Field names need not be consecutive. Only the shared name ties an id to its level and text,
     * so a new message needs a name that no field in this class uses yet.
     */
    public static int _17;
    public static final Level _17_LEVEL = Level.SEVERE;
    public static final String _17_MSG = "Failed to login EJB caller";

    public static int _18;
    public static final Level _18_LEVEL = Level.SEVERE;
    public static final String _18_MSG = "Failed to get role reference permissions PC: role name {0}";

    public static int _19;
    public static final Level _19_LEVEL = Level.SEVERE;
    public static final String _19_MSG = "Failed to run j2 EE security utility";

    public static int _20;
    public static final Level _20_LEVEL = Level.SEVERE;
    public static final String _20_MSG = "Failed to get identity from run as role: object {0}";

    public static int _25;
    public static final Level _25_LEVEL = Level.SEVERE;
    public static final String _25_MSG = "Failed to convert to internal security constraints: method name {0}";

    public static int _26;
    public static final Level _26_LEVEL = Level.SEVERE;
    public static final String _26_MSG = "Failed to do authenticate client authentication service";

    public static int _28;
    public static final Level _28_LEVEL = Level.SEVERE;
    public static final String _28_MSG = "Server security connection listener: connection allowed failed";

    public static int _29;
    public static final Level _29_LEVEL = Level.SEVERE;
    public static final String _29_MSG = "Failed to read subjects in repository: absolute path {0}";

    public static int _32;
    public static final Level _32_LEVEL = Level.SEVERE;
    public static final String _32_MSG = "Failed to do create XML persisted distributed memory authorization repository service: class name {0}";

    public static int _46;
    public static final Level _46_LEVEL = Level.SEVERE;
    public static final String _46_MSG = "Failed to write subjects to repository: absolute path {0}";

    public static int _47;
    public static final Level _47_LEVEL = Level.SEVERE;
    public static final String _47_MSG = "XML account converter: from XML tree failed: group principal {0}";

    public static int _48;
    public static final Level _48_LEVEL = Level.SEVERE;
    public static final String _48_MSG = "XML account converter: from XML tree failed";

    public static int _49;
    public static final Level _49_LEVEL = Level.SEVERE;
    public static final String _49_MSG = "Failed to validate XML account persisted distributed memory authentication repository service when principal is null";

    public static int _50;
    public static final Level _50_LEVEL = Level.SEVERE;
    public static final String _50_MSG = "Failed to validate XML account persisted distributed memory authentication repository service when edited current subject is null";

    public static int _51;
    public static final Level _51_LEVEL = Level.SEVERE;
    public static final String _51_MSG = "Failed to validate XML account persisted distributed memory authentication repository service";

    public static int _52;
    public static final Level _52_LEVEL = Level.SEVERE;
    public static final String _52_MSG = "Failed to get runtime accounts type";

    public static int _59;
    public static final Level _59_LEVEL = Level.SEVERE;
    /**
     * The text matches _122 except for the domain and context arguments. The two stay separate ids
     * so that the form with arguments and the form without can be told apart.
     */
    public static final String _59_MSG = "Failed to get policy (policy not exists): domain {0}, context ID {1}";

    public static int _68;
    public static final Level _68_LEVEL = Level.SEVERE;
    public static final String _68_MSG = "XML policies converter: from XML tree failed";

    public static int _69;
    public static final Level _69_LEVEL = Level.SEVERE;
    public static final String _69_MSG = "Failed to handle command line callback handler (unsupported callback)";

    public static int _85;
    public static final Level _85_LEVEL = Level.SEVERE;
    public static final String _85_MSG = "Failed to load login config (key): domain name {0}";

    public static int _88;
    public static final Level _88_LEVEL = Level.SEVERE;
    public static final String _88_MSG = "Failed to receive message";

    public static int _89;
    public static final Level _89_LEVEL = Level.SEVERE;
    public static final String _89_MSG = "Failed to receive request: message {0}";

    public static int _90;
    public static final Level _90_LEVEL = Level.SEVERE;
    public static final String _90_MSG = "Failed to receive reply: opcode {0}";

    public static int _91;
    public static final Level _91_LEVEL = Level.SEVERE;
    public static final String _91_MSG = "Security violation in do verify credentials password with MD 5 verification service: proof sub {0}";

    public static int _92;
    public static final Level _92_LEVEL = Level.SEVERE;
    public static final String _92_MSG = "Failed to get credential (credential factory) when password is null";

    public static int _93;
    public static final Level _93_LEVEL = Level.SEVERE;
    public static final String _93_MSG = "Security violation in check exit";

    public static int _96;
    public static final Level _96_LEVEL = Level.SEVERE;
    public static final String _96_MSG = "Invalid argument in add member: name {0}";

    public static int _97;
    public static final Level _97_LEVEL = Level.SEVERE;
    /**
     * The text is identical to _93. Only the id distinguishes the two reports, so merging them by
     * text would make the two sources indistinguishable.
     */
    public static final String _97_MSG = "Security violation in check exit";

    public static int _98;
    public static final Level _98_LEVEL = Level.SEVERE;
    public static final String _98_MSG = "Failed to get credential (credential factory)";

    public static int _99;
    public static final Level _99_LEVEL = Level.SEVERE;
    public static final String _99_MSG = "Invalid argument in create password: p expression {0}";

    public static int _100;
    public static final Level _100_LEVEL = Level.SEVERE;
    public static final String _100_MSG = "Invalid argument in create password: enc algo {0}";

    public static int _101;
    public static final Level _101_LEVEL = Level.SEVERE;
    public static final String _101_MSG = "Failed to authenticate";

    public static int _102;
    public static final Level _102_LEVEL = Level.SEVERE;
    public static final String _102_MSG = "Failed to get subject name";

    public static int _103;
    public static final Level _103_LEVEL = Level.SEVERE;
    public static final String _103_MSG = "Security violation in verify credentials";

    public static int _104;
    public static final Level _104_LEVEL = Level.SEVERE;
    public static final String _104_MSG = "Failed to install security";

    public static int _105;
    public static final Level _105_LEVEL = Level.SEVERE;
    /**
     * The text is identical to _104. As with _93 and _97, the separate ids are what keep the two
     * reports apart.
     */
    public static final String _105_MSG = "Failed to install security";

    public static int _111;
    public static final Level _111_LEVEL = Level.SEVERE;
    public static final String _111_MSG = "Failed to get attribute (attribute not found): attribute {0}";

    public static int _112;
    public static final Level _112_LEVEL = Level.SEVERE;
    public static final String _112_MSG = "Failed to invoke generic m bean: action name {0}";

    public static int _113;
    public static final Level _113_LEVEL = Level.SEVERE;
    public static final String _113_MSG = "Failed to set attribute (invalid attribute value): class name {0}, attribute type {1}";

    public static int _114;
    public static final Level _114_LEVEL = Level.SEVERE;
    public static final String _114_MSG = "Failed to set attribute (attribute not found): attribute name {0}";

    public static int _116;
    public static final Level _116_LEVEL = Level.SEVERE;
    public static final String _116_MSG = "Failed to load login cache file: line {0}";

    public static int _117;
    public static final Level _117_LEVEL = Level.SEVERE;
    public static final String _117_MSG = "Failed to get username password";

    public static int _118;
    public static final Level _118_LEVEL = Level.SEVERE;
    public static final String _118_MSG = "Failed to remove login cache file: target {0}, path {1}";

    public static int _119;
    public static final Level _119_LEVEL = Level.SEVERE;
    public static final String _119_MSG = "Failed to get username password: encrypted username password {0}";

    public static int _122;
    public static final Level _122_LEVEL = Level.SEVERE;
    public static final String _122_MSG = "Failed to get policy (policy not exists)";

    public static int _123;
    public static final Level _123_LEVEL = Level.SEVERE;
    public static final String _123_MSG = "Failed to add policy";

    public static int _124;
    public static final Level _124_LEVEL = Level.SEVERE;
    /**
     * _124 to _127 all report a failed remove of a policy. Each covers a different case (null
     * policy, missing policy, null context id, missing policy for a given context id), so each
     * keeps its own id.
     */
    public static final String _124_MSG = "Failed to remove policy when policy is null";

    public static int _125;
    public static final Level _125_LEVEL = Level.SEVERE;
    public static final String _125_MSG = "Failed to remove policy (policy not exists)";

    public static int _126;
    public static final Level _126_LEVEL = Level.SEVERE;
    public static final String _126_MSG = "Failed to remove policy when context ID is null";

    public static int _127;
    public static final Level _127_LEVEL = Level.SEVERE;
    public static final String _127_MSG = "Failed to remove policy (policy not exists): context ID {0}";

    public static int _128;
    public static final Level _128_LEVEL = Level.SEVERE;
    public static final String _128_MSG = "Failed to invoke constructor with strings reflection utility: type name {0}";

    public static int _129;
    public static final Level _129_LEVEL = Level.SEVERE;
    public static final String _129_MSG = "Failed to invoke constructor reflection utility: type name {0}";

    public static int _130;
    public static final Level _130_LEVEL = Level.SEVERE;
    public static final String _130_MSG = "Failed to invoke method with strings reflection utility: method name {0}";

    public static int _131;
    public static final Level _131_LEVEL = Level.SEVERE;
    public static final String _131_MSG = "Failed to convert from stream: string {0}";

    public static int _132;
    public static final Level _132_LEVEL = Level.SEVERE;
    public static final String _132_MSG = "Failed to do process message security net utility: method name {0}, class name {1}, opcode {2}";

    public static int _133;
    public static final Level _133_LEVEL = Level.SEVERE;
    public static final String _133_MSG = "Failed to send message";

    public static int _134;
    public static final Level _134_LEVEL = Level.SEVERE;
    public static final String _134_MSG = "Failed to add subject";

    public static int _135;
    public static final Level _135_LEVEL = Level.SEVERE;
    public static final String _135_MSG = "Failed to remove subject when subject is null";

    public static int _136;
    public static final Level _136_LEVEL = Level.SEVERE;
    public static final String _136_MSG = "Failed to remove subject when principal is null";

    public static int _137;
    public static final Level _137_LEVEL = Level.SEVERE;
    public static final String _137_MSG = "Failed to remove subject (subject not exists): principal name {0}";

    public static int _138;
    public static final Level _138_LEVEL = Level.SEVERE;
    public static final String _138_MSG = "Failed to get subject";

    public static int _139;
    public static final Level _139_LEVEL = Level.SEVERE;
    public static final String _139_MSG = "Failed to get subject (subject not exists): subject name {0}, current domain name {1}";

    public static int _140;
    public static final Level _140_LEVEL = Level.SEVERE;
    public static final String _140_MSG = "Failed to add user to group";

    public static int _141;
    public static final Level _141_LEVEL = Level.SEVERE;
    public static final String _141_MSG = "Failed to add user to group (group not exists): group name {0}, current domain name {1}";

    public static int _142;
    public static final Level _142_LEVEL = Level.SEVERE;
    public static final String _142_MSG = "Failed to add group";

    public static int _145;
    public static final Level _145_LEVEL = Level.SEVERE;
    public static final String _145_MSG = "Security violation in get cert in key store: user {0}";

    public static int _146;
    public static final Level _146_LEVEL = Level.SEVERE;
    public static final String _146_MSG = "Security violation in get certificates: user {0}";

    public static int _151;
    public static final Level _151_LEVEL = Level.SEVERE;
    public static final String _151_MSG = "Failed to get authenticated subject (subject not exists): client connection info {0}, main principal {1}";

    public static int _153;
    public static final Level _153_LEVEL = Level.SEVERE;
    public static final String _153_MSG = "Security violation in authenticate with connection";

    public static int _210;
    public static final Level _210_LEVEL = Level.SEVERE;
    public static final String _210_MSG = "Failed to check accept";

    public static int _211;
    public static final Level _211_LEVEL = Level.SEVERE;
    public static final String _211_MSG = "Failed to check connect";

    public static int _212;
    public static final Level _212_LEVEL = Level.SEVERE;
    public static final String _212_MSG = "Failed to check listen";

    public static int _214;
    public static final Level _214_LEVEL = Level.SEVERE;
    public static final String _214_MSG = "Failed to validate ordered (assertion)";

    public static int _215;
    public static final Level _215_LEVEL = Level.SEVERE;
    /**
     * In this text {0} holds the subject, {1} the permission and {2} the context. Keep the indices
     * in that order so arguments passed by position read correctly in the sentence.
     */
    public static final String _215_MSG = "Authorization failed: {0} does not hold {1} in context {2}";

    static {
        // This block sits after every field declaration, so all _LEVEL fields, which are not
        // compile-time constants, already hold Level.SEVERE when init runs. If it were moved above
        // them, those fields would still be null at that point. The block runs once, on first
        // initialization of this class.
        ErrorMsgManager.init(JeusMessage_Security_Exception.class);
    }
}
