/*
 * Fixed set of database kinds, each registering itself under its name in a shared lookup map when
 * its constant is created, so that getType can turn a driver vendor name into a constant.
 */
package jeus.jdbc.common;

import java.util.HashMap;
import java.util.Map;

public class DBMSType {
    /**
     * Declared before the constants because static fields initialise in textual order; below them,
     * each constructor would find this map still null.
     */
    private static final Map<String, DBMSType> allTypes = new HashMap<String, DBMSType>();

    public static final DBMSType ORACLE = new DBMSType("oracle");
    public static final DBMSType SYBASE = new DBMSType("sybase");
    public static final DBMSType MSSQL = new DBMSType("mssql");
    public static final DBMSType DB2 = new DBMSType("db2");
    public static final DBMSType TIBERO = new DBMSType("tibero");
    public static final DBMSType INFORMIX = new DBMSType("informix");
    public static final DBMSType MYSQL = new DBMSType("mysql");
    public static final DBMSType DERBY = new DBMSType("derby");
    public static final DBMSType OTHERS = new DBMSType("others");

    /**
     * Lookup is exact and case-sensitive, so an unknown or differently cased name such as "Oracle"
     * returns null rather than OTHERS.
     */
    public static DBMSType getType(String driverVendorName) {
        return allTypes.get(driverVendorName);
    }

    private String name;

    private DBMSType(String name) {
        this.name = name;
        allTypes.put(name, this);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DBMSType dbmsType = (DBMSType) o;
        // Two instances are equal when their names match ignoring case.
        if (!name.equalsIgnoreCase(dbmsType.name)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
