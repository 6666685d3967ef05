package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB4 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * The id fields are left non-final because ErrorMsgManager.init fills them once the class is
     * initialized, and a static final field cannot be assigned at that point. Making one final
     * breaks that assignment. The three fields of an entry are paired only by their shared name,
     * so renaming one of them without the other two splits the entry.
     */
    public static int _3004;
    /**
     * Levels follow java.util.logging. FINE entries like this one show only when the logger is set
     * to FINE or lower, so under the JDK's default INFO threshold they stay hidden.
     */
    public static final Level _3004_LEVEL = Level.FINE;
    /**
     * Placeholders use the java.text.MessageFormat index style, and callers pass arguments in
     * index order. Here that is module ID first, then bean name.
     */
    public static final String _3004_MSG = "Abstract container: suspend: module ID {0}, bean name {1}";

    public static int _3005;
    public static final Level _3005_LEVEL = Level.FINE;
    public static final String _3005_MSG = "Abstract container: resume: module ID {0}, bean name {1}";

    public static int _3006;
    public static final Level _3006_LEVEL = Level.FINE;
    public static final String _3006_MSG = "Abstract container: start service: module ID {0}, bean name {1}";

    public static int _3007;
    public static final Level _3007_LEVEL = Level.WARNING;
    public static final String _3007_MSG = "Abstract container: remove persistent timers: module ID {0}, bean name {1}";

    public static int _3008;
    public static final Level _3008_LEVEL = Level.WARNING;
    public static final String _3008_MSG = "Failed to deserialize user info: module ID {0}, bean name {1}";

    public static int _3009;
    public static final Level _3009_LEVEL = Level.WARNING;
    public static final String _3009_MSG = "Failed to create timer handle: module ID {0}, bean name {1}";

    public static int _3010;
    public static final Level _3010_LEVEL = Level.WARNING;
    public static final String _3010_MSG = "Failed to get timer information from: module ID {0}, bean name {1}";

    public static int _3011;
    public static final Level _3011_LEVEL = Level.SEVERE;
    public static final String _3011_MSG = "Failed to prepare persistent timers (EJB deployment): module ID {0}, bean name {1}";

    public static int _3012;
    public static final Level _3012_LEVEL = Level.SEVERE;
    public static final String _3012_MSG = "Failed to start persistent timers: module ID {0}, bean name {1}";

    public static int _3013;
    public static final Level _3013_LEVEL = Level.FINE;
    /**
     * _3013 and _3014 share their opening text but differ in level and in what {3} holds. Here it
     * is the sender; in _3014 it is a server name. Passing one entry's arguments to the other
     * mislabels the last value.
     */
    public static final String _3013_MSG = "EJB timer executor: schedule cluster wide timer: module ID {0}, bean name {1}, timer handle ID {2}, sender {3}";

    public static int _3014;
    /**
     * This entry is INFO, so unlike the FINE entry _3013 with the same opening text, it prints
     * under the JDK's default threshold.
     */
    public static final Level _3014_LEVEL = Level.INFO;
    public static final String _3014_MSG = "EJB timer executor: schedule cluster wide timer: module ID {0}, bean name {1}, timer handle ID {2}, server name {3}";

    public static int _3015;
    public static final Level _3015_LEVEL = Level.INFO;
    public static final String _3015_MSG = "EJB timer executor: send cluster wide timer message: module ID {0}, bean name {1}, handle ID {2}, target member {3}";

    public static int _3016;
    public static final Level _3016_LEVEL = Level.WARNING;
    /**
     * {0} is printed without a label; the caller decides what it carries.
     */
    public static final String _3016_MSG = "Failed to send cluster wide timer message: {0}";

    public static int _3017;
    public static final Level _3017_LEVEL = Level.WARNING;
    /**
     * This text has no placeholders, so any arguments a caller passes have no slot in the output.
     */
    public static final String _3017_MSG = "Cluster wide timer message listener: on message failed";

    public static int _3018;
    public static final Level _3018_LEVEL = Level.FINE;
    public static final String _3018_MSG = "Cluster wide timer service listener: do timer failover: unique module name {0}, previous server name {1}";

    public static int _3019;
    public static final Level _3019_LEVEL = Level.WARNING;
    public static final String _3019_MSG = "Failed to schedule timer worker: timer ID {0}";

    public static int _3020;
    public static final Level _3020_LEVEL = Level.WARNING;
    public static final String _3020_MSG = "Failed to undeploy container: export name {0}";

    public static int _3021;
    public static final Level _3021_LEVEL = Level.WARNING;
    public static final String _3021_MSG = "Failed to schedule failed timers";

    public static int _3022;
    public static final Level _3022_LEVEL = Level.FINE;
    public static final String _3022_MSG = "Container: undeploy: local export name {0}";

    public static int _3023;
    public static final Level _3023_LEVEL = Level.WARNING;
    public static final String _3023_MSG = "Failed to undeploy container: local export name {0}";

    public static int _3025;
    public static final Level _3025_LEVEL = Level.FINE;
    public static final String _3025_MSG = "Container: undeploy";

    public static int _3026;
    public static final Level _3026_LEVEL = Level.WARNING;
    public static final String _3026_MSG = "Failed to undeploy container";

    public static int _3027;
    public static final Level _3027_LEVEL = Level.FINE;
    public static final String _3027_MSG = "Container: undeploy: module ID {0}, bean name {1}";

    public static int _3029;
    public static final Level _3029_LEVEL = Level.WARNING;
    public static final String _3029_MSG = "Failed to undeploy base bean container: module ID {0}, bean name {1}";

    public static int _3036;
    public static final Level _3036_LEVEL = Level.SEVERE;
    public static final String _3036_MSG = "Failed to get EJB local object stub";

    public static int _3045;
    public static final Level _3045_LEVEL = Level.FINE;
    /**
     * {1} is the server that joined. In the failover entry _3018, the same position holds the
     * previous server name.
     */
    public static final String _3045_MSG = "Cluster wide timer service listener: do timer failback: unique module name {0}, joined server {1}";

    public static int _3051;
    public static final Level _3051_LEVEL = Level.FINE;
    public static final String _3051_MSG = "EJB timer executor: remove timer by cancellation: module ID {0}, bean name {1}, full method name {2}";

    public static int _3052;
    public static final Level _3052_LEVEL = Level.FINE;
    /**
     * This entry takes five arguments, {0} to {4}. {3} is the timer and {4} is the next expiration
     * time, and the same layout holds for _3053.
     */
    public static final String _3052_MSG = "Timer synchronization: after completion: module ID {0}, bean name {1}, full method name {2}, timer {3}, next expiration time {4} (schedule timer worker timer executor)";

    public static int _3053;
    public static final Level _3053_LEVEL = Level.FINE;
    public static final String _3053_MSG = "Timer synchronization: after completion: module ID {0}, bean name {1}, full method name {2}, timer {3}, next expiration time {4} (rescind cancellation timer)";

    public static int _3054;
    public static final Level _3054_LEVEL = Level.FINE;
    /**
     * {4} has no label in the text, so whatever the caller passes there is printed bare after the
     * timer.
     */
    public static final String _3054_MSG = "Timer synchronization: after completion: module ID {0}, bean name {1}, full method name {2}, timer {3}, {4}";

    public static int _3055;
    public static final Level _3055_LEVEL = Level.FINE;
    public static final String _3055_MSG = "EJB timer executor: retry timer when transaction rolled back: module ID {0}, bean name {1}, full method name {2}, timer {3}";

    public static int _3056;
    public static final Level _3056_LEVEL = Level.WARNING;
    public static final String _3056_MSG = "Failed to invoke timeout method entity container: module ID {0}, bean name {1}, full method name {2}";

    public static int _3057;
    public static final Level _3057_LEVEL = Level.FINE;
    public static final String _3057_MSG = "EJB timer executor: remove timer by cancellation";

    public static int _3060;
    public static final Level _3060_LEVEL = Level.FINE;
    public static final String _3060_MSG = "Container: initialize: config string {0}";

    public static int _3063;
    public static final Level _3063_LEVEL = Level.FINE;
    /**
     * {2} is a grace period in milliseconds. A value of 30000 reads as 30 seconds; passing 30 for
     * the same wait would be logged as 30 milliseconds.
     */
    public static final String _3063_MSG = "Abstract container: destroy: module ID {0}, bean name {1}, grace period in millis {2}";

    public static int _3064;
    public static final Level _3064_LEVEL = Level.FINE;
    public static final String _3064_MSG = "Abstract container: destroy: module ID {0}, bean name {1} (wait until empty associated transaction manager)";

    public static int _3065;
    public static final Level _3065_LEVEL = Level.FINE;
    public static final String _3065_MSG = "Abstract container: destroy: module ID {0}, bean name {1}";

    /**
     * This has the same text as _3065 but is a separate entry with its own id and level fields.
     * Editing one leaves the other as it is.
     */
    public static int _3066;
    public static final Level _3066_LEVEL = Level.FINE;
    public static final String _3066_MSG = "Abstract container: destroy: module ID {0}, bean name {1}";

    public static int _3067;
    public static final Level _3067_LEVEL = Level.WARNING;
    public static final String _3067_MSG = "Failed to destroy abstract container: module ID {0}, bean name {1}";

    public static int _3068;
    public static final Level _3068_LEVEL = Level.FINE;
    public static final String _3068_MSG = "Abstract container: destroy: module ID {0}, bean name {1} (undeploy)";

    public static int _3069;
    public static final Level _3069_LEVEL = Level.WARNING;
    public static final String _3069_MSG = "Failed to destroy abstract container: module ID {0}, bean name {1} (clean up corba presentation manager)";

    public static int _3152;
    public static final Level _3152_LEVEL = Level.FINE;
    public static final String _3152_MSG = "Entity cache: remove: key {0}";

    public static int _3153;
    public static final Level _3153_LEVEL = Level.FINE;
    public static final String _3153_MSG = "Entity cache: remove: exists";

    /**
     * This has the same text as _3153 but is a separate entry; changing either text or level does
     * not carry over to the other.
     */
    public static int _3154;
    public static final Level _3154_LEVEL = Level.FINE;
    public static final String _3154_MSG = "Entity cache: remove: exists";

    public static int _3155;
    public static final Level _3155_LEVEL = Level.FINE;
    public static final String _3155_MSG = "Entity cache: rearrange cache: get size";

    public static int _3156;
    public static final Level _3156_LEVEL = Level.FINE;
    public static final String _3156_MSG = "Entity cache: rearrange cache: clear EJB bean";

    public static int _3157;
    public static final Level _3157_LEVEL = Level.FINE;
    public static final String _3157_MSG = "Entity cache: clear EJB bean: context {0}";

    public static int _3158;
    public static final Level _3158_LEVEL = Level.FINE;
    public static final String _3158_MSG = "Entity cache: clear EJB bean";

    public static int _3159;
    public static final Level _3159_LEVEL = Level.WARNING;
    public static final String _3159_MSG = "Failed to clear EJB bean: context {0}";

    public static int _3203;
    public static final Level _3203_LEVEL = Level.FINE;
    public static final String _3203_MSG = "Entity container: initialize";

    public static int _3204;
    public static final Level _3204_LEVEL = Level.SEVERE;
    public static final String _3204_MSG = "Entity container: pre start service failed: module ID {0}, bean name {1}";

    public static int _3208;
    public static final Level _3208_LEVEL = Level.SEVERE;
    public static final String _3208_MSG = "Failed to load primary key class: primary key class name {0}";

    public static int _3212;
    public static final Level _3212_LEVEL = Level.SEVERE;
    public static final String _3212_MSG = "Entity container: internal create EJB object failed: module ID {0}, bean name {1}";

    public static int _3223;
    public static final Level _3223_LEVEL = Level.SEVERE;
    public static final String _3223_MSG = "Entity container: internal create EJB bean failed: module ID {0}, bean name {1}";

    public static int _3232;
    public static final Level _3232_LEVEL = Level.SEVERE;
    public static final String _3232_MSG = "Entity container: internal register EJB bean failed: module ID {0}, bean name {1}";

    public static int _3235;
    public static final Level _3235_LEVEL = Level.FINE;
    public static final String _3235_MSG = "Entity container: undeploy";

    public static int _3236;
    public static final Level _3236_LEVEL = Level.FINE;
    public static final String _3236_MSG = "Entity container: undeploy: clear EJB bean pool";

    public static int _3237;
    public static final Level _3237_LEVEL = Level.FINE;
    public static final String _3237_MSG = "Entity container: undeploy: remove all EJB objects";

    public static int _3238;
    public static final Level _3238_LEVEL = Level.FINE;
    public static final String _3238_MSG = "Entity container: undeploy: clear connect pool";

    public static int _3239;
    public static final Level _3239_LEVEL = Level.FINE;
    public static final String _3239_MSG = "Entity container: undeploy: remove all cache";

    public static int _3240;
    public static final Level _3240_LEVEL = Level.FINE;
    public static final String _3240_MSG = "Entity container: undeploy: undeploy per container";

    public static int _3241;
    public static final Level _3241_LEVEL = Level.FINE;
    public static final String _3241_MSG = "Entity container: pre transaction filter: get transaction transaction manager";

    public static int _3244;
    public static final Level _3244_LEVEL = Level.SEVERE;
    public static final String _3244_MSG = "Entity container: pre transaction filter failed: module ID {0}, bean name {1}";

    public static int _3245;
    public static final Level _3245_LEVEL = Level.FINE;
    public static final String _3245_MSG = "Entity container: pre transaction filter: state {0}";

    public static int _3246;
    public static final Level _3246_LEVEL = Level.FINE;
    public static final String _3246_MSG = "Entity container: pre transaction filter: suspend transaction manager";

    public static int _3247;
    public static final Level _3247_LEVEL = Level.FINE;
    public static final String _3247_MSG = "Entity container: pre transaction filter: container exception";

    public static int _3248;
    public static final Level _3248_LEVEL = Level.FINE;
    public static final String _3248_MSG = "Entity container: pre transaction filter: begin transaction manager";

    public static int _3249;
    public static final Level _3249_LEVEL = Level.FINE;
    public static final String _3249_MSG = "Entity container: pre transaction filter";

    public static int _3250;
    public static final Level _3250_LEVEL = Level.FINE;
    public static final String _3250_MSG = "Entity container: pre transaction filter";

    public static int _3251;
    public static final Level _3251_LEVEL = Level.FINE;
    public static final String _3251_MSG = "Entity container: pre transaction filter: transaction required exception";

    public static int _3252;
    public static final Level _3252_LEVEL = Level.FINE;
    public static final String _3252_MSG = "Entity container: pre transaction filter: suspend transaction manager";

    public static int _3253;
    public static final Level _3253_LEVEL = Level.FINE;
    public static final String _3253_MSG = "Entity container: pre transaction filter: begin transaction manager";

    public static int _3254;
    public static final Level _3254_LEVEL = Level.FINE;
    public static final String _3254_MSG = "Entity container: pre transaction filter: transaction required exception";

    public static int _3255;
    public static final Level _3255_LEVEL = Level.FINE;
    public static final String _3255_MSG = "Entity container: pre transaction filter: container exception";

    public static int _3256;
    public static final Level _3256_LEVEL = Level.FINE;
    public static final String _3256_MSG = "Entity container: pre transaction filter: container exception";

    public static int _3257;
    public static final Level _3257_LEVEL = Level.SEVERE;
    public static final String _3257_MSG = "Entity container: pre transaction filter failed: state {0}";

    public static int _3258;
    public static final Level _3258_LEVEL = Level.WARNING;
    public static final String _3258_MSG = "Entity container: pre transaction filter failed";

    public static int _3259;
    public static final Level _3259_LEVEL = Level.SEVERE;
    public static final String _3259_MSG = "Entity container: pre transaction filter failed: module ID {0}, bean name {1}";

    public static int _3260;
    public static final Level _3260_LEVEL = Level.FINE;
    public static final String _3260_MSG = "Entity container: pre transaction filter: cm EJB create";

    public static int _3267;
    public static final Level _3267_LEVEL = Level.FINE;
    public static final String _3267_MSG = "Entity container: pre invoke transaction";

    public static int _3268;
    public static final Level _3268_LEVEL = Level.SEVERE;
    public static final String _3268_MSG = "Entity container: pre invoke transaction failed";

    public static int _3269;
    public static final Level _3269_LEVEL = Level.FINE;
    public static final String _3269_MSG = "Entity container: EJB load: cm EJB load";

    public static int _3271;
    public static final Level _3271_LEVEL = Level.FINE;
    public static final String _3271_MSG = "Entity container: EJB load: clear EJB security context";

    public static int _3272;
    public static final Level _3272_LEVEL = Level.FINE;
    public static final String _3272_MSG = "Entity container: EJB load: call EJB activate";

    public static int _3274;
    public static final Level _3274_LEVEL = Level.FINE;
    public static final String _3274_MSG = "Entity container: EJB load: clear EJB security context";

    public static int _3275;
    public static final Level _3275_LEVEL = Level.WARNING;
    public static final String _3275_MSG = "Entity container: EJB load failed: container exception";

    public static int _3276;
    public static final Level _3276_LEVEL = Level.WARNING;
    public static final String _3276_MSG = "Entity container: EJB load failed: container exception";

    public static int _3277;
    public static final Level _3277_LEVEL = Level.SEVERE;
    public static final String _3277_MSG = "Entity container: pre invoke transaction failed: module ID {0}, bean name {1}";

    public static int _3281;
    public static final Level _3281_LEVEL = Level.FINE;
    public static final String _3281_MSG = "Entity container: pre invoke: no such object exception";

    public static int _3282;
    public static final Level _3282_LEVEL = Level.FINE;
    public static final String _3282_MSG = "Entity container: pre invoke: no such object exception";

    public static int _3283;
    public static final Level _3283_LEVEL = Level.SEVERE;
    public static final String _3283_MSG = "Entity container: pre invoke failed (concurrent access)";

    public static int _3284;
    public static final Level _3284_LEVEL = Level.SEVERE;
    public static final String _3284_MSG = "Entity container: pre invoke failed when removed";

    public static int _3285;
    public static final Level _3285_LEVEL = Level.WARNING;
    public static final String _3285_MSG = "Entity container: pre invoke failed: container exception";

    public static int _3286;
    public static final Level _3286_LEVEL = Level.SEVERE;
    public static final String _3286_MSG = "Entity container: pre invoke failed when reentrant not available";

    public static int _3287;
    public static final Level _3287_LEVEL = Level.FINE;
    public static final String _3287_MSG = "Entity container: pre invoke: after get EJB object";

    public static int _3288;
    public static final Level _3288_LEVEL = Level.FINE;
    public static final String _3288_MSG = "Entity container: pre invoke: after get EJB object";

    public static int _3292;
    public static final Level _3292_LEVEL = Level.FINE;
    public static final String _3292_MSG = "Entity container: restore resources: ID {0}";

    public static int _3293;
    public static final Level _3293_LEVEL = Level.FINE;
    public static final String _3293_MSG = "Entity container: restore resources: put object EJB bean pool";

    public static int _3294;
    public static final Level _3294_LEVEL = Level.FINE;
    public static final String _3294_MSG = "Entity container: restore resources: unexport EJB object";

    public static int _3295;
    public static final Level _3295_LEVEL = Level.FINE;
    public static final String _3295_MSG = "Entity container: restore resources: put object connect pool";

    public static int _3296;
    public static final Level _3296_LEVEL = Level.FINE;
    public static final String _3296_MSG = "Entity container: restore resources: remove EJB bean";

    public static int _3297;
    public static final Level _3297_LEVEL = Level.WARNING;
    public static final String _3297_MSG = "Failed to restore resources: ID {0}";

    public static int _3298;
    public static final Level _3298_LEVEL = Level.FINE;
    public static final String _3298_MSG = "Entity container: remove EJB bean: EJB object {0}";

    public static int _3303;
    public static final Level _3303_LEVEL = Level.FINE;
    public static final String _3303_MSG = "Entity container: remove EJB bean";

    public static int _3304;
    public static final Level _3304_LEVEL = Level.WARNING;
    public static final String _3304_MSG = "Failed to remove EJB bean: container exception";

    public static int _3305;
    public static final Level _3305_LEVEL = Level.WARNING;
    public static final String _3305_MSG = "Failed to remove EJB bean: container exception";

    public static int _3306;
    public static final Level _3306_LEVEL = Level.SEVERE;
    public static final String _3306_MSG = "Failed to remove EJB bean: module ID {0}, bean name {1}";

    public static int _3307;
    public static final Level _3307_LEVEL = Level.FINE;
    public static final String _3307_MSG = "Entity container: disconnect EJB bean: EJB object {0}";

    public static int _3308;
    public static final Level _3308_LEVEL = Level.FINE;
    public static final String _3308_MSG = "Entity container: disconnect EJB bean: passivate EJB";

    public static int _3309;
    public static final Level _3309_LEVEL = Level.FINE;
    public static final String _3309_MSG = "Entity container: disconnect EJB bean: passivate EJBs";

    public static int _3310;
    public static final Level _3310_LEVEL = Level.WARNING;
    public static final String _3310_MSG = "Failed to disconnect EJB bean: passivate EJBs";

    public static int _3311;
    public static final Level _3311_LEVEL = Level.FINE;
    public static final String _3311_MSG = "Entity container: disconnect EJB bean: set unexported EJB object";

    public static int _3312;
    public static final Level _3312_LEVEL = Level.SEVERE;
    public static final String _3312_MSG = "Failed to disconnect EJB bean: EJB object {0}";

    public static int _3313;
    public static final Level _3313_LEVEL = Level.FINE;
    public static final String _3313_MSG = "Entity container: disconnect EJB bean: call unset entity context";

    public static int _3317;
    public static final Level _3317_LEVEL = Level.SEVERE;
    public static final String _3317_MSG = "Failed to call unset entity context entity container: EJB connection {0}";

    public static int _3322;
    public static final Level _3322_LEVEL = Level.WARNING;
    public static final String _3322_MSG = "Failed to destroy instance";

    public static int _3323;
    public static final Level _3323_LEVEL = Level.FINE;
    public static final String _3323_MSG = "Entity container: get EJB object of internal: ser enumeration";

    public static int _3324;
    public static final Level _3324_LEVEL = Level.FINE;
    public static final String _3324_MSG = "Entity container: get EJB object of internal: p key {0} (get EJB objects)";

    public static int _3325;
    public static final Level _3325_LEVEL = Level.FINE;
    public static final String _3325_MSG = "Entity container: get EJB object of internal: EJB object {0} (check valid object)";

    public static int _3326;
    public static final Level _3326_LEVEL = Level.FINE;
    public static final String _3326_MSG = "Entity container: get EJB object of internal: get EJB object with primary key";

    public static int _3327;
    public static final Level _3327_LEVEL = Level.FINE;
    public static final String _3327_MSG = "Entity container: get EJB object of internal: EJB object {0} (checked add element EJB objects)";

    public static int _3328;
    public static final Level _3328_LEVEL = Level.FINE;
    public static final String _3328_MSG = "Entity container: get EJB object of internal: get EJB local object EJB object";

    public static int _3329;
    public static final Level _3329_LEVEL = Level.FINE;
    public static final String _3329_MSG = "Entity container: get EJB object of internal: is IIOP";

    public static int _3330;
    public static final Level _3330_LEVEL = Level.FINE;
    public static final String _3330_MSG = "Entity container: get EJB object of internal: get IIOP stub EJB object";

    public static int _3331;
    public static final Level _3331_LEVEL = Level.FINE;
    public static final String _3331_MSG = "Entity container: get EJB object of internal: get RMI stub EJB object";

    public static int _3332;
    public static final Level _3332_LEVEL = Level.FINE;
    public static final String _3332_MSG = "Entity container: get EJB object of internal: iterator c";

    public static int _3333;
    public static final Level _3333_LEVEL = Level.FINE;
    public static final String _3333_MSG = "Entity container: get EJB object of internal: p key {0} (get EJB objects)";

    public static int _3334;
    public static final Level _3334_LEVEL = Level.FINE;
    public static final String _3334_MSG = "Entity container: get EJB object of internal: check valid object";

    public static int _3335;
    public static final Level _3335_LEVEL = Level.FINE;
    public static final String _3335_MSG = "Entity container: get EJB object of internal: get EJB object with primary key";

    public static int _3336;
    public static final Level _3336_LEVEL = Level.FINE;
    public static final String _3336_MSG = "Entity container: get EJB object of internal: checked add element EJB objects";

    public static int _3337;
    public static final Level _3337_LEVEL = Level.FINE;
    public static final String _3337_MSG = "Entity container: get EJB object of internal: get EJB local object EJB object";

    public static int _3338;
    public static final Level _3338_LEVEL = Level.FINE;
    public static final String _3338_MSG = "Entity container: get EJB object of internal: is IIOP";

    public static int _3339;
    public static final Level _3339_LEVEL = Level.FINE;
    public static final String _3339_MSG = "Entity container: get EJB object of internal: get IIOP stub EJB object";

    public static int _3340;
    public static final Level _3340_LEVEL = Level.FINE;
    public static final String _3340_MSG = "Entity container: get EJB object of internal: get RMI stub EJB object";

    public static int _3341;
    public static final Level _3341_LEVEL = Level.FINE;
    public static final String _3341_MSG = "Entity container: get EJB object of internal: p keys {0} (get EJB objects)";

    public static int _3342;
    public static final Level _3342_LEVEL = Level.FINE;
    public static final String _3342_MSG = "Entity container: get EJB object of internal: p keys {0} (get EJB objects)";

    public static int _3343;
    public static final Level _3343_LEVEL = Level.FINE;
    public static final String _3343_MSG = "Entity container: get EJB object of internal: check valid object";

    public static int _3344;
    public static final Level _3344_LEVEL = Level.FINE;
    public static final String _3344_MSG = "Entity container: get EJB object of internal: get EJB object with primary key";

    public static int _3345;
    public static final Level _3345_LEVEL = Level.FINE;
    public static final String _3345_MSG = "Entity container: get EJB object of internal: checked add element EJB objects";

    public static int _3346;
    public static final Level _3346_LEVEL = Level.FINE;
    public static final String _3346_MSG = "Entity container: get EJB object of internal: get EJB local object EJB object";

    public static int _3347;
    public static final Level _3347_LEVEL = Level.FINE;
    public static final String _3347_MSG = "Entity container: get EJB object of internal: is IIOP";

    public static int _3348;
    public static final Level _3348_LEVEL = Level.FINE;
    public static final String _3348_MSG = "Entity container: get EJB object of internal: get IIOP stub EJB object";

    public static int _3349;
    public static final Level _3349_LEVEL = Level.FINE;
    public static final String _3349_MSG = "Entity container: get EJB object of internal: get RMI stub EJB object";

    public static int _3350;
    public static final Level _3350_LEVEL = Level.SEVERE;
    public static final String _3350_MSG = "Failed to get EJB object of internal: module ID {0}, bean name {1}";

    public static int _3351;
    public static final Level _3351_LEVEL = Level.FINE;
    /**
     * This entry takes four arguments in fixed order: EJB object, EJB ID, then the unexported and
     * removed values. Swapping the last two would print each under the other's label.
     */
    public static final String _3351_MSG = "Entity container: check valid object: EJB object {0}, EJB ID {1}, unexported {2}, removed {3}";

    public static int _3354;
    public static final Level _3354_LEVEL = Level.FINE;
    public static final String _3354_MSG = "Entity container: connect context: EJB object {0}";

    public static int _3355;
    public static final Level _3355_LEVEL = Level.FINE;
    public static final String _3355_MSG = "Entity container: connect context: get primary key EJB object";

    public static int _3356;
    public static final Level _3356_LEVEL = Level.FINE;
    public static final String _3356_MSG = "Entity container: connect context: prepare new EJB context";

    public static int _3358;
    public static final Level _3358_LEVEL = Level.FINE;
    public static final String _3358_MSG = "Entity container: connect context: push EJB context";

    public static int _3362;
    public static final Level _3362_LEVEL = Level.WARNING;
    public static final String _3362_MSG = "Failed to connect context";

    public static int _3363;
    public static final Level _3363_LEVEL = Level.SEVERE;
    public static final String _3363_MSG = "Failed to connect context: module ID {0}, bean name {1}";

    public static int _3370;
    public static final Level _3370_LEVEL = Level.FINE;
    public static final String _3370_MSG = "Entity container: passivate EJB: EJB object {0}, transaction {1}";

    public static int _3371;
    public static final Level _3371_LEVEL = Level.FINE;
    public static final String _3371_MSG = "Entity container: passivate EJB: check context EJB object";

    public static int _3372;
    public static final Level _3372_LEVEL = Level.FINE;
    public static final String _3372_MSG = "Entity container: passivate EJB";

    public static int _3377;
    public static final Level _3377_LEVEL = Level.FINE;
    public static final String _3377_MSG = "Entity container: passivate EJB: set in container method";

    public static int _3378;
    public static final Level _3378_LEVEL = Level.FINE;
    /**
     * Here the EJB connection is {0} and the EJB object is {1}. In _3370 the EJB object takes
     * position {0}, so argument lists cannot be copied between these two entries.
     */
    public static final String _3378_MSG = "Entity container: passivate EJB: EJB connection {0}, EJB object {1}";

    public static int _3379;
    public static final Level _3379_LEVEL = Level.FINE;
    public static final String _3379_MSG = "Entity container: passivate EJB: call EJB passivate";

    public static int _3380;
    public static final Level _3380_LEVEL = Level.FINE;
    public static final String _3380_MSG = "Entity container: passivate EJB: disconnect context EJB object";

    public static int _3381;
    public static final Level _3381_LEVEL = Level.FINE;
    public static final String _3381_MSG = "Entity container: passivate EJB: put object EJB bean pool";

    public static int _3382;
    public static final Level _3382_LEVEL = Level.FINE;
    public static final String _3382_MSG = "Entity container: passivate EJB: put object EJB bean pool";

    public static int _3383;
    public static final Level _3383_LEVEL = Level.SEVERE;
    public static final String _3383_MSG = "Failed to passivate EJB: EJB object string {0}, transaction string {1}";

    public static int _3384;
    public static final Level _3384_LEVEL = Level.FINE;
    public static final String _3384_MSG = "Entity container: passivate EJB: call EJB passivate";

    public static int _3391;
    public static final Level _3391_LEVEL = Level.FINE;
    public static final String _3391_MSG = "Entity container: passivate EJBs: EJB object {0}";

    public static int _3392;
    public static final Level _3392_LEVEL = Level.FINE;
    public static final String _3392_MSG = "Entity container: passivate EJBs: index {0}";

    public static int _3393;
    public static final Level _3393_LEVEL = Level.WARNING;
    public static final String _3393_MSG = "Failed to passivate EJBs: EJB object {0}";

    public static int _3394;
    public static final Level _3394_LEVEL = Level.FINE;
    public static final String _3394_MSG = "Entity container: passivate EJBs: index {0}";

    public static int _3395;
    public static final Level _3395_LEVEL = Level.FINE;
    public static final String _3395_MSG = "Entity container: passivator";

    public static int _3396;
    public static final Level _3396_LEVEL = Level.FINE;
    public static final String _3396_MSG = "Entity container: passivator: value of {0}";

    public static int _3397;
    public static final Level _3397_LEVEL = Level.WARNING;
    public static final String _3397_MSG = "Failed to disconnect EJB bean: get last access time EJB object";

    public static int _3398;
    public static final Level _3398_LEVEL = Level.FINE;
    public static final String _3398_MSG = "Entity container: disconnect EJB bean: value of {0}";

    public static int _3399;
    public static final Level _3399_LEVEL = Level.WARNING;
    public static final String _3399_MSG = "Failed to disconnect EJB bean: passivate EJBs";

    public static int _3400;
    public static final Level _3400_LEVEL = Level.FINE;
    public static final String _3400_MSG = "Entity container: disconnect EJB bean: bean name {0}";

    public static int _3402;
    public static final Level _3402_LEVEL = Level.FINE;
    public static final String _3402_MSG = "Entity container: before statistic";

    public static int _3406;
    public static final Level _3406_LEVEL = Level.FINE;
    public static final String _3406_MSG = "Entity container: after completion: EJB object {0}, transaction {1}";

    public static int _3407;
    public static final Level _3407_LEVEL = Level.FINE;
    public static final String _3407_MSG = "Entity container: after completion";

    public static int _3408;
    public static final Level _3408_LEVEL = Level.FINE;
    public static final String _3408_MSG = "Entity container: after completion: is removed EJB object";

    public static int _3409;
    public static final Level _3409_LEVEL = Level.FINE;
    public static final String _3409_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3410;
    public static final Level _3410_LEVEL = Level.FINE;
    public static final String _3410_MSG = "Entity container: after completion";

    public static int _3411;
    public static final Level _3411_LEVEL = Level.FINE;
    public static final String _3411_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3412;
    public static final Level _3412_LEVEL = Level.WARNING;
    public static final String _3412_MSG = "Entity container: after completion failed: is passivated EJB object";

    public static int _3413;
    public static final Level _3413_LEVEL = Level.FINE;
    public static final String _3413_MSG = "Entity container: after completion: get context EJB object";

    public static int _3414;
    public static final Level _3414_LEVEL = Level.FINE;
    public static final String _3414_MSG = "Entity container: after completion: is created in transaction EJB object";

    public static int _3415;
    public static final Level _3415_LEVEL = Level.FINE;
    public static final String _3415_MSG = "Entity container: after completion: set transaction EJB created EJB object";

    public static int _3416;
    public static final Level _3416_LEVEL = Level.FINE;
    public static final String _3416_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3417;
    public static final Level _3417_LEVEL = Level.FINE;
    public static final String _3417_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3418;
    public static final Level _3418_LEVEL = Level.FINE;
    public static final String _3418_MSG = "Entity container: after completion: is removed EJB object";

    public static int _3419;
    public static final Level _3419_LEVEL = Level.FINE;
    public static final String _3419_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3420;
    public static final Level _3420_LEVEL = Level.FINE;
    public static final String _3420_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3421;
    public static final Level _3421_LEVEL = Level.FINE;
    public static final String _3421_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3422;
    public static final Level _3422_LEVEL = Level.WARNING;
    public static final String _3422_MSG = "Entity container: after completion failed: is created in transaction EJB object";

    public static int _3423;
    public static final Level _3423_LEVEL = Level.FINE;
    public static final String _3423_MSG = "Entity container: after completion: is created in transaction EJB object";

    public static int _3424;
    public static final Level _3424_LEVEL = Level.FINE;
    public static final String _3424_MSG = "Entity container: after completion: set transaction EJB created EJB object";

    public static int _3425;
    public static final Level _3425_LEVEL = Level.FINE;
    public static final String _3425_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3426;
    public static final Level _3426_LEVEL = Level.FINE;
    public static final String _3426_MSG = "Entity container: after completion: set is removed EJB object";

    public static int _3427;
    public static final Level _3427_LEVEL = Level.FINE;
    public static final String _3427_MSG = "Entity container: after completion: set EJB object EJB connection";

    public static int _3428;
    public static final Level _3428_LEVEL = Level.FINE;
    public static final String _3428_MSG = "Entity container: after completion: put object EJB bean pool";

    public static int _3429;
    public static final Level _3429_LEVEL = Level.WARNING;
    public static final String _3429_MSG = "Entity container: after completion failed: EJB object {0}, transaction {1}";

    public static int _3430;
    public static final Level _3430_LEVEL = Level.FINE;
    public static final String _3430_MSG = "Entity container: release single object";

    public static int _3437;
    public static final Level _3437_LEVEL = Level.WARNING;
    /**
     * The argument order here differs from the other entries. The error is {0}, and module ID and
     * bean name shift to {1} and {2}. A caller passing the usual module-ID-first order would log
     * the module ID under the error label and the bean name as the module ID.
     */
    public static final String _3437_MSG = "Failed to post invoke transaction: error {0}, module ID {1}, bean name {2}";

    public static int _3438;
    public static final Level _3438_LEVEL = Level.FINE;
    public static final String _3438_MSG = "Entity container: post transaction filter";

    public static int _3439;
    public static final Level _3439_LEVEL = Level.FINE;
    public static final String _3439_MSG = "Entity container: post transaction filter: associate transaction context";

    public static int _3440;
    public static final Level _3440_LEVEL = Level.FINE;
    public static final String _3440_MSG = "Entity container: post transaction filter: associate transaction context";

    public static int _3442;
    public static final Level _3442_LEVEL = Level.FINE;
    public static final String _3442_MSG = "Entity container: post transaction filter: equals transaction";

    public static int _3443;
    public static final Level _3443_LEVEL = Level.FINE;
    public static final String _3443_MSG = "Entity container: post transaction filter: set rollback only transaction";

    public static int _3445;
    public static final Level _3445_LEVEL = Level.FINE;
    public static final String _3445_MSG = "Entity container: post transaction filter";

    public static int _3446;
    public static final Level _3446_LEVEL = Level.FINE;
    public static final String _3446_MSG = "Entity container: post transaction filter";

    public static int _3447;
    public static final Level _3447_LEVEL = Level.FINE;
    public static final String _3447_MSG = "Entity container: post transaction filter: rollback transaction";

    public static int _3448;
    public static final Level _3448_LEVEL = Level.FINE;
    public static final String _3448_MSG = "Entity container: post transaction filter: rollback transaction";

    public static int _3449;
    public static final Level _3449_LEVEL = Level.FINE;
    public static final String _3449_MSG = "Entity container: post transaction filter: commit transaction";

    public static int _3450;
    public static final Level _3450_LEVEL = Level.FINE;
    public static final String _3450_MSG = "Entity container: post transaction filter: commit transaction";

    public static int _3451;
    public static final Level _3451_LEVEL = Level.FINE;
    public static final String _3451_MSG = "Entity container: post transaction filter: associate transaction context";

    public static int _3453;
    public static final Level _3453_LEVEL = Level.FINE;
    public static final String _3453_MSG = "Entity container: post transaction filter";

    public static int _3454;
    public static final Level _3454_LEVEL = Level.FINE;
    public static final String _3454_MSG = "Entity container: post transaction filter: get status transaction";

    public static int _3457;
    public static final Level _3457_LEVEL = Level.FINE;
    public static final String _3457_MSG = "Entity container: post transaction filter: container exception";

    public static int _3459;
    public static final Level _3459_LEVEL = Level.FINE;
    public static final String _3459_MSG = "Entity container: post transaction filter: commit transaction";

    public static int _3461;
    public static final Level _3461_LEVEL = Level.FINE;
    public static final String _3461_MSG = "Entity container: post transaction filter: get status transaction";

    public static int _3463;
    public static final Level _3463_LEVEL = Level.FINE;
    public static final String _3463_MSG = "Entity container: post transaction filter: commit transaction";

    public static int _3465;
    public static final Level _3465_LEVEL = Level.FINE;
    public static final String _3465_MSG = "Entity container: post transaction filter: associate transaction context";

    public static int _3467;
    public static final Level _3467_LEVEL = Level.FINE;
    public static final String _3467_MSG = "Entity container: post transaction filter: associate transaction context";

    public static int _3468;
    public static final Level _3468_LEVEL = Level.SEVERE;
    public static final String _3468_MSG = "Failed to post transaction filter: state {0}";

    public static int _3469;
    public static final Level _3469_LEVEL = Level.SEVERE;
    public static final String _3469_MSG = "Failed to post transaction filter: module ID {0}, bean name {1}";

    public static int _3470;
    public static final Level _3470_LEVEL = Level.FINE;
    public static final String _3470_MSG = "Entity container: after completion: need completion for null transaction";

    public static int _3471;
    public static final Level _3471_LEVEL = Level.FINE;
    public static final String _3471_MSG = "Entity container: post invoke: pop EJB context";

    public static int _3474;
    public static final Level _3474_LEVEL = Level.FINE;
    public static final String _3474_MSG = "Entity container: post invoke: module ID {0}, bean name {1}, method {2}";

    public static int _3475;
    public static final Level _3475_LEVEL = Level.WARNING;
    public static final String _3475_MSG = "Failed to post invoke: set is invoking EJB object";

    public static int _3477;
    public static final Level _3477_LEVEL = Level.WARNING;
    public static final String _3477_MSG = "Failed to post invoke: post transaction filter";

    public static int _3478;
    public static final Level _3478_LEVEL = Level.WARNING;
    public static final String _3478_MSG = "Failed to post invoke: get name engine";

    public static int _3481;
    public static final Level _3481_LEVEL = Level.FINE;
    public static final String _3481_MSG = "Entity container: post invoke: init CM fields";

    public static int _3482;
    public static final Level _3482_LEVEL = Level.FINE;
    public static final String _3482_MSG = "Entity container: pre invoke home: start access";

    public static int _3484;
    public static final Level _3484_LEVEL = Level.FINE;
    public static final String _3484_MSG = "Entity container: pre invoke home: set context to request";

    public static int _3485;
    public static final Level _3485_LEVEL = Level.FINE;
    public static final String _3485_MSG = "Entity container: post invoke home";

    public static int _3486;
    public static final Level _3486_LEVEL = Level.WARNING;
    public static final String _3486_MSG = "Failed to post invoke home: handle object after invoke home";

    public static int _3487;
    public static final Level _3487_LEVEL = Level.WARNING;
    public static final String _3487_MSG = "Failed to post invoke home: post transaction filter";

    public static int _3488;
    public static final Level _3488_LEVEL = Level.WARNING;
    public static final String _3488_MSG = "Failed to post invoke home: get name engine";

    public static int _3491;
    public static final Level _3491_LEVEL = Level.FINE;
    public static final String _3491_MSG = "Entity container: before completion: is create exception EJB object";

    public static int _3492;
    public static final Level _3492_LEVEL = Level.FINE;
    public static final String _3492_MSG = "Entity container: before completion: check context EJB object";

    public static int _3493;
    public static final Level _3493_LEVEL = Level.FINE;
    public static final String _3493_MSG = "Entity container: before completion: need to store for before completion";

    public static int _3495;
    public static final Level _3495_LEVEL = Level.FINE;
    public static final String _3495_MSG = "Entity container: before completion: cm EJB store";

    public static int _3496;
    public static final Level _3496_LEVEL = Level.WARNING;
    public static final String _3496_MSG = "Entity container: before completion failed: destroy instance";

    public static int _3497;
    public static final Level _3497_LEVEL = Level.WARNING;
    public static final String _3497_MSG = "Entity container: before completion failed: set rollback only transaction";

    public static int _3498;
    public static final Level _3498_LEVEL = Level.WARNING;
    public static final String _3498_MSG = "Entity container: before completion failed: runtime exception";

    public static int _3501;
    public static final Level _3501_LEVEL = Level.WARNING;
    public static final String _3501_MSG = "Failed to cancel timer: external timer ID {0}";

    public static int _3502;
    /**
     * These three cancel-timer entries are INFO, so they print under the JDK's default threshold
     * while the FINE entries above do not.
     */
    public static final Level _3502_LEVEL = Level.INFO;
    public static final String _3502_MSG = "EJB engine internal: cancel timer";

    public static int _3503;
    public static final Level _3503_LEVEL = Level.INFO;
    public static final String _3503_MSG = "EJB engine internal: cancel timer when timer is set";

    public static int _3504;
    public static final Level _3504_LEVEL = Level.INFO;
    public static final String _3504_MSG = "EJB engine internal: cancel timers of";

    static {
        // This block must stay below every field. Static initializers run in textual order, and
        // the Level values are objects rather than compile-time constants. A _LEVEL field declared
        // after this block would therefore still be null while init runs. Until this call returns,
        // every id field holds the int default 0.
        ErrorMsgManager.init(JeusMessage_EJB4.class);
    }
}
