package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB8 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Not final, because ErrorMsgManager.init assigns every id field while this class initializes.
     * Until the static block at the end has run, the field still holds its default of 0. Reading
     * it from another class starts that initialization.
     */
    public static int _5050;
    /**
     * Level.SEVERE is a field read, not a compile-time constant, so each _LEVEL field is set only
     * as the static initializers run in textual order. It has to stay above the static block so it
     * is non-null while init runs.
     */
    public static final Level _5050_LEVEL = Level.SEVERE;
    /**
     * A compile-time constant, so code that reads it directly gets the text inlined when that code
     * is compiled. Editing the text means rebuilding those readers. The three placeholders, {0} to
     * {2}, are fixed in the order module ID, bean name, EJB type.
     */
    public static final String _5050_MSG = "Failed to deploy bean (EJB deployment): module ID {0}, bean name {1}, EJB type {2}";

    public static int _5051;
    public static final Level _5051_LEVEL = Level.SEVERE;
    public static final String _5051_MSG = "Failed to create EJB 3 module (EJB deployment): module ID {0}";

    public static int _5052;
    /**
     * FINE sits below INFO in java.util.logging, so this message and the other FINE ones appear
     * only once the logger level is FINE or lower.
     */
    public static final Level _5052_LEVEL = Level.FINE;
    public static final String _5052_MSG = "Active manager: initialize";

    public static int _5054;
    public static final Level _5054_LEVEL = Level.FINE;
    public static final String _5054_MSG = "EJB server: initialize";

    public static int _5055;
    public static final Level _5055_LEVEL = Level.WARNING;
    public static final String _5055_MSG = "Failed to initialize EJB server";

    public static int _5060;
    public static final Level _5060_LEVEL = Level.FINE;
    public static final String _5060_MSG = "EJB engine: start passivation task";

    public static int _5061;
    public static final Level _5061_LEVEL = Level.WARNING;
    public static final String _5061_MSG = "Failed to start passivation task";

    public static int _5066;
    public static final Level _5066_LEVEL = Level.SEVERE;
    public static final String _5066_MSG = "Failed to initialize EJB engine (EJB server)";

    public static int _5067;
    public static final Level _5067_LEVEL = Level.FINE;
    public static final String _5067_MSG = "EJB engine: initialize";

    public static int _5076;
    public static final Level _5076_LEVEL = Level.SEVERE;
    /**
     * Shares its opening with _5078. Only the trailing clause tells the two add-deploying-module
     * failures apart in the text.
     */
    public static final String _5076_MSG = "Failed to add deploying module (EJB deployment): module ID {0} when contains";

    public static int _5077;
    public static final Level _5077_LEVEL = Level.FINE;
    public static final String _5077_MSG = "EJB engine: get container: module ID {0}";

    public static int _5078;
    public static final Level _5078_LEVEL = Level.SEVERE;
    public static final String _5078_MSG = "Failed to add deploying module (EJB deployment): module ID {0} when get is set and graceful redeployment information is null";

    public static int _5079;
    public static final Level _5079_LEVEL = Level.WARNING;
    public static final String _5079_MSG = "Failed to init root class loader";

    public static int _5087;
    public static final Level _5087_LEVEL = Level.SEVERE;
    public static final String _5087_MSG = "Failed to invoke method server (EJB server): parameter classes name {0}";

    public static int _5090;
    public static final Level _5090_LEVEL = Level.SEVERE;
    public static final String _5090_MSG = "Failed to get object from string (EJB server): {0}";

    public static int _5091;
    public static final Level _5091_LEVEL = Level.SEVERE;
    public static final String _5091_MSG = "Failed to get object from string (EJB server): class loader {0}";

    public static int _5098;
    public static final Level _5098_LEVEL = Level.FINE;
    public static final String _5098_MSG = "EJB 3 module: create: module ID {0} (add deploying module EJB engine)";

    public static int _5099;
    public static final Level _5099_LEVEL = Level.FINE;
    /**
     * Same text as _5098, and _5202 likewise repeats _5142. Each id is its own field, so editing
     * one text leaves its twin unchanged.
     */
    public static final String _5099_MSG = "EJB 3 module: create: module ID {0} (add deploying module EJB engine)";

    public static int _5103;
    public static final Level _5103_LEVEL = Level.FINE;
    public static final String _5103_MSG = "EJB 3 module: create";

    public static int _5123;
    public static final Level _5123_LEVEL = Level.FINE;
    public static final String _5123_MSG = "EJB 3 module: make security policy: get EJB policy from module info";

    public static int _5124;
    public static final Level _5124_LEVEL = Level.FINE;
    public static final String _5124_MSG = "EJB 3 module: make security policy: EJB server exception";

    public static int _5125;
    public static final Level _5125_LEVEL = Level.SEVERE;
    public static final String _5125_MSG = "Failed to make security policy (EJB server)";

    public static int _5126;
    public static final Level _5126_LEVEL = Level.FINE;
    public static final String _5126_MSG = "EJB server: deploy: get trans attribute container transaction type";

    public static int _5127;
    public static final Level _5127_LEVEL = Level.FINE;
    public static final String _5127_MSG = "EJB server: deploy: method full name {0}, EJB name {1}, state {2}";

    public static int _5128;
    public static final Level _5128_LEVEL = Level.FINE;
    public static final String _5128_MSG = "EJB server: deploy: process webservice service refs";

    public static int _5130;
    public static final Level _5130_LEVEL = Level.FINE;
    public static final String _5130_MSG = "EJB server: deploy: bean name {0}";

    public static int _5131;
    public static final Level _5131_LEVEL = Level.SEVERE;
    public static final String _5131_MSG = "Failed to check primary key class (EJBSQL generator): module ID {0}";

    public static int _5132;
    public static final Level _5132_LEVEL = Level.FINE;
    public static final String _5132_MSG = "EJB server: deploy: check primary key class";

    public static int _5134;
    public static final Level _5134_LEVEL = Level.WARNING;
    public static final String _5134_MSG = "Failed to create EJB 3 module: module ID {0}";

    public static int _5142;
    public static final Level _5142_LEVEL = Level.FINE;
    public static final String _5142_MSG = "EJB 3 module: create: module ID {0} (remove deploying module EJB engine)";

    public static int _5143;
    public static final Level _5143_LEVEL = Level.FINE;
    public static final String _5143_MSG = "EJB 3 module: create: module ID {0} (set status)";

    public static int _5145;
    public static final Level _5145_LEVEL = Level.SEVERE;
    public static final String _5145_MSG = "Failed to check primary key class (EJBSQL generator): primary key class name {0}";

    public static int _5146;
    public static final Level _5146_LEVEL = Level.SEVERE;
    /**
     * Identical to _5145. Either one can be edited without touching the other.
     */
    public static final String _5146_MSG = "Failed to check primary key class (EJBSQL generator): primary key class name {0}";

    public static int _5149;
    public static final Level _5149_LEVEL = Level.FINE;
    public static final String _5149_MSG = "EJB 3 module: get method full name: method full name {0}, method full name {1}";

    public static int _5156;
    public static final Level _5156_LEVEL = Level.FINE;
    public static final String _5156_MSG = "EJB 3 module: stop: module ID {0}";

    public static int _5158;
    public static final Level _5158_LEVEL = Level.FINE;
    public static final String _5158_MSG = "EJB 3 module: destroy: module ID {0}";

    public static int _5169;
    public static final Level _5169_LEVEL = Level.FINE;
    public static final String _5169_MSG = "EJB 3 module: destroy module";

    public static int _5170;
    public static final Level _5170_LEVEL = Level.WARNING;
    public static final String _5170_MSG = "Failed to destroy module";

    public static int _5177;
    public static final Level _5177_LEVEL = Level.FINE;
    public static final String _5177_MSG = "EJB engine: shutdown: destroy m bean engine mo";

    public static int _5183;
    public static final Level _5183_LEVEL = Level.FINE;
    public static final String _5183_MSG = "EJB engine: shutdown: cancer passivation task";

    public static int _5187;
    public static final Level _5187_LEVEL = Level.FINE;
    public static final String _5187_MSG = "EJB 3 module: deploy bean: module ID {0}, bean name {1}";

    public static int _5191;
    public static final Level _5191_LEVEL = Level.FINE;
    public static final String _5191_MSG = "EJB 3 module: destroy containers: EJB ID {0}";

    public static int _5194;
    public static final Level _5194_LEVEL = Level.WARNING;
    public static final String _5194_MSG = "Passivation task: inner run failed";

    public static int _5195;
    public static final Level _5195_LEVEL = Level.SEVERE;
    public static final String _5195_MSG = "EJB engine: main failed";

    public static int _5202;
    public static final Level _5202_LEVEL = Level.FINE;
    public static final String _5202_MSG = "EJB 3 module: create: module ID {0} (remove deploying module EJB engine)";

    public static int _5204;
    public static final Level _5204_LEVEL = Level.FINE;
    public static final String _5204_MSG = "EJB module deployer: deploy EJB exploded: module ID {0}";

    public static int _5205;
    public static final Level _5205_LEVEL = Level.FINE;
    public static final String _5205_MSG = "EJB module deployer: deploy EJB exploded";

    public static int _5206;
    public static final Level _5206_LEVEL = Level.WARNING;
    public static final String _5206_MSG = "Failed to make client view files: {0}";

    public static int _5208;
    public static final Level _5208_LEVEL = Level.WARNING;
    public static final String _5208_MSG = "Failed to shutdown EJB engine: shutdown now async dispatch executor";

    public static int _5209;
    public static final Level _5209_LEVEL = Level.WARNING;
    public static final String _5209_MSG = "Failed to shutdown EJB engine: remove domain listener";

    public static int _5210;
    public static final Level _5210_LEVEL = Level.WARNING;
    public static final String _5210_MSG = "Failed to create business home";

    public static int _5211;
    public static final Level _5211_LEVEL = Level.WARNING;
    public static final String _5211_MSG = "Failed to find by instance key";

    public static int _5212;
    public static final Level _5212_LEVEL = Level.FINE;
    public static final String _5212_MSG = "EJB module deployer: undeploy internal: module class loader {0}";

    public static int _5301;
    public static final Level _5301_LEVEL = Level.FINE;
    public static final String _5301_MSG = "Bean schema: sort relations";

    public static int _5302;
    public static final Level _5302_LEVEL = Level.FINE;
    public static final String _5302_MSG = "Bean schema: set CMR field name: cmr name {0}, rdesc {1}";

    public static int _5351;
    public static final Level _5351_LEVEL = Level.FINE;
    public static final String _5351_MSG = "EJB creator for CMP 20: create: bean {0}";

    public static int _5352;
    public static final Level _5352_LEVEL = Level.FINE;
    public static final String _5352_MSG = "EJB creator for CMP 20: create";

    public static int _5353;
    public static final Level _5353_LEVEL = Level.WARNING;
    public static final String _5353_MSG = "Failed to create EJB creator for CMP 20: bean {0} (container exception)";

    public static int _5354;
    public static final Level _5354_LEVEL = Level.WARNING;
    /**
     * Identical to _5353, bean name in {0} for both.
     */
    public static final String _5354_MSG = "Failed to create EJB creator for CMP 20: bean {0} (container exception)";

    public static int _5401;
    public static final Level _5401_LEVEL = Level.FINE;
    public static final String _5401_MSG = "CMR field RW: set pair container: module name {0}";

    public static int _5402;
    /**
     * The only INFO message in this class. It passes a logger left at INFO, while the FINE
     * messages around it do not.
     */
    public static final Level _5402_LEVEL = Level.INFO;
    public static final String _5402_MSG = "CMR field RW: read";

    public static int _5451;
    public static final Level _5451_LEVEL = Level.WARNING;
    public static final String _5451_MSG = "Failed to init creator";

    public static int _5452;
    public static final Level _5452_LEVEL = Level.WARNING;
    public static final String _5452_MSG = "Failed to create BLOBCLOB";

    public static int _5501;
    /**
     * Has the same field name as _5501 in JeusMessage_EJB9, which carries a different level and
     * text. The class a caller names decides which one it gets.
     */
    public static final Level _5501_LEVEL = Level.FINE;
    public static final String _5501_MSG = "EJB engine: create engine";

    static {
        // Must stay the last static member. Static initializers run in textual order, so a _LEVEL
        // field declared below this block would still be null while init runs. Reading only a _MSG
        // field does not trigger this block, because those constants are inlined.
        ErrorMsgManager.init(JeusMessage_EJB8.class);
    }
}
