/*
 * Runs a background thread that takes ONS service and host notifications for one clustered pool
 * and marks that pool's component connection pools down or up. run() turns each received
 * Notification into an ONSFailoverEvent, logs it and passes it to handleEvent, which picks a
 * handler by event type and status. isRunning starts false, so setRunning(true) must come before
 * start() or run() returns at once. Setting it false stops the loop only after the current receive
 * call returns.
 */
package jeus.jdbc.ons;

import java.util.Set;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

import oracle.ons.Notification;
import oracle.ons.Subscriber;

public class ONSFailoverEventHandler extends Thread {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc.ons");

	private final ClusteredConnectionPoolSupportingONS clusteredConnectionPoolSupportingONS;
	private final String clusteredConnectionPoolID;
	/**
	 * Volatile so that a setRunning call from another thread is seen by the run loop.
	 */
	private volatile boolean isRunning;
	private final Subscriber subscriber;

	public ONSFailoverEventHandler(ClusteredConnectionPoolSupportingONS clusteredConnectionPool, String clusteredConnectionPoolID) {
		this.clusteredConnectionPoolSupportingONS = clusteredConnectionPool;
		this.clusteredConnectionPoolID = clusteredConnectionPoolID;
		// The filter accepts both the service and the host event types, so one subscriber serves
		// every handler below.
		this.subscriber = new Subscriber(EVENT_TYPE_TO_SUBSCRIBE, "", subscribingTimeout);
	}

	@Override
	public void run() {
		Notification event;
		while (isRunning) {
			// A null result is skipped and the loop goes back to check isRunning.
			if ((event = subscriber.receive(true)) != null) {
				ONSFailoverEvent onsFailoverEvent = new ONSFailoverEvent(event.type(), event.body());
				if (logger.isLoggable(JeusMessage_JDBC._491_LEVEL)) {
					logger.log(JeusMessage_JDBC._491_LEVEL, JeusMessage_JDBC._491, onsFailoverEvent.toString());
				}
				handleEvent(onsFailoverEvent);
			}
		}
	}

	/**
	 * Service events pass only when both the database unique name and the service name match the
	 * clustered pool, compared without case; host events need no such match.
	 */
	private void handleEvent(ONSFailoverEvent onsFailoverEvent) {
		String type = onsFailoverEvent.getType();
		String status = onsFailoverEvent.getStatus();
		String serviceName = onsFailoverEvent.getServiceName();
		String dbUniqueName = onsFailoverEvent.getDbUniqueName();

		String currentServiceName = clusteredConnectionPoolSupportingONS.getServiceName();
		String currentDBUniqueName = clusteredConnectionPoolSupportingONS.getDbUniqueName();

		if (SERVICE_EVENT_TYPE.equalsIgnoreCase(type)) {
			// A missing or different database unique name drops the event after logging, e.g.
			// event "db2" against pool "DB1".
			if ((dbUniqueName == null || !dbUniqueName.equalsIgnoreCase(currentDBUniqueName))) {
				if (logger.isLoggable(JeusMessage_JDBC._492_LEVEL)) {
					logger.log(JeusMessage_JDBC._492_LEVEL, JeusMessage_JDBC._492, dbUniqueName, currentDBUniqueName, clusteredConnectionPoolID);
				}
				return;
			}
			if ((serviceName == null || !serviceName.equalsIgnoreCase(currentServiceName))) {
				if (logger.isLoggable(JeusMessage_JDBC._493_LEVEL)) {
					logger.log(JeusMessage_JDBC._493_LEVEL, JeusMessage_JDBC._493, serviceName, currentServiceName, clusteredConnectionPoolID);
				}
				return;
			}
			// Down, not_restarting and restart_failed all take a component pool down; any other
			// status is only logged.
			if ((status.equalsIgnoreCase(SERVICE_EVENT_DOWN) || status.equalsIgnoreCase(SERVICE_EVENT_NOT_RESTARTING) || status.equalsIgnoreCase(SERVICE_EVENT_RESTART_FAILED))) {
				handleServiceDownEvent(onsFailoverEvent);
			} else if (status.equalsIgnoreCase(SERVICE_EVENT_UP)) {
				handleServiceUpEvent(onsFailoverEvent);
			} else {
				if (logger.isLoggable(JeusMessage_JDBC._498_LEVEL)) {
					logger.log(JeusMessage_JDBC._498_LEVEL, JeusMessage_JDBC._498, onsFailoverEvent.toString());
				}
			}
		} else if (HOST_EVENT_TYPE.equalsIgnoreCase(type)) {
			if (status.equalsIgnoreCase(HOST_EVENT_NODE_DOWN)) {
				handleHostDownEvent(onsFailoverEvent);
			}
		}
	}

	/**
	 * Resolves the event's instance name to a component data source ID; an unknown instance or an
	 * unregistered pool makes the event a no-op. Only reason "user" passes true to
	 * handleDownEvent.
	 */
	private void handleServiceDownEvent(ONSFailoverEvent onsFailoverEvent) {
		String componentDataSourceID = clusteredConnectionPoolSupportingONS.getComponentDataSourceIDFromInstanceName(onsFailoverEvent.getInstanceName());

		if (componentDataSourceID != null) {
			ConnectionPoolImpl connectionPool = ConnectionPoolManager.getConnectionPool(componentDataSourceID);

			if (connectionPool != null) {
				if (SERVICE_EVENT_REASON_USER.equalsIgnoreCase(onsFailoverEvent.getReason())) {
					connectionPool.handleDownEvent(true);
				} else {
					connectionPool.handleDownEvent(false);
				}
			}
		}
	}

	/**
	 * An up event for an instance with no mapped component data source asks the clustered pool to
	 * recompose its RAC info for that instance instead.
	 */
	private void handleServiceUpEvent(ONSFailoverEvent onsFailoverEvent) {
		String componentDataSourceID = clusteredConnectionPoolSupportingONS.getComponentDataSourceIDFromInstanceName(onsFailoverEvent.getInstanceName());
		if (componentDataSourceID != null) {
			ConnectionPoolImpl connectionPool = ConnectionPoolManager.getConnectionPool(componentDataSourceID);

			if (connectionPool != null) {
				connectionPool.handleUpEvent();
			}
		} else {
			clusteredConnectionPoolSupportingONS.recomposeComponentDataSourceRACInfoNotInitialized(onsFailoverEvent.getInstanceName());
		}
	}

	/**
	 * Every component pool on the named host is taken down with false, so host events are never
	 * treated as user-initiated.
	 */
	private void handleHostDownEvent(ONSFailoverEvent onsFailoverEvent) {
		Set<String> componentDataSourceIDList = clusteredConnectionPoolSupportingONS.getComponentDataSourceIDSetFromHostName(onsFailoverEvent.getHostName());
		for (String componentDataSourceID : componentDataSourceIDList) {
			ConnectionPoolImpl connectionPool = ConnectionPoolManager.getConnectionPool(componentDataSourceID);
			if (connectionPool != null) {
				connectionPool.handleDownEvent(false);
			}
		}
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public Subscriber getSubscriber() {
		return subscriber;
	}

	public static final String SERVICE_EVENT_TYPE = "database/event/service";
	public static final String SERVICE_EVENT_DOWN = "down";
	public static final String SERVICE_EVENT_NOT_RESTARTING = "not_restarting";
	public static final String SERVICE_EVENT_RESTART_FAILED = "restart_failed";
	public static final String SERVICE_EVENT_UP = "up";
	public static final String SERVICE_EVENT_REASON_USER = "user";
	public static final String HOST_EVENT_TYPE = "database/event/host";
	public static final String HOST_EVENT_NODE_DOWN = "nodedown";
	/**
	 * Builds the filter (%"eventType=database/event/service")|(%"eventType=database/event/host")
	 * from the two type constants.
	 */
	private static final String EVENT_TYPE_TO_SUBSCRIBE = "(%\"eventType=" + SERVICE_EVENT_TYPE + "\")|(%\"eventType=" + HOST_EVENT_TYPE + "\")";
	private static final long subscribingTimeout = 30000;
}
