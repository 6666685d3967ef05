package jeus.management.j2ee;

import javax.management.Notification;

/**
 * A notification of a managed object: its state changes and the events of its deployment,
 * containers and engines.
 */
public class J2eeNotificationImpl extends Notification {
	private static final long serialVersionUID = 1L;

	/**
	 * The class name that the notification infos of the MBeans give.
	 */
	public static final String NOTIFICIATION_CLASS_NAME = J2eeNotificationImpl.class.getName();

	/**
	 * The caller supplies the sequence number and time stamp; nothing here assigns or orders them.
	 */
	public J2eeNotificationImpl(String type, Object source, long sequenceNumber, long timeStamp, String message) {
		super(type, source, sequenceNumber, timeStamp, message);
	}
}
