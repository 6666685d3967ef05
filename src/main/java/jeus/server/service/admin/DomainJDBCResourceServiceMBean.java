/*
 * Declares the management operations for the domain's JDBC data sources: read-only queries on
 * configured data sources, connection pool lifecycle actions, cluster data source handling and
 * pool monitoring. Most pool actions come as overloaded pairs. The one-argument form takes only a
 * data source ID, declares no checked exception and returns an array of string lists. The
 * two-argument form adds a server name, returns void or a single answer, and reports failure as
 * ConnectionPoolException. The pairs differ only in arity, so callers choose between them by
 * whether they pass a server name.
 */
package jeus.server.service.admin;

import java.util.List;

import javax.management.Description;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.server.service.JEUSServiceMBean;

/**
 * Extends JEUSServiceMBean, so an implementation must also provide every operation inherited from
 * that interface.
 */
public interface DomainJDBCResourceServiceMBean extends JEUSServiceMBean {

    /**
     * Interface fields are implicitly public static final, so these three are shared constants
     * rather than per-instance state.
     */
    String J2EE_TYPE = "JeusService";
    String JEUS_TYPE = "DomainJDBCResourceServiceMBean";
    String[] parentKeyMap = {"J2EEDomain"};

    /**
     * Lookup failures surface as the checked DBDataSourceException, while the boolean checks below
     * declare no checked exception.
     */
    @Description("Domain.xml에 등록된 데이터 소스 정보를 리턴한다.")
    JDBCConnectionPoolInfo getDataSourceInformation(
            @Description("데이터 소스의 ID")
                    String id) throws DBDataSourceException;


    /**
     * Returns the cluster-specific ClusterDSInfo type rather than JDBCConnectionPoolInfo, so
     * callers need the matching getter for each kind of data source.
     */
    @Description("Domain.xml에 등록된 데이터 소스 정보를 리턴한다.")
    ClusterDSInfo getClusterDSInformation(@Description("클러스터 데이터 소스의 ID")
                                                  String id) throws DBDataSourceException;

    /**
     * These boolean checks take only an ID and declare no checked exception, so an unknown ID has
     * to be reported through the returned value or an unchecked exception.
     */
    @Description("명시된 데이터 소스가 JDBC 리소스인지 확인한다.")
    boolean isJDBCResource(@Description("데이터 소스 ID")
                                   String id);

    @Description("명시된 데이터 소스가 statement caceh를 사용하는지 확인한다.")
    boolean isStatementCacheEnabled(@Description("데이터 소스 ID")
                                                String id);

    @Description("명시된 데이터 소스가 클러스터 데이터 소스인지 확인한다.")
    boolean isClusterDataSource(@Description("데이터 소스 ID")
                                        String id);


    /**
     * The result is a boolean, but configuration lookup problems can still be thrown as
     * DBDataSourceException.
     */
    @Description("데이터 소스 설정을 테스트한다. domain.xml로부터 명시된 데이터 소스 대한 설정을 찾아서 데이터 소스 타입에 맞게 JDBC 드라이버의 클래스를 설정했는지 확인하고 그 클래스의 인스턴스로부터 커넥션을 얻어본다.")
    boolean testDBConfiguration(@Description("데이터 소스 ID")
                                String id) throws DBDataSourceException;

    /**
     * The return type is an array of List<String>. Java does not allow the generic array creation
     * new List<String>[n], so an implementation has to allocate a raw List array and cast it.
     */
    @Description("도메인에 존재하는 모든 서버에 명시된 데이터 소스의 커넥션 풀을 생성한다.")
    List<String>[] createConnectionPool(@Description("데이터 소스 ID")
                                        String id);

    @Description("도메인에 존재하는 모든 서버로부터 명시된 데이터 소스의 커넥션 풀을 제거한다.")
    List<String>[] destroyConnectionPool(@Description("데이터 소스 ID")
                                         String id);


    @Description("도메인에 존재하는 모든 서버에서 명시된 데이터 소스의 커넥션 풀을 enable시킨다.")
    List<String>[] enableCP(@Description("데이터 소스 ID")
                            String id);

    @Description("도메인에 존재하는 모든 서버에서 명시된 데이터 소스의 커넥션 풀을 disable시킨다.")
    List<String>[] disableCP(@Description("데이터 소스 ID")
                             String id);

    @Description("도메인에 존재하는 모든 서버에서 명시된 데이터 소스의 커넥션 풀을 새롭게 구성한다.")
    List<String>[] refreshConnectionPool(@Description("데이터 소스 ID")
                                         String id);

    @Description("도메인에 존재하는 모든 서버에서 명시된 데이터 소스의 커넥션 풀의 커넥션 개수를 최소값으로 조정한다.")
    List<String>[] shrinkCP(@Description("데이터 소스 ID")
                            String id);


    /**
     * Overloads the ID-only createConnectionPool. Passing a server name selects this per-server
     * form, which returns nothing and reports failure only by throwing ConnectionPoolException.
     */
    @Description("명시된 서버에 명시된 데이터 소스의 커넥션 풀을 생성한다.")
    void createConnectionPool(@Description("데이터 소스 ID")
                              String id,
                              @Description("서버 이름")
                              String serverName) throws ConnectionPoolException;

    @Description("명시된 서버로부터 명시된 데이터 소스의 커넥션 풀을 제거한다.")
    void destroyConnectionPool(@Description("데이터 소스 ID")
                               String id,
                               @Description("서버 이름")
                               String serverName) throws ConnectionPoolException;

    @Description("명시된 서버에서 명시된 데이터 소스의 커넥션 풀을 enable시킨다.")
    void enableCP(@Description("데이터 소스 ID")
                  String id,
                  @Description("서버 이름")
                  String serverName) throws ConnectionPoolException;

    @Description("명시된 서버에서 명시된 데이터 소스의 커넥션 풀을 disable시킨다.")
    void disableCP(@Description("데이터 소스 ID")
                   String id,
                   @Description("서버 이름")
                   String serverName) throws ConnectionPoolException;

    @Description("명시된 서버에서 명시된 데이터 소스의 커넥션 풀을 새롭게 구성한다.")
    void refreshConnectionPool(@Description("데이터 소스 ID")
                               String id,
                               @Description("서버 이름")
                               String serverName) throws ConnectionPoolException;

    @Description("명시된 서버에서 명시된 데이터 소스의 커넥션 풀의 커넥션 개수를 최소값으로 조정한다.")
    void shrinkCP(@Description("데이터 소스 ID")
                  String id,
                  @Description("서버 이름")
                  String serverName) throws ConnectionPoolException;


    /**
     * These checks can throw ConnectionPoolException, unlike the ID-only boolean checks above,
     * because they query a named server.
     */
    @Description("명시된 서버에 명시된 데이터 소스의 커넥션 풀이 생성되었는지 확인한다.")
    boolean isConnectionPoolCreated(@Description("데이터 소스 ID")
                                    String id,
                                    @Description("서버 이름")
                                    String serverName) throws ConnectionPoolException;


    @Description("명시된 서버에 명시된 클러스터 데이터 소스의 커넥션 풀이 생성되었는지 확인한다.")
    boolean isClusterConnectionPoolCreated(@Description("클러스터 데이터 소스 ID")
                                           String id,
                                           @Description("서버 이름")
                                           String serverName) throws ConnectionPoolException;

    /**
     * Takes a cluster data source ID, not a component data source ID. The same holds for
     * getDataSourceListOfClusterDataSource below.
     */
    @Description("명시된 서버에서 명시된 클러스터 데이터 소스에 등록된 프라이머리 데이터 소스로 failback을 한다.")
    void failbackClusterDataSource(@Description("클러스터 데이터 소스 ID")
                                   String id,
                                   @Description("서버 이름")
                                   String serverName) throws ConnectionPoolException;

    @Description("명시된 서버에서 명시된 클러스터 데이터 소스에 등록된 컴포넌트 데이터 소스들의 이름을 구한다.")
    String[] getDataSourceListOfClusterDataSource(@Description("클러스터 데이터 소스 ID")
                                                  String id,
                                                  @Description("서버 이름")
                                                  String serverName) throws ConnectionPoolException;


    /**
     * Takes only a server name and acts on every data source of that server, so there is no data
     * source ID to check.
     */
    @Description("명시된 서버에 등록된 모든 데이터 소스의 커넥션 풀을 생성한다.")
    void enableAll(@Description("서버 이름")
                   String serverName) throws ConnectionPoolException;

    @Description("명시된 서버에 등록된 모든 데이터 소스의 커넥션 풀을 제거한다.")
    void disableAll(@Description("서버 이름")
                    String serverName) throws ConnectionPoolException;


    /**
     * getCPInfo and getAllConnectionPoolInformation share a signature and an element type and
     * differ only in which pools they cover.
     */
    @Description("명시된 서버에서 현재 사용중인 JDBC 커넥션 풀에 대한 정보를 구한다.")
    List<ConnectionPoolMonitoringInfo> getCPInfo(
            @Description("서버 이름")
                    String serverName) throws ConnectionPoolException;

    @Description("명시된 서버에 등록된 모든 JDBC 커넥션 풀에 대한 정보를 구한다.")
    List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation(@Description("서버 이름")
                                                                               String serverName)
            throws ConnectionPoolException;


    /**
     * Identifies the data source by JNDI name rather than by ID, and throws DBDataSourceException
     * instead of the ConnectionPoolException used by the other per-server calls.
     */
    @Description("명시된 서버에 명시된 JNDI이름으로 데이터 소스가 bind되어있는지의 여부를 구한다.")
    boolean isBound(
            @Description("데이터 소스의 JNDI 이름")
                    String jndiName,
            @Description("서버 이름")
                    String serverName) throws DBDataSourceException;
}
