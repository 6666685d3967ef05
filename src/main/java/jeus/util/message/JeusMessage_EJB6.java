package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB6 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * This class holds the EJB ids from 4004 upward, and its moduleName is "EJB", the same as the
     * class holding the lower ids. As there, the id fields stay non-final and start at 0 until
     * ErrorMsgManager has run.
     */
    public static int _4004;
    public static final Level _4004_LEVEL = Level.SEVERE;
    public static final String _4004_MSG = "Failed to create EJB bean";

    public static int _4007;
    public static final Level _4007_LEVEL = Level.FINE;
    public static final String _4007_MSG = "Message driven container: undeploy: unregister";

    public static int _4012;
    public static final Level _4012_LEVEL = Level.WARNING;
    public static final String _4012_MSG = "Failed to stop service: module ID {0}";

    public static int _4017;
    public static final Level _4017_LEVEL = Level.FINE;
    public static final String _4017_MSG = "Message driven container: undeploy: pre invoke transaction";

    public static int _4018;
    public static final Level _4018_LEVEL = Level.FINE;
    public static final String _4018_MSG = "Message driven container: pre invoke";

    /**
     * This is SEVERE, while its traced counterpart _4022 is FINE.
     */
    public static int _4021;
    public static final Level _4021_LEVEL = Level.SEVERE;
    public static final String _4021_MSG = "MDB transaction interceptor: pre invoke transaction failed";

    public static int _4022;
    public static final Level _4022_LEVEL = Level.FINE;
    public static final String _4022_MSG = "MDB transaction interceptor: pre invoke transaction";

    public static int _4023;
    public static final Level _4023_LEVEL = Level.FINE;
    public static final String _4023_MSG = "Message driven container: post invoke";

    public static int _4024;
    public static final Level _4024_LEVEL = Level.WARNING;
    public static final String _4024_MSG = "Failed to post invoke: post transaction filter";

    public static int _4025;
    public static final Level _4025_LEVEL = Level.WARNING;
    public static final String _4025_MSG = "Failed to post invoke";

    public static int _4027;
    public static final Level _4027_LEVEL = Level.FINE;
    public static final String _4027_MSG = "Message driven container: passivator";

    public static int _4030;
    public static final Level _4030_LEVEL = Level.FINE;
    public static final String _4030_MSG = "MDB transaction interceptor: pre transaction filter: get simple name class";

    /**
     * This is the only pre-filter step that takes a value: the transaction attribute as {0}.
     */
    public static int _4031;
    public static final Level _4031_LEVEL = Level.FINE;
    public static final String _4031_MSG = "MDB transaction interceptor: pre transaction filter: transaction attribute {0}";

    public static int _4032;
    public static final Level _4032_LEVEL = Level.FINE;
    public static final String _4032_MSG = "MDB transaction interceptor: pre transaction filter: begin transaction manager";

    public static int _4033;
    public static final Level _4033_LEVEL = Level.FINE;
    public static final String _4033_MSG = "MDB transaction interceptor: pre transaction filter: get session EJB connection";

    /**
     * This takes the same single argument as _4031, so the failure line carries the attribute that
     * was being applied.
     */
    public static int _4034;
    public static final Level _4034_LEVEL = Level.SEVERE;
    public static final String _4034_MSG = "MDB transaction interceptor: pre transaction filter failed: transaction attribute {0}";

    public static int _4035;
    public static final Level _4035_LEVEL = Level.WARNING;
    public static final String _4035_MSG = "MDB transaction interceptor: pre transaction filter failed: container exception";

    public static int _4036;
    public static final Level _4036_LEVEL = Level.SEVERE;
    public static final String _4036_MSG = "MDB transaction interceptor: pre transaction filter failed";

    public static int _4037;
    public static final Level _4037_LEVEL = Level.FINE;
    public static final String _4037_MSG = "MDB transaction interceptor: pre transaction filter: pre invoke transaction";

    public static int _4039;
    public static final Level _4039_LEVEL = Level.SEVERE;
    public static final String _4039_MSG = "Message driven container: before delivery failed when default engine is set and not running";

    /**
     * This takes two arguments in order: the method as {0} and the transaction attribute as {1}.
     */
    public static int _4040;
    public static final Level _4040_LEVEL = Level.FINE;
    public static final String _4040_MSG = "Message driven container: before delivery: method {0}, transaction attribute {1}";

    public static int _4041;
    public static final Level _4041_LEVEL = Level.FINE;
    public static final String _4041_MSG = "Message driven container: before delivery: suspend transaction manager";

    public static int _4042;
    public static final Level _4042_LEVEL = Level.FINE;
    public static final String _4042_MSG = "Message driven container: before delivery: begin transaction manager";

    public static int _4043;
    public static final Level _4043_LEVEL = Level.FINE;
    public static final String _4043_MSG = "Message driven container: before delivery: EJB exception";

    /**
     * This takes four arguments, and callers must keep this order: module ID, bean name, method
     * name, transaction attribute.
     */
    public static int _4044;
    public static final Level _4044_LEVEL = Level.FINE;
    public static final String _4044_MSG = "Message driven container: after delivery: module ID {0}, bean name {1}, method name {2}, transaction attribute {3}";

    public static int _4045;
    public static final Level _4045_LEVEL = Level.SEVERE;
    public static final String _4045_MSG = "Message driven container: before delivery failed";

    public static int _4049;
    public static final Level _4049_LEVEL = Level.FINE;
    public static final String _4049_MSG = "MDB transaction interceptor: post invoke transaction";

    public static int _4050;
    public static final Level _4050_LEVEL = Level.SEVERE;
    public static final String _4050_MSG = "Failed to post invoke transaction";

    /**
     * _4051, _4054, _4055 and _4059 share this text and level. _4030 differs only in saying "pre"
     * instead of "post".
     */
    public static int _4051;
    public static final Level _4051_LEVEL = Level.FINE;
    public static final String _4051_MSG = "MDB transaction interceptor: post transaction filter: get simple name class";

    public static int _4052;
    public static final Level _4052_LEVEL = Level.FINE;
    public static final String _4052_MSG = "MDB transaction interceptor: post transaction filter: rollback transaction";

    public static int _4054;
    public static final Level _4054_LEVEL = Level.FINE;
    public static final String _4054_MSG = "MDB transaction interceptor: post transaction filter: get simple name class";

    public static int _4055;
    public static final Level _4055_LEVEL = Level.FINE;
    public static final String _4055_MSG = "MDB transaction interceptor: post transaction filter: get simple name class";

    public static int _4056;
    public static final Level _4056_LEVEL = Level.FINE;
    public static final String _4056_MSG = "MDB transaction interceptor: post transaction filter: equals transaction";

    /**
     * This has the same text and level as _4052.
     */
    public static int _4057;
    public static final Level _4057_LEVEL = Level.FINE;
    public static final String _4057_MSG = "MDB transaction interceptor: post transaction filter: rollback transaction";

    public static int _4059;
    public static final Level _4059_LEVEL = Level.FINE;
    public static final String _4059_MSG = "MDB transaction interceptor: post transaction filter: get simple name class";

    public static int _4060;
    public static final Level _4060_LEVEL = Level.FINE;
    public static final String _4060_MSG = "MDB transaction interceptor: post transaction filter: get status transaction";

    public static int _4062;
    public static final Level _4062_LEVEL = Level.FINE;
    public static final String _4062_MSG = "MDB transaction interceptor: post transaction filter: commit transaction";

    public static int _4064;
    public static final Level _4064_LEVEL = Level.FINE;
    public static final String _4064_MSG = "MDB transaction interceptor: post transaction filter: container exception";

    public static int _4065;
    public static final Level _4065_LEVEL = Level.SEVERE;
    public static final String _4065_MSG = "Failed to post transaction filter: transaction attribute {0}";

    /**
     * This has the same text and level as _4302.
     */
    public static int _4066;
    public static final Level _4066_LEVEL = Level.SEVERE;
    public static final String _4066_MSG = "Failed to post transaction filter";

    public static int _4067;
    public static final Level _4067_LEVEL = Level.FINE;
    public static final String _4067_MSG = "MDB transaction interceptor: post transaction filter";

    public static int _4083;
    public static final Level _4083_LEVEL = Level.FINE;
    public static final String _4083_MSG = "Message driven container: after delivery";

    /**
     * This takes three arguments, the same first three as _4044 and in the same order; the
     * transaction attribute is left out.
     */
    public static int _4085;
    public static final Level _4085_LEVEL = Level.WARNING;
    public static final String _4085_MSG = "Message driven container: after delivery failed: module ID {0}, bean name {1}, method name {2}";

    public static int _4087;
    public static final Level _4087_LEVEL = Level.FINE;
    public static final String _4087_MSG = "Message driven container: create EJB bean: context {0}";

    public static int _4088;
    public static final Level _4088_LEVEL = Level.FINE;
    public static final String _4088_MSG = "Message driven container: before remove: bean {0}";

    public static int _4089;
    public static final Level _4089_LEVEL = Level.FINE;
    public static final String _4089_MSG = "Stateful session container: discard object: session ID {0}";

    public static int _4094;
    public static final Level _4094_LEVEL = Level.FINE;
    public static final String _4094_MSG = "Standalone EJB container: initialize: get property";

    public static int _4095;
    public static final Level _4095_LEVEL = Level.FINE;
    public static final String _4095_MSG = "Standalone EJB container: initialize: module file {0}";

    /**
     * This takes the same module file argument as _4095. Only the parenthesised suffix separates
     * the two texts.
     */
    public static int _4096;
    public static final Level _4096_LEVEL = Level.FINE;
    public static final String _4096_MSG = "Standalone EJB container: initialize: module file {0} (current time millis)";

    public static int _4097;
    public static final Level _4097_LEVEL = Level.WARNING;
    public static final String _4097_MSG = "Failed to initialize standalone EJB container: module file {0}";

    public static int _4098;
    public static final Level _4098_LEVEL = Level.FINE;
    public static final String _4098_MSG = "Standalone EJB container: initialize: elapsed time {0}";

    /**
     * This takes no arguments, although it sits between messages that each take one.
     */
    public static int _4099;
    public static final Level _4099_LEVEL = Level.FINE;
    public static final String _4099_MSG = "Standalone EJB container: initialize: string builder";

    public static int _4100;
    public static final Level _4100_LEVEL = Level.WARNING;
    public static final String _4100_MSG = "Failed to initialize standalone EJB container: archive URI {0}";

    public static int _4101;
    public static final Level _4101_LEVEL = Level.FINE;
    public static final String _4101_MSG = "Standalone EJB container: get context";

    /**
     * _4102, _4103 and _4104 each take one argument, the member name, and differ only in the event
     * named.
     */
    public static int _4102;
    public static final Level _4102_LEVEL = Level.FINE;
    public static final String _4102_MSG = "Cluster wide timer service listener: member joined: member name {0}";

    public static int _4103;
    public static final Level _4103_LEVEL = Level.FINE;
    public static final String _4103_MSG = "Cluster wide timer service listener: member left: member name {0}";

    public static int _4104;
    public static final Level _4104_LEVEL = Level.FINE;
    public static final String _4104_MSG = "Cluster wide timer service listener: member failed: member name {0}";

    public static int _4152;
    public static final Level _4152_LEVEL = Level.SEVERE;
    public static final String _4152_MSG = "Failed to initialize relation manager";

    public static int _4153;
    public static final Level _4153_LEVEL = Level.FINE;
    public static final String _4153_MSG = "Relation manager: initialize";

    public static int _4173;
    public static final Level _4173_LEVEL = Level.SEVERE;
    public static final String _4173_MSG = "Relation manager: manage relation failed";

    /**
     * This has the same text and level as _4173.
     */
    public static int _4177;
    public static final Level _4177_LEVEL = Level.SEVERE;
    public static final String _4177_MSG = "Relation manager: manage relation failed";

    public static int _4180;
    public static final Level _4180_LEVEL = Level.SEVERE;
    public static final String _4180_MSG = "Invalid argument in manage relation";

    public static int _4181;
    public static final Level _4181_LEVEL = Level.SEVERE;
    public static final String _4181_MSG = "Invalid argument in check illegal argument: {0}";

    public static int _4210;
    public static final Level _4210_LEVEL = Level.SEVERE;
    public static final String _4210_MSG = "MDB transaction interceptor: pre transaction filter failed: module ID {0}, bean name {1}";

    public static int _4212;
    public static final Level _4212_LEVEL = Level.FINE;
    public static final String _4212_MSG = "Session transaction interceptor: pre transaction filter: transaction attribute name {0}";

    /**
     * _4219 has the same text and level as this message.
     */
    public static int _4213;
    public static final Level _4213_LEVEL = Level.FINE;
    public static final String _4213_MSG = "Session transaction interceptor: pre transaction filter: caller transaction {0} (suspend transaction manager)";

    public static int _4214;
    public static final Level _4214_LEVEL = Level.FINE;
    public static final String _4214_MSG = "Session transaction interceptor: pre transaction filter: pre transaction filter not supported";

    public static int _4215;
    public static final Level _4215_LEVEL = Level.FINE;
    public static final String _4215_MSG = "Session transaction interceptor: pre transaction filter: begin transaction manager";

    /**
     * _4217 and _4222 repeat this text and level exactly.
     */
    public static int _4216;
    public static final Level _4216_LEVEL = Level.FINE;
    public static final String _4216_MSG = "Session transaction interceptor: pre transaction filter: caller transaction {0} (check transaction timeout)";

    public static int _4217;
    public static final Level _4217_LEVEL = Level.FINE;
    public static final String _4217_MSG = "Session transaction interceptor: pre transaction filter: caller transaction {0} (check transaction timeout)";

    public static int _4218;
    public static final Level _4218_LEVEL = Level.FINE;
    public static final String _4218_MSG = "Session transaction interceptor: pre transaction filter: pre transaction filter suports";

    public static int _4219;
    public static final Level _4219_LEVEL = Level.FINE;
    public static final String _4219_MSG = "Session transaction interceptor: pre transaction filter: caller transaction {0} (suspend transaction manager)";

    /**
     * This has the same text and level as _4215.
     */
    public static int _4220;
    public static final Level _4220_LEVEL = Level.FINE;
    public static final String _4220_MSG = "Session transaction interceptor: pre transaction filter: begin transaction manager";

    public static int _4221;
    public static final Level _4221_LEVEL = Level.SEVERE;
    public static final String _4221_MSG = "Session transaction interceptor: pre transaction filter failed (transaction required local)";

    public static int _4222;
    public static final Level _4222_LEVEL = Level.FINE;
    public static final String _4222_MSG = "Session transaction interceptor: pre transaction filter: caller transaction {0} (check transaction timeout)";

    public static int _4223;
    public static final Level _4223_LEVEL = Level.FINE;
    public static final String _4223_MSG = "Session transaction interceptor: pre transaction filter: caller transaction {0} (container exception)";

    public static int _4225;
    public static final Level _4225_LEVEL = Level.WARNING;
    public static final String _4225_MSG = "Session transaction interceptor: pre transaction filter failed";

    public static int _4226;
    public static final Level _4226_LEVEL = Level.WARNING;
    public static final String _4226_MSG = "Session transaction interceptor: pre transaction filter failed: module ID {0}, bean name {1}";

    public static int _4241;
    public static final Level _4241_LEVEL = Level.SEVERE;
    public static final String _4241_MSG = "Failed to create bean: module ID {0}, bean name {1}";

    public static int _4246;
    public static final Level _4246_LEVEL = Level.FINE;
    public static final String _4246_MSG = "Session container: pre invoke: p name {0}";

    public static int _4247;
    public static final Level _4247_LEVEL = Level.FINE;
    public static final String _4247_MSG = "Session container: pre invoke";

    public static int _4251;
    public static final Level _4251_LEVEL = Level.FINE;
    public static final String _4251_MSG = "Session transaction interceptor: post invoke transaction: is system exception";

    public static int _4253;
    public static final Level _4253_LEVEL = Level.FINE;
    public static final String _4253_MSG = "Session transaction interceptor: post invoke transaction: process exception in null transaction";

    /**
     * _4253, _4254 and _4256 share this text. _4255 differs only in saying "client" instead of
     * "null".
     */
    public static int _4254;
    public static final Level _4254_LEVEL = Level.FINE;
    public static final String _4254_MSG = "Session transaction interceptor: post invoke transaction: process exception in null transaction";

    public static int _4255;
    public static final Level _4255_LEVEL = Level.FINE;
    public static final String _4255_MSG = "Session transaction interceptor: post invoke transaction: process exception in client transaction";

    public static int _4256;
    public static final Level _4256_LEVEL = Level.FINE;
    public static final String _4256_MSG = "Session transaction interceptor: post invoke transaction: process exception in null transaction";

    public static int _4257;
    public static final Level _4257_LEVEL = Level.SEVERE;
    public static final String _4257_MSG = "Failed to post invoke transaction: module ID {0}, bean name {1}";

    public static int _4262;
    public static final Level _4262_LEVEL = Level.FINE;
    public static final String _4262_MSG = "Session transaction interceptor: post transaction filter: get transaction transaction manager";

    /**
     * From here through _4303 the post-filter steps are logged at INFO, except _4302, which is
     * SEVERE. They therefore appear wherever INFO is enabled, while the FINE steps of the pre
     * filter do not.
     */
    public static int _4264;
    public static final Level _4264_LEVEL = Level.INFO;
    public static final String _4264_MSG = "Session transaction interceptor: post transaction filter: transaction {0} (rollback transaction)";

    /**
     * This takes the transaction as {0}, like _4264, but names a suspend instead of a rollback.
     */
    public static int _4265;
    public static final Level _4265_LEVEL = Level.INFO;
    public static final String _4265_MSG = "Session transaction interceptor: post transaction filter: transaction {0} (suspend transaction manager)";

    public static int _4266;
    public static final Level _4266_LEVEL = Level.INFO;
    public static final String _4266_MSG = "Session transaction interceptor: post transaction filter: caller transaction {0} (resume transaction manager)";

    public static int _4267;
    public static final Level _4267_LEVEL = Level.INFO;
    public static final String _4267_MSG = "Session transaction interceptor: post transaction filter";

    public static int _4268;
    public static final Level _4268_LEVEL = Level.INFO;
    public static final String _4268_MSG = "Session transaction interceptor: post transaction filter: resume transaction manager";

    /**
     * This has the same text and level as _4268.
     */
    public static int _4269;
    public static final Level _4269_LEVEL = Level.INFO;
    public static final String _4269_MSG = "Session transaction interceptor: post transaction filter: resume transaction manager";

    public static int _4272;
    public static final Level _4272_LEVEL = Level.INFO;
    public static final String _4272_MSG = "Session transaction interceptor: post transaction filter: caller transaction {0} (set rollback only transaction)";

    public static int _4274;
    public static final Level _4274_LEVEL = Level.INFO;
    public static final String _4274_MSG = "Session transaction interceptor: post transaction filter: set rollback only transaction";

    public static int _4275;
    public static final Level _4275_LEVEL = Level.INFO;
    public static final String _4275_MSG = "Session transaction interceptor: post transaction filter: transaction {0} (rollback transaction)";

    /**
     * _4275, _4277 and _4279 repeat the text and level of _4264.
     */
    public static int _4277;
    public static final Level _4277_LEVEL = Level.INFO;
    public static final String _4277_MSG = "Session transaction interceptor: post transaction filter: transaction {0} (rollback transaction)";

    public static int _4279;
    public static final Level _4279_LEVEL = Level.INFO;
    public static final String _4279_MSG = "Session transaction interceptor: post transaction filter: transaction {0} (rollback transaction)";

    public static int _4281;
    public static final Level _4281_LEVEL = Level.INFO;
    public static final String _4281_MSG = "Session transaction interceptor: post transaction filter: transaction {0} (commit transaction)";

    /**
     * This has the same text and level as _4262, apart from the level: this one is INFO, that one
     * FINE.
     */
    public static int _4284;
    public static final Level _4284_LEVEL = Level.INFO;
    public static final String _4284_MSG = "Session transaction interceptor: post transaction filter: get transaction transaction manager";

    public static int _4288;
    public static final Level _4288_LEVEL = Level.INFO;
    public static final String _4288_MSG = "Session transaction interceptor: post transaction filter: transaction attribute name {0}";

    public static int _4302;
    public static final Level _4302_LEVEL = Level.SEVERE;
    public static final String _4302_MSG = "Failed to post transaction filter";

    /**
     * This has the same text as _4267 and the same INFO level.
     */
    public static int _4303;
    public static final Level _4303_LEVEL = Level.INFO;
    public static final String _4303_MSG = "Session transaction interceptor: post transaction filter";

    public static int _4351;
    public static final Level _4351_LEVEL = Level.FINE;
    public static final String _4351_MSG = "Session manager: remove current: element {0}";

    public static int _4401;
    public static final Level _4401_LEVEL = Level.SEVERE;
    public static final String _4401_MSG = "Failed to initialize stateful session container: module ID {0}, bean name {1}";

    public static int _4402;
    public static final Level _4402_LEVEL = Level.SEVERE;
    public static final String _4402_MSG = "Failed to init interceptors: module ID {0}, bean name {1}";

    public static int _4403;
    public static final Level _4403_LEVEL = Level.SEVERE;
    public static final String _4403_MSG = "Failed to initialize session manager: module ID {0}, bean name {1}";

    public static int _4404;
    public static final Level _4404_LEVEL = Level.FINE;
    public static final String _4404_MSG = "Stateful session container: initialize session manager: module ID {0}, bean name {1} (set session manager name manager config)";

    /**
     * This takes three arguments: module ID, bean name, then the create method as {2}.
     */
    public static int _4405;
    public static final Level _4405_LEVEL = Level.SEVERE;
    public static final String _4405_MSG = "Failed to initialize context for EJB 2: module ID {0}, bean name {1}, create method {2}";

    public static int _4407;
    public static final Level _4407_LEVEL = Level.FINE;
    public static final String _4407_MSG = "Stateful session container: initialize session manager: module ID {0}, bean name {1} (read pooling info)";

    public static int _4425;
    public static final Level _4425_LEVEL = Level.FINE;
    public static final String _4425_MSG = "Stateful session container: undeploy: module ID {0}, bean name {1} (destroy session manager)";

    public static int _4426;
    public static final Level _4426_LEVEL = Level.FINE;
    public static final String _4426_MSG = "Stateful session container: undeploy: module ID {0}, bean name {1} (is stateful)";

    /**
     * This takes the same three arguments as _4500. The text adds "(concurrent access)" to set the
     * two apart.
     */
    public static int _4429;
    public static final Level _4429_LEVEL = Level.SEVERE;
    public static final String _4429_MSG = "Failed to get session context (concurrent access): module ID {0}, bean name {1}, internal ID {2}";

    public static int _4430;
    public static final Level _4430_LEVEL = Level.FINE;
    public static final String _4430_MSG = "Stateful session container: prepare processing request";

    public static int _4431;
    public static final Level _4431_LEVEL = Level.FINE;
    public static final String _4431_MSG = "Stateful session container: get session context: module ID {0}, bean name {1}, internal ID {2}";

    public static int _4433;
    public static final Level _4433_LEVEL = Level.FINE;
    public static final String _4433_MSG = "Stateful session container: execute session replication: module ID {0}, bean name {1}, internal ID {2}";

    public static int _4451;
    public static final Level _4451_LEVEL = Level.WARNING;
    public static final String _4451_MSG = "Failed to find by instance key: module ID {0}, bean name {1}, session ID {2} (value of)";

    /**
     * This has the same arguments and prefix as _4451 and differs only in the parenthesised
     * suffix.
     */
    public static int _4452;
    public static final Level _4452_LEVEL = Level.WARNING;
    public static final String _4452_MSG = "Failed to find by instance key: module ID {0}, bean name {1}, session ID {2} (EJB exception)";

    public static int _4453;
    public static final Level _4453_LEVEL = Level.FINE;
    public static final String _4453_MSG = "Stateful session container: remove with instance key: module ID {0}, bean name {1}, handle {2}";

    /**
     * The third argument here is a session ID, whereas in _4453 it is a handle. Both messages
     * share the same leading text.
     */
    public static int _4454;
    public static final Level _4454_LEVEL = Level.FINE;
    public static final String _4454_MSG = "Stateful session container: remove with instance key: module ID {0}, bean name {1}, session ID {2}";

    public static int _4455;
    public static final Level _4455_LEVEL = Level.SEVERE;
    public static final String _4455_MSG = "Failed to remove object with handle (no such object): module ID {0}, bean name {1}, session ID {2}";

    /**
     * This takes only module ID and bean name, unlike _4453 and _4454, which add a third argument.
     */
    public static int _4456;
    public static final Level _4456_LEVEL = Level.FINE;
    public static final String _4456_MSG = "Stateful session container: remove with instance key: module ID {0}, bean name {1}";

    public static int _4457;
    public static final Level _4457_LEVEL = Level.FINE;
    public static final String _4457_MSG = "Stateful session container: remove object: module ID {0}, bean name {1}";

    public static int _4466;
    public static final Level _4466_LEVEL = Level.WARNING;
    public static final String _4466_MSG = "Failed to remove object: module ID {0}, bean name {1}";

    public static int _4468;
    public static final Level _4468_LEVEL = Level.FINE;
    public static final String _4468_MSG = "Stateful session container: remove EJB bean: module ID {0}, bean name {1}, session ID {2}";

    public static int _4476;
    public static final Level _4476_LEVEL = Level.WARNING;
    public static final String _4476_MSG = "Stateful session container: internal remove object failed";

    public static int _4486;
    public static final Level _4486_LEVEL = Level.SEVERE;
    public static final String _4486_MSG = "Failed to invoke timeout callback method stateful session container: module ID {0}, bean name {1}";

    public static int _4487;
    public static final Level _4487_LEVEL = Level.SEVERE;
    public static final String _4487_MSG = "Failed to notify session activation: module ID {0}, bean name {1}";

    public static int _4495;
    public static final Level _4495_LEVEL = Level.WARNING;
    public static final String _4495_MSG = "Stateful session container: passivate EJB: module ID {0}, bean name {1}, internal ID {2} (push execution context)";

    public static int _4496;
    public static final Level _4496_LEVEL = Level.FINE;
    public static final String _4496_MSG = "Stateful session container: passivate EJB: module ID {0}, bean name {1}, internal ID {2} (get simple name class)";

    public static int _4498;
    public static final Level _4498_LEVEL = Level.FINE;
    public static final String _4498_MSG = "Stateful session container: passivate EJB: module ID {0}, bean name {1}, internal ID {2} (create instance)";

    /**
     * This takes four arguments: module ID, bean name, then timeout as {2} and its time unit as
     * {3}. Passing the timeout without its unit leaves {3} without a value.
     */
    public static int _4499;
    public static final Level _4499_LEVEL = Level.SEVERE;
    public static final String _4499_MSG = "Failed to get session context (concurrent access timeout): module ID {0}, bean name {1}, timeout {2}, timeunit {3}";

    public static int _4500;
    public static final Level _4500_LEVEL = Level.SEVERE;
    public static final String _4500_MSG = "Failed to get session context: module ID {0}, bean name {1}, internal ID {2}";

    public static int _4501;
    public static final Level _4501_LEVEL = Level.FINE;
    public static final String _4501_MSG = "Session interceptor: invoke: module ID {0}, bean name {1}, session ID {2}";

    /**
     * This takes the same two arguments as _4401 and _4402, module ID and bean name.
     */
    public static int _4503;
    public static final Level _4503_LEVEL = Level.SEVERE;
    public static final String _4503_MSG = "Failed to passivate stateful session container: module ID {0}, bean name {1}";

    static {
        ErrorMsgManager.init(JeusMessage_EJB6.class);
    }
}
