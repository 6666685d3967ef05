/*
 * Signals to a graceful undeployer, and the old deployer it retires.
 */
package jeus.deploy.deployer;

public interface GracefulUndeployer {

	void signalNoMoreAccess();

	void signalAllServerSideSessionsAreDestroyed();

	AbstractDeployer getOldDeployer();
}
