package jeus.management.enterprise.support;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * The delegate of a managed object that sends no notifications: it keeps no listener and drops
 * every notification. One instance serves all such objects.
 */
public class NullNotificationBroadcasterSupport extends NotificationBroadcasterSupport {
	/**
	 * The one shared instance; the private constructor keeps any other from being made.
	 */
	public static final NullNotificationBroadcasterSupport nullDelegate = new NullNotificationBroadcasterSupport();

	private NullNotificationBroadcasterSupport() {
	}

	/**
	 * Registration is dropped, so no listener is ever held or told anything.
	 */
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
	}

	public void sendNotification(Notification notification) {
	}
}
