/*
 * Receives cluster messages for the cluster-wide EJB timer service and turns each payload back
 * into a ClusterWideTimerMessage. If the timer's module id matches this listener's, it hands the
 * message and the sending member's name to the current timer executor for scheduling. Each
 * listener is bound to a single module id.
 */
package jeus.ejb.timer.cluster;

import jeus.ejb.timer.EJBTimerExecutor;
import jeus.scf.event.UserMessage;
import jeus.scf.listener.MessageListener;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB4;

public class ClusterWideTimerMessageListener implements MessageListener {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer.service");

	private final String moduleId;

	public ClusterWideTimerMessageListener(String moduleId) {
		assert (moduleId != null);
		this.moduleId = moduleId;
	}

	public String getComponentName() {
		return "EJBClusterWideTimerService";
	}

	public void onMessage(UserMessage message) {
		try {
			ClusterWideTimerMessage timerMsg = (ClusterWideTimerMessage) new Serializer().deserialize(message.getMessage());

			// Only timers belonging to this listener's module are scheduled here
			if (moduleId.equals(timerMsg.getTimerHandleImpl().getModuleId())) {
				EJBTimerExecutor.currentTimerExecutor().scheduleClusterWideTimer(timerMsg, message.getConcerned().getName());
			}
		} catch (Throwable th) {
			// Any failure, including a payload that is not a serialized ClusterWideTimerMessage,
			// is only logged here and never rethrown from onMessage.
			if (logger.isLoggable(JeusMessage_EJB4._3017_LEVEL)) {
				logger.log(JeusMessage_EJB4._3017_LEVEL, JeusMessage_EJB4._3017, th);
			}
		}
	}

	public String toString() {
		return "ClusterWideTimerMessageListener[module=" + moduleId + "]";
	}
}
