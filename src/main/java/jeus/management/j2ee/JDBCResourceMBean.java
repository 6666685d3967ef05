package jeus.management.j2ee;

import javax.management.Description;

/**
 * This MBean is the factory for all JDBC data source connection
 * objects managed by a JEUS server.
 */
@Description("서버에 등록된 모든 JDBC 커넥션 풀을 관리한다.")
public interface JDBCResourceMBean extends J2EEResourceMBean, StatisticsProvider {

    /**
     * J2EE management type for this MBean. Defined as a String constant for
     * easy use in an ObjectName. Its value is "JDBCResource".
     */
    public static final String J2EE_TYPE = "JDBCResource";

    /**
     * A list of the object names (Strings) for JDBC data source connection
     * objects instantiated in a JEUS Server.
     *
     * @see jeus.management.j2ee.JDBCDataSourceMBean
     * @return String[] jdbcDataSources on this jdbResource.
     */
    @Description("서버에 생성된 데이터 소스에 대한 MBean의 ObjectName String")
    String[] getjdbcDataSources();
}
