package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB3 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Ids here sit in their own number range alongside the ranges of the other EJB message
     * classes. All of them report the module name "EJB".
     */
    public static int _2555;
    public static final Level _2555_LEVEL = Level.SEVERE;
    public static final String _2555_MSG = "Failed to register EJB bean: {0}";

    /**
     * {0} is the not-available value, printed as given.
     */
    public static int _2557;
    public static final Level _2557_LEVEL = Level.FINE;
    public static final String _2557_MSG = "BM entity container: is reentrant not available: not avail {0}";

    public static int _2558;
    public static final Level _2558_LEVEL = Level.FINE;
    public static final String _2558_MSG = "BM entity container: set transaction to object: object {0}";

    public static int _2568;
    public static final Level _2568_LEVEL = Level.FINE;
    public static final String _2568_MSG = "BM entity container: handle object after invoke home: method type {0}";

    public static int _2569;
    public static final Level _2569_LEVEL = Level.SEVERE;
    public static final String _2569_MSG = "Failed to get EJB objects of: {0}";

    public static int _2650;
    public static final Level _2650_LEVEL = Level.FINE;
    /**
     * _2650, _2652 and _2653 all take table name and bean name. Only the text in parentheses tells
     * their call sites apart.
     */
    public static final String _2650_MSG = "CM entity container: make persistent layer: table name {0}, bean name {1} (associate null transaction)";

    public static int _2651;
    public static final Level _2651_LEVEL = Level.FINE;
    /**
     * This variant takes one argument, the table name, so a second argument passed here is
     * ignored.
     */
    public static final String _2651_MSG = "CM entity container: make persistent layer: table name {0}";

    public static int _2652;
    public static final Level _2652_LEVEL = Level.FINE;
    public static final String _2652_MSG = "CM entity container: make persistent layer: table name {0}, bean name {1} (check table)";

    public static int _2653;
    public static final Level _2653_LEVEL = Level.FINE;
    public static final String _2653_MSG = "CM entity container: make persistent layer: table name {0}, bean name {1} (container exception)";

    public static int _2654;
    public static final Level _2654_LEVEL = Level.FINE;
    public static final String _2654_MSG = "CM entity container: make persistent layer";

    public static int _2656;
    public static final Level _2656_LEVEL = Level.FINE;
    public static final String _2656_MSG = "CM entity container: initialize database information: get EJB key generator for container bean pair";

    public static int _2657;
    public static final Level _2657_LEVEL = Level.FINE;
    public static final String _2657_MSG = "CM entity container: initialize database information: read EJBDB info";

    public static int _2659;
    public static final Level _2659_LEVEL = Level.SEVERE;
    public static final String _2659_MSG = "Failed to read EJBDB info: module ID {0}, bean name {1}";

    public static int _2660;
    public static final Level _2660_LEVEL = Level.FINE;
    public static final String _2660_MSG = "CM entity container: read EJBDB info";

    public static int _2664;
    public static final Level _2664_LEVEL = Level.FINE;
    public static final String _2664_MSG = "CM entity container: before export home: get all entities";

    public static int _2665;
    public static final Level _2665_LEVEL = Level.FINE;
    public static final String _2665_MSG = "CM entity container: before export home: container exception";

    public static int _2666;
    public static final Level _2666_LEVEL = Level.SEVERE;
    /**
     * {0} is the module ID and {1} the bean name. The same two leading arguments recur in most
     * SEVERE entries of this class.
     */
    public static final String _2666_MSG = "CM entity container: before export home failed: module ID {0}, bean name {1}";

    public static int _2669;
    public static final Level _2669_LEVEL = Level.FINE;
    public static final String _2669_MSG = "CM entity container: register EJB bean";

    public static int _2670;
    public static final Level _2670_LEVEL = Level.WARNING;
    /**
     * _2670/_2671 and _2674/_2675 come in pairs. The WARNING form carries only the request or
     * object. The SEVERE form adds module ID and bean name in front, which moves that value to
     * {2}.
     */
    public static final String _2670_MSG = "Failed to register EJB bean: request {0}";

    public static int _2671;
    public static final Level _2671_LEVEL = Level.SEVERE;
    public static final String _2671_MSG = "Failed to register EJB bean: module ID {0}, bean name {1}, request {2}";

    public static int _2674;
    public static final Level _2674_LEVEL = Level.WARNING;
    public static final String _2674_MSG = "Failed to register EJB bean: EJB object {0}";

    public static int _2675;
    public static final Level _2675_LEVEL = Level.SEVERE;
    public static final String _2675_MSG = "Failed to register EJB bean: module ID {0}, bean name {1}, EJB object {2}";

    public static int _2676;
    public static final Level _2676_LEVEL = Level.FINE;
    public static final String _2676_MSG = "CM entity container: undeploy per container";

    public static int _2683;
    public static final Level _2683_LEVEL = Level.SEVERE;
    public static final String _2683_MSG = "Failed to init CM fields: module ID {0}, bean name {1}, cm field type IDs {2}";

    public static int _2684;
    public static final Level _2684_LEVEL = Level.SEVERE;
    public static final String _2684_MSG = "Failed to init CM fields: module ID {0}, bean name {1}";

    public static int _2694;
    public static final Level _2694_LEVEL = Level.FINE;
    public static final String _2694_MSG = "CM entity container: handle object after invoke home: value of {0}";

    public static int _2697;
    public static final Level _2697_LEVEL = Level.WARNING;
    /**
     * Same pairing: the WARNING entry has only the method in {0}, while the SEVERE entry _2698
     * puts the method at {2}.
     */
    public static final String _2697_MSG = "Failed to find entities: method {0}";

    public static int _2698;
    public static final Level _2698_LEVEL = Level.SEVERE;
    public static final String _2698_MSG = "Failed to find entities: module ID {0}, bean name {1}, method {2}";

    public static int _2703;
    public static final Level _2703_LEVEL = Level.SEVERE;
    /**
     * {2} is the size of the primary key collection, not the keys themselves.
     */
    public static final String _2703_MSG = "Failed to find by primary keys: module ID {0}, bean name {1}, pkeys size {2}";

    public static int _2707;
    public static final Level _2707_LEVEL = Level.FINE;
    public static final String _2707_MSG = "CM entity container: create table";

    public static int _2708;
    public static final Level _2708_LEVEL = Level.SEVERE;
    public static final String _2708_MSG = "Failed to create table: module ID {0}, bean name {1}, table creator {2}";

    public static int _2710;
    public static final Level _2710_LEVEL = Level.WARNING;
    public static final String _2710_MSG = "Failed to close connection: connection {0}";

    public static int _2711;
    public static final Level _2711_LEVEL = Level.FINE;
    public static final String _2711_MSG = "CM entity container: delete table: runtime exception";

    public static int _2712;
    public static final Level _2712_LEVEL = Level.FINE;
    public static final String _2712_MSG = "CM entity container: delete table: close connection";

    public static int _2713;
    public static final Level _2713_LEVEL = Level.WARNING;
    public static final String _2713_MSG = "Failed to delete table";

    public static int _2714;
    public static final Level _2714_LEVEL = Level.FINE;
    public static final String _2714_MSG = "CM entity container: check table: associate null transaction";

    public static int _2715;
    public static final Level _2715_LEVEL = Level.FINE;
    public static final String _2715_MSG = "CM entity container: check table: container exception";

    public static int _2717;
    public static final Level _2717_LEVEL = Level.SEVERE;
    /**
     * _2717 and _2718 have the same text and one placeholder; only the id separates the two sites.
     */
    public static final String _2717_MSG = "Failed to make persistent layer: {0}";

    public static int _2718;
    public static final Level _2718_LEVEL = Level.SEVERE;
    public static final String _2718_MSG = "Failed to make persistent layer: {0}";

    public static int _2719;
    public static final Level _2719_LEVEL = Level.SEVERE;
    public static final String _2719_MSG = "Failed to check table: {0}";

    public static int _2721;
    public static final Level _2721_LEVEL = Level.SEVERE;
    /**
     * _2721 and _2723 have the same text and arguments.
     */
    public static final String _2721_MSG = "Failed to get all entities: module ID {0}, bean name {1}";

    public static int _2723;
    public static final Level _2723_LEVEL = Level.SEVERE;
    public static final String _2723_MSG = "Failed to get all entities: module ID {0}, bean name {1}";

    public static int _2725;
    public static final Level _2725_LEVEL = Level.SEVERE;
    /**
     * _2725, _2726 and _2750 have the same text with no placeholders. _2751 is the WARNING form
     * that takes a bean string.
     */
    public static final String _2725_MSG = "CM entity container: cm EJB post load failed";

    public static int _2726;
    public static final Level _2726_LEVEL = Level.SEVERE;
    public static final String _2726_MSG = "CM entity container: cm EJB post load failed";

    public static int _2728;
    public static final Level _2728_LEVEL = Level.FINE;
    public static final String _2728_MSG = "CM entity container: cm EJB create: primary key {0}, bean {1}, transaction {2}";

    public static int _2729;
    public static final Level _2729_LEVEL = Level.SEVERE;
    /**
     * Two placeholders. The condition is written into the text: null primary key, auto primary key
     * and key generation before insert.
     */
    public static final String _2729_MSG = "CM entity container: cm EJB create failed: module ID {0}, bean name {1} when primary key is null and auto primary key and gen key before insert";

    public static int _2730;
    public static final Level _2730_LEVEL = Level.SEVERE;
    public static final String _2730_MSG = "CM entity container: cm EJB create failed: module ID {0}, bean name {1} when not primary key field";

    public static int _2731;
    public static final Level _2731_LEVEL = Level.SEVERE;
    /**
     * Only the primary key is passed here, unlike the other cm EJB create failures, which lead
     * with module ID and bean name.
     */
    public static final String _2731_MSG = "CM entity container: cm EJB create failed (duplicate key): primary key {0}";

    public static int _2732;
    public static final Level _2732_LEVEL = Level.WARNING;
    /**
     * Five placeholders in this order: module ID, bean name, primary key, bean, transaction.
     */
    public static final String _2732_MSG = "CM entity container: cm EJB create failed: module ID {0}, bean name {1}, primary key {2}, bean {3}, transaction {4}";

    public static int _2733;
    public static final Level _2733_LEVEL = Level.FINE;
    public static final String _2733_MSG = "CM entity container: cm EJB create";

    public static int _2738;
    public static final Level _2738_LEVEL = Level.SEVERE;
    public static final String _2738_MSG = "Failed to get primary key: module ID {0}, bean name {1}";

    public static int _2741;
    public static final Level _2741_LEVEL = Level.SEVERE;
    /**
     * {2} is the transaction. _2779 logs the same transaction as its only argument at FINE.
     */
    public static final String _2741_MSG = "Failed to get connection: module ID {0}, bean name {1}, transaction {2}";

    public static int _2744;
    public static final Level _2744_LEVEL = Level.WARNING;
    public static final String _2744_MSG = "CM entity container: cm EJB remove failed: bean {0}";

    public static int _2745;
    public static final Level _2745_LEVEL = Level.SEVERE;
    public static final String _2745_MSG = "CM entity container: cm EJB remove failed: module ID {0}, bean name {1}";

    public static int _2750;
    public static final Level _2750_LEVEL = Level.SEVERE;
    public static final String _2750_MSG = "CM entity container: cm EJB post load failed";

    public static int _2751;
    public static final Level _2751_LEVEL = Level.WARNING;
    public static final String _2751_MSG = "CM entity container: cm EJB post load failed: bean string {0}";

    public static int _2756;
    public static final Level _2756_LEVEL = Level.SEVERE;
    public static final String _2756_MSG = "CM entity container: cm EJB activate failed: module ID {0}, bean name {1}, primary key {2}";

    public static int _2762;
    public static final Level _2762_LEVEL = Level.WARNING;
    public static final String _2762_MSG = "CM entity container: cm EJB select failed: method name {0} (EJB exception)";

    public static int _2763;
    public static final Level _2763_LEVEL = Level.SEVERE;
    public static final String _2763_MSG = "CM entity container: cm EJB select failed: method name {0}";

    public static int _2764;
    public static final Level _2764_LEVEL = Level.SEVERE;
    public static final String _2764_MSG = "Failed to find with instant QL (finder)";

    public static int _2778;
    public static final Level _2778_LEVEL = Level.FINE;
    public static final String _2778_MSG = "CM entity container: get connection";

    public static int _2779;
    public static final Level _2779_LEVEL = Level.FINE;
    public static final String _2779_MSG = "CM entity container: get connection: transaction {0}";

    public static int _2780;
    public static final Level _2780_LEVEL = Level.WARNING;
    public static final String _2780_MSG = "Failed to close connection";

    public static int _2851;
    public static final Level _2851_LEVEL = Level.FINE;
    /**
     * Logged at FINE despite the "Failed to" wording, so it is hidden at the default INFO
     * threshold.
     */
    public static final String _2851_MSG = "Failed to set security policy: {0}";

    public static int _2852;
    public static final Level _2852_LEVEL = Level.SEVERE;
    public static final String _2852_MSG = "Failed to initialize interface container: module ID {0}, bean name {1}";

    public static int _2853;
    public static final Level _2853_LEVEL = Level.FINE;
    public static final String _2853_MSG = "Container: init POA";

    public static int _2862;
    public static final Level _2862_LEVEL = Level.FINE;
    public static final String _2862_MSG = "Base bean container: init EJB timer service: module ID {0}, bean name {1}";

    public static int _2863;
    public static final Level _2863_LEVEL = Level.FINE;
    public static final String _2863_MSG = "Container: init EJB bean info: module ID {0}, bean name {1}, state {2}";

    public static int _2868;
    public static final Level _2868_LEVEL = Level.SEVERE;
    /**
     * _2868 and _2869 have the same text and arguments.
     */
    public static final String _2868_MSG = "Failed to init EJB bean info: module ID {0}, bean name {1}";

    public static int _2869;
    public static final Level _2869_LEVEL = Level.SEVERE;
    public static final String _2869_MSG = "Failed to init EJB bean info: module ID {0}, bean name {1}";

    /**
     * The ids _2874, _2877, _2884, _2891, _2894 and _2897 all share this text and the module
     * ID/bean name pair. Each id marks a different step of home info setup.
     */
    public static int _2874;
    public static final Level _2874_LEVEL = Level.SEVERE;
    public static final String _2874_MSG = "Failed to init EJB home info: module ID {0}, bean name {1}";

    public static int _2877;
    public static final Level _2877_LEVEL = Level.SEVERE;
    public static final String _2877_MSG = "Failed to init EJB home info: module ID {0}, bean name {1}";

    /**
     * _2881 and _2885 have the same text with no placeholders.
     */
    public static int _2881;
    public static final Level _2881_LEVEL = Level.FINE;
    public static final String _2881_MSG = "Container: init EJB home info";

    public static int _2883;
    public static final Level _2883_LEVEL = Level.FINE;
    public static final String _2883_MSG = "Container: init EJB home info: get constructor EJB home IIOP class";

    public static int _2884;
    public static final Level _2884_LEVEL = Level.SEVERE;
    public static final String _2884_MSG = "Failed to init EJB home info: module ID {0}, bean name {1}";

    public static int _2885;
    public static final Level _2885_LEVEL = Level.FINE;
    public static final String _2885_MSG = "Container: init EJB home info";

    public static int _2886;
    public static final Level _2886_LEVEL = Level.FINE;
    public static final String _2886_MSG = "Container: init EJB home info: new instance EJB home class";

    public static int _2887;
    public static final Level _2887_LEVEL = Level.SEVERE;
    public static final String _2887_MSG = "Failed to init EJB home info: module ID {0}, bean name {1}";

    public static int _2888;
    public static final Level _2888_LEVEL = Level.FINE;
    public static final String _2888_MSG = "Container: init EJB home info: get EJB local home class name deploy d";

    public static int _2891;
    public static final Level _2891_LEVEL = Level.SEVERE;
    public static final String _2891_MSG = "Failed to init EJB home info: module ID {0}, bean name {1}";

    public static int _2894;
    public static final Level _2894_LEVEL = Level.SEVERE;
    public static final String _2894_MSG = "Failed to init EJB home info: module ID {0}, bean name {1}";

    public static int _2897;
    public static final Level _2897_LEVEL = Level.SEVERE;
    public static final String _2897_MSG = "Failed to init EJB home info: module ID {0}, bean name {1}";

    /**
     * The ids _2906, _2909, _2912 and _2915 share this text. Only the id separates them.
     */
    public static int _2906;
    public static final Level _2906_LEVEL = Level.SEVERE;
    public static final String _2906_MSG = "Failed to init EJB object info: module ID {0}, bean name {1}";

    public static int _2909;
    public static final Level _2909_LEVEL = Level.SEVERE;
    public static final String _2909_MSG = "Failed to init EJB object info: module ID {0}, bean name {1}";

    public static int _2912;
    public static final Level _2912_LEVEL = Level.SEVERE;
    public static final String _2912_MSG = "Failed to init EJB object info: module ID {0}, bean name {1}";

    public static int _2915;
    public static final Level _2915_LEVEL = Level.SEVERE;
    public static final String _2915_MSG = "Failed to init EJB object info: module ID {0}, bean name {1}";

    public static int _2924;
    public static final Level _2924_LEVEL = Level.SEVERE;
    /**
     * Two placeholders, {0} and {1}, with no labels in the text, so their meaning rests on the
     * caller's argument order.
     */
    public static final String _2924_MSG = "Failed to invoke IIOP generated stub: {0}, {1}";

    public static int _2942;
    public static final Level _2942_LEVEL = Level.SEVERE;
    public static final String _2942_MSG = "Failed to register enviroments: module ID {0}, bean name {1}";

    public static int _2947;
    public static final Level _2947_LEVEL = Level.FINE;
    /**
     * _2947 and _2948 take the same two arguments. Only the text in parentheses separates them.
     */
    public static final String _2947_MSG = "Container: bind resource reference: resource reference name {0}, JNDI name {1} (starts with resource reference name)";

    public static int _2948;
    public static final Level _2948_LEVEL = Level.FINE;
    public static final String _2948_MSG = "Container: bind resource reference: resource reference name {0}, JNDI name {1} (get response auth environment entry)";

    public static int _2949;
    public static final Level _2949_LEVEL = Level.FINE;
    public static final String _2949_MSG = "Container: bind resource reference: runtime exception";

    public static int _2950;
    public static final Level _2950_LEVEL = Level.FINE;
    public static final String _2950_MSG = "Container: bind resource reference: lookup context";

    public static int _2951;
    public static final Level _2951_LEVEL = Level.FINE;
    public static final String _2951_MSG = "Container: bind resource reference: bind EJB reference";

    public static int _2952;
    public static final Level _2952_LEVEL = Level.FINE;
    public static final String _2952_MSG = "Container: bind EJB reference: reference {0}, JNDI name {1}";

    public static int _2954;
    public static final Level _2954_LEVEL = Level.FINE;
    /**
     * _2954 and _2955 take reference and JNDI name. The text in parentheses names the branch
     * taken.
     */
    public static final String _2954_MSG = "Container: bind EJB local reference: reference {0}, JNDI name {1} (link reference)";

    public static int _2955;
    public static final Level _2955_LEVEL = Level.FINE;
    public static final String _2955_MSG = "Container: bind EJB local reference: reference {0}, JNDI name {1} (bind environment entry)";

    public static int _2956;
    public static final Level _2956_LEVEL = Level.FINE;
    public static final String _2956_MSG = "Container: bind environment entry: type {0}, name {1}";

    public static int _2957;
    public static final Level _2957_LEVEL = Level.FINE;
    public static final String _2957_MSG = "Container: bind environment entry: value {0}, bind name {1}";

    public static int _2966;
    public static final Level _2966_LEVEL = Level.WARNING;
    public static final String _2966_MSG = "Failed to unregister environments";

    public static int _2970;
    public static final Level _2970_LEVEL = Level.SEVERE;
    public static final String _2970_MSG = "Failed to register securities: module ID {0}, bean name {1}";

    public static int _2974;
    public static final Level _2974_LEVEL = Level.FINE;
    public static final String _2974_MSG = "Container: register EJB home: make cluster link name";

    public static int _2982;
    public static final Level _2982_LEVEL = Level.FINE;
    public static final String _2982_MSG = "Container: register EJB home: get export IIOP type deploy d";

    public static int _2984;
    public static final Level _2984_LEVEL = Level.FINE;
    public static final String _2984_MSG = "Container: register EJB home: export name {0} (get reference)";

    public static int _2986;
    public static final Level _2986_LEVEL = Level.FINE;
    public static final String _2986_MSG = "Container: register EJB home: export name {0} (is clustered)";

    public static int _2989;
    public static final Level _2989_LEVEL = Level.FINE;
    public static final String _2989_MSG = "Container: register EJB home: local export name {0}";

    public static int _2990;
    public static final Level _2990_LEVEL = Level.SEVERE;
    /**
     * {2} is the export name. _2998 uses the same slot for the cluster export name.
     */
    public static final String _2990_MSG = "Failed to register EJB home: module ID {0}, bean name {1}, export name {2}";

    public static int _2995;
    public static final Level _2995_LEVEL = Level.SEVERE;
    public static final String _2995_MSG = "Failed to register EJB home: module ID {0}, bean name {1}";

    public static int _2997;
    public static final Level _2997_LEVEL = Level.FINE;
    public static final String _2997_MSG = "Container: register EJB home: module ID {0}, bean name {1}, cluster export name {2}";

    public static int _2998;
    public static final Level _2998_LEVEL = Level.SEVERE;
    public static final String _2998_MSG = "Failed to register EJB home: module ID {0}, bean name {1}, cluster export name {2}";

    public static int _2999;
    public static final Level _2999_LEVEL = Level.SEVERE;
    public static final String _2999_MSG = "Failed to start container: module ID {0}, bean name {1}";

    public static int _3000;
    public static final Level _3000_LEVEL = Level.SEVERE;
    public static final String _3000_MSG = "Failed to initialize business home: module ID {0}, bean name {1}";

    static {
        // Keep this block below every field so that all _LEVEL values are assigned before init
        // runs.
        ErrorMsgManager.init(JeusMessage_EJB3.class);
    }
}
