/*
 * Names of deployment actions, kept as public static strings: distribute, undistribute, start,
 * stop, undeploy, redeploy and fetching the application list.
 */
package jeus.server.constant;

public class ServerActions {

	public static String DEPLOY_ACTION_DISTRIBUTE = "distribute";

	public static String DEPLOY_ACTION_UNDISTRIBUTE = "undistribute";

	public static String DEPLOY_ACTION_START = "start";

	public static String DEPLOY_ACTION_STOP = "stop";

	public static String DEPLOY_ACTION_UNDEPLOY = "undeploy";

	public static String DEPLOY_ACTION_REDEPLOY = "redeploy";

	public static String DEPLOY_ACTION_GETAPPLIST = "getApplicationList";
}
