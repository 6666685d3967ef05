package jeus.management.j2ee;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.List;

import javax.management.Description;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.annotation.Published;
import jeus.management.JeusManagementException;
import jeus.net.SocketID;
import jeus.server.JeusServerException;
import jeus.server.service.JEUSServiceMBean;
import jeus.transport.unification.UnifiedTransportServerInfo;
import jeus.util.ArrayUtil;
import jeus.util.pool.ThreadPoolInfo;

/**
 * Server management MBean that also acts as an EventProvider. The Korean description strings are
 * the text shown to management clients, so changing them changes what tools display.
 */
@Description("서버에 대한 정보 및 제어 기능을 제공한다.이 MBean은 서버의 동작에 따라 발생하는 이벤트들을 정의하고 있으며, 버전, 벤더, JVM 정보를 제공한다.")
public interface J2EEServerMBean extends JEUSServiceMBean, EventProvider {

    /**
     * J2EE management type for this MBean. Defined as a String constant for
     * easy use in an ObjectName. Its value is "J2EEServer".
     */
    public static final String J2EE_TYPE = "J2EEServer";

    //
    // Event related attributes and operations
    //

    // generalized container event
    public static final String EVENT_CONTAINER_BOOT = "jeus.enginecontainer.boot";

    // engine servicing event
    public static final String EVENT_ENGINE_PRE_VALIDATE = "jeus.engine.prevalidate";
    /**
     * Validation outcome events come in a success/fail pair, so a listener can tell apart the two
     * results of the same prevalidate step.
     */
    public static final String EVENT_ENGINE_POST_VALIDATE_SUCCESS = "jeus.engine.postvalidate.success";
    public static final String EVENT_ENGINE_POST_VALIDATE_FAIL = "jeus.engine.postvalidate.fail";

    /**
     * Boot events follow the same pre / post-success / post-fail pattern as validation. These
     * engine constants are not part of eventType, so eventNotificationInfo does not advertise
     * them.
     */
    public static final String EVENT_ENGINE_PRE_BOOT = "jeus.engine.preboot";
    public static final String EVENT_ENGINE_POST_BOOT_SUCCESS = "jeus.engine.postboot.success";
    public static final String EVENT_ENGINE_POST_BOOT_FAIL = "jeus.engine.postboot.fail";

    // generalized container event
    public static final String EVENT_CONTAINER_DOWN = "jeus.container.down";

    // engine servicing event
    public static final String EVENT_ENGINE_PRE_DOWN = "jeus.engine.predown";
    /**
     * Down outcome pair, matching the boot pair above.
     */
    public static final String EVENT_ENGINE_POST_DOWN_SUCCESS = "jeus.engine.postdown.success";
    public static final String EVENT_ENGINE_POST_DOWN_FAIL = "jeus.engine.postdown.fail";

    // deployment event
    public static final String EVENT_PREDEPLOY = "jeus.deploy.predeploy";
    /**
     * Each deploy or undeploy is bracketed by a pre and a post event of the same kind.
     */
    public static final String EVENT_POSTDEPLOY = "jeus.deploy.postdeploy";
    public static final String EVENT_PREUNDEPLOY = "jeus.deploy.preundeploy";
    public static final String EVENT_POSTUNDEPLOY = "jeus.deploy.postundeploy";

    // enginecontainer event
    public static final String EVENT_CONTAINER_PRE_START = "jeus.enginecontainer.prestart";
    /**
     * Container start and stop each have a pre and a post event.
     */
    public static final String EVENT_CONTAINER_POST_START = "jeus.enginecontainer.poststart";
    public static final String EVENT_CONTAINER_PRE_STOP = "jeus.enginecontainer.prestop";
    public static final String EVENT_CONTAINER_POST_STOP = "jeus.enginecontainer.poststop";

    // enginecontainer.engine event
    public static final String EVENT_ENGINE_PRE_START = "jeus.enginecontainer.engine.prestart";
    /**
     * These constants use the "jeus.enginecontainer.engine." prefix, so they are distinct strings
     * from the EVENT_ENGINE_PRE_BOOT family even though the names look alike.
     */
    public static final String EVENT_ENGINE_POST_START = "jeus.enginecontainer.engine.poststart";
    public static final String EVENT_ENGINE_PRE_STOP = "jeus.enginecontainer.engine.prestop";
    public static final String EVENT_ENGINE_POST_STOP = "jeus.enginecontainer.engine.poststop";

    /**
     * Each group array feeds both eventType and one MBeanNotificationInfo entry. A type added here
     * is advertised in both places, while a constant left out of every group is advertised in
     * neither.
     */
    public static final String[] deployEventType = new String[] {EVENT_PREDEPLOY, EVENT_POSTDEPLOY,
            EVENT_PREUNDEPLOY, EVENT_POSTUNDEPLOY};
    public static final String[] containerEventType = new String[] {EVENT_CONTAINER_PRE_START,
            EVENT_CONTAINER_POST_START, EVENT_CONTAINER_PRE_STOP, EVENT_CONTAINER_POST_STOP};
    public static final String[] engineEventType = new String[] {EVENT_ENGINE_PRE_START, EVENT_ENGINE_POST_START,
            EVENT_ENGINE_PRE_STOP, EVENT_ENGINE_POST_STOP};

    // EVENT types
    public static final String[] eventType = ArrayUtil.concatArrays(
            deployEventType, containerEventType, engineEventType
    );

    /**
     * One notification descriptor per group, all naming the same notification class. The order of
     * entries matches the concatenation order used for eventType.
     */
    public static final MBeanNotificationInfo[] eventNotificationInfo = new MBeanNotificationInfo[] {
            new MBeanNotificationInfo(deployEventType, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
                    "Notify deployment events"),
            new MBeanNotificationInfo(containerEventType, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
                    "Notify container control events"),
            new MBeanNotificationInfo(engineEventType, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
                    "Notify engine control events")
    };

    // *************** Attributes ****************

    /**
     * The identifying name of this JEUS server.
     *
     * @return server's name
     */
    @Description("JEUS 서버 이름")
    @Published
    public String getServerName();

    /**
     * The JEUS version of this server.
     *
     * @return server's version
     */
    @Description("JEUS 버전")
    public String getserverVersion();

    /**
     * The name of the vendor (of the J2EE implementation) for this server.
     *
     * @return vendor's name
     */
    @Description("이 서버의 벤더")
    public String getserverVendor();

    /**
     * The identifying names of the JVM instances on this server.
     *
     * @return String[] JVMs on this server.
     */
    @Description("이 서버에 대한 JVM의 ObjectName String")
    public String[] getjavaVMs();

    /**
     * The identifying names of the J2EE deployment objects that are
     * currently deployed on this server.
     * This includes not just applications, but also any other
     * containers that might be deployed on the server.
     *
     * @return String[] deployedObjects on this server.
     */
    @Description("이 서버에 디플로이 되어있는 어플리케이션의 ObjectName String")
    public String[] getdeployedObjects();

    /**
     * The identifying names of the J2EEResource objects that are to
     * be managed by this server
     *
     * @see javax.management.j2ee.J2EEResource
     * @return String[] resources on this server.
     */
    @Description("이 서버에서 사용하는 리소스의 ObjectName String")
    public String[] getresources();

    // *************** Operations ******************

    /**
     * The identifying names of the JEUS services that are to be
     * managed by this server.
     *
     * @return jeusservice name array to be controlled by the server.
     */
    @Description("이 서버에서 제공하는 JEUS 서비스의 ObjectName String")
    public String[] getjeusServices();

    /**
     * Starts this server normally or in "standby" mode.
     *
     * @param standby true to start the server in standby mode, false to start normally
     * @return the boot result
     */
    public boolean startOnStandby(boolean standby);

    /**
     * Resumes this server.
     *
     * @return state of resuming operation
     */
    public boolean resume();

    /**
     * Suspends this server.
     *
     * @param timeout the wait time, in milliseconds.
     * @return the mode of operation execution performed by the server
     */
    public boolean suspend(long timeout);

    /**
     * This operation serves to shutdown (process termination) of this server. This operation mode can be invoked only by administrator for JEUS system
     *
     * @param timeout the shutdown wait time of this server, in milliseconds.
     * @return the mode of operation execution performed by the server
     * @throws JeusServerException throws exceptions that may occur during the shutdown process
     */
    @Description("이 서버를 다운(프로세스 종료)한다.이 오퍼레이션은 JEUS 시스템을 위한 것으로 권한이 없는 사용자가 호출하면 SecurityException이 발생한다.")
    public boolean down(long timeout) throws JeusServerException;

    /**
     * Compiles an application on the running node.
     *
     * @param options appcompiler options
     */
    @Description("실행중인 노드에서 어플리케이션을 컴파일한다.")
    public String ejbCompiler(@Description("appcompiler 옵션") String[] options) throws JeusServerException;

    /**
     * Returns ObjectName instances, whereas the other listing getters return ObjectName strings.
     */
    @Description("이 서버에서 현재 운영중인 엔진의 ObjectName")
    public ObjectName[] getEngines();

    /**
     * Has no effect of its own; a call that returns normally shows that the server JVM still
     * answers management calls.
     */
    @Description("현재 이 서버의 JVM이 제대로 동작하는지 확인하는 더미(dummy) 오퍼레이션이다.")
    public void checkAlive();

    /**
     * The dump is printed on the server's console rather than returned, so a remote caller
     * receives nothing.
     */
    @Description("이 서버에 대한 JVM의 쓰레드 스택을 알려준다. 쓰레드 스택 정보는 이 서버가 연결된 터미널의 콘솔로 출력한다.")
    public void dumpThread();

    /**
     * Expected values are the RESOURCE_LEAK_* constants declared below.
     */
    @Description("컴포넌트(주로 Stateless 컴포넌트 - Servlet/JSP, Stateless 세션빈, MDB)가 사용한 커넥션 등의 리소스가 해제되지 않았을 때 서버가 취할 액션")
    public String getActionOnResourceLeak();

    @Description("컴포넌트(주로 Stateless 컴포넌트 - Servlet/JSP, Stateless 세션빈, MDB)가 사용한 커넥션 등의 리소스가 해제되지 않았을 때 서버가 취할 액션")
    public void setActionOnResourceLeak(@Description("서버가 취할 액션 종류") String action);

    /**
     * Accepted values for setActionOnResourceLeak, as exact strings.
     */
    public static final String RESOURCE_LEAK_NO_ACTION = "NoAction";
    public static final String RESOURCE_LEAK_WARNING = "Warning";
    public static final String RESOURCE_LEAK_AUTO_CLOSE = "AutoClose";

    @Description("Server의 현재 상태")
    public JeusServerState getCurrentStatus();

    /**
     * Returned as a String, so callers must not assume a particular date format.
     */
    public String getStartedTime();

    @Description("이 서버가 속한 클러스터 이름")
    public String getClusterName();

    @Description("Server 프로세스의 PID")
    public long getPID();

    /**
     * Get a list of server names that is belongs to the same cluster.
     *
     * @param clusterName given cluster name
     * @return All members which belong to cluster name
     */
    @Description("클러스터에 속한 서버 이름 리스트.")
    public List<String> getServerNameListFromClusterName(@Description("클러스터 이름") String clusterName);

    /**
     * Get the list of all server names configured in the domain.
     *
     * @return All server names configured in the domain
     */
    @Description("도메인에 설정되어 있는 서버 이름")
    @Published
    public List<String> getAllServerNames();

    /**
     * Get a list of server names that are currently alive in the cluster this manager belongs to.
     *
     * @return All server names that are currently alive in the cluster this manager belongs to.
     */
    @Description("이 매니저가 속한 클러스터에서 현재 정상적으로 실행중인 서버 이름")
    public List<String> getAliveServerNames();

    /**
     * Three lookup overloads that find a network listener by socket id, socket address, or name.
     */
    public UnifiedTransportServerInfo getNetworkListenerInfo(SocketID name);

    public UnifiedTransportServerInfo getNetworkListenerInfo(InetSocketAddress address);

    public UnifiedTransportServerInfo getNetworkListenerInfo(String name);

    public Collection<UnifiedTransportServerInfo> getAllNetworkListenerInfo();

    /**
     * Declared to throw IOException, so reading a log may fail on I/O.
     */
    public String getServerLog(String serverName, String loggerName, int reverseIndex) throws IOException;

    public Boolean removeTempServerLog(String date);

    /**
     * Untyped result, so callers must know how the array is laid out.
     */
    public Object[] getServerInfo() throws IOException;

    @Description("DomainAdminServer 이름")
    @Published
    public String getDomainAdminServerName();

    /**
     * Management code uses this connection to reach the domain admin server. Failures are reported
     * as JeusManagementException.
     */
    @Description("DomainAdminServer mbean server connection")
    @Published
    public MBeanServerConnection getDASMBeanServerConnection() throws JeusManagementException;

    /**
     * Returns JEUS_HOME directory
     *
     * @return JEUS_HOME directory
     */
    @Description("JEUS_HOME 디렉토리")
    @Published
    public String getJeusHome();

    /**
     * Returns DOMAIN_HOME directory
     *
     * @return DOMAIN_HOME directory
     */
    @Description("DOMAIN_HOME 디렉토리")
    @Published
    public String getDomainHome();

    /**
     * Returns SERVER_HOME directory
     *
     * @return SERVER_HOME directory
     */
    @Description("SERVER_HOME 디렉토리")
    @Published
    public String getServerHome();

    /**
     * Returns a list of all thread pool informations
     *
     * @return a list of all thread pool informations
     */
    public List<ThreadPoolInfo> getThreadPoolInfo(boolean isTransportInclude);
}
