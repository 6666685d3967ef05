package jeus.sessionmanager.distributed.network.scf;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.net.SocketID;
import jeus.scf.SCFContext;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.event.UserMessage;
import jeus.scf.listener.MembershipListener;
import jeus.scf.listener.MessageListener;
import jeus.scf.listener.annotations.DisableLoopback;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SessionClusterStatus;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.pool.ScheduledExecutor;

@DisableLoopback
public class SessionSCFService implements MembershipListener, MessageListener, SessionClusterStatus {

    public static final String SESSION_CLUSTER_KEY = "DistributedSessionCluster";

    protected static final JeusLogger logger = Constants.SESSION_LOGGER;

    public static final String JoinNReadyMessage = "JNR";
    public static final String IamReady = "R!";
    public static final String AreYouReady = "R?";
    public static final String ShutDownMessage = "Down";

    /**
     * Static, so every service instance in the JVM shares it; each received message records the
     * sender's address under its name.
     */
    public static ConcurrentMap<String, SocketID> NODE_INFO_MAP = new ConcurrentHashMap<String, SocketID>();

    protected SCFContext scfContext;

    protected String componentName;

    protected String serverToken;

    protected SessionSCFActiveEventListener activeEventListener;

    protected SessionJoinChecker clusterStatusChecker;

    Thread joinCheckerThread;

    /**
     * Not synchronized; it is added to and pruned from the scheduling calls in setFailStatus and
     * setStopStatus.
     */
    private final List<ScheduledFuture> scheduledFutureList = new ArrayList<>();

    public SessionSCFService(SCFContext scfContext, String componentName, SessionSCFActiveEventListener listener, long failOverDelay, long restartDelay) {
        this.scfContext = scfContext; // component context
        this.serverToken = scfContext.getMyInfo().getName();
        this.componentName = componentName;

        // The checker starts with this server itself already marked 2 (ready).
        clusterStatusChecker = new SessionJoinChecker(serverToken, failOverDelay, restartDelay);

        this.activeEventListener = listener;
    }

    public String getComponentName() {
        // Returns the fixed cluster key, not the componentName used for sending.
        return SESSION_CLUSTER_KEY;
    }

    @Override
    public void memberJoined(Join event) {
        String memberName = event.getConcerned().getName();
        if (logger.isLoggable(JeusMessage_Session3._38101_LEVEL)) {
            logger.log(JeusMessage_Session3._38101_LEVEL, JeusMessage_Session3._38101, memberName);
        }
        // Status 1 means joined; the member is put on the check list and asked 'R?' until it
        // answers.
        clusterStatusChecker.changeStatus(memberName, JOIN);
    }

    @Override
    public void memberLeft(Leave event) {
        String memberName = event.getConcerned().getName();
        if (logger.isLoggable(JeusMessage_Session3._38103_LEVEL)) {
            logger.log(JeusMessage_Session3._38103_LEVEL, JeusMessage_Session3._38103, memberName);
        }

        // Status 6 here is the left event; unless the member is already 6 it becomes 5 and is
        // reported down after restartDelay seconds.
        clusterStatusChecker.changeStatus(memberName, STOP);
    }

    @Override
    public void memberFailed(Fail event) {
        String memberName = event.getConcerned().getName();
        if (logger.isLoggable(JeusMessage_Session3._38105_LEVEL)) {
            logger.log(JeusMessage_Session3._38105_LEVEL, JeusMessage_Session3._38105, memberName);
        }

        // Status 3 is failed; the member is reported down if still 3 after failOverDelay seconds.
        clusterStatusChecker.changeStatus(memberName, FAIL);
    }

    /*
     * There are three operation cases by the received message
     * (1) A node receives 'R?': it answers 'R!' to the sender and marks the sender READY.
     * (2) A node receives 'R!': it marks the sender READY.
     * (3) A node receives 'JNR': the sender is a new member.
     */
    @Override
    public void onMessage(UserMessage message) {
        String targetServer = message.getConcerned().getName();
        // Every message, of any kind, refreshes the sender's address before the content is
        // checked.
        NODE_INFO_MAP.put(targetServer, message.getConcerned().getAddress());

        // Decoded with the platform default charset, the same one getBytes uses in sendMessage.
        String receiveMessage = new String(message.getMessage());

        if ( receiveMessage.equals(AreYouReady)) { //(1)
            // The answer goes only to the asking member, so it can mark this server ready in turn.
            sendMessage(targetServer, IamReady);
            clusterStatusChecker.changeStatus(targetServer, READY);
        } else if (receiveMessage.equals(IamReady) ) { //(2)
            clusterStatusChecker.changeStatus(targetServer, READY);
        }  else if (receiveMessage.equals(JoinNReadyMessage) ) { //(3)
            clusterStatusChecker.changeStatus(targetServer, JOIN);
        }

        return;
    }

    public void sendMessage(String message) {
        // A null member sends to the whole component instead of one member.
        sendMessage(null, message);
    }

    public void sendMessage(String member, String message) {
        // Before any context exists, sending does nothing.
        if (scfContext == null)
            return;

        try {
            if (member == null) {
                scfContext.sendMessage(componentName, message.getBytes());
            } else {
                scfContext.sendMessage(componentName, member, message.getBytes());
            }
        } catch (Throwable t) {
            // sending is best effort
        }
    }

    /**
     * With true, only finished futures are dropped; with false, every pending task is cancelled
     * without interrupting it and dropped.
     */
    public void cleanUpScheduledFutureList(boolean WithOnlyCompleted) {
        // remove completed operation's future. if this future remains, it will not be removed.
        Iterator<ScheduledFuture> itr = scheduledFutureList.iterator();
        ScheduledFuture sf;
        while (itr.hasNext()) {
            sf = itr.next();
            if (WithOnlyCompleted) {
                if (sf.isDone()) {
                    itr.remove();
                }
            } else { // just cleanup all and cancel all tasks
                sf.cancel(false);
                itr.remove();
            }
        }

    }

    private void printLog(String member, String message, Boolean isSend) {
        logger.log("###############################################");
        if (isSend) {
            logger.log("### " + serverToken + " ===> " + member + " : " + message + "[" + scfContext + "]");
        } else {
            logger.log("### " + member + " ===> " + serverToken + " : " + message + "[" + scfContext + "]");
        }
        logger.log("###############################################");

    }

    public class SessionJoinChecker implements Runnable, SessionClusterStatus {

        Hashtable<String, Integer> clusterStatus;

        List<String> checkList;

        // milliseconds
        long waitInterval = 5 * 1000;

        // number of 'R?' rounds sent before the checker thread stops
        int retryCount = 5;

        protected long failOverDelay;

        protected long restartDelay;

        protected AtomicBoolean isRunning = new AtomicBoolean(false);

        private SessionJoinChecker(String myServer, long failOverDelay, long restartDelay) {
            this.failOverDelay = failOverDelay;
            this.restartDelay = restartDelay;

            clusterStatus = new Hashtable<String, Integer>();
            checkList = new ArrayList<String>();
            clusterStatus.put(myServer, READY);
        }

        /**
         * Applies a membership event (1 joined, 2 ready, 3 failed, 6 left) to the
         * current status of the member. A member without a status counts as 0.
         *
         * @param server member name
         * @param status the event to apply
         * @return the status of the member before the change
         */
        public int changeStatus(String server, Integer status) {

            // Status codes are indexes into SessionClusterStatus.STATUS, used for logging in
            // setStatus.
            Integer beforeStatus = clusterStatus.get(server);
            if (beforeStatus == null) {
                beforeStatus = NONE;
            }

            /*
             * status changing process
             */
            switch (status) {
                case JOIN:
                    setJoinStatus(server, beforeStatus);
                    break;
                case READY:
                    setReadyStatus(server, beforeStatus);
                    break;
                case FAIL:
                    setFailStatus(server, beforeStatus);
                    break;
                case STOP:
                    setStopStatus(server, beforeStatus);
                    break;
                default:
                    break;
            }

            return beforeStatus;
        }

        /**
         * To prevent changing state at the same time, single method per member change by method
         *
         * @param server member name
         * @param status new status
         */
        public synchronized void setStatus(String server, Integer status) {
            // Writes the status under this object's lock and keeps the old value only to log the
            // transition.
            Integer beforeStatus = clusterStatus.put(server, status);

            if (beforeStatus == null) {
                beforeStatus = NONE;
            }

            // Integer compared by reference; equal small values share cached instances, so this
            // reads as a value compare for these codes.
            if (status != beforeStatus) {
                if(logger.isLoggable(JeusMessage_Session3._38201_LEVEL))
                {
                    logger.log(JeusMessage_Session3._38201_LEVEL, JeusMessage_Session3._38201, server,
                            SessionClusterStatus.STATUS[beforeStatus],
                            SessionClusterStatus.STATUS[status]);
                }
            }
        }


        private void setJoinStatus(String server, Integer beforeStatus) {
            // a member that is already rejoining is left as it is
            if (beforeStatus != REJOIN) {
                // A member coming back from failed (3) or stopped (5) becomes 4 (rejoining); any
                // other becomes 1.
                if (beforeStatus == FAIL
                        || beforeStatus == DOWN) { //changed to rejoin
                    setStatus(server, REJOIN);
                } else { //changed to join
                    setStatus(server, JOIN);
                }
                addCheckList(server); //add member checking list
            }
        }


        private void addCheckList(String server) {
            //to prevent duplicated entry
            synchronized(checkList) {
                if (!checkList.contains(server)) {
                    checkList.add(server);
                }
            }

            //runs sessionjoin checker if it is not running yet
            synchronized(isRunning){
                // A new checker thread is started only when none is alive or the last one has
                // announced it stopped.
                if (SessionSCFService.this.clusterStatusChecker.needToCheckProcess()) {
                    if (SessionSCFService.this.joinCheckerThread == null
                            || !SessionSCFService.this.joinCheckerThread.isAlive() || !isRunning.get()) {
                        SessionSCFService.this.joinCheckerThread = new Thread(SessionSCFService.this.clusterStatusChecker);
                        SessionSCFService.this.joinCheckerThread.setName("SessionManagerJoinChecker-Thread");
                        SessionSCFService.this.joinCheckerThread.setDaemon(true);
                        // Set under the isRunning lock so run() cannot clear it between the check
                        // above and start.
                        isRunning.compareAndSet(false,true);
                        SessionSCFService.this.joinCheckerThread.start();
                    }
                }
            }

        }

        private void removeJoinCheckList(String server) {

            synchronized(checkList) {
                if (checkList.contains(server)) {
                    checkList.remove(server);
                }
            }

        }


        /*
         * Marks the member READY. On a new READY, every other member in status 3 or 5
         * is set to 6, and the listener is told of a reconnect if the member came from
         * status 3, 4 or 5, otherwise that the member is ready.
         */
        private void setReadyStatus(String server, Integer beforeStatus) {

            // Taken off the check list first so the checker stops sending 'R?' to it.
            removeJoinCheckList(server);

            setStatus(server, READY);

            // A repeat READY changes nothing more and fires no listener event.
            if (beforeStatus == READY) {
                return;
            } else {
                Enumeration serverList = clusterStatus.keys();

                if (serverList != null) {
                    while (serverList.hasMoreElements()) {
                        String serverName = (String) serverList.nextElement();
                        // Any other member still waiting out its failover or restart delay is
                        // ended here at 6 with no down event; the pending tasks then find a status
                        // other than 3 or 5 and do nothing.
                        if (clusterStatus.get(serverName) == FAIL || clusterStatus.get(serverName) == DOWN) {
                            setStatus(serverName, STOP);
                        }
                    }
                }

                // A member seen before as failed, rejoining or stopped is reported as a reconnect,
                // not as newly ready.
                if (beforeStatus == FAIL || beforeStatus == REJOIN
                        || beforeStatus == DOWN)
                {
                    activeEventListener.onSessionManagerReconnect(server);
                }
                else
                {
                    activeEventListener.onSessionManagerReady(server);
                }
            }
        }

        /*
         * Marks the member failed and reports it down if it is still failed
         * after failOverDelay seconds.
         */
        private void setFailStatus(String server, Integer beforeStatus) {
            removeJoinCheckList(server);

            // A member already counted down (6) stays down; no new timer is scheduled.
            if (beforeStatus == STOP) {
                return;
            }

            setStatus(server, FAIL);

            if (logger.isLoggable(JeusMessage_Session3._37050_LEVEL)) {
                logger.log(JeusMessage_Session3._37050_LEVEL, JeusMessage_Session3._37050, failOverDelay);
            }

            ScheduledExecutor executor = ScheduledExecutor.getInstance();
            ScheduledFuture scheduledFuture = executor.schedule(new Runnable() {
                //before setStatus, it checks whether the status has changed meanwhile.
                @Override
                public void run() {
                    // Re-read when the timer fires: a READY or rejoin in the meantime leaves the
                    // member alone.
                    int status = clusterStatus.get(server);

                    if (status == FAIL) {
                        if (logger.isLoggable(JeusMessage_Session3._37052_LEVEL)) {
                            logger.log(JeusMessage_Session3._37052_LEVEL, JeusMessage_Session3._37052);
                        }
                        setStatus(server, STOP);
                        activeEventListener.onSessionManagerDown(server);
                    }
                    return;
                }
            }, failOverDelay, TimeUnit.SECONDS);

            // Finished futures are pruned on each new schedule so the list does not grow without
            // bound.
            scheduledFutureList.add(scheduledFuture);
            cleanUpScheduledFutureList(true);
        }

        // Member left the cluster; it is reported down if it is not back after restartDelay seconds.
        private void setStopStatus(String server, Integer beforeStatus) {
            removeJoinCheckList(server);

            // As with failure, a member already at 6 is not timed again.
            if (beforeStatus == STOP) {
                return;
            }

            // Status 5 (stopped) is used rather than 3, so only the restart timer can end it.
            setStatus(server, DOWN);
            if (logger.isLoggable(JeusMessage_Session3._37051_LEVEL)) {
                logger.log(JeusMessage_Session3._37051_LEVEL, JeusMessage_Session3._37051, restartDelay);
            }

            ScheduledExecutor executor = ScheduledExecutor.getInstance();
            ScheduledFuture scheduledFuture = executor.schedule(new Runnable() {
                public void run() {
                    int status = clusterStatus.get(server);

                    if (status == DOWN) {
                        if (logger.isLoggable(JeusMessage_Session3._37052_LEVEL)) {
                            logger.log(JeusMessage_Session3._37052_LEVEL, JeusMessage_Session3._37052);
                        }
                        setStatus(server, STOP);
                        activeEventListener.onSessionManagerDown(server);
                    }
                    return;
                }
            }, restartDelay, TimeUnit.SECONDS);

            scheduledFutureList.add(scheduledFuture);
            cleanUpScheduledFutureList(true);

        }


        /*
         * Returns whether any member is still waiting for a READY answer.
         */
        public synchronized boolean needToCheckProcess() {
            if (checkList.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        /*
         * Sends 'R?' to every member in the check list, waits waitInterval and repeats,
         * at most retryCount times. Stops early once the check list is empty.
         */
        public void run() {
            try {
                int reTryCount = retryCount;
                // Example: with 5 rounds of 5000 ms, a member that never answers is asked about
                // five times over some 25 seconds and then left in the list unasked.
                while (reTryCount > 0 ) {

                    boolean needRun ;

                    synchronized(isRunning) {

                        needRun = needToCheckProcess();

                        if (!needRun) {
                            // Cleared while holding the same lock addCheckList uses, so a member
                            // added now starts a fresh thread rather than being missed.
                            isRunning.compareAndSet(true, false); // must be in synchronized phase
                            return ; // nothing left to check
                        }

                    }
                    if (needRun) {
                        // Held while sending so addCheckList and removeJoinCheckList cannot change
                        // the list during the loop.
                        synchronized(checkList) {
                            for (String targetServer : checkList) {
                                sendMessage(targetServer, AreYouReady);
                            }
                        }
                        
                        try {
                            Thread.sleep(waitInterval);
                        } catch (InterruptedException ignore) {
                        }

                        reTryCount--;
                    } 

                }
            } catch (Throwable t) {
                // the checker stops silently
            }
        }
    }
}
