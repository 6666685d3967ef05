/*
 * Runs a background thread that receives service-metrics advisories for the clustered pool's
 * service and hands each parsed ONSRLBAdvisory to the clustered pool to update its RAC info. As
 * with the failover handler, isRunning starts false, so setRunning(true) must be called before
 * start().
 */
package jeus.jdbc.ons;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

import oracle.ons.Notification;
import oracle.ons.Subscriber;

public class ONSRLBAdvisoryHandler extends Thread {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc.ons");

	private final ClusteredConnectionPoolSupportingONS clusteredConnectionPoolSupportingONS;
	private final String clusteredConnectionPoolID;
	private volatile boolean isRunning;
	private final Subscriber subscriber;

	/**
	 * The constructor completes this prefix with the service name and a closing quote, e.g.
	 * service "sales" gives %"eventType=database/event/servicemetrics/sales".
	 */
	private static final String EVENT_TYPE_TO_SUBSCRIBE = "%\"eventType=database/event/servicemetrics/";
	private static final long subscribingTimeout = 30000;

	public ONSRLBAdvisoryHandler(ClusteredConnectionPoolSupportingONS clusteredConnectionPool, String clusteredConnectionPoolID) {
		this.clusteredConnectionPoolSupportingONS = clusteredConnectionPool;
		this.clusteredConnectionPoolID = clusteredConnectionPoolID;
		// The service name is read once here, so a later change to it does not change the
		// subscription.
		this.subscriber = new Subscriber(EVENT_TYPE_TO_SUBSCRIBE + clusteredConnectionPool.getServiceName() + "\"", "", subscribingTimeout);
	}

	@Override
	public void run() {
		Notification event;
		while (isRunning) {
			// A null result is skipped and the running flag is checked again.
			if ((event = subscriber.receive(true)) != null) {
				ONSRLBAdvisory onsRLBAdvisory = new ONSRLBAdvisory(event.type(), event.body());
				if (logger.isLoggable(JeusMessage_JDBC._491_LEVEL)) {
					logger.log(JeusMessage_JDBC._491_LEVEL, JeusMessage_JDBC._491, onsRLBAdvisory.toString());
				}
				handleEvent(onsRLBAdvisory);
			}
		}
	}

	private void handleEvent(ONSRLBAdvisory onsRLBAdvisory) {
		clusteredConnectionPoolSupportingONS.updateRACInfoFromONSRLBAdvisory(onsRLBAdvisory);
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public Subscriber getSubscriber() {
		return subscriber;
	}
}
