/*
 * Accepts a JMX notification only when it is an MBeanServerNotification; every other notification
 * type is dropped before reaching the listener.
 */
package jeus.management.snmp.listener;

import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationFilter;

public class SnmpFilter implements NotificationFilter {

    public boolean isNotificationEnabled(Notification n) {
        if (!(n instanceof MBeanServerNotification)) {
            //not an MBeanServerNotification
            return false;
        }

        return true;
    }
}
