/*
 * Tracks the lifecycle state of each configured managed server on the domain admin server and
 * drives start, standby start, resume, suspend and shutdown requests against them. A static
 * concurrent map keyed by server name holds one ServerInfo per server; initialize fills it and
 * registers a group-membership listener whose join, leave, failure and user-message callbacks keep
 * it current. Each operation checks the current state, writes a transitional state, calls the node
 * manager or the server's J2EEServerMBean, then records the outcome or rolls back. State writes
 * pass through checkValidStateTransition, except restoreServerState, which bypasses it to undo a
 * transitional state. createServerInfo builds the four-element array that setServerInfo and the
 * join handler read back.
 */
package jeus.server.admin;

import static jeus.util.message.JeusMessage_Domain.*;
import static jeus.util.message.JeusMessage_Server._726;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.generic.ConnectionClosedException;
import javax.naming.NamingException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.AdminMBeanUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.RemoteMBeanServerConnectionInvocationHandler;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.node.Node;
import jeus.node.NodeManagerService;
import jeus.node.exception.NoSuchNodeException;
import jeus.node.java.JavaNode;
import jeus.scf.MemberInfo;
import jeus.scf.SCFContext;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.event.UserMessage;
import jeus.scf.listener.MessageListener;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.Server;
import jeus.server.ServerLifeCycleListener;
import jeus.server.exceptions.DownFailedException;
import jeus.server.exceptions.ResumeFailedException;
import jeus.server.exceptions.StartFailedException;
import jeus.server.exceptions.SuspendFailedException;
import jeus.server.identity.JeusEngineType;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transport.unification.UnifiedTransportServerInfo;
import jeus.util.JeusLocalizedException;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.properties.JeusServerProperties;

public class ManagedServerManager {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.domain");

    /**
     * Live state per managed server, keyed by server name. Only names added through putServerInfo
     * are tracked; every setter here silently ignores a name that is not in the map.
     */
    private static final ConcurrentMap<String, ServerInfo> serverStateMap = new ConcurrentHashMap<>();

    /**
     * Component name the lifecycle listener reports through getComponentName when it is registered
     * with the domain group context.
     */
    public static final String DAS_SCF_COMPONENT = "DomainAdminServer";

    /**
     * Name of the admin server itself, set at the end of initialize. While it is null no
     * state-transition log line is written, and once set the admin server's own transitions are
     * not logged.
     */
    private static String dasName;

    /**
     * Applies a reported or requested state to a tracked server. Unknown names are ignored, and
     * transitions refused by checkValidStateTransition are dropped without error, so callers
     * cannot tell whether the write took effect.
     */
    public static void changeServerState(String serverName, ManagedServerState afterState) {
        ServerInfo info = serverStateMap.get(serverName);
        if (info == null) {
            return;
        }

        ServerStateInfo previousInfo = info.serverStateInfo;

        if (!checkValidStateTransition(previousInfo, afterState)) {
            return;
        }

        // Re-reporting the current state keeps the existing ServerStateInfo, so its creation time,
        // and the elapsed time shown in toString, still count from the first entry into that
        // state.
        if (!previousInfo.getState().equals(afterState)) {
            info.serverStateInfo = new ServerStateInfo(afterState);
            if (logger.isLoggable(_1_LEVEL)) {
                if (dasName != null && !dasName.equals(serverName)) {
                    logger.log(_1_LEVEL, _1, serverName, previousInfo.getState(), afterState);
                }
            }
        }
    }

    /**
     * Returns the server to the given state without the transition filter, but only while it is
     * still in the expected transitional state, so a newer report is not overwritten.
     */
    private static void restoreServerState(String serverName, ManagedServerState expected, ManagedServerState state) {
        // The filter would refuse some of these undo steps, for example RUNNING after SUSPENDING,
        // so the write is made directly; the expected-state check keeps a listener update that
        // arrived meanwhile from being overwritten.
        ServerInfo info = serverStateMap.get(serverName);
        if (info != null && info.serverStateInfo.getState() == expected) {
            info.serverStateInfo = new ServerStateInfo(state);
        }
    }

    /*
     * Registers the domain's servers and the lifecycle listener
     */
    public static void initialize(DomainAdminServer das, JEUSDomainDescriptor domainDesc) {
        // Entries must exist before the listener is registered, because every listener callback
        // and state setter drops events for names missing from the map.
        for (String serverName : domainDesc.getAllServerNames()) {
            putServerInfo(serverName);
        }

        ManagedServerLifeCycleListener lifecycleListener = new ManagedServerLifeCycleListener(das);
        SCFContext scf = JEUSGroupManagementService.getDomainSCFContext();
        scf.registerListener(lifecycleListener);

        // Assigned last, so transitions applied during registration are not logged.
        dasName = das.getServerName();
    }

    /**
     * Applies a snapshot pushed by a managed server. The array layout must match createServerInfo:
     * index 0 pending flag, 1 ServerStateInfo, 2 listener text, 3 engine map keyed by engine
     * opcode.
     */
    public static void setServerInfo(String serverName, Object[] infos) {
        ServerInfo serverInfo = serverStateMap.get(serverName);
        if (serverInfo == null) {
            return;
        }

        boolean hasPending = (boolean) infos[0];
        ServerStateInfo serverStateInfo = (ServerStateInfo) infos[1];
        String listenerInfo = (String) infos[2];
        Map<Byte, Boolean> engineMap = (Map<Byte, Boolean>) infos[3];

        if (logger.isLoggable(_36_LEVEL)) {
            // This ServerInfo is built only to format the log line and is not stored.
            logger.log(_36_LEVEL, _36, serverName, new ServerInfo(hasPending, serverStateInfo, listenerInfo, engineMap, serverName));
        }

        // The state inside the snapshot still passes the transition filter in setInfos, so an
        // incoming state that would break a rule is skipped while the other fields are still
        // applied.
        serverInfo.setInfos(hasPending, serverStateInfo, listenerInfo, engineMap);
    }

    public static void putServerInfo(String serverName) {
        // Replaces any existing entry, so a server registered again starts over at NOT_STARTED
        // with all engines marked off.
        serverStateMap.put(serverName, new ServerInfo(serverName));
    }

    public static void removeServerInfo(String serverName) {
        serverStateMap.remove(serverName);
    }

    public static void setHasPending(String serverName, boolean value) {
        ServerInfo serverInfo = serverStateMap.get(serverName);
        if (serverInfo != null) {
            serverInfo.setHasPending(value);
        }
    }

    public static void setListeners(String serverName, String listenerInfos) {
        ServerInfo serverInfo = serverStateMap.get(serverName);
        if (serverInfo != null) {
            serverInfo.setListeners(listenerInfos);
        }
    }
    /**
     * Marks one engine as on for the server; nothing in this method ever marks an engine off
     * again.
     */
    public static void setEngineState(String serverName, JeusEngineType type) {
        ServerInfo serverInfo = serverStateMap.get(serverName);

        if (serverInfo != null) {
            serverInfo.engineMap.put(type.getName(), true);
        }
    }

    /**
     * Returns a formatted time only while the current state is SHUTDOWN, using the moment that
     * state was entered; otherwise, or for an unknown server, null.
     */
    public static String getServerShutdownTime(String serverName) {
        ServerInfo info = serverStateMap.get(serverName);
        if (info == null) {
            return null;
        }

        ServerStateInfo serverStateInfo = info.serverStateInfo;
        return serverStateInfo.getShutdownTime();
    }

    /**
     * For an untracked name this returns a fresh ServerInfo moved from NOT_STARTED to UNKNOWN; it
     * is not put in the map, so changes made to it are lost.
     */
    public static ServerInfo getServerInfo(String serverName) {
        ServerInfo info = serverStateMap.get(serverName);
        if (info == null) {
            ManagedServerState state = ManagedServerState.UNKNOWN;
            info = new ServerInfo(serverName);
            info.setServerStateInfo(new ServerStateInfo(state));
        }
        return info;
    }

    public static ManagedServerState getServerState(String serverName) {
        return getServerInfo(serverName).getServerStateInfo().getState();
    }

    /**
     * Matches the enum's toString text exactly; any text that matches no constant maps to UNKNOWN.
     */
    private static ManagedServerState changeStringToManagedServerState(String serverState) {
        for (ManagedServerState state : ManagedServerState.values()) {
            if (state.toString().equals(serverState)) {
                return state;
            }
        }
        return ManagedServerState.UNKNOWN;
    }

    /**
     * Linear scan over the enum constants; an opcode that no constant carries maps to UNKNOWN.
     */
    private static ManagedServerState changeOpCodeToManagedServerState(byte opCode) {
        for (ManagedServerState state : ManagedServerState.values()) {
            if (state.getOpcode() == opCode) {
                return state;
            }
        }
        return ManagedServerState.UNKNOWN;
    }

    /**
     * Untracked servers report UNKNOWN here, so the answer comes from whatever UNKNOWN returns for
     * these checks.
     */
    public static boolean isServiceUp(String serverName) {
        ManagedServerState state = getServerState(serverName);
        return state.isServiceUp();
    }

    public static boolean isRunning(String serverName) {
        return getServerState(serverName).isRunning();
    }

    public static boolean isShutdown(String serverName) {
        return getServerState(serverName).isShutdown();
    }

    /**
     * Null both when the server has no descriptor and when it is not clustered.
     */
    public static String getClusterName(String serverName) {
        JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getServerDescriptor(serverName);
        if (serverDes != null && serverDes.isClustered()) {
            return serverDes.getClusterType().getName();
        }

        return null;
    }

    /**
     * The group service's UNKNOWN_PID sentinel becomes null, which downServer passes on to the
     * node manager.
     */
    public static String getPID(String serverName) {
        long pid = JEUSGroupManagementService.getMemberPid(serverName);
        if (pid == JEUSGroupManagementService.UNKNOWN_PID) {
            return null;
        }

        return String.valueOf(pid);
    }

    public static List<String> allServerNamesInCluster(String clusterName) {
        return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getServerNamesFromClusterName(clusterName);
    }

    /**
     * Configured members come from the runtime descriptor, while alive members come from the
     * cluster's group context, so the two sets can differ.
     */
    public static Set<String> aliveServerNamesInCluster(String clusterName) {
        return JEUSGroupManagementService.getClusterSCFContext(clusterName).getCurrentAliveMemberNames();
    }

    public static List<String> allServerNamesInDomain() {
        return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getAllServerNames();
    }

    public static Set<String> allClusterNamesInDomain() {
        return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getAllClusterNames();
    }

    public static List<String> aliveServerNamesInDomain() {
        return JEUSGroupManagementService.getAliveServers();
    }

    public static boolean isServerAlive(String serverName) {
        return JEUSGroupManagementService.getDomainSCFContext().isMemberAlive(serverName);
    }

    /**
     * Restart request used by the leave and failure handlers. A failed start is only logged, so no
     * exception reaches the group callback.
     */
    public static void restartServer(String serverName, boolean force, boolean standby) {
        try {
            try {
                String nodeName = NodeManagerService.getInstance().getNodeName(serverName);
                Node node = NodeManagerService.getInstance().getNodeClone(nodeName);
                // Servers on a Java node are left alone here: the call logs and returns without
                // issuing a start.
                if (node instanceof JavaNode) {
                    if (logger.isLoggable(_3_LEVEL)) {
                        logger.log(_3_LEVEL, _3, serverName);
                    }

                    return;
                }
            } catch (NoSuchNodeException e) {
                /*
                 * No node for this server, so there is nothing to restart
                 */
                return;
            }

            if (logger.isLoggable(_2_LEVEL)) {
                logger.log(_2_LEVEL, _2, serverName);
            }

            // The state precondition still applies, so a server not in a startable state raises
            // StartFailedException, which the catch below logs.
            startServerWithFailedException(serverName, force, standby);
        } catch (StartFailedException e) {
            // ignore, log only
            if (logger.isLoggable(_10_LEVEL)) {
                logger.log(_10_LEVEL, _10, serverName, e);
            }
        }
    }

    /**
     * Starts a server through the node manager. Allowed only from standby, shutdown, failed or
     * down-failed; any other state throws before anything changes. The server is marked STARTING
     * during the call and the node manager's returned state becomes the final state.
     */
    public static void startServerWithFailedException(String serverName, boolean force, boolean standby) throws StartFailedException {
        String action = "start";
        ManagedServerState previousState = getServerState(serverName);

        if (!previousState.isStandby() && !previousState.isShutdown() && !previousState.isFailed() && !previousState.isDownFailed()) {
            throw new StartFailedException(_726, action, serverName, previousState);
        }

        changeServerState(serverName, ManagedServerState.STARTING);

        Server server = Server.getInstance();
        // The node manager call runs under a system-domain subject built from the admin server's
        // login; the finally block logs it out on every path.
        SecurityCommonService.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN",
                server.getLoginUserName(),
                server.getLoginPassword()));

        try {
            ManagedServerState state = NodeManagerService.getInstance().startServer(serverName, force, standby);
            // A null result means the node manager produced no state, so the server goes back to
            // where it was; from STARTING the filter allows that unless the server has meanwhile
            // been reported RUNNING.
            if (state == null) {
                changeServerState(serverName, previousState);
                return;
            }
            changeServerState(serverName, state);
            if (state.isRunning()) {
                if (logger.isLoggable(_22_LEVEL)) {
                    logger.log(_22_LEVEL, _22, action, serverName);
                }
            } else if (state.isStandby()) {
                if (logger.isLoggable(_23_LEVEL)) {
                    logger.log(_23_LEVEL, _23, action, serverName, "STANDBY");
                }
            } else {
                if (logger.isLoggable(_23_LEVEL)) {
                    logger.log(_23_LEVEL, _23, action, serverName, previousState);
                }
            }
        } catch (Exception e) {
            if (logger.isLoggable(_24_LEVEL)) {
                logger.log(_24_LEVEL, _24, action, serverName, e);
            }

            // A listener message may already have marked the server RUNNING while this call
            // failed; only a non-running server is rolled back.
            ManagedServerState serverState = getServerState(serverName);
            if (!serverState.isRunning()) {
                changeServerState(serverName, previousState);
            }

            throw new StartFailedException(e, _24, action, serverName);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    /**
     * Moves a server from STANDBY to RUNNING through its MBean. The boolean result is returned;
     * false leaves the server in STANDBY.
     */
    public static boolean startOnStandby(String serverName, boolean force) throws StartFailedException {
        String action = "start";
        ManagedServerState previousState = getServerState(serverName);

        if (!previousState.isStandby()) {
            throw new StartFailedException(_726, action, serverName, previousState);
        }

        try {
            J2EEServerMBean j2eeServerMBean = AdminMBeanUtility.getJ2EEServerMBean(serverName);

            // The MBean is fetched before STARTING is written, so a lookup failure leaves the
            // state where it was before the catch runs.
            changeServerState(serverName, ManagedServerState.STARTING);
            boolean result = j2eeServerMBean.startOnStandby(force);
            if (result) {
                changeServerState(serverName, ManagedServerState.RUNNING);
                if (logger.isLoggable(_22_LEVEL)) {
                    logger.log(_22_LEVEL, _22, action, serverName);
                }
            } else {
                // STANDBY after STARTING passes the filter, so the ordinary setter is enough for
                // this rollback.
                changeServerState(serverName, ManagedServerState.STANDBY);

                if (logger.isLoggable(_23_LEVEL)) {
                    logger.log(_23_LEVEL, _23, action, serverName, previousState);
                }
            }

            return result;
        } catch (JeusManagementException e) {
            // Only JeusManagementException is caught here; any other exception propagates with the
            // server still marked STARTING.
            changeServerState(serverName, previousState);
            if (logger.isLoggable(_24_LEVEL)) {
                logger.log(_24_LEVEL, _24, action, serverName, e);
            }

            throw new StartFailedException(e, _24, action, serverName);
        }
    }

    /**
     * Resumes a SUSPENDED server through its MBean, marking it RESUMING during the call. A false
     * result or any exception puts it back to the prior state through restoreServerState.
     */
    public static boolean resume(String serverName) throws ResumeFailedException {
        String action = "resume";
        ManagedServerState previousState = getServerState(serverName);

        if (!previousState.isSuspended()) {
            throw new ResumeFailedException(_726, action, serverName, previousState);
        }

        try {
            J2EEServerMBean j2eeServerMBean = AdminMBeanUtility.getJ2EEServerMBean(serverName);

            changeServerState(serverName, ManagedServerState.RESUMING);
            boolean result = j2eeServerMBean.resume();
            if(result) {
                changeServerState(serverName, ManagedServerState.RUNNING);
                if (logger.isLoggable(_22_LEVEL)) {
                    logger.log(_22_LEVEL, _22, action, serverName);
                }
            } else {
                // SUSPENDED after RESUMING is refused by the filter, which is why the unfiltered
                // restore is used.
                restoreServerState(serverName, ManagedServerState.RESUMING, ManagedServerState.SUSPENDED);
                if (logger.isLoggable(_23_LEVEL)) {
                    logger.log(_23_LEVEL, _23, action, serverName, previousState);
                }
            }

            return result;
        } catch (Exception e) {
            if (logger.isLoggable(_24_LEVEL)) {
                logger.log(_24_LEVEL, _24, action, serverName, e);
            }

            restoreServerState(serverName, ManagedServerState.RESUMING, previousState);

            throw new ResumeFailedException(_24, action, serverName, e);
        }
    }

    /**
     * Suspends a RUNNING server with the given timeout, marking it SUSPENDING during the call; on
     * false or an exception the server is restored to its prior state.
     */
    public static boolean suspend(String serverName, long suspendTimeout) throws SuspendFailedException {
        String action = "suspend";
        ManagedServerState previousState = getServerState(serverName);

        if (!previousState.isRunning()) {
            throw new SuspendFailedException(_726, action, serverName, previousState);
        }

        try {
            J2EEServerMBean j2eeServerMBean = AdminMBeanUtility.getJ2EEServerMBean(serverName);

            changeServerState(serverName, ManagedServerState.SUSPENDING);
            boolean result = j2eeServerMBean.suspend(suspendTimeout);
            if (result) {
                changeServerState(serverName, ManagedServerState.SUSPENDED);
                if (logger.isLoggable(_22_LEVEL)) {
                    logger.log(_22_LEVEL, _22, action, serverName);
                }
            } else {
                // RUNNING after SUSPENDING is refused by the filter, which is why the unfiltered
                // restore is used.
                restoreServerState(serverName, ManagedServerState.SUSPENDING, ManagedServerState.RUNNING);
                if (logger.isLoggable(_23_LEVEL)) {
                    logger.log(_23_LEVEL, _23, action, serverName, previousState);
                }
            }

            return result;
        } catch (Exception e) {
            if (logger.isLoggable(_24_LEVEL)) {
                logger.log(_24_LEVEL, _24, action, serverName, e);
            }

            restoreServerState(serverName, ManagedServerState.SUSPENDING, previousState);

            throw new SuspendFailedException(_24, action, serverName, e);
        }
    }

    /**
     * Shuts a server down through its MBean and falls back to the Java node manager, using the
     * process id, when the MBean path reports failure or throws. Allowed from any service-up
     * state, STARTING or DOWN_FAILED. Ends in SHUTDOWN or DOWN_FAILED; only the exception path
     * whose fallback also fails throws.
     */
    public static void downServer(String serverName, long shutdownTimeout) throws DownFailedException {
        String action = "shutdown";
        ManagedServerState previousState = getServerState(serverName);

        if (!previousState.isServiceUp() && !previousState.isStarting() && !previousState.isDownFailed()) {
            throw new DownFailedException(_726, action, serverName, previousState);
        }

        // From SHUTDOWN the filter refuses SHUTTING_DOWN, but that state cannot pass the check
        // above anyway.
        changeServerState(serverName, ManagedServerState.SHUTTING_DOWN);

        try {
            J2EEServerMBean j2eeServerMBean = AdminMBeanUtility.getJ2EEServerMBean(serverName);

            // do not retry a failed mbean invocation;
            // fall back to the java level node manager down instead.
            RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(false);

            boolean result = doDownServer(serverName, j2eeServerMBean, shutdownTimeout);
            if (result) {
                changeServerState(serverName, ManagedServerState.SHUTDOWN);

                if (logger.isLoggable(_22_LEVEL)) {
                    logger.log(_22_LEVEL, _22, action, serverName);
                }
            } else {
                // Looked up after the MBean path fails; if the group service has no pid, null is
                // passed to the node manager.
                String pid = getPID(serverName);

                boolean downServerByJavaNM = NodeManagerService.getInstance().downServerByJavaNM(serverName, pid, shutdownTimeout);
                if (downServerByJavaNM) {
                    changeServerState(serverName, ManagedServerState.SHUTDOWN);
                } else {
                    changeServerState(serverName, ManagedServerState.DOWN_FAILED);
                    if (logger.isLoggable(_23_LEVEL)) {
                        logger.log(_23_LEVEL, _23, action, serverName, previousState);
                    }
                }
            }
        } catch (Exception e) {
            if (logger.isLoggable(_24_LEVEL)) {
                logger.log(_24_LEVEL, _24, action, serverName, e);
            }

            // Reached also when the MBean lookup itself fails; a successful fallback ends the call
            // normally, so the caller sees no exception.
            String pid = getPID(serverName);
            boolean downServerByJavaNM = NodeManagerService.getInstance().downServerByJavaNM(serverName, pid, shutdownTimeout);
            if (downServerByJavaNM) {
                changeServerState(serverName, ManagedServerState.SHUTDOWN);
                return;
            }

            changeServerState(serverName, ManagedServerState.DOWN_FAILED);

            throw new DownFailedException(e, _24, action, serverName);
        } finally {
            // Retry is switched back on here even though doDownServer already does the same, so it
            // is restored on every exit, including a failed MBean lookup.
            RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(true);
        }
    }

    /**
     * Exceptions : It needs to check error or success
     * JMX_06 + NamingException, a closed connection or a missing instance are treated as a completed shutdown
     */
    private static boolean doDownServer(String serverName, J2EEServerMBean j2eeServerMBean, long shutdownTimeout) throws DownFailedException {
        boolean result = false;
        String message;

        try {
            /*
             * DO NOT REMOVE.
             */
            RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(false);

            // The down call may fail while the target is already going away; the catch below
            // decides which failures count as a completed shutdown.
            result = j2eeServerMBean.down(shutdownTimeout);
        } catch (Throwable ex) {
            message = ex.getMessage();

            if (ex instanceof JeusLocalizedException) {
                JeusLocalizedException e1 = (JeusLocalizedException) ex;

                // A JMX_06 error caused by a NamingException is taken as a server that has already
                // left the naming service.
                if (e1.getMessageNumber() == JeusMessage_JMX.JMX_06) {
                    Throwable nested = e1.getCause();
                    if (nested instanceof NamingException) {
                        result = true;
                    }
                }
            } else if (ex instanceof UndeclaredThrowableException) {
                // For an UndeclaredThrowableException the wrapped exception's message replaces the
                // wrapper's, and that message feeds both the exact-text test below and any thrown
                // DownFailedException.
                message = ((UndeclaredThrowableException) ex).getUndeclaredThrowable().getMessage();

                if (ex.getCause() instanceof ConnectionClosedException) {
                    /**
                     * The below exceptions may occur in remote invocation from jeusadmin to DAS mbean. We can assume that server is
                     * downed if receive the exceptions.
                     */
                    result = true;
                } else if (ex.getCause() instanceof IOException && message != null && message.equals("The client has been closed.")) {
                    result = true;
                } else if (ex.getCause() instanceof InstanceNotFoundException) {
                    result = true;
                }
            }

            // Failures not recognized above become a DownFailedException whose text depends on the
            // exception type; recognized ones are logged and reported as success.
            if (!result) {
                if(logger.isLoggable(_21_LEVEL)) {
                    logger.log(_21_LEVEL, _21, serverName, ex);
                }

                if (ex instanceof JeusRuntimeException) {
                    throw new DownFailedException(message, ex);
                } else if (ex instanceof IOException) {
                    throw new DownFailedException("The communication with Managed Server is failed.", ex);
                } else {
                    throw new DownFailedException("\n Unknown error : " + message + "\n For the detail information, please see the server log message.", ex);
                }
            } else {
                if (logger.isLoggable(_20_LEVEL)) {
                    logger.log(_20_LEVEL, _20, serverName, message, ex);
                }
            }
        } finally {
            RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(true);
        }

        // True when down returned true or a recognized disconnect occurred; false only when down
        // itself returned false.
        return result;
    }

    /**
     * Group-membership callbacks for the domain: join pulls a full snapshot from the server, leave
     * and failure update state and may trigger a restart, and user messages carry state and engine
     * updates.
     */
    private static class ManagedServerLifeCycleListener extends ServerLifeCycleListener implements MessageListener {
        private DomainAdminServer domainAdminServer;

        private ManagedServerLifeCycleListener(DomainAdminServer server) {
            this.domainAdminServer = server;
        }

        public String getComponentName() {
            return DAS_SCF_COMPONENT;
        }

        /**
         * Message layout: byte 0 selects the kind, byte 1 is a state opcode for kind 0 or an
         * engine opcode for kind 1. For example {0, s} applies the state whose opcode is s; other
         * kinds are ignored.
         */
        public void onMessage(UserMessage message) {
            MemberInfo concerned = message.getConcerned();
            String serverName = concerned.getName();

            byte[] messages = message.getMessage();
            // The copy drops the kind byte, so msg[0] is the original second byte.
            byte[] msg = new byte[messages.length - 1];
            byte op = messages[0];

            System.arraycopy(messages, 1, msg, 0, messages.length - 1);

            byte opCode = msg[0];
            switch (op) {
                case 0: {
                    ManagedServerState managedServerState = changeOpCodeToManagedServerState(opCode);

                    if (logger.isLoggable(_34_LEVEL)) {
                        logger.log(_34_LEVEL, _34, serverName, managedServerState);
                    }

                    ServerInfo serverInfo = serverStateMap.get(serverName);
                    if (serverInfo != null) {
                        changeServerState(serverName, managedServerState);

                        // The server is added as a child of the domain MBean when it reports
                        // STANDBY or RUNNING, whether or not the filter accepted the new state.
                        if (managedServerState.isStandby() || managedServerState.isRunning()) {
                            registerJ2EEServer(serverName);
                        }
                    }
                    break;
                }
                case 1: {
                    // Engine reports only ever switch an engine on, through setEngineState.
                    JeusEngineType type = JeusEngineType.getEngineType(opCode);

                    if (logger.isLoggable(_33_LEVEL)) {
                        logger.log(_33_LEVEL, _33, serverName, type);
                    }

                    setEngineState(serverName, type);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * On join the server's current state, pending flag, listeners and engines are fetched from
         * its MBean; failure is logged and the entry keeps its old values.
         */
        public void doJoin(Join event) {
            String serverName = event.getConcerned().getName();
            ServerInfo serverInfo = serverStateMap.get(serverName);
            if (serverInfo == null) {
                return;
            }

            // Runs for any tracked server before the MBean fetch, so it is reached even when the
            // fetch later fails.
            CloudServerManager.serverJoined(serverName);

            try {
                J2EEServerMBean j2eeServerMBean = getJ2EEServerMBean(serverName);
                Object[] infos = j2eeServerMBean.getServerInfo();

                boolean hasPending = (boolean) infos[0];
                ServerStateInfo serverStateInfo = (ServerStateInfo) infos[1];
                String listenerInfo = (String) infos[2];
                Map<Byte, Boolean> engineMap = (Map<Byte, Boolean>) infos[3];

                if (logger.isLoggable(_35_LEVEL)) {
                    logger.log(_35_LEVEL, _35, serverName, new ServerInfo(hasPending, serverStateInfo, listenerInfo, engineMap, serverName));
                }

                serverInfo.setInfos(hasPending, serverStateInfo, listenerInfo, engineMap);
            } catch (Exception ex) {
                if(logger.isLoggable(_9_LEVEL)) {
                    logger.log(_9_LEVEL, _9, serverName, ex);
                }
            }
        }

        /**
         * On leave the server is marked SHUTDOWN, removed from the domain MBean and the cloud
         * manager, then restarted if the domain MBean flagged it for restart.
         */
        public void doLeave(Leave event) {
            String serverName = event.getConcerned().getName();

            changeServerState(serverName, ManagedServerState.SHUTDOWN);
            unregisterJ2EEServer(serverName);

            CloudServerManager.removeServer(serverName);

            J2EEDomain domainMBean = J2EEDomain.getInstance();
            if (domainMBean.isServerNeedToRestart(serverName)) {
                DomainAdminServer das = DomainAdminServer.getInstance();
                if (das.isRunning() || das.isStandby()) {
                    restartServer(serverName, false, false);
                } else {
                    if(logger.isLoggable(_4_LEVEL)) {
                        logger.log(_4_LEVEL, _4, serverName, das.getDomainName());
                    }
                }

                // The flag is cleared even when the admin server was not running and no restart
                // was attempted.
                domainMBean.setServerNeedToRestart(serverName, false); // if complete to instruct, then set false
            }
        }

        /**
         * On failure the server is marked FAILED and removed from the domain MBean; it is
         * restarted only when AUTO_RESTART_OPTION is set and the admin server is running or on
         * standby.
         */
        public void doFailure(Fail event) {
            String serverName = event.getConcerned().getName();
            changeServerState(serverName, ManagedServerState.FAILED);
            unregisterJ2EEServer(serverName);

            // Called before the restart decision, so any restart is requested only after this
            // returns.
            CloudServerManager.waitExistingServerJoin(serverName);

            DomainAdminServer das = DomainAdminServer.getInstance();
            if (das.isRunning() || das.isStandby()) {
                //check properties AUTO_RESTART_OPTION before requesting to Node Manager
                if (JeusServerProperties.AUTO_RESTART_OPTION) {
                    restartServer(serverName, false, false);
                } else {
                    if (logger.isLoggable(_7_LEVEL)) {
                        logger.log(_7_LEVEL, _7, serverName);
                    }
                }
            } else {
                // With the admin server down, an enabled auto restart is only logged and no
                // restart is issued.
                if (JeusServerProperties.AUTO_RESTART_OPTION) {
                    if (logger.isLoggable(_4_LEVEL)) {
                        logger.log(_4_LEVEL, _4, serverName, das.getDomainName());
                    }
                }
            }
        }

        /**
         * Registration failures are logged and swallowed so the message callback keeps running.
         */
        private void registerJ2EEServer(String serverName) {
            try {
                DomainAdminServer.getDomainMBean().addChild(makeJ2EEServerObjectName(serverName));
            } catch (Exception e) {
                if (logger.isLoggable(_5_LEVEL)) {
                    logger.log(_5_LEVEL, _5, serverName, e);
                }
            }
        }

        private void unregisterJ2EEServer(String serverName) {
            try {
                DomainAdminServer.getDomainMBean().removeChild(makeJ2EEServerObjectName(serverName));
            } catch (Exception e) {
                if(logger.isLoggable(_6_LEVEL)) {
                    logger.log(_6_LEVEL, _6, serverName, e);
                }
            }
        }

        /**
         * Register and unregister both build the name here from the same key set, so removal
         * targets exactly the child that was added; the domain key comes from the admin server
         * passed to the constructor.
         */
        private ObjectName makeJ2EEServerObjectName(String serverName) throws MalformedObjectNameException {
            Hashtable<String, String> props = new Hashtable<String, String>();
            props.put("j2eeType", "J2EEServer");
            props.put("JMXManager", serverName);
            props.put("isTargetable", "true");
            props.put("name", serverName);
            props.put("J2EEDomain", domainAdminServer.getDomainName());

            return new ObjectName("JEUS", props);
        }
    }

    /**
     * Per-server record shared between listener threads and operation threads; mutable fields are
     * volatile and the engine map is concurrent, but related fields are updated one at a time, not
     * as a unit.
     */
    public static class ServerInfo implements Serializable {
        private final String serverName;
        private volatile boolean hasPending;
        /**
         * A server that has never reported starts as NOT_STARTED.
         */
        private volatile ServerStateInfo serverStateInfo = new ServerStateInfo(ManagedServerState.NOT_STARTED);
        private volatile String listeners;
        /**
         * Keyed by engine name, not opcode; every known engine type is present, initially false.
         */
        private final Map<String, Boolean> engineMap = new ConcurrentHashMap<>();

        public ServerInfo(String serverName) {
            for (JeusEngineType type : JeusEngineType.getAllTypes().values()) {
                engineMap.put(type.getName(), false);
            }

            this.serverName = serverName;
        }

        /**
         * Builds a standalone record from a server snapshot; used here only to format log lines.
         */
        public ServerInfo(boolean hasPending, ServerStateInfo stateInfo, String listeners, Map<Byte, Boolean> engineMap, String serverName) {
            for (JeusEngineType type : JeusEngineType.getAllTypes().values()) {
                this.engineMap.put(type.getName(), false);
            }

            this.serverName = serverName;
            this.hasPending = hasPending;
            this.serverStateInfo = stateInfo;
            this.listeners = listeners;

            setEngineMap(engineMap);
        }

        void setHasPending(boolean hasPending) {
            this.hasPending = hasPending;
        }

        void setListeners(String listeners) {
            this.listeners = listeners;
        }

        /**
         * Translates opcode keys to engine names. Example: input {opcode of type A: true} sets A
         * to true and leaves every other engine at its previous value; opcodes matching no type
         * are ignored.
         */
        void setEngineMap(Map<Byte, Boolean> engineMap) {
            for (JeusEngineType type : JeusEngineType.getAllTypes().values()) {
                for (byte opCode : engineMap.keySet()) {
                    if (type.getOpcode() == opCode) {
                        this.engineMap.put(type.getName(), engineMap.get(opCode));
                        break;
                    }
                }
            }
        }

        /**
         * Same filter and logging rules as changeServerState. The stored object is a new
         * ServerStateInfo, so the time recorded is when this admin server applied the change, not
         * when the sender created it.
         */
        void setServerStateInfo(ServerStateInfo stateInfo) {
            ServerStateInfo beforeState = this.serverStateInfo;

            ManagedServerState afterState = stateInfo.getState();

            if (!checkValidStateTransition(beforeState, afterState)) {
                return;
            }

            if (!beforeState.getState().equals(afterState)) {
                // Equal states keep the existing object and therefore its start time.
                this.serverStateInfo = new ServerStateInfo(afterState);
                if (logger.isLoggable(_1_LEVEL)) {
                    if (dasName != null) {
                        if (!dasName.equals(serverName)) {
                            logger.log(_1_LEVEL, _1, serverName, beforeState.getState(), afterState);
                        }
                    }
                }
            }
        }

        /**
         * The state goes through the filter, so a refused transition is skipped while the pending
         * flag, listeners and engines are still replaced.
         */
        void setInfos(boolean hasPending, ServerStateInfo stateInfo, String listeners, Map<Byte, Boolean> engineMap) {
            setServerStateInfo(stateInfo);
            setHasPending(hasPending);
            setServerStateInfo(stateInfo);
            setListeners(listeners);
            setEngineMap(engineMap);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(100);
            sb.append("server state : ")
                    .append(getServerStateInfo())
                    .append(", needToRestart : ")
                    .append(getHasPending())
                    .append(", listeners : ")
                    .append(getListeners())
                    .append(", engineState : ");
            StringBuilder builder = new StringBuilder(20);
            // Lists only engines that are on, separated by ", ". Example: A on, B on gives "A, B,
            // " and the trailing separator is deleted to leave "A, B"; with none on, the NONE
            // type's name is shown.
            for (Map.Entry<String, Boolean> entry : this.engineMap.entrySet()) {
                if (entry.getValue()) {
                    builder.append(entry.getKey()).append(", ");
                }
            }

            if (builder.length() == 0) {
                builder.append(JeusEngineType.NONE.getName());
            } else {
                builder.delete(builder.lastIndexOf(", "), builder.length());
            }

            sb.append(builder.toString());

            return sb.toString();
        }

        public ServerStateInfo getServerStateInfo() {
            return serverStateInfo;
        }

        /**
         * Returns the live concurrent map, so callers' writes change this record.
         */
        public Map<String, Boolean> getEngineMap() {
            return engineMap;
        }

        /**
         * Returned as text for display; toString labels it needToRestart.
         */
        public String getHasPending() {
            return Boolean.toString(this.hasPending);
        }

        public String getListeners() {
            return listeners;
        }
    }

    /**
     * Immutable snapshot of one state together with the moment it was created, from which shutdown
     * time, started time and elapsed time are derived.
     */
    public static class ServerStateInfo implements Serializable {
        private final ManagedServerState state;
        private final long createTime;
        private final Date createDate;

        ServerStateInfo(ManagedServerState state) {
            this.state = state;
            this.createTime = System.currentTimeMillis();
            this.createDate = new Date(this.createTime);
        }

        public ManagedServerState getState() {
            return state;
        }

        /**
         * Formats the creation time with the configured web-admin locale when one is set, else the
         * JVM default; null when the state is not SHUTDOWN.
         */
        public String getShutdownTime() {
            if (this.state == ManagedServerState.SHUTDOWN) {
                SimpleDateFormat df;
                if (JeusProperties.WEBADMIN_DEFAULT_LOCALE == null) {
                    df = new SimpleDateFormat("yyyy-MM-dd (E) a hh:mm:ss z");
                } else {
                    df = new SimpleDateFormat("yyyy-MM-dd (E) a hh:mm:ss z", new Locale(JeusProperties.WEBADMIN_DEFAULT_LOCALE));
                }
                return df.format(createDate);
            }
            return null;
        }

        /**
         * Time spent in this state so far, measured from object creation.
         */
        public long getElapsedTime() {
            return System.currentTimeMillis() - createTime;
        }

        /**
         * Shut-down and not-started states return Long.MAX_VALUE so they compare later than any
         * real timestamp.
         */
        public long getStartedTime() {
            if (isShutdown()) {
                return Long.MAX_VALUE;
            }

            return this.createTime;
        }

        public boolean isStarting() {
            return this.state.isStarting();
        }

        public boolean isStandby() {
            return this.state.isStandby();
        }

        public boolean isRunning() {
            return this.state.isRunning();
        }

        public boolean isSuspended() {
            return this.state.isSuspended();
        }

        /**
         * Counts NOT_STARTED as shut down in addition to the enum's own shutdown check.
         */
        public boolean isShutdown() {
            return this.state.isShutdown() || this.state.equals(ManagedServerState.NOT_STARTED);
        }

        public boolean isNotStarted() {
            return this.state.equals(ManagedServerState.NOT_STARTED);
        }

        public boolean isFailed() {
            return this.state.isFailed();
        }

        public boolean isUnkown() {
            return this.state.isUnkown();
        }

        @Override
        public String toString() {
            // UNKNOWN and NOT_STARTED are shown without a duration.
            if (isUnkown() || isNotStarted()) {
                return state.toString();
            }

            long elapsedTime = getElapsedTime();

            // Splits elapsed milliseconds into hours, minutes and seconds. Example: 3,723,000 ms
            // gives hours 1, minutes 62 - 60 = 2, seconds 3723 - 3720 = 3, shown as "01:02:03";
            // hours above 99 simply print more digits.
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(elapsedTime), TimeUnit.MILLISECONDS.toMinutes(elapsedTime)
                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTime)), TimeUnit.MILLISECONDS.toSeconds(elapsedTime)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTime)));
            return state.toString() + "(" + hms + ")";
        }
    }

    /**
     * Runs on a managed server to describe itself; the array order is the one read back by
     * setServerInfo and the join handler.
     */
    public static Object[] createServerInfo() throws IOException {
        Server server = Server.getInstance();

        // The local server state is mapped by name text, so a name with no matching
        // ManagedServerState becomes UNKNOWN.
        ServerStateInfo serverStateInfo = new ServerStateInfo(changeStringToManagedServerState(server.getServerState().toString()));

        // Only running engines are added; absent engines are left unchanged by setEngineMap on the
        // receiving side.
        Map<Byte, Boolean> engineState = new HashMap<>();
        if (server.isWebEngineOn()) {
            engineState.put(JeusEngineType.SERVLET_OP_CODE, true);
        }

        if (server.isJmsEngineOn()) {
            engineState.put(JeusEngineType.JMS_OP_CODE, true);
        }

        if (server.isEjbEngineOn()) {
            engineState.put(JeusEngineType.EJB_OP_CODE, true);
        }

        return new Object[] { server.getHasPending(),
                serverStateInfo,
                getPortInfoResult(J2EEServer.getInstance().getAllNetworkListenerInfo()),
                engineState };
    }

    /**
     * Each listener becomes "name-info" and the entries are joined by StringUtil.toString with a
     * newline separator.
     */
    public static String getPortInfoResult(Collection<UnifiedTransportServerInfo> list) {
        List<String> listenerList = new ArrayList<String>();

        for (UnifiedTransportServerInfo uts : list) {
            listenerList.add(uts.getName() + "-" + uts.getSimpleInfo());
        }
        return StringUtil.toString(listenerList, "\n");
    }

    /**
     * Decides whether a state change may be recorded; a null previous record refuses every change.
     * Each rule below refuses one late or stale report, and everything else is allowed.
     */
    private static boolean checkValidStateTransition(ServerStateInfo previousInfo, ManagedServerState afterState) {
        if (previousInfo == null) {
            return false;
        }

        switch (afterState) {
            // A server already RUNNING is not moved back to STARTING or STANDBY.
            case STANDBY:
            case STARTING:
                if (previousInfo.getState() == ManagedServerState.RUNNING) {
                    return false;
                }
                break;
            // An already SHUTDOWN server is not marked SHUTTING_DOWN again.
            case SHUTTING_DOWN:
                if (previousInfo.getState() == ManagedServerState.SHUTDOWN) {
                    return false;
                }
                break;
            // While SUSPENDING, a RUNNING report is refused; rollback of a failed suspend uses
            // restoreServerState instead.
            case RUNNING:
                if (previousInfo.getState() == ManagedServerState.SUSPENDING) {
                    return false;
                }
                break;
            // While RESUMING, a SUSPENDED report is refused; rollback of a failed resume uses
            // restoreServerState instead.
            case SUSPENDED:
                if (previousInfo.getState() == ManagedServerState.RESUMING) {
                    return false;
                }
                break;
            // A server already SHUTDOWN or FAILED is not marked DOWN_FAILED.
            case DOWN_FAILED:
                if (previousInfo.getState() == ManagedServerState.SHUTDOWN || previousInfo.getState() == ManagedServerState.FAILED) {
                    return false;
                }
            default:
                break;
        }

        return true;
    }
}
