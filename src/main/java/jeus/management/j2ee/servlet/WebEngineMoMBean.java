package jeus.management.j2ee.servlet;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JeusManagementException;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.util.JeusException;

/**
 * WebEngine MBeanInterface if ManagementObject is related to WebEngine, it
 * inherits this interface.
 *
 * @see jeus.management.j2ee.J2EEManagedObjectMBean
 * @see jeus.management.j2ee.StatisticsProvider
 */
public interface WebEngineMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
    /**
     * Ancestor key names, nearest first, for the ObjectName of this managed object; a WebEngine
     * sits directly under a J2EEServer.
     */
    String[] parentKeyMap = { "J2EEServer" };

    /**
     * The j2eeType key for this MBean, shared with WebListener; the two are told apart only by
     * JEUS_TYPE.
     */
    String J2EE_TYPE = "JeusService";
    /**
     * The JEUS-specific type key. It is also the first entry of WebListenerMoMBean.parentKeyMap,
     * so renaming it changes how listener names resolve their parent.
     */
    String JEUS_TYPE = "WebEngine";

    /**
     * This will return the session containers associated with WebEngine MO.
     *
     * @return The String array of session containers Object Name
     * @throws Exception
     *             related to session container processing
     */
    String[] getSessionContainers() throws Exception;

    /**
     * This will return the WebEngine MO config information.
     *
     * @return This string contains the informatio Contains context group and
     *         encoding information. Also it contains context and
     *         security-constraint configuration information. Also this
     *         characters contains http method contains.
     */
    String getConfigInfo();

    /**
     * This method return session configuration information.
     *
     * @return The string containst value, cookie, ssl-session information
     */
    String getSessionConfigInfo();

    /**
     * this method return webengine's status.
     *
     * @return The state of webengine
     */
    boolean getServerStatus();

    /**
     * This will do suspend all contexts of this contextgroup.
     *
     * @param contextGroupName
     *            The context group name
     * @return If service was successfully started or not.
     */
    boolean suspendContextGroup(String contextGroupName);

    /**
     * This will do resume all contexts of this contextgroup.
     *
     * @param contextGroupName
     *            The context group name
     * @return If service was successfully started or not.
     */
    boolean resumeContextGroup(String contextGroupName);

    /**
     * This will do restart all contexts of this contextgroup.
     *
     * @param contextGroupName
     *            The context group name
     * @return If service was successfully started or not.
     */
    boolean restartContextGroup(String contextGroupName);

    /**
     * This will do terminate all contexts of this contex group.
     *
     * @param contextGroupName
     *            The context group name
     * @return If terminate context group was successfully started or not.
     */
    boolean terminateContextGroup(String contextGroupName);

    /**
     * This will clear the statistic of all contexts of this contextgrup
     *
     * @param contextGroupName
     *            The context group name
     * @return If clear context group was successfully started or not.
     */
    boolean clearStatContextGroup(String contextGroupName);

    /**
     * period which check state of thread pool This operation will set the
     * interval time to check the thread task state of the thread pool
     *
     * @param time
     *            interval time
     */
    @javax.management.Description("작업 쓰레드 풀 내의 각 작업 쓰레드의 상태를 점검하기 위한 시간 간력")
    void setcheckThreadPool(@javax.management.Description("점검 시간 간격") long time);

    /**
     * The interval time to check the thread task state of the thread pool
     *
     * @return The interval time
     */
    @javax.management.Description("작업 쓰레드 풀 내의 각 작업 쓰레드의 상태를 점검하기 위한 시간 간력")
    long getcheckThreadPool();

    /**
     * This operator will set the interval time to check the class loading
     * state.
     *
     * @param time
     *            interval time
     */
    @javax.management.Description("클래스 리로딩 상태를 점검하기 위한 시간 간격")
    void setcheckClassReload(@javax.management.Description("점검 시간 간격") long time);

    /**
     * The interval time to check the class loading state
     *
     * @return interval time
     */
    @javax.management.Description("클래스 리로딩 상태를 점검하기 위한 시간 간격")
    long getcheckClassReload();

    /**
     * period which check the timeout session This operation will set the
     * interval time to check the session's timeout state
     *
     * @param time
     *            interval time
     */
    @javax.management.Description("세션의 타임아웃 상태를 점검하기 위한 시간 간격")
    void setcheckSession(@javax.management.Description("점검 시간 간격") long time);

    /**
     * interval time to check the timeout state of session
     *
     * @return interval time
     */
    @javax.management.Description("세션의 타임아웃 상태를 점검하기 위한 시간 간격")
    long getcheckSession();

    /**
     * This operator will return the deployed context's names.
     *
     * @return the deployed context's names
     * @throws Exception
     *             operations related to deploying web modules
     */
    @javax.management.Description("deploy된 모든 Context의 이름")
    String[] getWebModules() throws Exception;

    /**
     * This will return the name of all listeners.
     *
     * @return the name of all listeners
     * @throws Exception
     *             things rleated to WebtoB eors
     */
    @javax.management.Description("모든 listener의 이름")
    String[] getWebListeners() throws Exception;

    /**
     * dodeploy the services. It will also deploy all contexts and restart the
     * contextgroup.
     *
     *
     * @return the status of reloaded operation
     */
    boolean reload();

    /**
     * dodeploy the service. This will redeploy all contexts that belongs to the
     * contexts that belong to this names contextGroup, and restart the
     * contextgroup.
     *
     * @param contextGroupName
     *            the context group name
     * @return the status of operation, If operation sucesss true, otherwise
     *         false is returned.
     * @throws JeusException
     *             This is undeploy,context's module is stopped
     */
    boolean reloadContext(String contextGroupName) throws JeusException;

    /**
     * This will execute the context shutdown operation of this context path's
     * context.
     *
     * @param contextPath
     *            the context path
     * @return If service was successfully started or not.
     */
    boolean suspendContext(String contextPath);

    /**
     * This will execute the context resume operation of this context path's
     * context.
     *
     * @param contextPath
     *            the context path
     * @return If service was successfully started or not.
     */
    boolean resumeContext(String contextPath);

    /**
     * This will execute the terminate context operation of this contextpath.
     *
     * @param contextPath
     *            The service class or context path name.
     * @return If service was successfully started or not.
     */
    boolean terminateContext(String contextPath);

    /**
     * This will set the initial the invocation pass counter for this contextpath
     *
     * @param contextPath
     *            The service class or context path name.
     * @return If service was successfully started or not.
     */
    @javax.management.Description("context에 등록된 모든 servlet의 total request count값을 초기화 한다.")
    boolean clearStatContext(@javax.management.Description("control하고자 하는 context의 context 이름") String contextPath);

    /**
     * This will set the initial the invocation pass counter for all contexts.
     *
     * @return If service was successfully started or not.
     */
    @javax.management.Description("context에 등록된 모든 servlet의 total request count값을 초기화 한다.")
    boolean clearStatContexts();

    /**
     * This will execute the restart Context operation of this contexGroupName.
     *
     * @param contextPath
     *            The service class or context path name.
     * @return If service was successfully started or not.
     */
    boolean restartContext(String contextPath);

    /**
     * If listener was already set, it will return false, otherwise, it will
     * return the true.
     *
     * @param listenerName
     *            the listener name
     * @return If service was successfully started or not.
     */
    boolean suspendWebtobListener(String listenerName) throws JeusException;

    /**
     * If listener was already resumed by setting, it will return false,
     * otherwise, it will return the true.
     *
     * @param listenerName
     *            the listener name
     * @return If service was successfully started or not.
     */
    boolean resumeWebtobListener(String listenerName);

    /**
     * This will return the listener objectname of the listenerName
     *
     * @param listenerName
     *            the listener name
     * @return the objectname of this listener
     */
    ObjectName getListenerByName(String listenerName);

    /**
     * This will return the context objectname of the contextpath
     *
     * @param contextPath
     *            The service class or context path name.
     * @return context objectname of the contextPath
     */
    ObjectName getContextByName(String contextPath);

    /**
     * set the session-config's timeout value which is in this WebEngine.
     *
     * @param timeout
     *            session validate timeout value
     */
    @javax.management.Description("해당 WebEngine내에 session-config에 정의된 timeout값 정보")
    void setSessionTimeout(@javax.management.Description("session validation timeout값") String timeout);

    /**
     * return session-config's timeout value which is defined in webengine.
     *
     * @return session's timeout value
     */
    @javax.management.Description("해당 WebEngine내에 session-config에 정의된 timeout값 정보")
    String getSessionTimeout();

    /**
     * Returns the names of the context groups that deployed to this the
     * WebEngine MO.
     *
     * @return The context group names.
     */
    String[] getContextGroups();

    /**
     * Returns the context group ObjectName of the context group name
     *
     * @param groupName
     *            The context group name
     * @return The contextgroup's ObjectName
     */
    ObjectName getContextGroup(String groupName);

    /**
     * This will return the names of the destroyed ContextGroups.
     *
     * @return Destroyed context group names.
     */
    String[] getDestroyedGroups();

    /**
     * This will return the names of the webtoB connectionGroup that is
     * generated in this WebEngine MO.
     *
     * @return The webtoB ConnectionGroup Objectnames
     */
    String[] getWebtConnectionGroup();

    /**
     * This will return context group name list.
     *
     * @return context groupnames.
     */
    Vector<String> getContextGroupNames();

    /**
     * This will return List which carry request processing flow of servlet.
     *
     * please caution : servletName must exist.
     *
     * @param contextPath
     *            The contextpath name
     * @param servletName
     *            The servlet name.
     * @return The processing flow of servlet.
     * @throws JeusException
     */
    List<String> getRequestProcessingFlow(String contextPath, String servletName) throws JeusException;

    /**
     * precompile jsps in contextPath Map's key is jspFileRealPath Map's value
     * is language - 0 = "Java" - 1 = "KorXML"
     *
     * @param contextPath
     *            The contextpath name
     * @param jspPath
     *            The jsp path.
     * @param className
     *            The className
     * @return Map's key is jspFileRealPath
     * @throws JeusManagementException
     */
    Map<String, String> precompileJsps(String contextPath, String jspPath, String className)
            throws JeusManagementException;

    /**
     * Pushes auto-scale progress to listeners of this engine. The progress value, message and
     * worker count come from the caller unchanged; this interface sets no range on any of them.
     */
    void notifyAutoScale(int progress, String message, int workerNum);
}
