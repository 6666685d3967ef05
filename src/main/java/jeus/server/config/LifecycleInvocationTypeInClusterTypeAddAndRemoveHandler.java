/*
 * Adds and removes lifecycle invocations in one named cluster's lifecycleInvocation list, keyed by
 * class name. Both operations act only when the current server belongs to that cluster; on any
 * other server they report an empty result and change nothing. On a member server, an addition
 * registers an observer for the new entry and is reported as pending, and a removal unregisters
 * the entry's query and is reported as activated.
 */
package jeus.server.config;

import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;

public class LifecycleInvocationTypeInClusterTypeAddAndRemoveHandler extends AbstractSimpleAddAndRemoveHandler<LifecycleInvocationType> {
    public static final String QUERY_FORMAT = "clusters.cluster.{? name == '%s' }.lifecycleInvocation";
    protected static final String SUBQUERY_FORMAT = "{? className == '%s' }";

    private String clusterName;

    public LifecycleInvocationTypeInClusterTypeAddAndRemoveHandler(String clusterName) {
        // The cluster name fills the base list query and is also kept for the membership checks
        // below.
        super(QUERY_FORMAT, SUBQUERY_FORMAT, clusterName);
        this.clusterName = clusterName;
    }

    @Override
    public String getId() {
        return "className";
    }

    @Override
    protected ConfigurationChange.RESULT doAdd(Observable observable, String id, LifecycleInvocationType target) {
        // Example: a handler for cluster c1 running on a server of cluster c2 returns EMPTY
        // without registering anything.
        if (!clusterName.equals(JeusEnvironment.currentServerContext().getClusterName())) {
            return ConfigurationChange.RESULT.EMPTY;
        }
        observable.add(new LifecycleInvocationTypeObserver("clusters.cluster.{? name == '%s' }.lifecycleInvocation.{? className == '%s' }", clusterName, id));
        return ConfigurationChange.RESULT.PENDING;
    }

    @Override
    protected ConfigurationChange.RESULT doRemove(Observable observable, String id, LifecycleInvocationType target) {
        // The same membership check guards removal, so only members of this cluster drop the
        // entry's query.
        if (!clusterName.equals(JeusEnvironment.currentServerContext().getClusterName())) {
            return ConfigurationChange.RESULT.EMPTY;
        }
        observable.remove(String.format(subQuery, id));
        return ConfigurationChange.RESULT.ACTIVATED;
    }
}
