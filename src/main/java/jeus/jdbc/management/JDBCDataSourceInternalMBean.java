package jeus.jdbc.management;

import java.util.Hashtable;

import javax.management.Description;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.info.JDBCPhysicalConnectionInfo;
import jeus.management.j2ee.JDBCDataSourceMBean;

/**
 * JDBCDataSourceInternalMBean is the administration object which has various
 * operations related with Connection Pool.
 */
@Description("")
public interface JDBCDataSourceInternalMBean extends JDBCDataSourceMBean {
	/**
	 * waiting ratio property names.
	 */
	public static final String CONNECTION_WAITING_WARNING_RATIO =
			"connection-waiting-warning-ratio";
	/**
	 * Property keys that refreshMonitoring reads for the waiting-thread warning and fatal
	 * thresholds; renaming them breaks existing configuration.
	 */
	public static final String CONNECTION_WAITING_FATAL_RATIO =
			"connection-waiting-fatal-ratio";

	/**
	 * @return pool export name
	 */
	@Description("pool export name")
	String getId();

	/**
	 * This method enables this DataSource.
	 */
	@Description("이 DataSource를 enable 시킨다.")
	void enableCP();

	/**
	 * This method disables this DataSource.
	 */
	@Description("이 DataSource를 disable시킨다.")
	void disableCP();

	/**
	 * This method shrinks pool size of this DataSource to the default size.
	 */
	@Description("이 DataSource의 pool size를 초기값으로 줄인다.")
	void shrink();

	/**
	 * This method updates ConnectionPool with given properties
	 * 
	 * @param properties
	 *            properties for updating ConnectionPool
	 */
	@Description("주어진 property로 재설정한다.")
	void updateCP(@Description("재설정할 property")  Hashtable properties)
			throws ConnectionPoolException;

	/**
	 * This method indicates whether this Connection Pool is enabled or
	 * disabled.
	 * 
	 * @return <CODE>boolean</CODE> if true, it is enabled. Otherwise, it is
	 *         disabled.
	 */
	@Description("현재 enable되어 있는지의 여부")
	boolean isWorking();

	/**
	 * This method returns Information of the pooled connections which are currently in connection pool.
	 * 
	 * @return The list with Information of the pooled connections.
	 */
	@Description("현재 pooled connection의 정보를 담고 있는 pooled connection 정보 리스트")
	JDBCPhysicalConnectionInfo[] getPooledConnectionInfo();
}
