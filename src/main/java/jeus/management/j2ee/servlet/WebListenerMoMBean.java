package jeus.management.j2ee.servlet;

import java.util.Collection;

import javax.management.ObjectName;

import jeus.management.JeusManagementException;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StateManageable;

/**
 * MBean Interface for WebListener
 *
 * @see jeus.management.j2ee.J2EEManagedObjectMBean
 * @see jeus.management.j2ee.StateManageable
 */
public interface WebListenerMoMBean extends J2EEManagedObjectMBean, StateManageable {
    /**
     * Ancestor chain for listener ObjectNames, nearest first: the owning WebEngine, then the
     * J2EEServer. The order must match the parent's own parentKeyMap extended by one level.
     */
    String[] parentKeyMap = { "WebEngine", "J2EEServer" };

    /**
     * Same j2eeType as WebEngineMoMBean. Only JEUS_TYPE separates listener MBeans from engine
     * MBeans.
     */
    String J2EE_TYPE = "JeusService";
    /**
     * Must equal the key that names this listener when it is found through
     * WebEngineMoMBean.getListenerByName.
     */
    String JEUS_TYPE = "WebListener";

    /**
     * This will return the object names of the thread pool which is generated
     * from this listener.
     *
     * @return the object names of the thread pool which is generated from this listener
     * @throws Exception
     *             thread pool related error
     */
    @javax.management.Description("해당 리스너에 속한 쓰레드 풀의 ObjectName String")
    String[] getThreadPools() throws Exception;

    /**
     * This will return the kind of listener.
     *
     * @return It's the kind of listener being generated
     * @throws Exception
     *             thread pool related error
     */
    @javax.management.Description("해당 리스너의 종류")
    String getType() throws Exception;

    /**
     * This will return this listener's portnumbers.
     *
     * @return This listener's port numbers
     * @throws Exception
     *             thread pool related error
     */
    @javax.management.Description("해당 리스너가 요청을 받아들이는 포트")
    int getPort() throws Exception;

    /**
     * This will return if this listener will support SSL. It will support the
     * SSL return the TRUE, otherwise, it will return the FALSE.
     *
     * @return This listener supports SSL or not
     */
    @javax.management.Description("해당 리스너의 SSL을 지원 여부")
    boolean isSecure();

    /**
     * This will setting the time-out which in the communicaion between this
     * listeners and web containers servlet engine
     *
     * @param readTimeout
     *            timeout value
     */
    @javax.management.Description("중앙 세션 서버와 웹 컨테이너 서블릿 엔진 사이의 통신에의 응답 타임아웃")
    void setreadTimeout(@javax.management.Description("타임아웃 시간") int readTimeout);

    /**
     * This will return the time-out which in the communicaion between this
     * listeners and web containers servlet engine
     *
     * @return timeout value
     */
    @javax.management.Description("중앙 세션 서버와 웹 컨테이너 서블릿 엔진 사이의 통신에의 응답 타임아웃")
    int getreadTimeout();

    /**
     * This will set the period for the connection with WebtoB server
     *
     * @param reConnTime
     *            the period
     */
    void setreconnectTimeout(long reConnTime);

    /**
     * This will return the period for the connection with WebtoB server
     *
     * @return the period for the connection with WebtoB server
     */
    @javax.management.Description("WebtoB 서버와 WebtoB 리스너 사이의 재연결 타임아웃")
    long getreconnectTimeout();

    /**
     * This will set the time-out for the post data read from the web server or
     * web client
     *
     * @param postdataReadTimeout
     *            timeout value
     */
    @javax.management.Description("웹 서버 혹은 웹 클라이언트로부터 post-data를 읽어올 때의 타임아웃")
    void setpostdataReadTimeout(@javax.management.Description("타임아웃 시간") int postdataReadTimeout);

    /**
     * This will get the time-out for the post data read from the web server or
     * web client
     *
     * @return timeout value
     */
    @javax.management.Description("웹 서버 혹은 웹 클라이언트로부터 post-data를 읽어올 때의 타임아웃")
    int getpostdataReadTimeout();

    /**
     * This will get the ObjectName of thread pool which corresponds to this
     * threadpool id
     *
     * @param poolid
     *            id of this threadpool
     * @return This threadPools ObjectNames
     */
    @javax.management.Description("리스너에서 쓰레드 풀의 아이디에 해당하는 쓰레드 풀의 ObjectName")
    ObjectName getPoolByName(@javax.management.Description("쓰레드 풀 아이디") String poolid);

    /**
     * Per-connection WJP details for this listener. The call can fail with JeusManagementException
     * while gathering them, so a caller must handle that exception rather than expect an empty
     * collection.
     */
    Collection<WJPConnectionInfo> getWJPConnectionInformations() throws JeusManagementException;
}
