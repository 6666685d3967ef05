package jeus.connector.management;

import java.util.List;

import javax.management.Description;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.management.j2ee.JCAResourceMBean;

/**
 * Operations take the pool's export name, the same key the implementation uses to look up its
 * factories.
 */
@Description("Identifies a JCA resource. A JCAResource object manages one or more connection factories. Provides JCAStats information.")
public interface JCAResourceInternalMBean extends JCAResourceMBean {

    /**
     * 현재 사용중인 JCA 컨네션 풀에 대한 정보 리스트
     *
     * @return <code>List</code> 컨네션 풀에 대한 정보.
     * 
     * @throws ConnectionPoolException
     */
    @Description("현재 사용중인 JCA 커넥션 풀에 대한 정보 리스트")
    public List<ConnectionPoolMonitoringInfo> getCPInfo()
    throws ConnectionPoolException;
    
	/**
     * 이 리소스 어댑터에 속한 모든 JCA 컨네션 풀에 대한 정보 리스트
     *
     * @return <code>List</code> 컨네션 풀에 대한 정보.
     * @throws ConnectionPoolException
     */
	@Description("이 리소스 어댑터에 속한 모든 JCA 커넥션 풀에 대한 정보 리스트")
	public List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation() throws ConnectionPoolException;

    /**
     * 특정 컨네션 풀에 대해 XA Recovery Operation 을 수행한다.
     *
     * @param poolId 컨네션 풀의 ID
     * @throws ConnectionPoolException 풀을 찾을 수 없는 경우 (getConnectionFactory 참조), XA Recovery 할때 발생하는 예외 
     */
	@Description("Does XA Recovery for specific connection pool")
    public void recoverXA(@Description("export name of connection pool")String poolId) throws ConnectionPoolException;
    
    /**
     * 특정된 컨네션 풀을 활성화한다.
     *
     * @param poolId
     * @throws ConnectionPoolException 풀을 찾을 수 없는 경우 (getConnectionFactory 참조), 풀을 활성화 시킬때 발생하는 예외 
     */
	@Description("enable specific connection pools")
    public void enableConnectionFactory(@Description("export name of connection pool")String poolId) throws ConnectionPoolException;

    /**
     * 특정된 컨네션 풀을 비활성화한다.
     *
     * @param poolId
     * @throws ConnectionPoolException  풀을 찾을 수 없는 경우 (getConnectionFactory 참조), 풀을 비활성화 시킬때 발생하는 예외
     */
	@Description("disable specific connection pool")
    public void disableConnectionFactory(@Description("export name of connection pool")String poolId) throws ConnectionPoolException;
    
    /**
     * 현재 커넥션 풀이 활성화되어 있는지 확인한다.
     *
     * @param poolId
     * @throws ConnectionPoolException 풀을 찾을 수 없는 경우 (getConnectionFactory 참조), isWorking 할때 발생하는 예외
     */
	@Description("check connection pool is enabled")
    public boolean isWorking(@Description("export name of connection pool")String poolId) throws ConnectionPoolException;
    
    /**
     * 특정된 컨네션 풀을 축소한다.
     *
     * @param poolId
     * @throws ConnectionPoolException  풀을 찾을 수 없는 경우 (getConnectionFactory 참조), 풀을 축소시킬때 발생하는 예외 
     */
	@Description("shrink specific connection pool")
    public void shrinkConnectionFactory(@Description("export name of connection pool for shrink")String poolId) throws Exception;

    /**
     * 특정된 resource adapter (or jca resource)가 stand alone RA Deployment 에 의해 Deploy 되었는지 확인한다. 
     * 아니면 Java EE Deployment 에의해 Deploy 되었는지 확인.
     */
	@Description("check whether connection pool is stand-alone resource")
    public boolean isStandalone();
}
