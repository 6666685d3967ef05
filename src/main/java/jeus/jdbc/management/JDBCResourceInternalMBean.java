package jeus.jdbc.management;

import java.util.List;
import java.util.Map;

import javax.management.Description;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.management.j2ee.JDBCResourceMBean;

/**
 * An interface of a JDBC management resource, extending jeus.management.j2ee.JDBCResourceMBean interface.
 */

@Description("")
public interface JDBCResourceInternalMBean extends JDBCResourceMBean {
	
	/**
	 * Name of the server this MBean belongs to, as given in its description.
	 */
	@Description("이 MBean이 속한 서버의 이름")
	public String getServerName();

	/**
	 * 현재 사용중인 JDBC 커넥션 풀에 대한 정보를 ConnectionPoolMonitoringInfo 객체로 제공한다
	 *
	 * @return ConnectionPoolMonitoringInfo 객체 리스트
	 * @throws ConnectionPoolException 발생 가능한 에러
	 */
	@Description("현재 사용중인 JDBC 커넥션 풀에 대한 정보")
	public List<ConnectionPoolMonitoringInfo> getCPInfo() throws ConnectionPoolException;

    /**
     * JEUS 에 등록된 모든 Connection Pool 에 대한 정보를 ConnectionPoolMonitoringInfo 객체로 제공한다.
     *
     * @return Connection Pool 에 대한 정보가 담긴 ConnectionPoolMonitoringInfo 객체 리스트
     * @throws ConnectionPoolException 발생 가능한 에러
     */
    @Description("JEUS에 등록된 모든 JDBC 커넥션 풀에 대한 정보")
    public List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation() throws ConnectionPoolException;

	/**
	 * 주어진 connection pool을 enable시킨다.
	 *
	 * @param poolName enable시키고자 하는 connection pool 이름
	 * @throws ConnectionPoolException
	 */
	@Description("주어진 connection pool을 enable시킨다.")
	public void enableCP(@Description("enable시키고자 하는 connection pool 이름") String poolName) throws ConnectionPoolException;

	/**
	 * 주어진 connection pool을 disable시킨다.
	 *
	 * @param poolName disable시키고자 하는 connection pool 이름
	 * @throws ConnectionPoolException
	 */
	@Description("주어진 connection pool을 disable시킨다.")
	public void disableCP(@Description("disable시키고자 하는 connection pool 이름") String poolName) throws ConnectionPoolException;

	/**
	 * 주어진 connection pool에 대해 pool size를 초기값으로 줄인다.
	 *
	 * @param poolName pool size를 줄이고자 하는 connection pool 이름
	 * @throws ConnectionPoolException
	 */
	@Description("주어진 connection pool에 대해 pool size를 초기값으로 줄인다.")
	public void shrinkCP(@Description("pool size를 줄이고자 하는 connection pool 이름") String poolName) throws ConnectionPoolException;
	
	/**
	 * 데이터 소스의 커넥션 풀 속성을 동적으로 변경한다.
     * 참고로 JDBC 드라이버의 프로퍼티는 동적으로 변경할 수 없으므로 풀을 새로 구성해야 한다.
     * 따라서 JDBC 드라이버의 프로퍼티 변경은 이 오퍼레이션에서 지원하지 않는다.
	 *
     * @param dataSourceId Data Source ID
     * @param properties 변경할 속성들의 키 & 값 목록
     * @throws ConnectionPoolException
     */
    @Description("데이터 소스의 커넥션 풀 속성을 동적으로 변경한다." +
	    "참고로 JDBC 드라이버의 프로퍼티는 동적으로 변경할 수 없으므로 풀을 새로 구성해야 한다." +
	    "따라서 JDBC 드라이버의 프로퍼티 변경은 이 오퍼레이션에서 지원하지 않는다.")
    public void updateCP(@Description("데이터 소스 ID") String dataSourceId, 
            @Description("변경할 속성들의 키 & 값 목록") Map<String, Object> properties) throws ConnectionPoolException;
	
    /**
     * 클러스터 데이터 소스의 커넥션 풀 속성을 동적으로 변경한다.
     *
     * @param dataSourceId Data Source ID
     * @param properties 변경할 속성들의 키 & 값 목록
     * @throws ConnectionPoolException
     */
    @Description("클러스터 데이터 소스의 커넥션 풀 속성을 동적으로 변경한다.")
    public void updateClusterCP(@Description("클러스터 데이터 소스 ID") String dataSourceId, 
            @Description("변경할 속성들의 키 & 값 목록") Map<String, Object> properties) throws ConnectionPoolException;
	
    /**
     * 데이터 소스에 커넥션 풀이 생성되었는지 확인한다.
     *
     * @param dataSourceId Data Source ID
     * @return true 데이터 소스에 대한 커넥션 풀이 생성되었을 때 <BR> false 아닐 때
     */
    @Description("데이터 소스에 커넥션 풀이 생성되었는지 확인한다.")
    public boolean isConnectionPoolCreated(@Description("데이터 소스 ID") String dataSourceId);
    
    /**
     * 클러스터 데이터 소스에 커넥션 풀이 생성되었는지 확인한다.
     *
     * @param dataSourceId Data Source ID
     * @return true 데이터 소스에 대한 커넥션 풀이 생성되었을 때 <BR> false 아닐 때
     */
    @Description("클러스터 데이터 소스에 커넥션 풀이 생성되었는지 확인한다.")
    public boolean isClusterConnectionPoolCreated(@Description("클러스터 데이터 소스 ID") String dataSourceId);
    
    /**
     * connection pool들을 enable시킨다.
     */
    @Description("connection pool들을 enable시킨다.")
    public void enableAll();

    /**
     * connection pool들을 disable시킨다.
     */
    @Description("connection pool들을 disable시킨다.")
    public void disableAll();
    
    /**
     * Pools are created by JNDI name here, while destroyConnectionPool takes a pool ID.
     */
    @Description("주어진 커넥션 풀을 생성한다.")
    public void createConnectionPool(@Description("생성하고자 하는 커넥션 풀의 JNDI 이름") String poolJndiName) throws ConnectionPoolException;

    /**
     * Discards the pool's current connections and builds new ones. The pool is identified by its
     * JNDI name.
     */
    @Description("주어진 커넥션 풀의 커넥션들을 버리고 새롭게 구성한다.")
    public void refreshConnectionPool(@Description("새롭게 구성하고자 하는 커넥션 풀의 JNDI 이름") String poolJndiName) throws ConnectionPoolException;

    /**
     * Takes the JNDI name of the cluster data source and returns the names of its registered data
     * sources. failbackClusterDataSource takes an ID instead.
     */
    @Description("클러스터 데이터 소스에 등록된 데이터 소스들의 이름을 출력한다.")
    public String[] getDataSourceListOfClusterDataSource(@Description("클러스터링된 데이터 소스의 JNDI 이름") String clusterDataSourceJndiName) throws ConnectionPoolException;
    
    /**
     * Fails back to the primary data source registered in the given cluster data source.
     */
    @Description("클러스터 데이터 소스에 등록된 주 데이터 소스로 failback을 한다.")
    public void failbackClusterDataSource(@Description("클러스터 데이터 소스 ID") String clusterDataSourceId) throws ConnectionPoolException;

    /**
     * Makes the pool unusable and then removes the connections still in it. Unlike
     * createConnectionPool and refreshConnectionPool, the pool is identified by its ID, not its
     * JNDI name.
     */
    @Description("커넥션 풀을 사용 불가능 상태로 바꾸고 남아있는 커넥션들을 제거한다.")
    public void destroyConnectionPool(@Description("삭제할 ConnectionPool의 ID") String poolId) throws ConnectionPoolException;

    /**
     * 데이터 소스 설정을 테스트한다.
     * domain.xml로부터 명시된 데이터 소스 대한 설정을 찾아서
     * 데이터 소스 타입에 맞게 JDBC 드라이버의 클래스를 설정했는지 확인하고 그 클래스의 인스턴스로부터 커넥션을 얻어본다.
     *
     * @throws DBDataSourceException
     */
    @Description("데이터 소스 설정을 테스트한다. domain.xml로부터 명시된 데이터 소스 대한 설정을 찾아서 " +
    		"데이터 소스 타입에 맞게 JDBC 드라이버의 클래스를 설정했는지 확인하고 그 클래스의 인스턴스로부터 커넥션을 얻어본다.")
    public boolean testDBConfiguration(@Description("데이터 소스 ID") String dataSourceId) throws DBDataSourceException;
    
    /**
     * 데이터 소스 설정을 테스트한다.
     * domain.xml로부터 명시된 데이터 소스 대한 설정을 찾아서 
     * 만약 해당 데이터소스가 서버의 타겟 데이터소스로 설정된 경우
     * 데이터 소스 타입에 맞게 JDBC 드라이버의 클래스를 설정했는지 확인하고 그 클래스의 인스턴스로부터 커넥션을 얻어본다.
     *
     * @throws DBDataSourceException
     */
    @Description("데이터 소스 설정을 테스트한다. domain.xml로부터 명시된 데이터 소스 대한 설정을 찾아서 " +
            "만약 해당 데이터소스가 서버의 타겟 데이터소스로 설정된 경우 " +
            "데이터 소스 타입에 맞게 JDBC 드라이버의 클래스를 설정했는지 확인하고 그 클래스의 인스턴스로부터 커넥션을 얻어본다.")
    public boolean testTargetedDBConfiguration(@Description("데이터 소스 ID") String dataSourceId) throws DBDataSourceException;
}
