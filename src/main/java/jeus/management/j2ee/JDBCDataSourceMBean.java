package jeus.management.j2ee;

import javax.management.Description;

/**
 * The JDBC data source object; its parent chain is J2EEServer and then JDBCResource.
 */
@Description("JDBC 데이터 소스를 나타낸다.")
public interface JDBCDataSourceMBean extends J2EEManagedObjectMBean, StatisticsProvider {

    /**
     * Attribute that identifies the parent object types expected in
     * the containment hierarchy of the ObjectName for the MBean.
     * Its value is { "J2EEServer", "JDBCResource" }.
     */
    String[] parentKeyMap = {"J2EEServer", "JDBCResource"};

    /**
     * J2EE management type for this MBean. Defined as a String constant for
     * easy use in an ObjectName. Its value is "JDBCDataSource".
     */
    String J2EE_TYPE = "JDBCDataSource";

    /**
     * The identifying name of the JDBC Driver MBean that specifies
     * the vendor's driver.
     *
     * @see jeus.management.j2ee.JDBCDriverMBean
     * @return jdbcDriver of the jdbcDataSource
     */
    @Description("JDBC 드라이버에 대한 MBean의 ObjectName String")
    String getjdbcDriver();

}
