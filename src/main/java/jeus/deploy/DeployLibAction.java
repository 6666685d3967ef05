/*
 * Library deployment operations, each with a lowercase action string; DeployLibToServerTask
 * switches on the constant.
 */
package jeus.deploy;

public enum DeployLibAction {
	DISTRIBUTE("distribute"),
	UNDISTRIBUTE("undistribute"),
	REDEPLOY("redeploy");

	private final String action;

	DeployLibAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
