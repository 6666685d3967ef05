/*
 * Holds the logger category names of the EJB module, each built from the "jeus.ejb" prefix, and
 * hands out JeusLogger instances by name.
 */
package jeus.ejb;

import jeus.util.logging.JeusLogger;

public class EJBLoggers {
	
	private static final String BASE = "jeus.ejb";

	public static final String NO_CATEGORY = BASE;
	
	// EJBEngine
	public static final String ENGINE = BASE + ".engine";
	
	// EJBClient
	public static final String CLIENT = BASE + ".client";
	
	// EJBDeployer
	public static final String DEPLOYMENT = BASE + ".deployment";
	
	// EJBContainer
	public static final String EMBED = BASE + ".embed";
	/**
	 * Nested under the deployment category.
	 */
	public static final String GENERATOR = BASE + ".deployment.generator";
	public static final String CONTAINER = BASE + ".container";
	public static final String SESSION_CONTAINER = BASE + ".container.session";
	public static final String SESSION_ASYNC = BASE + ".container.session.async";
	public static final String MDB_CONTAINER = BASE + ".container.mdb";
	public static final String ENTITY_CONTAINER = BASE + ".container.entity";
	
	// EJBServer
	public static final String RMI = BASE + ".rmi";
	public static final String IIOP = BASE + ".iiop";
	public static final String CLASSFTP = BASE + ".classftp";
	
	// EJBTimer
	public static final String TIMER = BASE + ".timer";
	/**
	 * Built from TIMER, so it reads "jeus.ejb.timer.schedule".
	 */
	public static final String TIMER_SCHEDULE = TIMER + ".schedule";
	public static final String TIMER_SERVICE = TIMER + ".service";
	
	// Connector
	public static final String CONNECTOR_INFLOW = BASE + ".connector";

	// EJBCompiler
	public static final String COMPILER = BASE +".compiler";

	
	/**
	 * Logger for the bare base category.
	 */
	public static final JeusLogger logger = getLogger(NO_CATEGORY);

	/**
	 * A thin wrapper over JeusLogger.getLogger; EJBEngine passes a literal name equal to ENGINE.
	 */
	public static JeusLogger getLogger(String name) {
		return JeusLogger.getLogger(name);
	}
}
