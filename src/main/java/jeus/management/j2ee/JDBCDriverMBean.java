package jeus.management.j2ee;

import javax.management.Description;

/**
 * A leaf object under JDBCDataSource in the JDBC containment chain.
 */
@Description("JDBC 드라이버를 나타낸다.")
public interface JDBCDriverMBean extends J2EEManagedObjectMBean {

    /**
     * J2EE management type for this MBean. Defined as a String constant for
     * easy use in an ObjectName. Its value is "JDBCDriver".
     */
    public static final String J2EE_TYPE = "JDBCDriver";

    /**
     * Attribute that identifies the parent object types expected in
     * the containment hierarchy of the ObjectName for the MBean.
     * Its value is { "J2EEServer", "JDBCResource", "JDBCDataSource" }.
     */
    public static final String[] parentKeyMap = {"J2EEServer", "JDBCResource", "JDBCDataSource"};

}
