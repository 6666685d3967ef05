/*
 * Tracks which other members of a group-membership cluster have a session manager ready, and tells
 * a listener when one becomes ready, reconnects or goes down. Membership notifications about other
 * members reach the inner SessionJoinChecker as JOIN, STOP or FAIL, and short text messages move
 * members to READY or JOIN. Comma-separated three-part messages go straight to the listener. The
 * checker keeps a status per member token and runs a daemon thread that probes joined members with
 * R? until they answer R!. It also schedules delayed timers that declare failed or stopped members
 * down unless they recover first.
 */
package jeus.sessionmanager.distributed.network.GMS;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.MessageListener;
import jeus.gms.listener.MessageNotification;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.net.impl.NodeInfo;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SessionClusterStatus;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

public class SessionGMSService implements MembershipListener, MessageListener, SessionClusterStatus{

	public static final String SESSION_CLUSTER_KEY = "DistributedSessionCluster";
	
	protected static final JeusLogger logger = Constants.SESSION_LOGGER;

	/**
	 * Wire messages: R? asks a member whether it is ready, R! answers it, and JNR reports a join;
	 * these are sent as the bytes of the strings.
	 */
	public static final String JoinNReadyMessage 	= "JNR";
	public static final String IamReady 					= "R!";
	public static final String AreYouReady				= "R?";
	public static final String ShutDownMessage 		= "Down";
	
	public static final int REMOVE_PREFIX_INT 					= 4097;
	
	public static final String GMS_REMOVE_MESSAGE 			= String.valueOf(REMOVE_PREFIX_INT);
	public static final String GMS_MESSAGE_SEPARATOR 		= ",";

	// source node info of the members that sent messages, by member token
	public static ConcurrentHashMap<String,NodeInfo> NODE_INFO_MAP = new ConcurrentHashMap<String,NodeInfo>();
	
	protected JeusGMS jeusGMS;
	protected String componentName;
	protected String serverToken;
	
	protected SessionGMSActiveEventListener activeEventListener;
	
	protected SessionJoinChecker clusterStatusChecker;

	Thread joinCheckerThread;
	
	/**
	 * The local member token comes from the GMS instance, and the checker starts with only that
	 * member known, already READY.
	 */
	public SessionGMSService(JeusGMS jeusGMS, String componentName, SessionGMSActiveEventListener listener
							                                                          , long failOverDelay, long restartDelay)  { 
		this.jeusGMS = jeusGMS;
		
		this.serverToken = jeusGMS.getMemberToken();
		this.componentName = componentName;
		
		this.clusterStatusChecker = new SessionJoinChecker(serverToken, failOverDelay, restartDelay);
		
		this.activeEventListener = listener;
	}
	
	/**
	 * Returns the fixed cluster key, not the componentName given to the constructor, which is the
	 * name sendMessage sends under.
	 */
	public String getComponentName() {
		return SESSION_CLUSTER_KEY;
	}

	/**
	 * Own messages are delivered back; processMessage drops them only after handling separated
	 * messages.
	 */
	public boolean ignoreLoopback() {
		return false;
	}
	
	public void processJoin(JoinNotification notification) {
		
		// Notifications about the local member are ignored by all three membership handlers.
		if(notification.getMemberToken().equals(this.serverToken)){
			return;
		}
		if(logger.isLoggable(JeusMessage_Session3._38101_LEVEL))
			logger.log(JeusMessage_Session3._38101_LEVEL, JeusMessage_Session3._38101, notification.getMemberToken());
		clusterStatusChecker.changeStatus(notification.getMemberToken(), JOIN);
	}
	
	public void processPlannedShutdown(PlannedShutdownNotification notification) {
	
		if(notification.getMemberToken().equals(this.serverToken)){
			return;
		}
		if(logger.isLoggable(JeusMessage_Session3._38103_LEVEL))
			logger.log(JeusMessage_Session3._38103_LEVEL, JeusMessage_Session3._38103, notification.getMemberToken());
		
		clusterStatusChecker.changeStatus(notification.getMemberToken(), STOP);
	}
	
	public void processFailure(FailureNotification notification) {
		
		if(notification.getMemberToken().equals(this.serverToken)){
			return;
		}
		if(logger.isLoggable(JeusMessage_Session3._38105_LEVEL))
			logger.log(JeusMessage_Session3._38105_LEVEL, JeusMessage_Session3._38105, notification.getMemberToken());
		
		clusterStatusChecker.changeStatus(notification.getMemberToken(), FAIL);
	
	}
	
	public void processMessage(MessageNotification notification) {
		
		String targetServer = notification.getMemberToken();
		// Bytes are decoded with the platform default charset, matching the getBytes calls in
		// sendMessage.
		String receiveMessage = new String(notification.getMessage());
				
		// separated messages go to the listener
		if( receiveMessage.contains(GMS_MESSAGE_SEPARATOR) ){
			
			// String.split drops trailing empty parts, so a,b,c gives three fields and is
			// forwarded, while a,b, gives two and is dropped; these messages reach the listener
			// even when they come from the local member.
			String[] message = receiveMessage.split(GMS_MESSAGE_SEPARATOR);
			final int RIGHT_MESSAGE_LENGTH = 3;
			
			if( message.length == RIGHT_MESSAGE_LENGTH ){
				activeEventListener.handleMessageFromGMS(message[0], message[1], message[2]);
			}
			return;
		}

		// not loop back
		if(targetServer.equals(serverToken)){
			return;
		}
		
		// The sender's node info is recorded in the shared static map for every non-separated
		// message from another member, whatever its text.
		NODE_INFO_MAP.put( targetServer, notification.getSourceNodeInfo());
		
		// An asking member is answered with R! and is itself marked READY, the same as a member
		// that answers.
		if(receiveMessage.equals(SessionGMSService.AreYouReady)) {  // R?
			sendMessage(notification.getMemberToken(), IamReady);				// R!
			clusterStatusChecker.changeStatus(notification.getMemberToken(), READY);
		}
		else if( receiveMessage.equals(IamReady)) {
			clusterStatusChecker.changeStatus(notification.getMemberToken(), READY);
		}
		else if(receiveMessage.equals(JoinNReadyMessage)){
			clusterStatusChecker.changeStatus(notification.getMemberToken(), JOIN);  // JNR
		}
	}

	public void sendMessage(String message) {
		sendMessage(null, message);
	}
	
	/**
	 * A null member broadcasts to the component; with no GMS instance, or on any Throwable while
	 * sending, this returns quietly, so callers get no sign of failure.
	 */
	public void sendMessage(String member, String message) {
		if(jeusGMS == null){
			return;
		}
		try {
			if(member == null){
				jeusGMS.sendMessage(componentName, message.getBytes());
			}
			else {
				jeusGMS.sendMessage(componentName, member, message.getBytes());
			}
		} catch (Throwable t) {
		}
	}  
	
	private void printLog(String member, String message, Boolean isSend) {
		logger.log("###############################################");
		if(isSend)
			logger.log("### "+ serverToken 	+ " ===> " + member		+ " : "+message+"[" + this.jeusGMS + "]");
		else
			logger.log("### "+ member 	+ " ===> " 	+ serverToken	+ " : "+message+"[" + this.jeusGMS + "]");
		logger.log("###############################################");
	}
	
	/**
	 * Keeps member statuses in a Hashtable and a list of joined members still awaiting a ready
	 * answer; every transition goes through changeStatus, which dispatches on the incoming event
	 * and the member's previous status.
	 */
	public class SessionJoinChecker implements Runnable, SessionClusterStatus {
	
		Hashtable<String, Integer> clusterStatus;
		
		List<String> checkList;
		
		/**
		 * Probe pacing: up to retryCount rounds of R? messages, waitInterval milliseconds apart,
		 * so a member that never answers is asked five times over about 25 seconds.
		 */
		long waitInterval = 5000L;
		int retryCount = 5;
		
		/**
		 * Delays in seconds before a FAIL or a DOWN member is declared down; the scheduled tasks
		 * pass them with TimeUnit.SECONDS.
		 */
		protected long failOverDelay;
		protected long restartDelay;
		protected AtomicBoolean isRunning = new AtomicBoolean( false );
		
		private SessionJoinChecker(String myServer, long failOverDelay, long restartDelay){
			
			this.failOverDelay = failOverDelay;
			this.restartDelay = restartDelay;
			
			this.clusterStatus = new Hashtable<String, Integer>();
			this.checkList = new ArrayList<String>();
			
			this.clusterStatus.put(myServer, READY);
		}
		
		/**
		 * Returns the status before this event, or NONE for an unknown member; an event other than
		 * the four handled ones changes nothing.
		 */
		public int changeStatus(String server, Integer status) {	// FAIL, STOP, JOIN, READY

			Integer beforeStatus = clusterStatus.get(server);
			
			if(beforeStatus == null){
				beforeStatus = NONE;
			}
			
			switch (status){ 
			case FAIL: 	setFailStatus(server, beforeStatus);	break;
			case JOIN: 			setJoinStatus(server, beforeStatus);	break;
			case READY: 	setReadyStatus(server, beforeStatus);	break;
			case STOP:  setStopStatus(server, beforeStatus);	break;
			}
			return beforeStatus;
		}
		
		/**
		 * Synchronized so that the put and the logged before and after values belong to one
		 * transition; setting a status a member already has is not logged.
		 */
		public synchronized void setStatus(String server, Integer status){
			
			Integer beforeStatus = clusterStatus.put(server, status);
			
			if(beforeStatus == null) {
				beforeStatus = NONE;
			}
			
			if(!status.equals(beforeStatus)){
				if(logger.isLoggable(JeusMessage_Session3._38201_LEVEL)){
					logger.log(JeusMessage_Session3._38201_LEVEL, JeusMessage_Session3._38201, server, STATUS[beforeStatus], STATUS[status]);
				}
			}
		}
		
		private void setJoinStatus(String server, Integer beforeStatus) {

			// A member already in REJOIN keeps it and is not re-added to the check list. Example:
			// a FAIL member that joins becomes REJOIN, and when it later answers R! the listener
			// gets onSessionManagerReconnect.
			if(beforeStatus == REJOIN){
				return;
			}
			// a join after status 3 or 5 becomes status 4, otherwise status 1
			if(beforeStatus == FAIL || beforeStatus == DOWN){
				setStatus(server, REJOIN);
			}
			else {
				setStatus(server, JOIN);
			}
			addCheckList(server);
			
		}


		private void addCheckList(String server) {
			
			// Duplicates are skipped, so each member is probed once per round.
			synchronized (checkList) {
				if(!checkList.contains(server) ){
					checkList.add(server);
				}
			}
			
			// This check runs under the same lock that run uses to clear isRunning, so a join
			// either finds a live checker or starts one. After the retry loop ends, isRunning
			// stays true, so the isAlive test is what lets a later join start a fresh thread.
			synchronized (isRunning) {
				if( clusterStatusChecker.needToCheckProcess() ){
					if( joinCheckerThread == null || !joinCheckerThread.isAlive() || !isRunning.get() ) {
						joinCheckerThread = new Thread(clusterStatusChecker);
						joinCheckerThread.setName("SessionManagerJoinChecker-Thread");
						joinCheckerThread.setDaemon(true);
						isRunning.compareAndSet(false, true);
						joinCheckerThread.start();
					}
				}
			}
			
		}

		private void removeJoinCheckList(String server) {
			synchronized (checkList) {
				if( checkList.contains(server) ){
					checkList.remove(server);
				}
			}
			
		}
	
		private void setReadyStatus(String server, Integer beforeStatus) {
			
			// A member that answered no longer needs probing; the ready callbacks fire only on the
			// first READY after a different status.
			removeJoinCheckList(server);
			
			setStatus(server, READY);
			
			if(beforeStatus == READY){
				return;
			}
			
			// once a member is ready, members still in status 3 or 5 are set to status 6
			Enumeration serverList = clusterStatus.keys();
			
			// Members still FAIL or DOWN become STOP without a callback, and their pending timers
			// then find STOP and do nothing.
			if( serverList != null ){
				while( serverList.hasMoreElements() ) {
					String serverName = (String)serverList.nextElement();
					if( clusterStatus.get(serverName) == FAIL 
											|| clusterStatus.get(serverName) == DOWN )
					{
						setStatus( serverName, STOP);
					}
				}
			}
			// Coming from FAIL, REJOIN or DOWN counts as a restart; any other previous status
			// counts as a first ready.
			if(beforeStatus == FAIL || beforeStatus == REJOIN 
										|| beforeStatus ==  DOWN) {
				// if previous server was restarted.
				activeEventListener.onSessionManagerReconnect( server );
			}
			else {
				activeEventListener.onSessionManagerReady( server );
			}
		}

		private void setFailStatus(String failServer, Integer beforeStatus) {
			
			removeJoinCheckList(failServer);

			// A FAIL after STOP is ignored, because the member is already treated as down.
			if(beforeStatus == STOP){
				return;
			}
			
			setStatus(failServer, FAIL);
			
			if(logger.isLoggable(JeusMessage_Session3._37050_LEVEL)){
				logger.log(JeusMessage_Session3._37050_LEVEL, JeusMessage_Session3._37050, failOverDelay);
			}
			
			ScheduledExecutor executor = ScheduledExecutor.getInstance();
			
			// The timer re-reads the status after failOverDelay seconds and acts only if it is
			// still FAIL; a READY or a join, which turns FAIL into REJOIN, cancels the down
			// report.
			executor.schedule(new Runnable() {

				public void run() {
					int status = clusterStatus.get( failServer );
							
					if( status == FAIL )
					{
						if(logger.isLoggable(JeusMessage_Session3._37052_LEVEL)){
							logger.log(JeusMessage_Session3._37052_LEVEL, JeusMessage_Session3._37052);
						}
						setStatus(failServer, STOP);
						activeEventListener.onSessionManagerDown( failServer );
					}
				}
			}, failOverDelay, TimeUnit.SECONDS);
		}
		

		private void setStopStatus(String server, Integer beforeStatus) {
			            
			removeJoinCheckList(server);
			
			if(beforeStatus == STOP){
				return;
			}
			
			// A planned shutdown is recorded as DOWN rather than STOP, so a join within the
			// restartDelay window turns it into REJOIN and suppresses the down callback.
			setStatus(server, DOWN);
			
			if(logger.isLoggable(JeusMessage_Session3._37051_LEVEL)){
				logger.log(JeusMessage_Session3._37051_LEVEL, JeusMessage_Session3._37051, restartDelay);
			}
			
			ScheduledExecutor executor = ScheduledExecutor.getInstance();
			
			executor.schedule(new Runnable() {
				
				public void run() {
					int status = clusterStatus.get(server);
					
					if(status == DOWN){
						if(logger.isLoggable(JeusMessage_Session3._37052_LEVEL)){
							logger.log(JeusMessage_Session3._37052_LEVEL, JeusMessage_Session3._37052);
						}
						setStatus(server, STOP);
						activeEventListener.onSessionManagerDown(server);
					}
				}
			}, restartDelay, TimeUnit.SECONDS );
			
		}

		/**
		 * True while any joined member still awaits an answer; the checker thread and addCheckList
		 * use it to decide whether probing continues.
		 */
		public synchronized boolean needToCheckProcess() {
			if(checkList.isEmpty()){
				return false;
			}
			else {
				return true;
			}
		}
		

		public void run() {
			
			try{
				// Each round returns early, clearing isRunning, once the list is empty. Otherwise
				// it probes every listed member while holding the checkList lock, so joins and
				// answers wait until that round's messages are sent.
				for(int reTryCount=retryCount; reTryCount>0; reTryCount--){
					List<String> currentCheckList;
					boolean needRun;

					synchronized (isRunning) {
						needRun = needToCheckProcess();
						
						if( !needRun){
							isRunning.compareAndSet( true, false);
							return;
						}
					}
					if(needRun){
						synchronized (checkList) {
							currentCheckList = checkList;
							for(String targetServer: currentCheckList){
								sendMessage(targetServer, AreYouReady);
							}
						}
						// An interrupt cuts the wait short and the next round starts.
						try {
							Thread.sleep(waitInterval);
						}
						catch(InterruptedException e){
						}
					}
				}
			}
			catch(Throwable t){
			}
		}
	}
}
