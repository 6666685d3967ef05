/*
 * Management interface for one pool's physical connections: read their info, or forcibly return or
 * destroy them by physical connection id, one at a time or as a list. The Description texts are
 * what JMX clients show for each operation and parameter; JDBCConnectionInfo implements every
 * method after a permission check.
 */
package jeus.jdbc.management;

import java.util.List;

import javax.management.Description;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.info.JDBCPhysicalConnectionInfo;
import jeus.management.j2ee.J2EEManagedObjectMBean;

@Description("JDBC Connection information MBean")
public interface JDBCConnectionInfoMBean extends J2EEManagedObjectMBean {
	/**
	 * type
	 */
	public static final String J2EE_TYPE = "JDBCConnectionInfo";

	/**
	 * parent mbeans
	 */
	static final String[] parentKeyMap = { "J2EEServer", "JDBCResource", "JDBCDataSource" };

	@Description("현재 JDBC 커넥션 풀에 있는 물리적 커넥션의 정보 리스트")
	JDBCPhysicalConnectionInfo[] getPooledConnectionInfo();

	@Description("주어진 JDBC 커넥션을 강제로 풀로 반환한다.반환 중에 물리적 커넥션에서 에러가 발생한 경우에는 해당 커넥션을 버리게 된다.연동된 트랜잭션이 끝나지 않은 커넥션은 이 명령으로 닫을 수 없다.")
	void putConnectionBackForcibly(@Description("물리적 커넥션 아이디") String connectionId) throws ConnectionPoolException;

	/**
	 * For an empty list, JDBCConnectionInfo returns a new empty list without calling the pool; a
	 * null list or id throws IllegalArgumentException.
	 */
	@Description("주어진 JDBC 커넥션들을 강제로 풀로 반환한다.반환 중에 물리적 커넥션에서 에러가 발생한 경우에는 해당 커넥션을 버리게 된다.연동된 트랜잭션이 끝나지 않은 커넥션은 이 명령으로 닫을 수 없다.")
	List<String> putConnectionsBackForcibly(@Description("물리적 커넥션 아이디의 리스트") List<String> connectionIds);

	@Description("주어진 JDBC 커넥션을 강제로 연결 해제한다. 어플리케이션이 사용중인 커넥션만 해제가 가능하다.")
	void destroyConnectionForcibly(@Description("물리적 커넥션 아이디") String connectionId);

	@Description("어진 JDBC 커넥션들을 강제로 연결 해제한다. 어플리케이션이 사용중인 커넥션만 해제가 가능하다.")
	List<String> destroyConnectionsForcibly(@Description("물리적 커넥션 아이디의 리스트") List<String> connectionIds);
}
