package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * Properties of the deployment of applications.
 */
public class JeusAppProperties extends JeusProperties {
	/**
	 * Deployments made at run time are written to the domain's configuration.
	 */
	public static final boolean PERSISTENT_DEPLOY = getBooleanSystemProperty("jeus.app.persistentDeploy", true);

	/**
	 * Seconds to wait for requests to finish at a graceful undeployment.
	 */
	public static final int DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT = getIntSystemProperty("jeus.app.gracefulUndeploymentTimeout", 30);

	/**
	 * Every value here is read once, when the class initialises; setting the property later
	 * changes nothing. Only "true", in any case, turns this on: "yes" reads as false.
	 */
	public static final boolean CONCURRENT_RUNTIME_DEPLOY = getBooleanSystemProperty("jeus.app.concurrentRuntimeDeploy", false);

	public static final boolean CONCURRENT_BOOT_DEPLOY = getBooleanSystemProperty("jeus.app.concurrentBootDeploy", false);

	/**
	 * A value that is empty or no number gives the default.
	 */
	public static final int EJB_REMOTE_COMPILE_WAIT_COUNT = getIntSystemProperty("jeus.app.ejb.remoteCompileWaitCount", 60);

	public static final long EJB_REMOTE_COMPILE_FLUSH_PERIOD = getLongSystemProperty("jeus.app.ejb.remoteCompileFlushPeriod", 1000L);

	/**
	 * Null when the property is not given; APP_COMPILE_ARGS is split from this one.
	 */
	public static final String APP_COMPILER_CLASSPATH = getSystemProperty("jeus.app.compiler.classpath");

	public static final String APP_COMPILER_OPTION = getSystemProperty("jeus.app.compiler.option");

	/**
	 * "batch" compiles all sources of an application in one run.
	 */
	public static final String APP_COMPILER_MODE = getSystemProperty("jeus.app.compiler.mode", "batch");

	/**
	 * On by default; an empty value also keeps the default.
	 */
	public static final boolean ENABLE_IMPLICIT_BEAN_ARCHIVE = getBooleanSystemProperty("jeus.app.enableImplicitBeanArchive", true);

	/**
	 * Remove the deployed image of an application when it is undeployed.
	 */
	public static final boolean CLEANUP_DEPLOYED_IMAGE = getBooleanSystemProperty("jeus.app.cleanupDeployedImage", true);
}
