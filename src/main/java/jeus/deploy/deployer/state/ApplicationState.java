package jeus.deploy.deployer.state;

/**
 * The states an application passes through on a server, from installed to running and back.
 */
public enum ApplicationState {
    INSTALLED,
    DISTRIBUTING,
    DISTRIBUTED,
    STARTING,
    RUNNING,
    STOPPING,
    RETIRING,
    UNDISTRIBUTING
}
