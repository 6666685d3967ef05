package jeus.management.enterprise.support;

/**
 * Keeps the notification listeners of a managed object and sends its notifications to them.
 */
public class NotificationBroadcasterSupport extends javax.management.NotificationBroadcasterSupport {
}
