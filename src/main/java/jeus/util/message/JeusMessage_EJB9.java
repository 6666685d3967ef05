package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB9 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Same name as _5501 in JeusMessage_EJB8, but a WARNING with different text. The two classes
     * keep separate fields, so callers get the one from the class they name.
     */
    public static int _5501;
    public static final Level _5501_LEVEL = Level.WARNING;
    public static final String _5501_MSG = "Failed to check for primary key existence: primary key {0}";

    /**
     * Not final, because ErrorMsgManager.init assigns it during class initialization. Before the
     * static block runs it reads 0, and reading it from another class starts that initialization.
     */
    public static int _5551;
    /**
     * FINE is below INFO in java.util.logging, so this trace and the other FINE messages stay
     * hidden unless the logger is set to FINE or lower.
     */
    public static final Level _5551_LEVEL = Level.FINE;
    /**
     * A compile-time constant, so readers have the text inlined when they are compiled, and
     * changing it means rebuilding them. Reading only a _MSG field does not initialize this class.
     */
    public static final String _5551_MSG = "EJB key generator: initialize: gen key type {0}";

    public static int _5552;
    public static final Level _5552_LEVEL = Level.FINE;
    public static final String _5552_MSG = "EJB key generator: init key generator";

    public static int _5553;
    public static final Level _5553_LEVEL = Level.FINE;
    public static final String _5553_MSG = "EJB key generator: init key generator: gen key query SQL {0} (equals gen key type)";

    public static int _5554;
    public static final Level _5554_LEVEL = Level.FINE;
    /**
     * Same text as _5553. Each id is a separate field, so the two stay distinct even though their
     * text matches.
     */
    public static final String _5554_MSG = "EJB key generator: init key generator: gen key query SQL {0} (equals gen key type)";

    public static int _5555;
    public static final Level _5555_LEVEL = Level.FINE;
    /**
     * Although the text names a SQL exception, this is FINE, so it shows only when FINE logging is
     * enabled.
     */
    public static final String _5555_MSG = "EJB key generator: init key generator: gen key query SQL {0} (SQL exception)";

    public static int _5556;
    public static final Level _5556_LEVEL = Level.FINE;
    public static final String _5556_MSG = "EJB key generator: get oracle next key: curr value {0}";

    public static int _5557;
    public static final Level _5557_LEVEL = Level.FINE;
    /**
     * One placeholder, the current value, as in _5556. The two differ only in naming the oracle
     * path against the user sequence path.
     */
    public static final String _5557_MSG = "EJB key generator: get user sequence next key: curr value {0}";

    public static int _5558;
    public static final Level _5558_LEVEL = Level.FINE;
    /**
     * By their text, the messages from here to _5565 name getting the transaction manager,
     * suspending it, the update SQL, the query SQL, the key value and resuming it. _5563 and _5564
     * are the WARNING texts for this same operation.
     */
    public static final String _5558_MSG = "EJB key generator: get key update and query: get transaction transaction manager";

    public static int _5559;
    public static final Level _5559_LEVEL = Level.FINE;
    public static final String _5559_MSG = "EJB key generator: get key update and query: suspend transaction manager";

    public static int _5560;
    public static final Level _5560_LEVEL = Level.FINE;
    /**
     * {0} is SQL text, so with FINE enabled the whole update statement is written to the log.
     * _5561 does the same for the query.
     */
    public static final String _5560_MSG = "EJB key generator: get key update and query: gen key update SQL {0}";

    public static int _5561;
    public static final Level _5561_LEVEL = Level.FINE;
    public static final String _5561_MSG = "EJB key generator: get key update and query: gen key query SQL {0}";

    public static int _5562;
    public static final Level _5562_LEVEL = Level.FINE;
    public static final String _5562_MSG = "EJB key generator: get key update and query: key value {0}";

    public static int _5563;
    public static final Level _5563_LEVEL = Level.WARNING;
    /**
     * WARNING, unlike the FINE steps around it, so a failed rollback is logged under an INFO
     * threshold.
     */
    public static final String _5563_MSG = "Failed to get key update and query: rollback transaction";

    public static int _5564;
    public static final Level _5564_LEVEL = Level.WARNING;
    public static final String _5564_MSG = "Failed to get key update and query: SQL exception";

    public static int _5565;
    public static final Level _5565_LEVEL = Level.FINE;
    public static final String _5565_MSG = "EJB key generator: get key update and query: resume transaction manager";

    public static int _5566;
    public static final Level _5566_LEVEL = Level.WARNING;
    /**
     * Same text as _5564. It is a separate id, so the two failure messages can be told apart by id
     * alone.
     */
    public static final String _5566_MSG = "Failed to get key update and query: SQL exception";

    public static int _5567;
    public static final Level _5567_LEVEL = Level.FINE;
    public static final String _5567_MSG = "EJB key generator: get key query: key value {0} (integer)";

    public static int _5568;
    public static final Level _5568_LEVEL = Level.FINE;
    public static final String _5568_MSG = "EJB key generator: get key query: create statement connection";

    public static int _5569;
    public static final Level _5569_LEVEL = Level.FINE;
    public static final String _5569_MSG = "EJB key generator: get key query: SQL exception";

    public static int _5570;
    public static final Level _5570_LEVEL = Level.FINE;
    /**
     * Same text as _5567, key value in {0} for both.
     */
    public static final String _5570_MSG = "EJB key generator: get key query: key value {0} (integer)";

    public static int _5571;
    public static final Level _5571_LEVEL = Level.WARNING;
    public static final String _5571_MSG = "Failed to get key query";

    public static int _5572;
    public static final Level _5572_LEVEL = Level.FINE;
    public static final String _5572_MSG = "EJB key generator: create default sequence table: string buffer";

    public static int _5573;
    public static final Level _5573_LEVEL = Level.FINE;
    public static final String _5573_MSG = "EJB key generator: create default sequence table: {0}";

    public static int _5574;
    public static final Level _5574_LEVEL = Level.FINE;
    public static final String _5574_MSG = "EJB key generator: create default sequence table: to string create SQL";

    public static int _5575;
    public static final Level _5575_LEVEL = Level.WARNING;
    /**
     * {0} is the create SQL inside a WARNING, so the statement is logged even at INFO level. _5576
     * is the same failure without the SQL.
     */
    public static final String _5575_MSG = "Failed to create default sequence table: create SQL {0}";

    public static int _5576;
    public static final Level _5576_LEVEL = Level.WARNING;
    public static final String _5576_MSG = "Failed to create default sequence table";

    public static int _5577;
    public static final Level _5577_LEVEL = Level.FINE;
    public static final String _5577_MSG = "EJB key generator: check exist sequence table: string";

    public static int _5578;
    public static final Level _5578_LEVEL = Level.FINE;
    public static final String _5578_MSG = "EJB key generator: check exist sequence table: release resource";

    public static int _5579;
    public static final Level _5579_LEVEL = Level.WARNING;
    public static final String _5579_MSG = "Failed to check exist sequence table";

    public static int _5580;
    public static final Level _5580_LEVEL = Level.FINE;
    public static final String _5580_MSG = "EJB key generator: get connection: data source name {0}";

    public static int _5581;
    public static final Level _5581_LEVEL = Level.FINE;
    public static final String _5581_MSG = "EJB key generator: get connection";

    public static int _5582;
    public static final Level _5582_LEVEL = Level.WARNING;
    public static final String _5582_MSG = "Failed to get connection: data source name {0} (SQL exception)";

    public static int _5583;
    public static final Level _5583_LEVEL = Level.WARNING;
    /**
     * Same text and level as _5582, data source name in {0} for both.
     */
    public static final String _5583_MSG = "Failed to get connection: data source name {0} (SQL exception)";

    public static int _5584;
    public static final Level _5584_LEVEL = Level.FINE;
    public static final String _5584_MSG = "EJB key generator: release resource";

    public static int _5585;
    public static final Level _5585_LEVEL = Level.WARNING;
    public static final String _5585_MSG = "Failed to get key update and query: create statement connection";

    public static int _5601;
    public static final Level _5601_LEVEL = Level.FINE;
    public static final String _5601_MSG = "EJBSQL generator: initialize: bean name {0}, module name {1}";

    public static int _5602;
    public static final Level _5602_LEVEL = Level.FINE;
    public static final String _5602_MSG = "EJBSQL generator: get primary key field info: get bean name bean pair";

    public static int _5604;
    public static final Level _5604_LEVEL = Level.FINE;
    public static final String _5604_MSG = "EJBSQL generator: get primary key field info: get fields primary key class";

    public static int _5605;
    public static final Level _5605_LEVEL = Level.FINE;
    public static final String _5605_MSG = "EJBSQL generator: get primary key field info: name {0}";

    public static int _5606;
    public static final Level _5606_LEVEL = Level.FINE;
    public static final String _5606_MSG = "EJBSQL generator: get primary key field info: analyze data schema";

    public static int _5607;
    public static final Level _5607_LEVEL = Level.FINE;
    public static final String _5607_MSG = "EJBSQL generator: analyze data schema: EJB name {0}";

    public static int _5608;
    public static final Level _5608_LEVEL = Level.FINE;
    public static final String _5608_MSG = "EJBSQL generator: analyze data schema: load class loader";

    public static int _5609;
    public static final Level _5609_LEVEL = Level.FINE;
    public static final String _5609_MSG = "EJBSQL generator: analyze data schema: EJBSQL generator exception";

    public static int _5610;
    public static final Level _5610_LEVEL = Level.WARNING;
    /**
     * WARNING keyed by bean class name. _5611 is the same failure text keyed by EJB name instead.
     */
    public static final String _5610_MSG = "EJBSQL generator: analyze data schema failed: EJB bean class name {0}";

    public static int _5611;
    public static final Level _5611_LEVEL = Level.WARNING;
    public static final String _5611_MSG = "EJBSQL generator: analyze data schema failed: EJB name {0}";

    public static int _5612;
    public static final Level _5612_LEVEL = Level.FINE;
    public static final String _5612_MSG = "EJBSQL generator: analyze data schema: analyze column sharing";

    public static int _5613;
    public static final Level _5613_LEVEL = Level.FINE;
    public static final String _5613_MSG = "EJBSQL generator: generate SQLs: bean name {0}";

    public static int _5614;
    public static final Level _5614_LEVEL = Level.WARNING;
    public static final String _5614_MSG = "Failed to generate SQLs: bean name {0}";

    public static int _5615;
    public static final Level _5615_LEVEL = Level.FINE;
    public static final String _5615_MSG = "EJBSQL generator: generate SQLs";

    public static int _5617;
    public static final Level _5617_LEVEL = Level.FINE;
    public static final String _5617_MSG = "EJBSQL generator: init class info: load class loader";

    public static int _5618;
    public static final Level _5618_LEVEL = Level.FINE;
    public static final String _5618_MSG = "EJBSQL generator: init class info: EJBSQL generator exception";

    public static int _5619;
    public static final Level _5619_LEVEL = Level.WARNING;
    /**
     * _5619, _5622 and _5625 differ only in which class name {0} carries: home, local home or
     * primary key.
     */
    public static final String _5619_MSG = "Failed to init class info: home class name {0}";

    public static int _5620;
    public static final Level _5620_LEVEL = Level.FINE;
    /**
     * Same text as _5617 and _5623. The three load-class-loader traces are separate ids.
     */
    public static final String _5620_MSG = "EJBSQL generator: init class info: load class loader";

    public static int _5621;
    public static final Level _5621_LEVEL = Level.FINE;
    /**
     * Same text as _5618.
     */
    public static final String _5621_MSG = "EJBSQL generator: init class info: EJBSQL generator exception";

    public static int _5622;
    public static final Level _5622_LEVEL = Level.WARNING;
    public static final String _5622_MSG = "Failed to init class info: local home class name {0}";

    public static int _5623;
    public static final Level _5623_LEVEL = Level.FINE;
    public static final String _5623_MSG = "EJBSQL generator: init class info: load class loader";

    public static int _5624;
    public static final Level _5624_LEVEL = Level.FINE;
    public static final String _5624_MSG = "EJBSQL generator: init class info: is user defined primary key class";

    public static int _5625;
    public static final Level _5625_LEVEL = Level.WARNING;
    public static final String _5625_MSG = "Failed to init class info: primary key class name {0}";

    public static int _5626;
    public static final Level _5626_LEVEL = Level.FINE;
    public static final String _5626_MSG = "EJBSQL generator: init class info: get table name";

    public static int _5627;
    public static final Level _5627_LEVEL = Level.FINE;
    public static final String _5627_MSG = "EJBSQL generator: get table name: module name {0}";

    public static int _5628;
    public static final Level _5628_LEVEL = Level.FINE;
    public static final String _5628_MSG = "EJBSQL generator: get table name: tname {0} (remove slash)";

    public static int _5629;
    public static final Level _5629_LEVEL = Level.FINE;
    public static final String _5629_MSG = "EJBSQL generator: get table name: tname {0} (remove mark)";

    public static int _5630;
    public static final Level _5630_LEVEL = Level.FINE;
    public static final String _5630_MSG = "EJBSQL generator: remove mark: name {0}";

    public static int _5631;
    public static final Level _5631_LEVEL = Level.FINE;
    public static final String _5631_MSG = "EJBSQL generator: get EJB bean CM fields: get CM fields in JAR bean pair";

    public static int _5632;
    public static final Level _5632_LEVEL = Level.FINE;
    public static final String _5632_MSG = "EJBSQL generator: get EJB bean CM fields: cm field name in JAR {0} (get CMP field)";

    public static int _5633;
    public static final Level _5633_LEVEL = Level.FINE;
    public static final String _5633_MSG = "EJBSQL generator: get EJB bean CM fields: get CM field in descriptor bean pair";

    public static int _5634;
    public static final Level _5634_LEVEL = Level.FINE;
    /**
     * Two placeholders, field name in JAR then column name. _5639 adds a third, {2}, that the text
     * leaves unlabelled.
     */
    public static final String _5634_MSG = "EJBSQL generator: get EJB bean CM fields: cm field name in JAR {0}, col name from field name {1}";

    public static int _5635;
    public static final Level _5635_LEVEL = Level.FINE;
    public static final String _5635_MSG = "EJBSQL generator: get EJB bean CM fields: cm field name in JAR {0} (convert)";

    public static int _5636;
    public static final Level _5636_LEVEL = Level.FINE;
    public static final String _5636_MSG = "EJBSQL generator: get EJB bean CM fields: column type {0}";

    public static int _5637;
    public static final Level _5637_LEVEL = Level.FINE;
    public static final String _5637_MSG = "EJBSQL generator: get EJB bean CM fields: cm field {0} (add CMP field list)";

    public static int _5638;
    public static final Level _5638_LEVEL = Level.FINE;
    public static final String _5638_MSG = "EJBSQL generator: get EJB bean CM fields: cm field {0} (add primary key CMP field list)";

    public static int _5639;
    public static final Level _5639_LEVEL = Level.FINE;
    public static final String _5639_MSG = "EJBSQL generator: get EJB bean CM fields: column name {0}, cm field name in JAR {1}, {2}";

    public static int _5640;
    public static final Level _5640_LEVEL = Level.FINE;
    /**
     * _5640 to _5646 all put frw in {0} and differ only in the list the text names. Keep that
     * wording distinct, since it is the only difference between them.
     */
    public static final String _5640_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add CMP field RW list)";

    public static int _5641;
    public static final Level _5641_LEVEL = Level.FINE;
    public static final String _5641_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add primary key CMP field RW list)";

    public static int _5642;
    public static final Level _5642_LEVEL = Level.FINE;
    public static final String _5642_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add non primary key CMP field RW list)";

    public static int _5643;
    public static final Level _5643_LEVEL = Level.FINE;
    public static final String _5643_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add non primary key clob CMP field RW list)";

    public static int _5644;
    public static final Level _5644_LEVEL = Level.FINE;
    public static final String _5644_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add non primary key blob CMP field RW list)";

    public static int _5645;
    public static final Level _5645_LEVEL = Level.FINE;
    public static final String _5645_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add normal CMP field RW list)";

    public static int _5646;
    public static final Level _5646_LEVEL = Level.FINE;
    public static final String _5646_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add non primary key normal CMP field RW list)";

    public static int _5647;
    public static final Level _5647_LEVEL = Level.WARNING;
    public static final String _5647_MSG = "Failed to get EJB bean CM fields";

    public static int _5648;
    public static final Level _5648_LEVEL = Level.FINE;
    public static final String _5648_MSG = "EJBSQL generator: get EJB bean CM fields: make database column name";

    public static int _5649;
    public static final Level _5649_LEVEL = Level.FINE;
    public static final String _5649_MSG = "EJBSQL generator: make database column name";

    public static int _5650;
    public static final Level _5650_LEVEL = Level.FINE;
    public static final String _5650_MSG = "EJBSQL generator: get JDBC types for fields";

    public static int _5651;
    public static final Level _5651_LEVEL = Level.FINE;
    public static final String _5651_MSG = "EJBSQL generator: get primary key class fields";

    public static int _5652;
    public static final Level _5652_LEVEL = Level.FINE;
    public static final String _5652_MSG = "EJBSQL generator: get primary key class fields: size primary key CMP field RW list";

    public static int _5653;
    public static final Level _5653_LEVEL = Level.FINE;
    public static final String _5653_MSG = "EJBSQL generator: get primary key class fields: EJBSQL generator exception";

    public static int _5654;
    public static final Level _5654_LEVEL = Level.FINE;
    public static final String _5654_MSG = "EJBSQL generator: get primary key class fields: add primary key field RW list";

    public static int _5655;
    public static final Level _5655_LEVEL = Level.FINE;
    public static final String _5655_MSG = "EJBSQL generator: get primary key class fields: get CM primary key fields bean pair";

    public static int _5656;
    public static final Level _5656_LEVEL = Level.FINE;
    public static final String _5656_MSG = "EJBSQL generator: get primary key class fields: field name {0} (get field primary key class)";

    public static int _5657;
    public static final Level _5657_LEVEL = Level.FINE;
    public static final String _5657_MSG = "EJBSQL generator: get primary key class fields: add pkeys in primary key class field list";

    public static int _5658;
    public static final Level _5658_LEVEL = Level.FINE;
    public static final String _5658_MSG = "EJBSQL generator: get primary key class fields: primary key field {0}";

    public static int _5659;
    public static final Level _5659_LEVEL = Level.FINE;
    public static final String _5659_MSG = "EJBSQL generator: get primary key class fields: field name {0} (class field RW)";

    public static int _5660;
    public static final Level _5660_LEVEL = Level.FINE;
    public static final String _5660_MSG = "EJBSQL generator: get primary key class fields: frw {0}";

    public static int _5661;
    public static final Level _5661_LEVEL = Level.WARNING;
    public static final String _5661_MSG = "Failed to get primary key class fields";

    public static int _5662;
    public static final Level _5662_LEVEL = Level.FINE;
    public static final String _5662_MSG = "EJBSQL generator: get primary key class fields: get find methods";

    public static int _5663;
    public static final Level _5663_LEVEL = Level.FINE;
    public static final String _5663_MSG = "EJBSQL generator: get find methods: get find methods bean pair";

    public static int _5664;
    public static final Level _5664_LEVEL = Level.FINE;
    public static final String _5664_MSG = "EJBSQL generator: get find methods: m name {0}";

    public static int _5665;
    public static final Level _5665_LEVEL = Level.FINE;
    public static final String _5665_MSG = "EJBSQL generator: get find methods: get method arguments";

    public static int _5666;
    public static final Level _5666_LEVEL = Level.FINE;
    /**
     * _5666, _5667, _5668 and _5671 all read "add find methods". Only the id separates them.
     */
    public static final String _5666_MSG = "EJBSQL generator: get find methods: add find methods";

    public static int _5667;
    public static final Level _5667_LEVEL = Level.FINE;
    public static final String _5667_MSG = "EJBSQL generator: get find methods: add find methods";

    public static int _5668;
    public static final Level _5668_LEVEL = Level.FINE;
    public static final String _5668_MSG = "EJBSQL generator: get find methods: add find methods";

    public static int _5669;
    public static final Level _5669_LEVEL = Level.FINE;
    public static final String _5669_MSG = "EJBSQL generator: get find methods";

    public static int _5670;
    public static final Level _5670_LEVEL = Level.WARNING;
    public static final String _5670_MSG = "Failed to get find methods";

    public static int _5671;
    public static final Level _5671_LEVEL = Level.FINE;
    public static final String _5671_MSG = "EJBSQL generator: get find methods: add find methods";

    public static int _5672;
    public static final Level _5672_LEVEL = Level.FINE;
    public static final String _5672_MSG = "EJBSQL generator: get find methods: EJBSQL generator exception";

    public static int _5673;
    public static final Level _5673_LEVEL = Level.WARNING;
    /**
     * WARNING counterpart of the FINE _5672, which names the same exception.
     */
    public static final String _5673_MSG = "Failed to get find methods: EJBSQL generator exception";

    public static int _5674;
    public static final Level _5674_LEVEL = Level.FINE;
    /**
     * Same text as _5665.
     */
    public static final String _5674_MSG = "EJBSQL generator: get find methods: get method arguments";

    public static int _5675;
    public static final Level _5675_LEVEL = Level.FINE;
    public static final String _5675_MSG = "EJBSQL generator: get method arguments: array list";

    public static int _5676;
    public static final Level _5676_LEVEL = Level.FINE;
    public static final String _5676_MSG = "EJBSQL generator: get method arguments: parameter name {0}";

    public static int _5677;
    public static final Level _5677_LEVEL = Level.FINE;
    public static final String _5677_MSG = "EJBSQL generator: get method arguments: to array arguments";

    public static int _5678;
    public static final Level _5678_LEVEL = Level.WARNING;
    public static final String _5678_MSG = "Failed to get method arguments";

    public static int _5679;
    public static final Level _5679_LEVEL = Level.FINE;
    public static final String _5679_MSG = "EJBSQL generator: check column sharing";

    public static int _5680;
    public static final Level _5680_LEVEL = Level.FINE;
    public static final String _5680_MSG = "EJBSQL generator: check column sharing: field name {0}, CMR field name {1}, relation {2}";

    public static int _5681;
    public static final Level _5681_LEVEL = Level.FINE;
    /**
     * From here to _5705, each FINE text names the step after its own: delete, load, store,
     * create, remove, find, caching and table check SQL. A WARNING text covers each generator
     * failure.
     */
    public static final String _5681_MSG = "EJBSQL generator: generate create table SQL: create EJB table creator factory";

    public static int _5682;
    public static final Level _5682_LEVEL = Level.WARNING;
    public static final String _5682_MSG = "Failed to generate create table SQL";

    public static int _5683;
    public static final Level _5683_LEVEL = Level.FINE;
    public static final String _5683_MSG = "EJBSQL generator: generate create table SQL: generate delete table SQL";

    public static int _5684;
    public static final Level _5684_LEVEL = Level.FINE;
    public static final String _5684_MSG = "EJBSQL generator: generate delete table SQL: create EJB table remover factory";

    public static int _5685;
    public static final Level _5685_LEVEL = Level.WARNING;
    public static final String _5685_MSG = "Failed to generate delete table SQL";

    public static int _5686;
    public static final Level _5686_LEVEL = Level.FINE;
    public static final String _5686_MSG = "EJBSQL generator: generate delete table SQL: generate EJB load SQL";

    public static int _5687;
    public static final Level _5687_LEVEL = Level.FINE;
    public static final String _5687_MSG = "EJBSQL generator: generate EJB load SQL: create EJB loader factory";

    public static int _5688;
    public static final Level _5688_LEVEL = Level.WARNING;
    public static final String _5688_MSG = "Failed to generate EJB load SQL";

    public static int _5689;
    public static final Level _5689_LEVEL = Level.FINE;
    public static final String _5689_MSG = "EJBSQL generator: generate EJB load SQL: generate EJB store SQL";

    public static int _5690;
    public static final Level _5690_LEVEL = Level.FINE;
    public static final String _5690_MSG = "EJBSQL generator: generate EJB store SQL: create EJB storer factory";

    public static int _5691;
    public static final Level _5691_LEVEL = Level.WARNING;
    public static final String _5691_MSG = "Failed to generate EJB store SQL";

    public static int _5692;
    public static final Level _5692_LEVEL = Level.FINE;
    public static final String _5692_MSG = "EJBSQL generator: generate EJB store SQL: generate EJB create SQL";

    public static int _5693;
    public static final Level _5693_LEVEL = Level.FINE;
    public static final String _5693_MSG = "EJBSQL generator: generate EJB create SQL: create EJB creator factory";

    public static int _5694;
    public static final Level _5694_LEVEL = Level.WARNING;
    public static final String _5694_MSG = "Failed to generate EJB create SQL";

    public static int _5695;
    public static final Level _5695_LEVEL = Level.FINE;
    public static final String _5695_MSG = "EJBSQL generator: generate EJB create SQL: generate EJB remove SQL";

    public static int _5696;
    public static final Level _5696_LEVEL = Level.FINE;
    public static final String _5696_MSG = "EJBSQL generator: generate EJB remove SQL: create EJB remover factory";

    public static int _5697;
    public static final Level _5697_LEVEL = Level.WARNING;
    public static final String _5697_MSG = "Failed to generate EJB remove SQL";

    public static int _5698;
    public static final Level _5698_LEVEL = Level.FINE;
    public static final String _5698_MSG = "EJBSQL generator: generate EJB remove SQL: generate EJB find SQLs";

    public static int _5699;
    public static final Level _5699_LEVEL = Level.FINE;
    public static final String _5699_MSG = "EJBSQL generator: generate EJB find SQLs: create EJB finder factory";

    public static int _5700;
    public static final Level _5700_LEVEL = Level.WARNING;
    public static final String _5700_MSG = "Failed to generate EJB find SQLs";

    public static int _5701;
    public static final Level _5701_LEVEL = Level.FINE;
    public static final String _5701_MSG = "EJBSQL generator: generate EJB find SQLs: generate caching SQL";

    public static int _5702;
    public static final Level _5702_LEVEL = Level.FINE;
    public static final String _5702_MSG = "EJBSQL generator: generate caching SQL: create EJB cacher factory";

    public static int _5703;
    public static final Level _5703_LEVEL = Level.FINE;
    public static final String _5703_MSG = "EJBSQL generator: generate caching SQL: generate EJB table check SQL";

    public static int _5704;
    public static final Level _5704_LEVEL = Level.FINE;
    public static final String _5704_MSG = "EJBSQL generator: generate EJB table check SQL: create EJB table checker factory";

    public static int _5705;
    public static final Level _5705_LEVEL = Level.FINE;
    public static final String _5705_MSG = "EJBSQL generator: generate EJB table check SQL: update EJBDB info";

    public static int _5743;
    public static final Level _5743_LEVEL = Level.FINE;
    /**
     * Same text as _5643, and _5744 likewise repeats _5644. Editing one of a pair leaves the other
     * as it was.
     */
    public static final String _5743_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add non primary key clob CMP field RW list)";

    public static int _5744;
    public static final Level _5744_LEVEL = Level.FINE;
    public static final String _5744_MSG = "EJBSQL generator: get EJB bean CM fields: frw {0} (add non primary key blob CMP field RW list)";

    public static int _5751;
    public static final Level _5751_LEVEL = Level.WARNING;
    public static final String _5751_MSG = "Failed to store BLOBCLOB";

    public static int _5752;
    public static final Level _5752_LEVEL = Level.FINE;
    public static final String _5752_MSG = "EJB storer: store BLOBCLOB: update SQL {0}";

    public static int _5801;
    public static final Level _5801_LEVEL = Level.SEVERE;
    /**
     * SEVERE, with the table name in {0}. _5802 and _5803 differ only in labelling {0} as bean
     * table name or table name.
     */
    public static final String _5801_MSG = "Failed to check existence of table (same name table not exist): table {0}";

    public static int _5802;
    public static final Level _5802_LEVEL = Level.SEVERE;
    public static final String _5802_MSG = "Failed to check existence of columns (same schema table not exist): bean table name {0}";

    public static int _5803;
    public static final Level _5803_LEVEL = Level.SEVERE;
    public static final String _5803_MSG = "Failed to check existence of columns (same schema table not exist): table name {0}";

    public static int _5851;
    public static final Level _5851_LEVEL = Level.FINE;
    public static final String _5851_MSG = "Module schema: initialize: m name {0}";

    public static int _5852;
    public static final Level _5852_LEVEL = Level.FINE;
    public static final String _5852_MSG = "Module schema: initialize";

    public static int _5853;
    public static final Level _5853_LEVEL = Level.FINE;
    public static final String _5853_MSG = "Module schema: generate module schema: module name {0}";

    public static int _5854;
    public static final Level _5854_LEVEL = Level.FINE;
    public static final String _5854_MSG = "Module schema: generate module schema: EJB name {0} (put entities CMP 2)";

    public static int _5855;
    public static final Level _5855_LEVEL = Level.FINE;
    public static final String _5855_MSG = "Module schema: generate module schema: EJB name {0} (put entities CMP 1)";

    public static int _5856;
    public static final Level _5856_LEVEL = Level.FINE;
    public static final String _5856_MSG = "Module schema: generate module schema: elements entities CMP 2";

    public static int _5857;
    public static final Level _5857_LEVEL = Level.FINE;
    public static final String _5857_MSG = "Module schema: generate module schema: set EJB local home class name description";

    public static int _5858;
    public static final Level _5858_LEVEL = Level.FINE;
    public static final String _5858_MSG = "Module schema: generate module schema";

    public static int _5859;
    public static final Level _5859_LEVEL = Level.FINE;
    /**
     * _5859, _5860, _5867, _5871 and _5872 share this text. _5865, _5866 and _5870 share the CMP 1
     * form.
     */
    public static final String _5859_MSG = "Module schema: generate module schema: keys entities CMP 2";

    public static int _5860;
    public static final Level _5860_LEVEL = Level.FINE;
    public static final String _5860_MSG = "Module schema: generate module schema: keys entities CMP 2";

    public static int _5861;
    public static final Level _5861_LEVEL = Level.FINE;
    public static final String _5861_MSG = "Module schema: generate module schema: EJB name {0} (get entities CMP 2)";

    public static int _5862;
    public static final Level _5862_LEVEL = Level.FINE;
    public static final String _5862_MSG = "Module schema: generate module schema: EJB name {0} (add failed gen beans)";

    public static int _5863;
    public static final Level _5863_LEVEL = Level.WARNING;
    /**
     * WARNING for the add-failed-gen-beans step. _5862 is the FINE trace that names the EJB in
     * {0}.
     */
    public static final String _5863_MSG = "Failed to generate module schema: add failed gen beans";

    public static int _5864;
    public static final Level _5864_LEVEL = Level.WARNING;
    public static final String _5864_MSG = "Failed to generate module schema";

    public static int _5865;
    public static final Level _5865_LEVEL = Level.FINE;
    public static final String _5865_MSG = "Module schema: generate module schema: keys entities CMP 1";

    public static int _5866;
    public static final Level _5866_LEVEL = Level.FINE;
    public static final String _5866_MSG = "Module schema: generate module schema: keys entities CMP 1";

    public static int _5867;
    public static final Level _5867_LEVEL = Level.FINE;
    public static final String _5867_MSG = "Module schema: generate module schema: keys entities CMP 2";

    public static int _5868;
    public static final Level _5868_LEVEL = Level.FINE;
    public static final String _5868_MSG = "Module schema: generate module schema: bean name {0} (EJB dynamic finder)";

    public static int _5869;
    public static final Level _5869_LEVEL = Level.FINE;
    public static final String _5869_MSG = "Module schema: generate module schema: bean name {0} (keys entities CMP 1)";

    public static int _5870;
    public static final Level _5870_LEVEL = Level.FINE;
    public static final String _5870_MSG = "Module schema: generate module schema: keys entities CMP 1";

    public static int _5871;
    public static final Level _5871_LEVEL = Level.FINE;
    public static final String _5871_MSG = "Module schema: generate module schema: keys entities CMP 2";

    public static int _5872;
    public static final Level _5872_LEVEL = Level.FINE;
    public static final String _5872_MSG = "Module schema: generate module schema: keys entities CMP 2";

    public static int _5873;
    public static final Level _5873_LEVEL = Level.FINE;
    public static final String _5873_MSG = "Module schema: generate module schema: value of";

    public static int _5874;
    public static final Level _5874_LEVEL = Level.FINE;
    public static final String _5874_MSG = "Module schema: generate module schema: failed gen beans size {0}";

    public static int _5875;
    public static final Level _5875_LEVEL = Level.FINE;
    public static final String _5875_MSG = "Module schema: init relation schema: relation {0}";

    public static int _5876;
    public static final Level _5876_LEVEL = Level.FINE;
    public static final String _5876_MSG = "Module schema: init relation schema: EJB name {0}, relation {1} (EJB server exception)";

    public static int _5877;
    public static final Level _5877_LEVEL = Level.FINE;
    /**
     * Same text as _5876. Two placeholders, EJB name then relation, both at FINE despite the
     * exception in the text.
     */
    public static final String _5877_MSG = "Module schema: init relation schema: EJB name {0}, relation {1} (EJB server exception)";

    public static int _5878;
    public static final Level _5878_LEVEL = Level.FINE;
    public static final String _5878_MSG = "Module schema: init relation schema";

    public static int _5879;
    public static final Level _5879_LEVEL = Level.FINE;
    public static final String _5879_MSG = "Module schema: make CMR fields: EJB name {0}";

    public static int _5880;
    public static final Level _5880_LEVEL = Level.FINE;
    public static final String _5880_MSG = "Module schema: make CMR fields: rdesc {0}";

    public static int _5881;
    public static final Level _5881_LEVEL = Level.FINE;
    public static final String _5881_MSG = "Module schema: make CMR fields: set relation table name rdesc";

    public static int _5882;
    public static final Level _5882_LEVEL = Level.FINE;
    public static final String _5882_MSG = "Module schema: make CMR fields: table name {0}";

    public static int _5883;
    public static final Level _5883_LEVEL = Level.FINE;
    public static final String _5883_MSG = "Module schema: make CMR fields: CMR field RW";

    public static int _5884;
    public static final Level _5884_LEVEL = Level.WARNING;
    public static final String _5884_MSG = "Failed to make CMR fields: EJB name {0}";

    public static int _5885;
    public static final Level _5885_LEVEL = Level.FINE;
    public static final String _5885_MSG = "Module schema: make CMR fields: init CMR field RW";

    public static int _5886;
    public static final Level _5886_LEVEL = Level.FINE;
    public static final String _5886_MSG = "Module schema: init CMR field RW: target EJB name {0}";

    public static int _5887;
    public static final Level _5887_LEVEL = Level.FINE;
    public static final String _5887_MSG = "Module schema: init CMR field RW";

    public static int _5888;
    public static final Level _5888_LEVEL = Level.FINE;
    public static final String _5888_MSG = "Module schema: get table name";

    public static int _5889;
    public static final Level _5889_LEVEL = Level.FINE;
    public static final String _5889_MSG = "Module schema: get table name: table name {0}";

    static {
        // Must stay the last static member. Static initializers run in textual order, so a _LEVEL
        // field declared below this block would still be null while init runs.
        ErrorMsgManager.init(JeusMessage_EJB9.class);
    }
}
