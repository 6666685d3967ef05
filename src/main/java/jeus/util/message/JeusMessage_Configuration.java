package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Configuration module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Configuration extends JeusMessage {

    /** module name */
    public static final String moduleName = "Configuration";

    /**
     * Not final, so ErrorMsgManager.init in the static block can assign the id. The field reads 0
     * until then.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "Cluster add handler: add: ID {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Cluster remove handler: remove: ID {0}";

    /**
     * Two arguments, in order: the ID as {0} and the cluster name as {1}.
     */
    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "Cluster server remove observer: remove: ID {0}, cluster name {1}";

    public static int _15;
    public static final Level _15_LEVEL = Level.WARNING;
    public static final String _15_MSG = "Failed to deploy applications: application ID {0}, server name {1}";

    /**
     * SEVERE with one argument, the server name.
     */
    public static int _18;
    public static final Level _18_LEVEL = Level.SEVERE;
    public static final String _18_MSG = "Failed to reset dynamic servers (configuration): server name {0}";

    public static int _20;
    public static final Level _20_LEVEL = Level.FINE;
    public static final String _20_MSG = "Server add remove handler: add: ID {0}";

    /**
     * _23 and _24 share the same text up to the note in brackets. Both take the ID as {0}.
     */
    public static int _23;
    public static final Level _23_LEVEL = Level.FINE;
    public static final String _23_MSG = "Server add remove handler: remove: ID {0} (get current server name)";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "Server add remove handler: remove: ID {0} (remove observable)";

    /**
     * Takes three arguments. The third, {2}, is printed with no label, right after "enable
     * webadmin {1},".
     */
    public static int _60;
    public static final Level _60_LEVEL = Level.FINE;
    public static final String _60_MSG = "Domain type observer: update: query {0}, enable webadmin {1}, {2}";

    public static int _71;
    public static final Level _71_LEVEL = Level.INFO;
    public static final String _71_MSG = "System logging type add and remove handler: add: filter class name {0}";

    /**
     * _74 and _75 carry the same text, the same level and no placeholder. Only the id tells them
     * apart.
     */
    public static int _74;
    public static final Level _74_LEVEL = Level.FINE;
    public static final String _74_MSG = "System logging type modify handler: apply changes: set use parent handlers result jaxb";

    public static int _75;
    public static final Level _75_LEVEL = Level.FINE;
    public static final String _75_MSG = "System logging type modify handler: apply changes: set use parent handlers result jaxb";

    /**
     * _100 takes a principal name and _101 a subject, each as {0}.
     */
    public static int _100;
    public static final Level _100_LEVEL = Level.FINE;
    public static final String _100_MSG = "Configuration lock: current user has lock: principal name {0}";

    public static int _101;
    public static final Level _101_LEVEL = Level.FINE;
    public static final String _101_MSG = "Configuration lock: current user has lock: subject {0}";

    public static int _102;
    public static final Level _102_LEVEL = Level.FINE;
    public static final String _102_MSG = "Configuration lock: try lock: principal name {0}";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "Configuration lock: try lock";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "Configuration lock: unlock: principal name {0}";

    /**
     * SEVERE with the lock holder as its one argument. _240 has the same text plus "when current
     * user has lock".
     */
    public static int _200;
    public static final Level _200_LEVEL = Level.SEVERE;
    public static final String _200_MSG = "Configuration manager: try lock failed (lock already held): lock holder {0}";

    public static int _208;
    public static final Level _208_LEVEL = Level.SEVERE;
    public static final String _208_MSG = "Failed to save root type (configuration): type {0}";

    public static int _210;
    public static final Level _210_LEVEL = Level.FINE;
    public static final String _210_MSG = "Configuration manager: activate: contains key editing root types";

    /**
     * No placeholder, unlike _700 and _701, which take the time as {0}.
     */
    public static int _212;
    public static final Level _212_LEVEL = Level.FINE;
    public static final String _212_MSG = "Configuration manager: activate: current time millis";

    public static int _214;
    public static final Level _214_LEVEL = Level.WARNING;
    public static final String _214_MSG = "Failed to activate configuration manager";

    /**
     * _216 is _218's text followed by "when not contains". Both are SEVERE with one argument.
     */
    public static int _216;
    public static final Level _216_LEVEL = Level.SEVERE;
    public static final String _216_MSG = "Configuration manager: has pending config failed (configuration): server name {0} when not contains";

    public static int _218;
    public static final Level _218_LEVEL = Level.SEVERE;
    public static final String _218_MSG = "Configuration manager: has pending config failed (configuration): server name {0}";

    /**
     * SEVERE, with the server name as its one argument.
     */
    public static int _220;
    public static final Level _220_LEVEL = Level.SEVERE;
    public static final String _220_MSG = "Configuration manager: same config with XML failed (configuration): server name {0}";

    public static int _222;
    public static final Level _222_LEVEL = Level.FINE;
    public static final String _222_MSG = "Configuration manager: check changes: type {0}";

    public static int _224;
    public static final Level _224_LEVEL = Level.FINE;
    public static final String _224_MSG = "Configuration manager: validate config: type {0}";

    public static int _226;
    public static final Level _226_LEVEL = Level.WARNING;
    public static final String _226_MSG = "Failed to validate config: type {0}";

    public static int _228;
    public static final Level _228_LEVEL = Level.WARNING;
    public static final String _228_MSG = "Failed to notify servers: domain admin server name {0}";

    public static int _230;
    public static final Level _230_LEVEL = Level.FINE;
    public static final String _230_MSG = "Configuration manager: update XML: type {0}";

    /**
     * The argument has no label. It is printed right after "(lock required):".
     */
    public static int _238;
    public static final Level _238_LEVEL = Level.SEVERE;
    public static final String _238_MSG = "Failed to check lock (lock required): {0}";

    public static int _239;
    public static final Level _239_LEVEL = Level.FINE;
    public static final String _239_MSG = "Configuration manager: activate: sleep";

    public static int _240;
    public static final Level _240_LEVEL = Level.SEVERE;
    public static final String _240_MSG = "Configuration manager: try lock failed (lock already held): lock holder {0} when current user has lock";

    public static int _242;
    public static final Level _242_LEVEL = Level.FINE;
    public static final String _242_MSG = "Configuration manager: try lock exclusive: force lock {0}";

    public static int _300;
    public static final Level _300_LEVEL = Level.FINE;
    public static final String _300_MSG = "Configuration utility: receive configuration from das";

    public static int _302;
    public static final Level _302_LEVEL = Level.FINE;
    public static final String _302_MSG = "Configuration utility: receive configuration from das: modified list {0}, das host info {1}";

    /**
     * WARNING, with the DAS host info as {0}. _302 takes the modified list first and the host info
     * second.
     */
    public static int _304;
    public static final Level _304_LEVEL = Level.WARNING;
    public static final String _304_MSG = "Failed to receive configuration from das: das host info {0}";

    /**
     * _306, _308 and _314 add a "when ..." note to the text of _310. All take the XML path as {0}.
     */
    public static int _306;
    public static final Level _306_LEVEL = Level.SEVERE;
    public static final String _306_MSG = "Failed to update pending to runtime XML: XML path {0} when not rename result";

    public static int _308;
    public static final Level _308_LEVEL = Level.SEVERE;
    public static final String _308_MSG = "Failed to update pending to runtime XML: XML path {0} when not rotate result";

    public static int _310;
    public static final Level _310_LEVEL = Level.SEVERE;
    public static final String _310_MSG = "Failed to update pending to runtime XML (configuration): XML path {0}";

    /**
     * SEVERE, with the values as its one argument.
     */
    public static int _312;
    public static final Level _312_LEVEL = Level.SEVERE;
    public static final String _312_MSG = "Failed to get root type from cache: values {0}";

    public static int _314;
    public static final Level _314_LEVEL = Level.SEVERE;
    public static final String _314_MSG = "Failed to update pending to runtime XML (configuration): XML path {0} when not try lock";

    public static int _316;
    public static final Level _316_LEVEL = Level.SEVERE;
    public static final String _316_MSG = "Failed to write XML (configuration): XML path {0}";

    /**
     * Two arguments. The second, {1}, has no label.
     */
    public static int _400;
    public static final Level _400_LEVEL = Level.WARNING;
    public static final String _400_MSG = "Failed to update active management type observer: query {0}, {1}";

    public static int _401;
    public static final Level _401_LEVEL = Level.FINE;
    public static final String _401_MSG = "Active management type observer: update: class name {0}, modify {1}";

    /**
     * _403, _404 and _405 differ only in add, remove and modify. Each takes the class name first
     * and the ID second.
     */
    public static int _403;
    public static final Level _403_LEVEL = Level.FINE;
    public static final String _403_MSG = "Application cluster target type modify handler: add: class name {0}, ID {1}";

    public static int _404;
    public static final Level _404_LEVEL = Level.FINE;
    public static final String _404_MSG = "Application cluster target type modify handler: remove: class name {0}, ID {1}";

    public static int _405;
    public static final Level _405_LEVEL = Level.FINE;
    public static final String _405_MSG = "Application cluster target type modify handler: modify: class name {0}, ID {1}";

    /**
     * WARNING like _414, but its text does not start with "Failed". Both take the query as {0}.
     */
    public static int _413;
    public static final Level _413_LEVEL = Level.WARNING;
    public static final String _413_MSG = "Cluster data source type modify handler: apply changes: query {0}";

    public static int _414;
    public static final Level _414_LEVEL = Level.WARNING;
    public static final String _414_MSG = "Failed to apply changes cluster data source type modify handler: query {0}";

    /**
     * The text "416" is printed literally as the label before {1}. The message takes three
     * arguments: class name, {1} and ID.
     */
    public static int _415;
    public static final Level _415_LEVEL = Level.FINE;
    public static final String _415_MSG = "Cluster data source type create delete handler: add: class name {0}, 416 {1}, ID {2}";

    public static int _416;
    public static final Level _416_LEVEL = Level.WARNING;
    public static final String _416_MSG = "Cluster data source type create delete handler: add: ID {0} (is set resources domain type runtime)";

    public static int _417;
    public static final Level _417_LEVEL = Level.WARNING;
    public static final String _417_MSG = "Cluster data source type create delete handler: remove: ID {0} (get change observable)";

    /**
     * "416" is literal text here too. Two arguments: {0} after the label and the ID as {1}.
     */
    public static int _418;
    public static final Level _418_LEVEL = Level.FINE;
    public static final String _418_MSG = "Cluster data source type create delete handler: add: 416 {0}, ID {1} (set values cluster data source type configuration change)";

    /**
     * Same prefix as _418, with a different note in brackets and WARNING instead of FINE.
     */
    public static int _419;
    public static final Level _419_LEVEL = Level.WARNING;
    public static final String _419_MSG = "Cluster data source type create delete handler: add: 416 {0}, ID {1} (get instance)";

    /**
     * _511 and _513 take the ID as {0}. _512 has the same prefix and no argument.
     */
    public static int _511;
    public static final Level _511_LEVEL = Level.FINE;
    public static final String _511_MSG = "Cluster data source type create delete handler: add: ID {0} (set values cluster data source type configuration change)";

    public static int _512;
    public static final Level _512_LEVEL = Level.FINE;
    public static final String _512_MSG = "Cluster data source type create delete handler: remove";

    public static int _513;
    public static final Level _513_LEVEL = Level.FINE;
    public static final String _513_MSG = "Cluster data source type create delete handler: remove: ID {0} (set values cluster data source type configuration change)";

    /**
     * _521 to _524 carry the same text, the same level and one argument each. Only the id tells
     * them apart in the log.
     */
    public static int _521;
    public static final Level _521_LEVEL = Level.FINE;
    public static final String _521_MSG = "Data source in cluster add remove observer: update: data source ID {0} (set values data source configuration change)";

    public static int _522;
    public static final Level _522_LEVEL = Level.FINE;
    public static final String _522_MSG = "Data source in cluster add remove observer: update: data source ID {0} (set values data source configuration change)";

    public static int _523;
    public static final Level _523_LEVEL = Level.FINE;
    public static final String _523_MSG = "Data source in cluster add remove observer: update: data source ID {0} (set values data source configuration change)";

    public static int _524;
    public static final Level _524_LEVEL = Level.FINE;
    public static final String _524_MSG = "Data source in cluster add remove observer: update: data source ID {0} (set values data source configuration change)";

    /**
     * Same argument as _521, but the text names the server observer instead of the cluster one.
     */
    public static int _525;
    public static final Level _525_LEVEL = Level.FINE;
    public static final String _525_MSG = "Data source in server add remove observer: update: data source ID {0}";

    /**
     * _700 to _706 take a time as {0}, except _704, which takes the server name first and the time
     * second.
     */
    public static int _700;
    public static final Level _700_LEVEL = Level.FINE;
    public static final String _700_MSG = "Configuration manager: activate: current time millis {0} (notify servers)";

    public static int _701;
    public static final Level _701_LEVEL = Level.FINE;
    public static final String _701_MSG = "Configuration manager: activate: current time millis {0} (remove duplicated queries)";

    public static int _702;
    public static final Level _702_LEVEL = Level.FINE;
    public static final String _702_MSG = "Configuration manager: notify servers: current time {0} (get alive configuration manager agent service m beans)";

    public static int _703;
    public static final Level _703_LEVEL = Level.FINE;
    public static final String _703_MSG = "Configuration manager: notify servers: current time {0}";

    /**
     * Two arguments, in order: the server name as {0} and the time in milliseconds as {1}.
     */
    public static int _704;
    public static final Level _704_LEVEL = Level.FINE;
    public static final String _704_MSG = "Activate to server task: call: server name {0}, current time millis {1}";

    public static int _705;
    public static final Level _705_LEVEL = Level.FINE;
    public static final String _705_MSG = "Configuration manager: notify servers: current time {0} (put XML root types)";

    public static int _706;
    public static final Level _706_LEVEL = Level.FINE;
    public static final String _706_MSG = "Configuration manager: notify servers: current time {0} (get results)";

    public static int _707;
    public static final Level _707_LEVEL = Level.FINE;
    public static final String _707_MSG = "Configuration manager agent service: activate: current time {0} (clean)";

    public static int _708;
    public static final Level _708_LEVEL = Level.FINE;
    public static final String _708_MSG = "Configuration manager agent service: activate: current time {0} (is account type type)";

    /**
     * WARNING, with the server name as its one argument.
     */
    public static int _709;
    public static final Level _709_LEVEL = Level.WARNING;
    public static final String _709_MSG = "Failed to call activate to server task: server name {0}";

    /**
     * INFO with no arguments.
     */
    public static int _710;
    public static final Level _710_LEVEL = Level.INFO;
    public static final String _710_MSG = "Configuration manager: make domain configuration changes";

    /**
     * Two arguments: the type as {0} and a string as {1}.
     */
    public static int _711;
    public static final Level _711_LEVEL = Level.FINE;
    public static final String _711_MSG = "Configuration manager agent service: activate: type {0}, string {1}";

    public static int _712;
    public static final Level _712_LEVEL = Level.FINE;
    public static final String _712_MSG = "Configuration manager: notify servers: get {0}";

    /**
     * INFO, with the builder's text as its one argument.
     */
    public static int _713;
    public static final Level _713_LEVEL = Level.INFO;
    public static final String _713_MSG = "Configuration manager: same config with XML: sb {0}";

    static {
        // Must stay last. Static initialisers run in textual order, so every field above is set
        // before init reads the class.
        ErrorMsgManager.init(JeusMessage_Configuration.class);
    }
}
