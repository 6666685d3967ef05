/*
 * Keeps one cluster's runtime data-source list in step with edits to that cluster's data-sources
 * element, and records the result for each added or removed id as a child of the observable's
 * change. The constructor fixes the cluster name and the query path. update diffs the old and new
 * lists with two helper methods, then handles the added ids and after that the removed ids. For
 * each id it checks the runtime domain descriptor and the current server's name to decide whether
 * to register or unregister a database or cluster-ds through JDBCResourceService, or only to
 * update the runtime list. Each per-id change ends ACTIVATED or PENDING.
 */
package jeus.server.config;

import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JDBCResourceService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DataSourcesType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * The position string lists the database and cluster-ds configuration paths after a before:
 * prefix, separated by a pipe, as an ordering hint for the observer framework.
 */
@Order(position = "before:resources.dataSource.database|resources.dataSource.clusterDs")
public class DataSourceInClusterAddRemoveObserver implements Observer<DataSourcesType> {
    /**
     * Name of the cluster whose data-sources element is observed; update compares it with the
     * current server's cluster to decide whether JDBC resources are processed on this server.
     */
    String clusterName;
    /**
     * Path built once from clusterName; getQuery returns it, update uses it to read the runtime
     * data-sources element, and it is the key of every change this observer records.
     */
    String query;

    public DataSourceInClusterAddRemoveObserver(String clusterName) {
        this.clusterName = clusterName;
        // The query is fixed here, so getQuery keeps the path built from the name given to the
        // constructor even if clusterName is later reassigned.
        query = QueryFactory.getDataSourcesInCluster(clusterName);
    }

    @Override
    public String getQuery() {
        return query;
    }

    private DatabaseType getDatabaseType(String dataSourceID, Observable observable) {
        // Looks the id up as a database definition in the observable's root object; update treats
        // null as "not a database" and then tries getClusterDsType.
        return (DatabaseType) Utils.read(observable.getRootObject(), QueryFactory.getDatabase(dataSourceID));
    }

    private ClusterDsType getClusterDsType(String dataSourceID, Observable observable) {
        // Same lookup for a cluster-ds definition; null from both lookups is how update detects an
        // id with no matching definition.
        return (ClusterDsType) Utils.read(observable.getRootObject(), QueryFactory.getClusterDs(dataSourceID));
    }

    /**
     * Checks whether the given data-source is also targeted directly at the current server.
     * @param dataSourceID JDBC data-source id
     * @return true if the given JDBC data-source is target JDBC data-source of current server.
     */
    private boolean isTargetDataSourceOfServer(String dataSourceID) {
        ServerType serverTypeRuntime =
                JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getServerType(JeusEnvironment
                        .getCurrentServerName());
        // Returns false when the current server has no runtime entry or no data-sources element,
        // so a missing server entry counts as not directly targeted.
        if (serverTypeRuntime != null &&
                serverTypeRuntime.isSetDataSources() &&
                serverTypeRuntime.getDataSources().getDataSource().contains(dataSourceID)) {
            return true;
        }
        return false;
    }

    /**
     * Both directions are handled per call: added data-sources are processed first, then removed
     * data-sources in the same update.
     */
    @Override
    public void update(Observable observable, DataSourcesType oldValue, DataSourcesType newValue) {
        // Read once and used by both passes: the add pass may attach a new data-sources element to
        // it, and the remove pass may clear that element.
        ClusterType clusterTypeRuntime = (ClusterType) Utils.read(observable.getRootObject(), QueryFactory.getCluster(clusterName));

        /*
         * Added data-sources: if the current server belongs to this cluster and the data-source
         * is not already targeted at the server directly, the database or cluster-ds is processed
         * and the data-source is added to the runtime cluster configuration.
         */
        List <String> addedDataSourceList = getAddedDataSourceList(oldValue, newValue);
        // Both lists come from the old and new values before any runtime change; for example, old
        // [a, b] and new [b, c] give added [c] and removed [a].
        List <String> removedDataSourceList = getRemovedDataSourceList(oldValue, newValue);

        if (! addedDataSourceList.isEmpty()) {
            // One parent change groups all per-id add changes, and it is attached to the
            // observable's change only when at least one id was added.
            ConfigurationChange dataSourcesTypeConfigurationChange = new ConfigurationChange(getQuery());
            observable.getChange().addChildChange(dataSourcesTypeConfigurationChange);

            DataSourcesType dataSourcesTypeRuntime = (DataSourcesType) Utils.read(observable.getRootObject(), getQuery());

            // When the cluster has no data-sources element yet, an empty one is created and
            // attached, so the loop below always has a list to add to.
            if (dataSourcesTypeRuntime == null) {
                dataSourcesTypeRuntime = ObjectFactoryHelper.getJeusDDObjectFactory().createDataSourcesType();

                clusterTypeRuntime.setDataSources(dataSourcesTypeRuntime);
            }

            // Ids are handled in the order of the new value, and each one gets its own child
            // change.
            for (String dataSourceID : addedDataSourceList) {
                if (logger.isLoggable(JeusMessage_Configuration._415_LEVEL)) {
                    logger.log(JeusMessage_Configuration._415_LEVEL, JeusMessage_Configuration._415, getClass().getSimpleName(), JeusMessage_Configuration._416, dataSourceID);
                }

                // Each added id gets a child change keyed by the query and the id, so the result
                // shows which ids ended ACTIVATED and which PENDING.
                ConfigurationChange dataSourceConfigurationChange = new ConfigurationChange(getQuery(), dataSourceID);
                dataSourcesTypeConfigurationChange.addChildChange(dataSourceConfigurationChange);

                // Only data-sources whose modify observers are registered can be processed
                boolean processPossible = false;

                // A connection pool entry with a database modify observer is checked first; only
                // when that check fails is a cluster-ds entry with its modify observer checked. An
                // id registered in neither way goes to the PENDING branch at the end of the loop.
                if (JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceID) != null &&
                        JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceID).getDatabaseTypeModifyObserver() != null) {
                    processPossible = true;
                } else if (JDBCResourceService.getInstance().getClusterDsInfo(dataSourceID) != null &&
                        JDBCResourceService.getInstance().getClusterDsInfo(dataSourceID).getClusterDSTypeModifyObserver() != null) {
                    processPossible = true;
                }

                if (processPossible) {
                /*
                 * If the current server is a direct target of the data-source or not a member of this cluster,
                 * the change is only recorded and marked ACTIVATED. Otherwise the data-source is processed,
                 * and the change is marked PENDING if that fails.
                 */
                if (!dataSourcesTypeRuntime.getDataSource().contains(dataSourceID)) {
                    // A server that lists the id among its own data-sources goes to the else
                    // branch below: the id is logged, recorded ACTIVATED and added to the cluster
                    // list without any call to JDBCResourceService.
                    if (!isTargetDataSourceOfServer(dataSourceID)) {
                        // Compares this cluster with the current server's cluster in the runtime
                        // domain descriptor; only a member server registers the JDBC resource
                        // itself, and other servers only record the id.
                        if (clusterName.equals(JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor()
                                                                    .getClusterNameOf(JeusEnvironment.getCurrentServerName()))) {
                            // A database definition is tried before a cluster-ds definition; the
                            // first non-null one decides which JDBCResourceService method runs.
                            DatabaseType databaseType = getDatabaseType(dataSourceID, observable);

                            if (databaseType != null) {
                                try {
                                    JDBCResourceService.getInstance().processDatabaseTypeOnAdd(databaseType);
                                    // The third value matches whether the runtime list holds the
                                    // id after this step: it is the id on success, and null on the
                                    // failure path below, where the id is left out.
                                    dataSourceConfigurationChange.setValues(null, dataSourceID, dataSourceID);
                                    dataSourceConfigurationChange.setActivated();

                                    if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                        logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._416, dataSourceID);
                                    }

                                    // The id is added to the runtime list only after processing
                                    // succeeds, so a failed add leaves the list unchanged and the
                                    // change PENDING.
                                    dataSourcesTypeRuntime.getDataSource().add(dataSourceID);
                                } catch (DBDataSourceException dbDataSourceException) {
                                    // On failure the exception is logged with the id and the id is
                                    // not added, so the runtime list keeps its earlier contents.
                                    dataSourceConfigurationChange.setValues(null, dataSourceID, null);
                                    dataSourceConfigurationChange.setPending();

                                    if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                                        logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419, JeusMessage_Configuration._416, dataSourceID,
                                                dbDataSourceException);
                                    }
                                }
                            } else {
                                ClusterDsType clusterDsType = getClusterDsType(dataSourceID, observable);

                                if (clusterDsType != null) {
                                    try {
                                        // The cluster-ds path follows the database path: success
                                        // marks the change ACTIVATED and adds the id, and a
                                        // DBDataSourceException marks it PENDING and leaves the
                                        // list alone.
                                        JDBCResourceService.getInstance().processClusterDsTypeOnAdd(clusterDsType);
                                        dataSourceConfigurationChange.setValues(null, dataSourceID, dataSourceID);
                                        dataSourceConfigurationChange.setActivated();

                                        if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                            logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._416, dataSourceID);
                                        }

                                        dataSourcesTypeRuntime.getDataSource().add(dataSourceID);
                                    } catch (DBDataSourceException dbDataSourceException) {
                                        dataSourceConfigurationChange.setValues(null, dataSourceID, null);
                                        dataSourceConfigurationChange.setPending();

                                        if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                                            logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419, JeusMessage_Configuration._416, dataSourceID,
                                                    dbDataSourceException);
                                        }
                                    }
                                } else {
                                    // Neither a database nor a cluster-ds definition was found for
                                    // the id, so the add is logged and left PENDING, with the id
                                    // kept out of the runtime list.
                                    if (logger.isLoggable(JeusMessage_Configuration._521_LEVEL)) {
                                        logger.log(JeusMessage_Configuration._521_LEVEL, JeusMessage_Configuration._521, dataSourceID);
                                    }

                                    dataSourceConfigurationChange.setValues(null, dataSourceID, null);
                                    dataSourceConfigurationChange.setPending();

                                    if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                                        logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419, JeusMessage_Configuration._416, dataSourceID);
                                    }
                                }
                            }
                        } else {
                            // The current server is not in this cluster, so no resource is
                            // processed here; the id is still added to the runtime cluster list
                            // and the change is ACTIVATED.
                            dataSourceConfigurationChange.setValues(null, dataSourceID, dataSourceID);
                            dataSourceConfigurationChange.setActivated();

                            if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._416, dataSourceID);
                            }

                            dataSourcesTypeRuntime.getDataSource().add(dataSourceID);
                        }
                    } else {
                        // The current server targets the id directly, so resource setup is not
                        // repeated through the cluster; only the cluster's runtime list gains the
                        // id.
                        if (logger.isLoggable(JeusMessage_Configuration._524_LEVEL)) {
                            logger.log(JeusMessage_Configuration._524_LEVEL, JeusMessage_Configuration._524, dataSourceID);
                        }

                        dataSourceConfigurationChange.setValues(null, dataSourceID, dataSourceID);
                        dataSourceConfigurationChange.setActivated();

                        if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                            logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._416, dataSourceID);
                        }

                        dataSourcesTypeRuntime.getDataSource().add(dataSourceID);
                    }
                } else {
                    // The runtime list already holds the id, so all three values are the id, the
                    // change is ACTIVATED, and the list is left as it is, with no duplicate entry.
                    if (logger.isLoggable(JeusMessage_Configuration._522_LEVEL)) {
                        logger.log(JeusMessage_Configuration._522_LEVEL, JeusMessage_Configuration._522, dataSourceID);
                    }

                    dataSourceConfigurationChange.setValues(dataSourceID, dataSourceID, dataSourceID);
                    dataSourceConfigurationChange.setActivated();

                    if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                        logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._416, dataSourceID);
                    }
                }
                } else {
                    // No modify observer was found for the id, so nothing is processed; the add
                    // stays PENDING and the id stays out of the runtime list.
                    if (logger.isLoggable(JeusMessage_Configuration._521_LEVEL)) {
                        logger.log(JeusMessage_Configuration._521_LEVEL, JeusMessage_Configuration._521, dataSourceID);
                    }

                    dataSourceConfigurationChange.setValues(null, dataSourceID, null);
                    dataSourceConfigurationChange.setPending();

                    if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                        logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419, JeusMessage_Configuration._416, dataSourceID);
                    }
                }
            }

            // The parent change stores the old and new elements and the runtime element; because
            // this runs after the loop, the runtime element already holds every id added above.
            dataSourcesTypeConfigurationChange.setValues(oldValue, newValue, dataSourcesTypeRuntime);
        }

        /*
         * Removed data-sources: if the current server belongs to this cluster and the data-source
         * is not targeted at the server directly, the database or cluster-ds is unregistered
         * and the data-source is removed from the runtime cluster configuration.
         */
        if (! removedDataSourceList.isEmpty()) {

            // Removal uses its own parent change, so an update that both adds and removes ids
            // attaches two separate children to the observable's change.
            ConfigurationChange dataSourcesTypeConfigurationChange = new ConfigurationChange(getQuery());
            observable.getChange().addChildChange(dataSourcesTypeConfigurationChange);

            // Read again after the add pass, so an element created by that pass is seen here.
            DataSourcesType dataSourcesTypeRuntime = (DataSourcesType) Utils.read(observable.getRootObject(), getQuery());

            // With no runtime data-sources element there is nothing to unregister, and the else
            // branch below records each removed id as ACTIVATED.
            if (dataSourcesTypeRuntime != null) {
                for (String dataSourceID: removedDataSourceList) {
                    if (logger.isLoggable(JeusMessage_Configuration._415_LEVEL)) {
                        logger.log(JeusMessage_Configuration._415_LEVEL, JeusMessage_Configuration._415, getClass().getSimpleName(), JeusMessage_Configuration._417, dataSourceID);
                    }

                    ConfigurationChange dataSourceConfigurationChange = new ConfigurationChange(getQuery(), dataSourceID);
                    dataSourcesTypeConfigurationChange.addChildChange(dataSourceConfigurationChange);

                    // Only ids present in the runtime list are unregistered; absent ids go to the
                    // else branch and are recorded ACTIVATED with the list unchanged.
                    if (dataSourcesTypeRuntime.getDataSource().contains(dataSourceID)) {
                        /*
                         * If the current server is a direct target of the data-source or not a member of this cluster,
                         * the removal is only recorded and marked ACTIVATED. Otherwise the data-source is unregistered,
                         * and the change is marked PENDING if that fails.
                         */
                        if (! isTargetDataSourceOfServer(dataSourceID)) {
                            // Same membership test as the add pass: only a server in this cluster
                            // unregisters the resource through JDBCResourceService.
                            if (clusterName.equals(JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().
                                    getClusterNameOf(JeusEnvironment.getCurrentServerName()))) {
                                DatabaseType databaseType = getDatabaseType(dataSourceID, observable);

                                if (databaseType != null) {
                                    try {
                                        JDBCResourceService.getInstance().processDatabaseTypeOnRemove(databaseType);
                                        // Values (id, null, null) record that the id has left both
                                        // the configuration and the runtime list; the failure path
                                        // below keeps the id as the third value because it stays
                                        // in the list.
                                        dataSourceConfigurationChange.setValues(dataSourceID, null, null);
                                        dataSourceConfigurationChange.setActivated();

                                        if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                            logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._417, dataSourceID);
                                        }

                                        dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
                                    } catch (DBDataSourceException dbDataSourceException) {
                                        // When unregistering fails, the id stays in the runtime
                                        // list and the change stays PENDING.
                                        dataSourceConfigurationChange.setValues(dataSourceID, null, dataSourceID);
                                        dataSourceConfigurationChange.setPending();

                                        if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                                            logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419, JeusMessage_Configuration._417, dataSourceID,
                                                    dbDataSourceException);
                                        }
                                    }
                                } else {
                                    ClusterDsType clusterDsType = getClusterDsType(dataSourceID, observable);
                                    if (clusterDsType != null) {
                                        try {
                                            // The cluster-ds path follows the database path:
                                            // success removes the id and marks the change
                                            // ACTIVATED, and a DBDataSourceException keeps the id
                                            // and marks it PENDING.
                                            JDBCResourceService.getInstance().processClusterDsTypeOnRemove(clusterDsType);
                                            dataSourceConfigurationChange.setValues(dataSourceID, null, null);
                                            dataSourceConfigurationChange.setActivated();

                                            if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                                logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._417, dataSourceID);
                                            }

                                            dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
                                        } catch (DBDataSourceException dbDataSourceException) {
                                            dataSourceConfigurationChange.setValues(dataSourceID, null, dataSourceID);
                                            dataSourceConfigurationChange.setPending();

                                            if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                                                logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419, JeusMessage_Configuration._417, dataSourceID,
                                                        dbDataSourceException);
                                            }
                                        }
                                    } else {
                                        // Unlike the add pass, finding neither a database nor a
                                        // cluster-ds definition here does not leave the change
                                        // PENDING: it is logged, marked ACTIVATED, and the id is
                                        // removed from the runtime list.
                                        if (logger.isLoggable(JeusMessage_Configuration._521_LEVEL)) {
                                            logger.log(JeusMessage_Configuration._521_LEVEL, JeusMessage_Configuration._521, dataSourceID);
                                        }

                                        dataSourceConfigurationChange.setValues(dataSourceID, null, null);
                                        dataSourceConfigurationChange.setActivated();

                                        if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                            logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._417, dataSourceID);
                                        }

                                        dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
                                    }
                                }
                            } else {
                                // The current server is outside this cluster, so only the runtime
                                // cluster list loses the id.
                                dataSourceConfigurationChange.setValues(dataSourceID, null, null);
                                dataSourceConfigurationChange.setActivated();

                                if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                    logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._417, dataSourceID);
                                }

                                dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
                            }
                        } else {
                            // The server targets the id directly, so the resource is not
                            // unregistered; only the cluster's runtime list drops the id.
                            if (logger.isLoggable(JeusMessage_Configuration._524_LEVEL)) {
                                logger.log(JeusMessage_Configuration._524_LEVEL, JeusMessage_Configuration._524, dataSourceID);
                            }

                            dataSourceConfigurationChange.setValues(dataSourceID, null, null);
                            dataSourceConfigurationChange.setActivated();

                            if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                                logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._417, dataSourceID);
                            }

                            dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
                        }
                    } else {
                        // The id was not in the runtime list, so it is recorded as removed and
                        // ACTIVATED without touching the list.
                        if (logger.isLoggable(JeusMessage_Configuration._523_LEVEL)) {
                            logger.log(JeusMessage_Configuration._522_LEVEL, JeusMessage_Configuration._523, dataSourceID);
                        }

                        dataSourceConfigurationChange.setValues(dataSourceID, null, null);
                        dataSourceConfigurationChange.setActivated();

                        if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                            logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._417, dataSourceID);
                        }
                    }
                }

                // Once the last id is gone, the cluster's data-sources element is set to null
                // instead of being left empty; for example, removing [a] from a runtime list [a]
                // clears it.
                if (dataSourcesTypeRuntime.getDataSource().isEmpty()) {
                    clusterTypeRuntime.setDataSources(null);
                }
            } else {
                // There is no runtime element to update, but each removed id still gets its own
                // ACTIVATED child change.
                for (String dataSourceID: removedDataSourceList) {
                    if (logger.isLoggable(JeusMessage_Configuration._523_LEVEL)) {
                        logger.log(JeusMessage_Configuration._522_LEVEL, JeusMessage_Configuration._523, dataSourceID);
                    }

                    ConfigurationChange dataSourceConfigurationChange = new ConfigurationChange(getQuery(), dataSourceID);
                    dataSourcesTypeConfigurationChange.addChildChange(dataSourceConfigurationChange);

                    dataSourceConfigurationChange.setValues(dataSourceID, null, null);
                    dataSourceConfigurationChange.setActivated();

                    if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                        logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418, JeusMessage_Configuration._417, dataSourceID);
                    }
                }
            }

            // The runtime element passed here is the one read at the start of this pass, even when
            // it was just detached from the cluster above or is null.
            dataSourcesTypeConfigurationChange.setValues(oldValue, newValue, dataSourcesTypeRuntime);
        }
    }

    /**
     * Returns the ids in the new value that are absent from the old one; a null value on either
     * side counts as an empty list.
     */
    private List <String> getAddedDataSourceList(DataSourcesType oldValue, DataSourcesType newValue) {
        List <String> oldDataSourceList = new ArrayList <>();
        if (oldValue != null) {
            oldDataSourceList.addAll(oldValue.getDataSource());
        }
        List <String> newDataSourceList = new ArrayList <>();
        if (newValue != null) {
            newDataSourceList.addAll(newValue.getDataSource());
        }

        // removeAll drops every occurrence of each old id from the copied list, so the descriptor
        // lists are not changed; an id listed twice in the new value and not in the old one stays
        // twice.
        newDataSourceList.removeAll(oldDataSourceList);

        return newDataSourceList;
    }

    /**
     * Mirror of getAddedDataSourceList: returns the old value's ids that are absent from the new
     * one, with null treated as empty; old [a, b] and new [b] give [a].
     */
    private List <String> getRemovedDataSourceList(DataSourcesType oldValue, DataSourcesType newValue) {
        List <String> oldDataSourceList = new ArrayList <>();
        if (oldValue != null) {
            oldDataSourceList.addAll(oldValue.getDataSource());
        }
        List <String> newDataSourceList = new ArrayList <>();
        if (newValue != null) {
            newDataSourceList.addAll(newValue.getDataSource());
        }

        // Removes from the copy of the old list, so the old descriptor's own list keeps all its
        // ids.
        oldDataSourceList.removeAll(newDataSourceList);

        return oldDataSourceList;
    }

    /**
     * Shared by all instances; each log call is guarded by isLoggable, so the message arguments
     * are built only when that level is enabled.
     */
    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");
}
