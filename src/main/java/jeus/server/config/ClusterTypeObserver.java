/*
 * Tracks changes to one cluster's descriptor and applies the few that can take effect on a running
 * server. update compares the old and new ClusterType over the sub-queries set in the constructor
 * and ignores the addition or deletion of the whole cluster. It acts only when the current server
 * is listed in the new cluster's servers. Each changed sub-query gets a child change under one
 * cluster-level change added to the observable's root change. useMEJB and classFtp start or stop a
 * service and update the runtime object, jmsResource and server-name changes are activated
 * directly, and any other change is left pending.
 */
package jeus.server.config;

import java.util.Map;

import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.ClassFTPService;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;

/**
 * An observer used to track changes in cluster descriptors that are not part of observers below clusterType.
 * (e.g., balancer, resources, etc. that are not cluster subgroups, children, etc.)
 */
public class ClusterTypeObserver extends AbstractModifyObserver implements Observer<ClusterType> {
    private String clusterName;

    public ClusterTypeObserver(String clusterName) {
        this.clusterName = clusterName;
        // queries is inherited; CLUSTER_SUBS fixes which sub-paths trackingChanges compares for
        // this cluster.
        this.queries = QueryFactory.CLUSTER_SUBS;
    }

    @Override
    public String getQuery() {
        // The same query both keys the recorded change and locates the runtime cluster object read
        // from the observable's root.
        return QueryFactory.getCluster(clusterName);
    }

    /**
     * Creates the change for this cluster and adds it to the root change.
     *
     * @param observable
     * @param oldValue
     * @param newValue
     * @param resultJaxb
     * @return
     */
    @Override
    protected ConfigurationChange getObserverConfigurationChange(Observable observable, Object oldValue,
                                                                 Object newValue, Object resultJaxb) {
        ConfigurationChange rootChange = observable.getChange();

        // serverName is an inherited field, not the cluster name; the change itself is keyed by
        // the cluster query.
        ConfigurationChange observerChange = new ConfigurationChange(getQuery(), serverName, true);
        observerChange.setValues(oldValue, newValue, resultJaxb);
        rootChange.addChildChange(observerChange);
        return observerChange;
    }

    @Override
    public void update(Observable observable, ClusterType oldValue, ClusterType newValue) {
        // The map holds one entry per changed sub-query plus "_this_" for the cluster as a whole;
        // a null entry for a query means it did not change and is skipped below.
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, queries);

        Modify rootChange = changes.get("_this_");
        if (rootChange instanceof Add || rootChange instanceof Delete) {
            // Addition and deletion of the cluster itself are not handled here.
            return;
        }

        String myServer = JeusEnvironment.getCurrentServerName();
        ClusterServersType serversInCluster = newValue.getServers();
        // Membership is judged on the new server list, so a server added to the cluster in the
        // same change counts as a member and one just removed does not, and then nothing at all is
        // recorded.
        boolean myServerInThis = serversInCluster != null && serversInCluster.getServerName() != null
                && serversInCluster.getServerName().contains(myServer);

        // Dynamic settings are written onto this runtime object only after their service call
        // succeeds, so on failure it keeps the old value.
        ClusterType resultJaxb = (ClusterType) Utils.read(observable.getRootObject(), getQuery());
        ConfigurationChange clusterChange = null;
        // changes are recorded only when the current server belongs to the cluster
        if (myServerInThis) {
            // clusterChange stays null for non-members, but the loop below also requires
            // membership, so no child change is ever made under a null parent.
            clusterChange = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
        }
        for (String query : getQueries()) {
            Modify modify = changes.get(query);
            if (modify != null && myServerInThis) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            this.getClass().getSimpleName(), modify);

                ConfigurationChange childChange = getObserverChildConfigurationChange(clusterChange, query);

                Server serverInstance = Server.getInstance();
                if (query.equals("useMEJB")) {
                    Object newBool = modify.getNewValue();
                    boolean newUseMEJB;
                    // a removed value falls back to the default
                    if (newBool == null) {
                        // A null new value means the element was removed, so the field's declared
                        // default decides; a default of false would shut the MEJB down.
                        newUseMEJB = XmlUtils.getDefaultValue(resultJaxb.getClass(), "useMEJB", Boolean.class);
                    } else {
                        newUseMEJB = (Boolean) newBool;
                    }
                    if (newUseMEJB) {
                        try {
                            serverInstance.startupMEJB();
                            resultJaxb.setUseMEJB(true);
                            activate(modify, childChange);
                        } catch (Exception e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Deploying the MEJB failed. Unable to enable useMEJB.", e);
                            // resultJaxb is left unchanged here, so the runtime still reports the
                            // old useMEJB while the change waits as pending.
                            pending(modify, childChange);
                        }
                    } else {
                        try {
                            serverInstance.shutdownMEJB();
                            resultJaxb.setUseMEJB(false);
                            activate(modify, childChange);
                        } catch (Exception e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Undeploying the MEJB failed. Unable to disable useMEJB.", e);
                            pending(modify, childChange);
                        }
                    }
                } else if (query.equals("classFtp")) {
                    Object newBool = modify.getNewValue();
                    boolean newClassFtp;
                    // a removed value falls back to the default
                    if (newBool == null) {
                        // Same fallback as useMEJB: a removed classFtp takes the field's declared
                        // default.
                        newClassFtp = XmlUtils.getDefaultValue(resultJaxb.getClass(), "classFtp", Boolean.class);
                    } else {
                        newClassFtp = (Boolean) newBool;
                    }
                    if (newClassFtp) {
                        try {
                            serverInstance.startJeusService(ClassFTPService.class.getName());
                            resultJaxb.setClassFtp(true);
                            activate(modify, childChange);
                        } catch (JeusServerException e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Starting the class ftp service failed.", e);
                            pending(modify, childChange);
                        }
                    } else {
                        try {
                            serverInstance.stopJeusLifeCycleService(ClassFTPService.class.getName());
                            resultJaxb.setClassFtp(false);
                            activate(modify, childChange);
                        } catch (JeusServerException e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Stopping the class ftp service failed.", e);
                            pending(modify, childChange);
                        }
                    }
                } else if (query.equals("jmsResource") || query.equals("servers.serverName")) {
                    // No runtime action is taken for these two queries in this observer; the
                    // change is only marked as activated.
                    activate(modify, childChange);
                } else { // not a dynamic configuration
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                "This is not a dynamic configuration.");
                    // Every other changed sub-query is logged as not dynamic and recorded as
                    // pending instead of being applied.
                    pending(modify, childChange);
                }
            }
        }

    }
}
