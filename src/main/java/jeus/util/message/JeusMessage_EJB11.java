package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB11 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Non-final so that ErrorMsgManager can assign it; a static final field could only be assigned
     * by this class's own initializer. Until the static block below has run, the field holds 0.
     */
    public static int _7001;
    /**
     * Level.SEVERE is a field of another class, not a compile-time constant. This field is
     * therefore set during class initialization, and reading it from outside first initializes
     * this class, static block included.
     */
    public static final Level _7001_LEVEL = Level.SEVERE;
    /**
     * Every _MSG string is a compile-time constant, so the compiler copies it into each class that
     * reads it. Edited text reaches a caller only after that caller is recompiled, and reading it
     * does not initialize this class.
     */
    public static final String _7001_MSG = "Failed to init EJB bean info (EJB source generator)";

    public static int _7002;
    public static final Level _7002_LEVEL = Level.SEVERE;
    public static final String _7002_MSG = "Failed to init EJB bean info (EJB source generator) when not assignable from";

    public static int _7003;
    public static final Level _7003_LEVEL = Level.SEVERE;
    public static final String _7003_MSG = "Failed to post init bean info (EJB source generator)";

    public static int _7006;
    public static final Level _7006_LEVEL = Level.SEVERE;
    public static final String _7006_MSG = "Failed to init base bean info (EJB source generator)";

    public static int _7007;
    public static final Level _7007_LEVEL = Level.SEVERE;
    public static final String _7007_MSG = "Failed to write CMP base (EJB source generator)";

    public static int _7008;
    public static final Level _7008_LEVEL = Level.INFO;
    public static final String _7008_MSG = "Bean info: write CMP base";

    public static int _7009;
    public static final Level _7009_LEVEL = Level.SEVERE;
    /**
     * Same text as _7007_MSG; in a log only the id tells these two call sites apart.
     */
    public static final String _7009_MSG = "Failed to write CMP base (EJB source generator)";

    public static int _7010;
    public static final Level _7010_LEVEL = Level.SEVERE;
    /**
     * One argument, the method name, fills {0}.
     */
    public static final String _7010_MSG = "Failed to write CMP base (EJB source generator): method name {0}";

    public static int _7012;
    public static final Level _7012_LEVEL = Level.SEVERE;
    public static final String _7012_MSG = "Failed to write CMP base (EJB source generator): method list {0}";

    public static int _7013;
    public static final Level _7013_LEVEL = Level.SEVERE;
    public static final String _7013_MSG = "Failed to write CMP base (EJB source generator): m name {0}";

    public static int _7014;
    public static final Level _7014_LEVEL = Level.SEVERE;
    public static final String _7014_MSG = "Failed to check declaration of setter (EJB source generator): set method name {0}";

    public static int _7015;
    public static final Level _7015_LEVEL = Level.SEVERE;
    public static final String _7015_MSG = "Failed to get wrapper class name";

    public static int _7016;
    public static final Level _7016_LEVEL = Level.SEVERE;
    public static final String _7016_MSG = "Failed to compile generated sources (EJB source generator)";

    public static int _7017;
    public static final Level _7017_LEVEL = Level.SEVERE;
    public static final String _7017_MSG = "Failed to generate (EJB source generator)";

    public static int _7018;
    public static final Level _7018_LEVEL = Level.SEVERE;
    public static final String _7018_MSG = "Failed to generate RM ifiles (EJB source generator)";

    public static int _7019;
    public static final Level _7019_LEVEL = Level.SEVERE;
    public static final String _7019_MSG = "Failed to generate local stubs (EJB source generator)";

    public static int _7020;
    public static final Level _7020_LEVEL = Level.SEVERE;
    public static final String _7020_MSG = "Failed to get key class name (EJB source generator) when entity";

    public static int _7021;
    public static final Level _7021_LEVEL = Level.SEVERE;
    public static final String _7021_MSG = "Failed to get key class name (EJB source generator)";

    public static int _7022;
    public static final Level _7022_LEVEL = Level.SEVERE;
    public static final String _7022_MSG = "Failed to generate IIO pfiles (EJB source generator)";

    public static int _7023;
    public static final Level _7023_LEVEL = Level.SEVERE;
    public static final String _7023_MSG = "Failed to generate code (EJB source generator)";

    public static int _7024;
    public static final Level _7024_LEVEL = Level.SEVERE;
    public static final String _7024_MSG = "Failed to generate CMP base class (EJB source generator)";

    public static int _7025;
    public static final Level _7025_LEVEL = Level.SEVERE;
    public static final String _7025_MSG = "Failed to generate local code (EJB source generator)";

    public static int _7026;
    public static final Level _7026_LEVEL = Level.SEVERE;
    public static final String _7026_MSG = "Failed to init EJB home info (EJB source generator)";

    public static int _7027;
    public static final Level _7027_LEVEL = Level.SEVERE;
    public static final String _7027_MSG = "Failed to init EJB home info (EJB source generator) when not assignable from";

    public static int _7028;
    public static final Level _7028_LEVEL = Level.SEVERE;
    /**
     * The texts of _7026 and _7028 match, as do those of _7027 and _7029; the ids keep the call
     * sites distinct.
     */
    public static final String _7028_MSG = "Failed to init EJB home info (EJB source generator)";

    public static int _7029;
    public static final Level _7029_LEVEL = Level.SEVERE;
    public static final String _7029_MSG = "Failed to init EJB home info (EJB source generator) when not assignable from";

    public static int _7030;
    public static final Level _7030_LEVEL = Level.SEVERE;
    /**
     * Differs from _7026_MSG only by its closing condition, which is fixed text rather than an
     * argument.
     */
    public static final String _7030_MSG = "Failed to init EJB home info (EJB source generator) when base class name is null";

    public static int _7031;
    public static final Level _7031_LEVEL = Level.SEVERE;
    public static final String _7031_MSG = "Failed to generate user defined methods (EJB source generator): methods name {0}";

    public static int _7032;
    public static final Level _7032_LEVEL = Level.SEVERE;
    /**
     * Same text as _7031_MSG, with the same single argument.
     */
    public static final String _7032_MSG = "Failed to generate user defined methods (EJB source generator): methods name {0}";

    public static int _7033;
    public static final Level _7033_LEVEL = Level.SEVERE;
    public static final String _7033_MSG = "Failed to initialize RMI compiler (RMI compiler)";

    public static int _7034;
    public static final Level _7034_LEVEL = Level.SEVERE;
    public static final String _7034_MSG = "Failed to compile EJB (RMI compiler): index {0}";

    public static int _7035;
    /**
     * FINE: the default java.util.logging configuration publishes INFO and above only. This record
     * appears only when both the logger and its handler are lowered to FINE or below.
     */
    public static final Level _7035_LEVEL = Level.FINE;
    public static final String _7035_MSG = "RMI compiler: compile EJB: make file of";

    public static int _7036;
    public static final Level _7036_LEVEL = Level.SEVERE;
    public static final String _7036_MSG = "Failed to compile EJB (RMI compiler)";

    /**
     * The texts of _7035, _7037, _7039 and _7041 are identical, and so are those of _7036, _7038,
     * _7040, _7042 and _7043. Only the id distinguishes these call sites in a log.
     */
    public static int _7037;
    public static final Level _7037_LEVEL = Level.FINE;
    public static final String _7037_MSG = "RMI compiler: compile EJB: make file of";

    public static int _7038;
    public static final Level _7038_LEVEL = Level.SEVERE;
    public static final String _7038_MSG = "Failed to compile EJB (RMI compiler)";

    public static int _7039;
    public static final Level _7039_LEVEL = Level.FINE;
    public static final String _7039_MSG = "RMI compiler: compile EJB: make file of";

    public static int _7040;
    public static final Level _7040_LEVEL = Level.SEVERE;
    public static final String _7040_MSG = "Failed to compile EJB (RMI compiler)";

    public static int _7041;
    public static final Level _7041_LEVEL = Level.FINE;
    public static final String _7041_MSG = "RMI compiler: compile EJB: make file of";

    public static int _7042;
    public static final Level _7042_LEVEL = Level.SEVERE;
    public static final String _7042_MSG = "Failed to compile EJB (RMI compiler)";

    public static int _7043;
    public static final Level _7043_LEVEL = Level.SEVERE;
    public static final String _7043_MSG = "Failed to compile EJB (RMI compiler)";

    public static int _7044;
    public static final Level _7044_LEVEL = Level.FINE;
    public static final String _7044_MSG = "RMI compiler: compile EJB: get interfaces methods";

    public static int _7048;
    public static final Level _7048_LEVEL = Level.SEVERE;
    public static final String _7048_MSG = "RMI compiler: compute interface hash failed (RMI compiler)";

    public static int _7052;
    public static final Level _7052_LEVEL = Level.SEVERE;
    public static final String _7052_MSG = "Failed to get application methods (RMI compiler)";

    public static int _7054;
    public static final Level _7054_LEVEL = Level.FINE;
    public static final String _7054_MSG = "EJB source generator: generate RM ifiles";

    public static int _7055;
    public static final Level _7055_LEVEL = Level.FINE;
    public static final String _7055_MSG = "EJB source generator: generate IIO pfiles";

    public static int _7056;
    public static final Level _7056_LEVEL = Level.FINE;
    /**
     * Both placeholders carry the same label, so only their order separates the two values: the
     * first argument goes to {0}, the second to {1}.
     */
    public static final String _7056_MSG = "EJB source generator: generate local stubs: local full class name {0}, local full class name {1}";

    public static int _7057;
    public static final Level _7057_LEVEL = Level.INFO;
    public static final String _7057_MSG = "Interface info: write suspend checking";

    public static int _7058;
    public static final Level _7058_LEVEL = Level.INFO;
    public static final String _7058_MSG = "Interface info: write security checking: method declaration {0}";

    public static int _7059;
    public static final Level _7059_LEVEL = Level.INFO;
    public static final String _7059_MSG = "Interface info: write setting run as principal: method declaration {0}";

    public static int _7060;
    public static final Level _7060_LEVEL = Level.INFO;
    public static final String _7060_MSG = "Home info: write working body";

    public static int _7061;
    public static final Level _7061_LEVEL = Level.SEVERE;
    public static final String _7061_MSG = "Failed to get application methods (EJB source generator)";

    public static int _7062;
    public static final Level _7062_LEVEL = Level.INFO;
    public static final String _7062_MSG = "Interface info: write exception handler";

    public static int _7063;
    public static final Level _7063_LEVEL = Level.FINE;
    public static final String _7063_MSG = "Interface info: generate interface class: class package name {0}, class name {1}";

    public static int _7064;
    public static final Level _7064_LEVEL = Level.FINE;
    public static final String _7064_MSG = "Interface info: generate local interface class: full local class name {0}";

    public static int _7065;
    public static final Level _7065_LEVEL = Level.FINE;
    public static final String _7065_MSG = "Bean info: write CMP base: abstract class package name {0}";

    public static int _7066;
    public static final Level _7066_LEVEL = Level.FINE;
    public static final String _7066_MSG = "EJB primary key generator: generate bean class: bean package name {0}";

    public static int _7067;
    public static final Level _7067_LEVEL = Level.SEVERE;
    public static final String _7067_MSG = "Failed to generate user defined methods (EJB source generator): methods name {0} when not check mapped interface method";

    public static int _7068;
    public static final Level _7068_LEVEL = Level.SEVERE;
    /**
     * Same text as _7067_MSG, with one argument.
     */
    public static final String _7068_MSG = "Failed to generate user defined methods (EJB source generator): methods name {0} when not check mapped interface method";

    public static int _7069;
    public static final Level _7069_LEVEL = Level.SEVERE;
    public static final String _7069_MSG = "Failed to generate user defined methods (EJB source generator): methods name {0} when not entity";

    public static int _7070;
    public static final Level _7070_LEVEL = Level.INFO;
    /**
     * Same text as _7060_MSG.
     */
    public static final String _7070_MSG = "Home info: write working body";

    public static int _7071;
    public static final Level _7071_LEVEL = Level.SEVERE;
    public static final String _7071_MSG = "Failed to generate remove handle method (EJB source generator)";

    public static int _7072;
    public static final Level _7072_LEVEL = Level.SEVERE;
    public static final String _7072_MSG = "Failed to generate remove primary key method (EJB source generator)";

    public static int _7073;
    public static final Level _7073_LEVEL = Level.INFO;
    public static final String _7073_MSG = "Home info: generate remove primary key method";

    public static int _7074;
    public static final Level _7074_LEVEL = Level.SEVERE;
    public static final String _7074_MSG = "Failed to init EJB object info (EJB source generator)";

    public static int _7075;
    public static final Level _7075_LEVEL = Level.SEVERE;
    public static final String _7075_MSG = "Failed to init EJB object info (EJB source generator) when not assignable from";

    public static int _7076;
    public static final Level _7076_LEVEL = Level.SEVERE;
    /**
     * Same text as _7074_MSG.
     */
    public static final String _7076_MSG = "Failed to init EJB object info (EJB source generator)";

    public static int _7077;
    public static final Level _7077_LEVEL = Level.SEVERE;
    public static final String _7077_MSG = "Failed to init EJB object info (EJB source generator): EJB local object class name {0}";

    public static int _7078;
    public static final Level _7078_LEVEL = Level.SEVERE;
    public static final String _7078_MSG = "Failed to init EJB object info (EJB source generator) when base class name is null";

    public static int _7079;
    public static final Level _7079_LEVEL = Level.SEVERE;
    public static final String _7079_MSG = "Failed to generate user defined methods (EJB source generator): m name {0}";

    public static int _7080;
    public static final Level _7080_LEVEL = Level.SEVERE;
    public static final String _7080_MSG = "Failed to set object package name (EJB source generator)";

    public static int _7081;
    public static final Level _7081_LEVEL = Level.SEVERE;
    public static final String _7081_MSG = "Failed to generate remove method (EJB source generator)";

    public static int _7083;
    public static final Level _7083_LEVEL = Level.INFO;
    public static final String _7083_MSG = "BM entity container: process exception in client transaction";

    public static int _7084;
    public static final Level _7084_LEVEL = Level.INFO;
    /**
     * Three arguments in this order: engine name, blocked thread count, server name. Passing them
     * in another order puts the values under the wrong labels.
     */
    public static final String _7084_MSG = "Active manager: restart: engine name {0}, number blocked thread {1}, server name {2}";

    public static int _7113;
    public static final Level _7113_LEVEL = Level.WARNING;
    public static final String _7113_MSG = "Failed to establish components";

    public static int _7114;
    public static final Level _7114_LEVEL = Level.SEVERE;
    public static final String _7114_MSG = "Failed to set object to database statement: SQL type {0}";

    public static int _7115;
    public static final Level _7115_LEVEL = Level.SEVERE;
    public static final String _7115_MSG = "Failed to set object to database statement";

    public static int _7116;
    public static final Level _7116_LEVEL = Level.SEVERE;
    public static final String _7116_MSG = "Failed to read object from database statement";

    public static int _7117;
    public static final Level _7117_LEVEL = Level.SEVERE;
    /**
     * Same text as _7116_MSG.
     */
    public static final String _7117_MSG = "Failed to read object from database statement";

    public static int _7118;
    public static final Level _7118_LEVEL = Level.SEVERE;
    public static final String _7118_MSG = "Failed to begin locate func (EJB QL parse)";

    public static int _7120;
    public static final Level _7120_LEVEL = Level.SEVERE;
    public static final String _7120_MSG = "Failed to init data source: data source name {0}";

    public static int _7121;
    /**
     * WARNING, while the _7122 connection failure below is SEVERE. Each id has its own level, and
     * changing one changes which handlers publish that record.
     */
    public static final Level _7121_LEVEL = Level.WARNING;
    public static final String _7121_MSG = "Failed to get connection: rollback user transaction";

    public static int _7122;
    public static final Level _7122_LEVEL = Level.SEVERE;
    public static final String _7122_MSG = "Failed to get connection (SQL)";

    public static int _7123;
    public static final Level _7123_LEVEL = Level.WARNING;
    public static final String _7123_MSG = "Failed to get connection: SQL exception";

    public static int _7125;
    public static final Level _7125_LEVEL = Level.SEVERE;
    public static final String _7125_MSG = "Failed to close PL connection (SQL)";

    public static int _7126;
    public static final Level _7126_LEVEL = Level.SEVERE;
    public static final String _7126_MSG = "Failed to create SQL builder (EJBSQL generator): database vendor {0}";

    public static int _7127;
    public static final Level _7127_LEVEL = Level.SEVERE;
    public static final String _7127_MSG = "Failed to convert to JDBC type (EJBSQL generator): class loader {0}";

    public static int _7128;
    public static final Level _7128_LEVEL = Level.SEVERE;
    public static final String _7128_MSG = "Failed to convert (EJBSQL generator): database {0}";

    public static int _7129;
    public static final Level _7129_LEVEL = Level.SEVERE;
    /**
     * _7127 and _7129 both take a class loader as {0}; _7128 takes a database instead.
     */
    public static final String _7129_MSG = "Failed to convert (EJBSQL generator): class loader {0}";

    public static int _7130;
    public static final Level _7130_LEVEL = Level.SEVERE;
    public static final String _7130_MSG = "Failed to set pair container (pl): module name {0}";

    public static int _7131;
    public static final Level _7131_LEVEL = Level.SEVERE;
    public static final String _7131_MSG = "Failed to read CMR field RW (finder)";

    public static int _7133;
    public static final Level _7133_LEVEL = Level.SEVERE;
    public static final String _7133_MSG = "Failed to check column sharing (EJBSQL generator): CMR field name {0}, relation {1}";

    public static int _7134;
    public static final Level _7134_LEVEL = Level.SEVERE;
    public static final String _7134_MSG = "Failed to init cacher (EJBSQL generator)";

    public static int _7135;
    public static final Level _7135_LEVEL = Level.SEVERE;
    public static final String _7135_MSG = "Failed to create EJB creator for CMP 11";

    public static int _7136;
    public static final Level _7136_LEVEL = Level.SEVERE;
    public static final String _7136_MSG = "Failed to find EJB finder for CMP 11 (finder)";

    public static int _7137;
    public static final Level _7137_LEVEL = Level.SEVERE;
    public static final String _7137_MSG = "Failed to find EJB finder for CMP 11";

    public static int _7138;
    public static final Level _7138_LEVEL = Level.SEVERE;
    public static final String _7138_MSG = "Failed to init loader (EJBSQL generator)";

    public static int _7139;
    public static final Level _7139_LEVEL = Level.SEVERE;
    /**
     * The trailing condition is fixed text; this message takes no argument.
     */
    public static final String _7139_MSG = "Failed to load EJB loader for CMP 11 when not next";

    public static int _7140;
    public static final Level _7140_LEVEL = Level.SEVERE;
    public static final String _7140_MSG = "Failed to load EJB loader for CMP 11";

    public static int _7141;
    public static final Level _7141_LEVEL = Level.SEVERE;
    public static final String _7141_MSG = "Failed to remove EJB remover for CMP 11";

    public static int _7142;
    public static final Level _7142_LEVEL = Level.SEVERE;
    public static final String _7142_MSG = "Failed to remove EJB remover for CMP 11: rc {0}";

    public static int _7143;
    public static final Level _7143_LEVEL = Level.SEVERE;
    /**
     * The zero return code is part of the fixed text and no argument is read; _7144 instead
     * carries the code as {0}.
     */
    public static final String _7143_MSG = "Failed to store when rc is 0";

    public static int _7144;
    public static final Level _7144_LEVEL = Level.SEVERE;
    public static final String _7144_MSG = "Failed to store: rc {0}";

    public static int _7145;
    public static final Level _7145_LEVEL = Level.SEVERE;
    public static final String _7145_MSG = "Failed to store";

    public static int _7146;
    public static final Level _7146_LEVEL = Level.SEVERE;
    public static final String _7146_MSG = "Failed to init storer (EJBSQL generator)";

    public static int _7147;
    public static final Level _7147_LEVEL = Level.SEVERE;
    public static final String _7147_MSG = "Failed to read CMP field RW for CMP 20 (finder)";

    public static int _7148;
    public static final Level _7148_LEVEL = Level.SEVERE;
    /**
     * Same text as _7134_MSG.
     */
    public static final String _7148_MSG = "Failed to init cacher (EJBSQL generator)";

    public static int _7149;
    public static final Level _7149_LEVEL = Level.WARNING;
    public static final String _7149_MSG = "Failed to find EJB dynamic finder";

    public static int _7150;
    public static final Level _7150_LEVEL = Level.WARNING;
    public static final String _7150_MSG = "Failed to find EJB dynamic finder: EJB QL {0}";

    public static int _7151;
    public static final Level _7151_LEVEL = Level.SEVERE;
    public static final String _7151_MSG = "Failed to check QL return type (EJBSQL generator) when not equals EJB local object class name";

    public static int _7152;
    public static final Level _7152_LEVEL = Level.SEVERE;
    /**
     * Differs from _7151_MSG only by lacking the fixed trailing condition; neither takes an
     * argument.
     */
    public static final String _7152_MSG = "Failed to check QL return type (EJBSQL generator)";

    public static int _7153;
    public static final Level _7153_LEVEL = Level.SEVERE;
    public static final String _7153_MSG = "Failed to post load: {0}";

    public static int _7154;
    public static final Level _7154_LEVEL = Level.SEVERE;
    public static final String _7154_MSG = "Failed to post load";

    public static int _7155;
    public static final Level _7155_LEVEL = Level.SEVERE;
    /**
     * Same text as _7138_MSG.
     */
    public static final String _7155_MSG = "Failed to init loader (EJBSQL generator)";

    public static int _7156;
    public static final Level _7156_LEVEL = Level.SEVERE;
    /**
     * One argument fills {0}; the condition after it is fixed text.
     */
    public static final String _7156_MSG = "Failed to generate (EJBSQL generator): {0} when in fields input index i is null";

    public static int _7157;
    public static final Level _7157_LEVEL = Level.SEVERE;
    public static final String _7157_MSG = "Failed to generate (EJBSQL generator): {0}";

    public static int _7158;
    public static final Level _7158_LEVEL = Level.SEVERE;
    public static final String _7158_MSG = "Failed to get bean schema (EJB QL parse): EJB name {0}";

    public static int _7159;
    public static final Level _7159_LEVEL = Level.SEVERE;
    public static final String _7159_MSG = "Failed to remove EJB remover for CMP 20: {0}";

    public static int _7160;
    public static final Level _7160_LEVEL = Level.SEVERE;
    /**
     * Carries the return code as {0}, like _7142 does for the CMP 11 remover.
     */
    public static final String _7160_MSG = "Failed to remove EJB remover for CMP 20: rc {0}";

    public static int _7161;
    public static final Level _7161_LEVEL = Level.SEVERE;
    /**
     * Same text as _7145_MSG.
     */
    public static final String _7161_MSG = "Failed to store";

    public static int _7162;
    public static final Level _7162_LEVEL = Level.SEVERE;
    /**
     * Same text as _7146_MSG.
     */
    public static final String _7162_MSG = "Failed to init storer (EJBSQL generator)";

    public static int _7163;
    public static final Level _7163_LEVEL = Level.SEVERE;
    public static final String _7163_MSG = "Failed to initialize relation set";

    public static int _7164;
    public static final Level _7164_LEVEL = Level.SEVERE;
    public static final String _7164_MSG = "Failed to check running in same transaction";

    public static int _7165;
    public static final Level _7165_LEVEL = Level.SEVERE;
    public static final String _7165_MSG = "Invalid state in check running in same transaction";

    public static int _7166;
    public static final Level _7166_LEVEL = Level.SEVERE;
    public static final String _7166_MSG = "Invalid argument in contains";

    public static int _7172;
    public static final Level _7172_LEVEL = Level.WARNING;
    public static final String _7172_MSG = "Failed to update shared CMP field";

    public static int _7173;
    public static final Level _7173_LEVEL = Level.WARNING;
    public static final String _7173_MSG = "Failed to create table: bean table create SQL {0}";

    public static int _7177;
    public static final Level _7177_LEVEL = Level.WARNING;
    public static final String _7177_MSG = "Failed to release";

    public static int _7180;
    public static final Level _7180_LEVEL = Level.WARNING;
    public static final String _7180_MSG = "Failed to create endpoint";

    public static int _7181;
    public static final Level _7181_LEVEL = Level.WARNING;
    public static final String _7181_MSG = "Failed to stop service";

    public static int _7187;
    public static final Level _7187_LEVEL = Level.FINE;
    public static final String _7187_MSG = "Container: init EJB home info";

    public static int _7188;
    public static final Level _7188_LEVEL = Level.INFO;
    public static final String _7188_MSG = "CM entity container: process exception in client transaction";

    public static int _7189;
    public static final Level _7189_LEVEL = Level.SEVERE;
    public static final String _7189_MSG = "Failed to init data source: {0}";

    public static int _7190;
    public static final Level _7190_LEVEL = Level.WARNING;
    /**
     * One argument, the wait count, fills {0}.
     */
    public static final String _7190_MSG = "Failed to get string from input stream: EJB remote compile wait count {0}";

    public static int _8002;
    public static final Level _8002_LEVEL = Level.WARNING;
    /**
     * Two arguments in order: module ID, then bean name. The same pair opens _8003, _8004 and
     * _8005.
     */
    public static final String _8002_MSG = "Failed to start container: module ID {0}, bean name {1}";

    public static int _8003;
    public static final Level _8003_LEVEL = Level.FINE;
    public static final String _8003_MSG = "Base bean container: new bean instance: module ID {0}, bean name {1} (create interceptor instances user interceptor manager)";

    public static int _8004;
    public static final Level _8004_LEVEL = Level.FINE;
    /**
     * Three arguments; the third, {2}, is the mb instance.
     */
    public static final String _8004_MSG = "Base bean container: new bean instance: module ID {0}, bean name {1}, mb instance {2}";

    public static int _8005;
    public static final Level _8005_LEVEL = Level.FINE;
    public static final String _8005_MSG = "Base bean container: new bean instance: module ID {0}, bean name {1} (resolve bean injections bean environment)";

    public static int _8101;
    public static final Level _8101_LEVEL = Level.FINE;
    public static final String _8101_MSG = "EJB 3 module: validate module info: name {0}";

    public static int _8102;
    public static final Level _8102_LEVEL = Level.SEVERE;
    public static final String _8102_MSG = "Failed to validate module info (EJB deployment): module ID {0}";

    public static int _8201;
    public static final Level _8201_LEVEL = Level.FINE;
    /**
     * Two arguments: the current thread for {0} and its interrupted flag for {1}.
     */
    public static final String _8201_MSG = "EJB client interceptor: intercept: current thread {0}, interrupted {1}";

    public static int _8202;
    public static final Level _8202_LEVEL = Level.WARNING;
    public static final String _8202_MSG = "Failed to execute local create method call remote business home client handler";

    static {
        // Kept after the last field declaration. Static initializers run in textual order, so only
        // here are all the non-constant _LEVEL fields assigned.
        ErrorMsgManager.init(JeusMessage_EJB11.class);
    }
}
