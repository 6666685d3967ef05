package jeus.application.das.status;

/**
 * The domain-wide status of an application as the domain admin server tracks it, from
 * installing through running to uninstalled.
 */
public enum DASApplicationStatus {
    /**
     * Declaration order fixes ordinal() and compareTo; add new states where they belong.
     */
    INSTALLING,
    INSTALLED,
    DISTRIBUTING,
    DISTRIBUTED,
    STARTING,
    RUNNING,
    DEPLOYED,
    STOPPING,
    UNDISTRIBUTING,
    UNINSTALLING,
    UNINSTALLED
}
