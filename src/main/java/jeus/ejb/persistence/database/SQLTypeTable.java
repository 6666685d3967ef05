/*
 * Maps a Java class to a JDBC type code from java.sql.Types and then to a column type string for
 * one of several databases. The static initializer fills one class-to-code table and one
 * code-to-SQL table per database before any method can run. Afterwards the tables are only read,
 * because every put call sits in a private builder invoked from that initializer. convert chains
 * the two lookups: convertToJDBCType resolves the class, then a database name picks the vendor
 * table. Two private helpers render SQL function calls for MySQL and HSQL from a function name and
 * argument strings that are already SQL text.
 */
package jeus.ejb.persistence.database;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.Remote;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.util.JeusProperties;
import jeus.util.message.JeusMessage_EJB11;

/**
 * SQLTypeTable is able to convert Java type to JDBC type to SQL type.
 **/
public final class SQLTypeTable {

    /**
     * table for convert Java type to JDBC type
     */
    private static Hashtable jdbcTypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of Oracle
     */
    private static Hashtable oracleTypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of Sybase
     */
    private static Hashtable sybaseTypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of Microsoft SQL Server
     */
    private static Hashtable mssqlTypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of DB2
     */
    private static Hashtable db2TypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of Cloudscape
     */
    private static Hashtable cloudscapeTypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of Informix
     */
    private static Hashtable informixTypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of MySQL
     */
    private static Hashtable mysqlTypeTable = new Hashtable();

    /**
     * table for convert JDBC type to SQL type of HSQL
     */
    private static Hashtable hsqlTypeTable = new Hashtable();

    static {
        // Each builder fills only its own table, so their relative order does not matter; what
        // matters is that class initialization finishes all of them before convert or
        // convertToJDBCType can be entered.
        makeJDBCTypeTable();
        makeOracleTypeTable();
        makeSybaseTypeTable();
        makeMSSQLTypeTable();
        makeDB2TypeTable();
        makeCloudscapeTypeTable();
        makeInformixTypeTable();
        makeMYSQLTypeTable();
        makeHSQLTypeTable();
    }

    /**
     * converts a Java Class to a JDBC type number in java.sql.Types
     *
     */
    public static int convertToJDBCType(Class cl) throws EJBSQLGeneratorException {
        // The lookup matches the exact Class object, not supertypes. A subclass of BigDecimal is
        // therefore not found here and, being Serializable through BigDecimal, falls to
        // JAVA_OBJECT below instead of NUMERIC. A null class makes Hashtable.get throw
        // NullPointerException.
        Integer type = (Integer) jdbcTypeTable.get(cl);
        if (type != null)
            return type.intValue();
        else {
            // Fallback for classes without an entry. Arrays implement Serializable, so int[].class
            // ends up as JAVA_OBJECT while byte[].class was already matched as LONGVARBINARY; any
            // interface qualifies whether or not it extends Serializable.
            if (Serializable.class.isAssignableFrom(cl)
                    || Remote.class.isAssignableFrom(cl)
                    || cl.isInterface()) {
                return java.sql.Types.JAVA_OBJECT;
            }
            // Reached by a concrete class with no table entry that is neither Serializable nor
            // Remote, including primitive classes such as void.class.
            throw new EJBSQLGeneratorException(JeusMessage_EJB11._7127,
                    cl.toString());
        }
    }

    /**
     * Returns a column type string for a field class on a named database. The class is resolved
     * first, so an unmappable class throws before the database name is examined. Example:
     * Long.class with "db2" gives BIGINT and then "BIGINT"; with "oracle" it gives
     * "NUMERIC(22,0)".
     */
    public static String convert(Class cl, String db) throws EJBSQLGeneratorException {

        int type = convertToJDBCType(cl);
        Hashtable typeTable = null;

        // Names are compared exactly and case-sensitively, so "Oracle" or "MySQL" reach the
        // exception at the end of the chain; "tibero" shares the Oracle table. A null name throws
        // NullPointerException at the first equals.
        if (db.equals("oracle") || db.equals("tibero"))
            typeTable = oracleTypeTable;
        else if (db.equals("sybase"))
            typeTable = sybaseTypeTable;
        else if (db.equals("mssql"))
            typeTable = mssqlTypeTable;
        else if (db.equals("db2"))
            typeTable = db2TypeTable;
        else if (db.equals("informix"))
            typeTable = informixTypeTable;
        else if (db.equals("cloudscape"))
            typeTable = cloudscapeTypeTable;
        else if (db.equals("mysql"))
            typeTable = mysqlTypeTable;
        else if (db.equals("hsql"))
            typeTable = hsqlTypeTable;
        else
            throw new EJBSQLGeneratorException(JeusMessage_EJB11._7128,
                    db);

        // A freshly boxed Integer finds the stored key because Hashtable compares keys with
        // equals, not identity, which also holds for the autoboxed keys in the Cloudscape table.
        // Example: Boolean.class gives BIT, which reads "SMALLINT" from the Oracle table and "BIT"
        // from the Sybase table.
        String sqlType = (String) typeTable.get(new Integer(type));
        // A JDBC type can be valid and still be missing from one vendor table. Oracle, for
        // example, has no LONGVARCHAR entry.
        if (sqlType == null) {
            // The message carries only the class text, not the database name or the JDBC code that
            // was missing.
            throw new EJBSQLGeneratorException(JeusMessage_EJB11._7129, cl.toString());
        }
        return sqlType;
    }

    /**
     * Wrapper and primitive classes get the same code, so a boolean field and a Boolean field
     * yield the same column type. Besides JAVA_OBJECT from the fallback, the codes put here are
     * the only ones convert can look up in a vendor table.
     */
    private static void makeJDBCTypeTable() {
        jdbcTypeTable.put(String.class, new Integer(java.sql.Types.VARCHAR));
        jdbcTypeTable.put(BigDecimal.class, new Integer(java.sql.Types.NUMERIC));
        jdbcTypeTable.put(Boolean.class, new Integer(java.sql.Types.BIT));
        jdbcTypeTable.put(boolean.class, new Integer(java.sql.Types.BIT));
        jdbcTypeTable.put(Byte.class, new Integer(java.sql.Types.TINYINT));
        jdbcTypeTable.put(byte.class, new Integer(java.sql.Types.TINYINT));
        jdbcTypeTable.put(Character.class, new Integer(java.sql.Types.CHAR));
        jdbcTypeTable.put(char.class, new Integer(java.sql.Types.CHAR));
        jdbcTypeTable.put(Short.class, new Integer(java.sql.Types.SMALLINT));
        jdbcTypeTable.put(short.class, new Integer(java.sql.Types.SMALLINT));
        jdbcTypeTable.put(Integer.class, new Integer(java.sql.Types.INTEGER));
        jdbcTypeTable.put(int.class, new Integer(java.sql.Types.INTEGER));
        jdbcTypeTable.put(Long.class, new Integer(java.sql.Types.BIGINT));
        jdbcTypeTable.put(long.class, new Integer(java.sql.Types.BIGINT));
        jdbcTypeTable.put(Float.class, new Integer(java.sql.Types.REAL));
        jdbcTypeTable.put(float.class, new Integer(java.sql.Types.REAL));
        jdbcTypeTable.put(Double.class, new Integer(java.sql.Types.DOUBLE));
        jdbcTypeTable.put(double.class, new Integer(java.sql.Types.DOUBLE));
        jdbcTypeTable.put(byte[].class, new Integer(java.sql.Types.LONGVARBINARY));
        jdbcTypeTable.put(Date.class, new Integer(java.sql.Types.DATE));
        jdbcTypeTable.put(Time.class, new Integer(java.sql.Types.TIME));
        jdbcTypeTable.put(Timestamp.class, new Integer(java.sql.Types.TIMESTAMP));
        // java.util.Date is a separate key from java.sql.Date because lookup is exact; it is
        // stored as TIMESTAMP like Timestamp.
        jdbcTypeTable.put(java.util.Date.class, new Integer(java.sql.Types.TIMESTAMP));
    }

    /**
     * Oracle table: TIMESTAMP, DATE and TIME all become DATE, and byte arrays and JAVA_OBJECT both
     * become LONG RAW. It has no entry for LONGVARCHAR, FLOAT, DECIMAL or BOOLEAN.
     */
    private static void makeOracleTypeTable() {
        oracleTypeTable.put(new Integer(java.sql.Types.BIT), "SMALLINT"); // for boolean type.
        oracleTypeTable.put(new Integer(java.sql.Types.TINYINT), "SMALLINT");
        // Twenty-two digits hold any long; the largest, 9223372036854775807, has 19 digits. Sybase
        // and SQL Server use the same width.
        oracleTypeTable.put(new Integer(java.sql.Types.BIGINT), "NUMERIC(22,0)");
        oracleTypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "LONG RAW");
        oracleTypeTable.put(new Integer(java.sql.Types.CHAR), "CHAR(4)");
        // Precision 15 with scale 5 leaves 10 digits before the decimal point, so 1234567890.12345
        // is the widest shape a BigDecimal column holds; every other vendor table uses the same
        // 15,5 except MySQL and HSQL, which give no precision.
        oracleTypeTable.put(new Integer(java.sql.Types.NUMERIC), "NUMERIC(15,5)");
        oracleTypeTable.put(new Integer(java.sql.Types.INTEGER), "INTEGER");
        oracleTypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        oracleTypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        oracleTypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        oracleTypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "DATE");
        oracleTypeTable.put(new Integer(java.sql.Types.DOUBLE), "DOUBLE PRECISION");
        oracleTypeTable.put(new Integer(java.sql.Types.DATE), "DATE");
        oracleTypeTable.put(new Integer(java.sql.Types.TIME), "DATE");
        oracleTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "LONG RAW");
    }

    /**
     * TIMESTAMP, DATE and TIME all map to DATETIME on Sybase.
     */
    private static void makeSybaseTypeTable() {
        // Sybase keeps BIT and TINYINT as native types where Oracle widens them to SMALLINT; byte
        // arrays and JAVA_OBJECT values both go to IMAGE.
        sybaseTypeTable.put(new Integer(java.sql.Types.BIT), "BIT"); // for boolean type.
        sybaseTypeTable.put(new Integer(java.sql.Types.TINYINT), "TINYINT");
        sybaseTypeTable.put(new Integer(java.sql.Types.BIGINT), "NUMERIC(22,0)");
        sybaseTypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "IMAGE");
        sybaseTypeTable.put(new Integer(java.sql.Types.CHAR), "CHAR(4)");
        sybaseTypeTable.put(new Integer(java.sql.Types.NUMERIC), "NUMERIC(15,5)");
        sybaseTypeTable.put(new Integer(java.sql.Types.INTEGER), "INT");
        sybaseTypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        sybaseTypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        sybaseTypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        sybaseTypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "DATETIME");
        sybaseTypeTable.put(new Integer(java.sql.Types.DOUBLE), "DOUBLE PRECISION");
        sybaseTypeTable.put(new Integer(java.sql.Types.DATE), "DATETIME");
        sybaseTypeTable.put(new Integer(java.sql.Types.TIME), "DATETIME");
        sybaseTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "IMAGE");
    }

    /**
     * The SQL Server table matches the Sybase table except that DOUBLE becomes FLOAT rather than
     * DOUBLE PRECISION.
     */
    private static void makeMSSQLTypeTable() {
        mssqlTypeTable.put(new Integer(java.sql.Types.BIT), "BIT");  // for boolean type.
        mssqlTypeTable.put(new Integer(java.sql.Types.TINYINT), "TINYINT");
        mssqlTypeTable.put(new Integer(java.sql.Types.BIGINT), "NUMERIC(22,0)");
        mssqlTypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "IMAGE");
        mssqlTypeTable.put(new Integer(java.sql.Types.CHAR), "CHAR(4)");
        mssqlTypeTable.put(new Integer(java.sql.Types.NUMERIC), "NUMERIC(15,5)");
        mssqlTypeTable.put(new Integer(java.sql.Types.INTEGER), "INT");
        mssqlTypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        mssqlTypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        mssqlTypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        mssqlTypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "DATETIME");
        mssqlTypeTable.put(new Integer(java.sql.Types.DOUBLE), "FLOAT");
        mssqlTypeTable.put(new Integer(java.sql.Types.DATE), "DATETIME");
        mssqlTypeTable.put(new Integer(java.sql.Types.TIME), "DATETIME");
        mssqlTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "IMAGE");
    }

    /**
     * On DB2 a byte array maps to VARCHAR(255), a 255-wide column, while JAVA_OBJECT maps to LONG
     * VARCHAR; boolean and byte fields both become SMALLINT. DATE, TIME and TIMESTAMP each keep
     * their own type.
     */
    private static void makeDB2TypeTable() {
        db2TypeTable.put(new Integer(java.sql.Types.BIT), "SMALLINT"); // for boolean type.
        db2TypeTable.put(new Integer(java.sql.Types.TINYINT), "SMALLINT");
        db2TypeTable.put(new Integer(java.sql.Types.BIGINT), "BIGINT");
        db2TypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "VARCHAR(255)");
        db2TypeTable.put(new Integer(java.sql.Types.CHAR), "CHARACTER(4)");
        db2TypeTable.put(new Integer(java.sql.Types.NUMERIC), "DECIMAL(15,5)");
        db2TypeTable.put(new Integer(java.sql.Types.INTEGER), "INTEGER");
        db2TypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        db2TypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        db2TypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        db2TypeTable.put(new Integer(java.sql.Types.LONGVARCHAR), "LONG VARCHAR");
        db2TypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "TIMESTAMP");
        db2TypeTable.put(new Integer(java.sql.Types.DOUBLE), "DOUBLE");
        db2TypeTable.put(new Integer(java.sql.Types.DATE), "DATE");
        db2TypeTable.put(new Integer(java.sql.Types.TIME), "TIME");
        db2TypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "LONG VARCHAR");
    }

    // NUMERIC is mapped to DECIMAL for Cloudscape.
    private static void makeCloudscapeTypeTable() {
        // These keys are autoboxed rather than built with new Integer; both forms are equal
        // Integer keys, so the lookup in convert still matches.
        cloudscapeTypeTable.put(java.sql.Types.BIT, "SMALLINT"); // for boolean type.
        cloudscapeTypeTable.put(java.sql.Types.BOOLEAN, "SMALLINT"); // for boolean type.
        cloudscapeTypeTable.put(new Integer(java.sql.Types.TINYINT), "SMALLINT");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.BIGINT), "BIGINT");
        // JeusProperties.CTS_ENABLED is read once, while the class initializes; changing it
        // afterwards does not alter this table. The flag switches three entries: LONGVARBINARY,
        // DOUBLE and JAVA_OBJECT.
        if (JeusProperties.CTS_ENABLED) {
            cloudscapeTypeTable.put(java.sql.Types.LONGVARBINARY, "BLOB(64000)");
        } else {
            cloudscapeTypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "LONG BIT VARYING");    // for BLOB
        }
        cloudscapeTypeTable.put(new Integer(java.sql.Types.CHAR), "CHAR(4)");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.NUMERIC), "DECIMAL(15,5)");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.INTEGER), "INTEGER");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.LONGVARCHAR), "LONG VARCHAR");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "TIMESTAMP");
        if (JeusProperties.CTS_ENABLED) {
            cloudscapeTypeTable.put(java.sql.Types.DOUBLE, "DOUBLE");
        } else {
            cloudscapeTypeTable.put(new Integer(java.sql.Types.DOUBLE), "DOUBLE PRECISION");
        }
        cloudscapeTypeTable.put(new Integer(java.sql.Types.DATE), "DATE");
        cloudscapeTypeTable.put(new Integer(java.sql.Types.TIME), "TIME");
        if (JeusProperties.CTS_ENABLED) {
            cloudscapeTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "BLOB(64000)");
        } else {
            cloudscapeTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "LONG BIT VARYING");
        }
    }

    /**
     * Informix table: a boolean field maps to VARCHAR with no length, a long field to SERIAL8, a
     * char to CHAR without length, and JAVA_OBJECT to BYTE while byte arrays map to VARCHAR(255).
     */
    private static void makeInformixTypeTable() {
        informixTypeTable.put(new Integer(java.sql.Types.BIT), "VARCHAR"); // for boolean type.
        informixTypeTable.put(new Integer(java.sql.Types.TINYINT), "SMALLINT");
        informixTypeTable.put(new Integer(java.sql.Types.BIGINT), "SERIAL8");
        informixTypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "VARCHAR(255)");
        informixTypeTable.put(new Integer(java.sql.Types.CHAR), "CHAR");
        informixTypeTable.put(new Integer(java.sql.Types.NUMERIC), "DECIMAL(15,5)");
        informixTypeTable.put(new Integer(java.sql.Types.INTEGER), "INTEGER");
        informixTypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        informixTypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        informixTypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        informixTypeTable.put(new Integer(java.sql.Types.LONGVARCHAR), "VARCHAR(255)");
        // The DATETIME qualifiers fix which fields are stored: a timestamp keeps year through
        // second, a time only hour through second.
        informixTypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "DATETIME YEAR TO SECOND");
        informixTypeTable.put(new Integer(java.sql.Types.DOUBLE), "DOUBLE PRECISION");
        informixTypeTable.put(new Integer(java.sql.Types.DATE), "DATE");
        informixTypeTable.put(new Integer(java.sql.Types.TIME), "DATETIME HOUR TO SECOND");
        informixTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "BYTE");
    }

    /**
     * Along with HSQL, this is the only table with FLOAT, DECIMAL and BOOLEAN keys. Boolean fields
     * resolve to BIT through the class table, so they read "BIT" here rather than the BOOL entry.
     */
    private static void makeMYSQLTypeTable() {
        mysqlTypeTable.put(new Integer(java.sql.Types.BIT), "BIT");
        mysqlTypeTable.put(new Integer(java.sql.Types.TINYINT), "TINYINT");
        mysqlTypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        mysqlTypeTable.put(new Integer(java.sql.Types.INTEGER), "INTEGER");
        mysqlTypeTable.put(new Integer(java.sql.Types.BIGINT), "BIGINT");
        mysqlTypeTable.put(new Integer(java.sql.Types.FLOAT), "FLOAT");
        mysqlTypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        mysqlTypeTable.put(new Integer(java.sql.Types.DOUBLE), "DOUBLE");
        mysqlTypeTable.put(new Integer(java.sql.Types.NUMERIC), "NUMERIC");
        mysqlTypeTable.put(new Integer(java.sql.Types.DECIMAL), "DECIMAL");
        mysqlTypeTable.put(new Integer(java.sql.Types.CHAR), "CHAR(4)");
        mysqlTypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        mysqlTypeTable.put(new Integer(java.sql.Types.LONGVARCHAR), "MEDIUMTEXT");
        mysqlTypeTable.put(new Integer(java.sql.Types.DATE), "DATE");
        mysqlTypeTable.put(new Integer(java.sql.Types.TIME), "TIME");
        mysqlTypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "TIMESTAMP(14)");
        mysqlTypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "MEDIUMBLOB");
        mysqlTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "MEDIUMBLOB");
        mysqlTypeTable.put(new Integer(java.sql.Types.BOOLEAN), "BOOL");    // for bean's boolean field
    }

    /**
     * HSQL table uses the JDBC type names themselves for LONGVARCHAR and LONGVARBINARY, stores
     * JAVA_OBJECT as OBJECT, and maps both BIT and BOOLEAN to BIT.
     */
    private static void makeHSQLTypeTable() {
        hsqlTypeTable.put(new Integer(java.sql.Types.BIT), "BIT");
        hsqlTypeTable.put(new Integer(java.sql.Types.TINYINT), "TINYINT");
        hsqlTypeTable.put(new Integer(java.sql.Types.SMALLINT), "SMALLINT");
        hsqlTypeTable.put(new Integer(java.sql.Types.INTEGER), "INTEGER");
        hsqlTypeTable.put(new Integer(java.sql.Types.BIGINT), "BIGINT");
        hsqlTypeTable.put(new Integer(java.sql.Types.FLOAT), "FLOAT");
        hsqlTypeTable.put(new Integer(java.sql.Types.REAL), "REAL");
        hsqlTypeTable.put(new Integer(java.sql.Types.DOUBLE), "DOUBLE");
        hsqlTypeTable.put(new Integer(java.sql.Types.NUMERIC), "NUMERIC");
        hsqlTypeTable.put(new Integer(java.sql.Types.DECIMAL), "DECIMAL");
        hsqlTypeTable.put(new Integer(java.sql.Types.CHAR), "CHAR(4)");
        hsqlTypeTable.put(new Integer(java.sql.Types.VARCHAR), "VARCHAR(255)");
        hsqlTypeTable.put(new Integer(java.sql.Types.LONGVARCHAR), "LONGVARCHAR");
        hsqlTypeTable.put(new Integer(java.sql.Types.DATE), "DATE");
        hsqlTypeTable.put(new Integer(java.sql.Types.TIME), "TIME");
        hsqlTypeTable.put(new Integer(java.sql.Types.TIMESTAMP), "TIMESTAMP");
        hsqlTypeTable.put(new Integer(java.sql.Types.LONGVARBINARY), "LONGVARBINARY");
        hsqlTypeTable.put(new Integer(java.sql.Types.JAVA_OBJECT), "OBJECT");
        hsqlTypeTable.put(new Integer(java.sql.Types.BOOLEAN), "BIT");    // for bean's boolean field
    }
    /**
     * get the function string for mysql specially.
     * the third parameter of LOCATE is the position to search, which sql92 doesn't have,
     * so it is appended only when given.
     * arg list (or function name) checking is left to the EJB application developer.
     *
     */
    private static String getMYSQLFunction(String funcName, String[] argList) throws EJBSQLGeneratorException {

        // Names match exactly and case-sensitively, so "concat" falls through to the exception.
        // Each branch reads fixed argList indexes: too few elements throw
        // ArrayIndexOutOfBoundsException, elements past those read are dropped, and arguments are
        // inserted as given, with no quoting.
        if (funcName.equals("CONCAT")) {
            return "CONCAT" + "(" + argList[0] + "," + argList[1] + ")";
        }

        if (funcName.equals("SUBSTRING")) {
            // Unlike the HSQL version, SUBSTRING here always reads three arguments, so a
            // two-element list throws.
            return "SUBSTRING" + "(" + argList[0] + "," + argList[1] + "," + argList[2] + ")";
        }

        if (funcName.equals("LENGTH")) {
            return "LENGTH" + "(" + argList[0] + ")";
        }

        // With two arguments the call closes after argList[1]; with three or more, argList[2] is
        // added as the start position. Example: {"name", "'x'"} gives LOCATE(name,'x') and
        // {"name", "'x'", "3"} gives LOCATE(name,'x',3).
        if (funcName.equals("LOCATE")) {
            String str = "LOCATE" + "(" + argList[0] + "," + argList[1];
            if (argList.length == 2) str = str + ")";
            else str = str + "," + argList[2] + ")";
            return str;
        }

        if (funcName.equals("ABS")) {
            return "ABS" + "(" + argList[0] + ")";
        }

        if (funcName.equals("SQRT")) {
            return "SQRT" + "(" + argList[0] + ")";
        }

        if (funcName.equals("MOD")) {
            return "MOD" + "(" + argList[0] + "," + argList[1] + ")";
        }

        // Only the seven names tested above produce a result; any other name, including a
        // differently cased one, ends here with the name in the message.
        throw new EJBSQLGeneratorException("[SQLTypeTable] MYSQL doesn't support '" + funcName + "' function");
    }

    /**
     * get the function string for hsql specially.
     * the optional third parameter of SUBSTRING and LOCATE is appended only when given.
     *
     */
    private static String getHSQLFunction(String funcName, String[] argList) throws EJBSQLGeneratorException {

        // Same name-matching and index rules as the MySQL helper; the difference is that SUBSTRING
        // may take two arguments.
        if (funcName.equals("CONCAT")) {
            return "CONCAT" + "(" + argList[0] + "," + argList[1] + ")";
        }

        if (funcName.equals("SUBSTRING")) {
            // A two-element list closes after the second argument, e.g. {"name", "2"} gives
            // SUBSTRING(name,2); with three or more, argList[2] is appended as a third argument
            // and the rest are dropped.
            String str = "SUBSTRING" + "(" + argList[0] + "," + argList[1];
            if (argList.length == 2) str = str + ")";
            else str = str + "," + argList[2] + ")";
            return str;
        }

        if (funcName.equals("LENGTH")) {
            return "LENGTH" + "(" + argList[0] + ")";
        }

        if (funcName.equals("LOCATE")) {
            String str = "LOCATE" + "(" + argList[0] + "," + argList[1];
            if (argList.length == 2) str = str + ")";
            else str = str + "," + argList[2] + ")";
            return str;
        }

        if (funcName.equals("ABS")) {
            return "ABS" + "(" + argList[0] + ")";
        }

        if (funcName.equals("SQRT")) {
            return "SQRT" + "(" + argList[0] + ")";
        }

        if (funcName.equals("MOD")) {
            return "MOD" + "(" + argList[0] + "," + argList[1] + ")";
        }

        // Unknown names end here; a null funcName would already have thrown at the first equals.
        throw new EJBSQLGeneratorException("[SQLTypeTable] HSQL doesn't support '" + funcName + "' function");
    }

}
