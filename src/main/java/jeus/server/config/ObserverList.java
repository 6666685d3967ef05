package jeus.server.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.server.config.util.QueryFactory;

/**
 * The patterns of the queries that the configuration observers watch. The change detector
 * compares the old and new domain configuration only down to these queries; a change below one
 * of them is reported as a change of that query.
 */
public class ObserverList {
    /**
     * Placeholder for any id, so each entry is a pattern rather than one concrete element.
     */
    private static final String ID = "%s";

    private static final List<String> queries;

    static {
        List<String> list = new ArrayList<String>();

        // domain
        list.add("");
        list.add(QueryFactory.getApplicationRepositoryList());
        list.add("lifecycleInvocation");
        // List queries are paired with a per-element query that selects one element by its key
        // property.
        list.add("lifecycleInvocation.{? className == '" + ID + "' }");
        list.add("securityManager");
        list.add(QueryFactory.getSecurityDomainListQuery());
        list.add("serverTemplates.serverTemplate");
        list.add("serverTemplates.serverTemplate.{? name == '" + ID + "' }");

        // servers
        String server = QueryFactory.getServer(ID);
        list.add(QueryFactory.getServerList());
        list.add(server);
        list.add(server + ".nodeName");
        list.add(server + ".listeners");
        list.add(server + ".systemLogging");
        // Takes two ids, each left as the placeholder.
        list.add(QueryFactory.getSystemLogging(ID, ID));
        list.add(QueryFactory.getLogHandlerList(ID, ID));
        list.add(QueryFactory.getUserLogHandlerList(ID));
        list.add(server + ".lifecycleInvocation");
        list.add(server + ".lifecycleInvocation.{? className == '" + ID + "' }");
        list.add(server + QueryFactory.getEjbEngine());
        list.add(server + QueryFactory.getActiveManagement());
        list.add(server + ".tmConfig");
        list.add(server + ".scheduler");
        list.add(server + ".systemThreadPool");
        list.add(QueryFactory.getDataSourcesInServer(ID));

        // clusters
        list.add(QueryFactory.getClusterList());
        list.add(QueryFactory.getCluster(ID));
        list.add(QueryFactory.getClusterServerList(ID));
        list.add(QueryFactory.getCluster(ID) + ".lifecycleInvocation");
        list.add(QueryFactory.getCluster(ID) + ".lifecycleInvocation.{? className == '" + ID + "' }");
        list.add(QueryFactory.getDataSourcesInCluster(ID));

        // resources
        list.add(QueryFactory.getDatabaseList());
        list.add(QueryFactory.getDatabase(ID));
        list.add(QueryFactory.getConnectionPool(ID));
        list.add(QueryFactory.getClusterDsList());
        list.add(QueryFactory.getClusterDs(ID));
        list.add("resources.externalSource.connector");
        list.add(QueryFactory.getConnectorSource(ID));

        // applications and libraries
        list.add(QueryFactory.getDeployedApplicationList());
        list.add(QueryFactory.getApplicationPath(ID));
        list.add(QueryFactory.getDeploymentPlan(ID));
        // Both flag forms are listed, so targets are watched under either query.
        list.add(QueryFactory.getTargetsOfDeployedApplication(ID, false));
        list.add(QueryFactory.getTargetsOfDeployedApplication(ID, true));
        list.add(QueryFactory.getDeployedLibraryList());
        list.add(QueryFactory.getTargetsOfDeployedLibrary(ID, ID, false));
        list.add(QueryFactory.getTargetsOfDeployedLibrary(ID, ID, true));

        // Unmodifiable, so all callers share one list and none can change it.
        queries = Collections.unmodifiableList(list);
    }

    public static List<String> getObserverQueries() {
        return queries;
    }
}
