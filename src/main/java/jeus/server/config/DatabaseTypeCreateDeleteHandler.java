package jeus.server.config;

import java.util.List;

import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.config.observer.ListHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JDBCResourceService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ResourcesType;

/**
 * Applies database data source additions and removals to the runtime resources tree, matching
 * entries by dataSourceId.
 */
public class DatabaseTypeCreateDeleteHandler implements ListHandler<DatabaseType> {

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    /**
     * The list query also names the list-level child change under which every add and remove from
     * this handler is recorded.
     */
    public String getQuery() {
        return QueryFactory.getDatabaseList();
    }

    /**
     * Property read from each element to key it; ObserverFactory indexes the old and new lists by
     * it, and add and remove compare runtime entries against it.
     */
    public String getId() {
        return "dataSourceId";
    }

    /**
     * Called for each id in the new list that was not in the old one. A runtime entry with that id
     * is kept as it is. Otherwise the target is registered with the JDBC service and then
     * appended.
     */
    public void add(Observable observable, String id, DatabaseType target) {
        DomainType domainTypeRuntime = (DomainType) observable.getRootObject();

        if (logger.isLoggable(JeusMessage_Configuration._415_LEVEL)) {
            logger.log(JeusMessage_Configuration._415_LEVEL, JeusMessage_Configuration._415,
                    getClass().getSimpleName(), JeusMessage_Configuration._416, id);
        }

        // Ensures resources and dataSource both exist so the database list below can be
        // read and appended to.
        if (domainTypeRuntime.isSetResources()) {
            ResourcesType resourcesTypeRuntime = domainTypeRuntime.getResources();
            if (!resourcesTypeRuntime.isSetDataSource()) {
                DataSourceType dataSourceTypeRuntime =
                        ObjectFactoryHelper.getJeusDDObjectFactory().createDataSourceType();
                resourcesTypeRuntime.setDataSource(dataSourceTypeRuntime);
            }
        } else {
            ResourcesType resourcesTypeRuntime =
                    ObjectFactoryHelper.getJeusDDObjectFactory().createResourcesType();
            domainTypeRuntime.setResources(resourcesTypeRuntime);

            DataSourceType dataSourceTypeRuntime =
                    ObjectFactoryHelper.getJeusDDObjectFactory().createDataSourceType();
            resourcesTypeRuntime.setDataSource(dataSourceTypeRuntime);
        }

        // Read only after both containers are set, so getResources and getDataSource cannot be
        // null here.
        List<DatabaseType> databaseTypeListRuntime =
                domainTypeRuntime.getResources().getDataSource().getDatabase();

        assert databaseTypeListRuntime != null;

        // One list-level change is shared by all adds and removes of an update; later calls reuse
        // the one made first.
        if (observable.getChange().getChildChange(getQuery()) == null) {
            ConfigurationChange databaseTypeListConfigurationChange =
                    new ConfigurationChange(getQuery());
            observable.getChange().addChildChange(databaseTypeListConfigurationChange);
        }

        // The per-id change is attached before the outcome is known, so even a failed add leaves a
        // record.
        ConfigurationChange databaseTypeConfigurationChange = new ConfigurationChange(getQuery(), id);
        observable.getChange().getChildChange(getQuery()).addChildChange(
                databaseTypeConfigurationChange);

        // look for a runtime entry with the same data source id
        DatabaseType databaseTypeFound = null;
        // The first match wins; later entries with the same id are not examined.
        for (DatabaseType databaseType : databaseTypeListRuntime) {
            if (id.equals(databaseType.getDataSourceId())) {
                databaseTypeFound = databaseType;
                break;
            }
        }

        // An id already present at runtime is not replaced; the change stays pending and keeps the
        // existing entry as the current value.
        if (databaseTypeFound != null) {
            if (logger.isLoggable(JeusMessage_Configuration._511_LEVEL)) {
                logger.log(JeusMessage_Configuration._511_LEVEL, JeusMessage_Configuration._511, id);
            }

            databaseTypeConfigurationChange.setValues(databaseTypeFound, target, databaseTypeFound);
            databaseTypeConfigurationChange.setPending();

            if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
                        JeusMessage_Configuration._416, id);
            }
        } else {
            // The entry is added to the runtime list only after the JDBC service accepts it; on
            // failure the change is pending with no runtime value.
            try {
                // Only DBDataSourceException is caught. Any other exception leaves the list
                // untouched and the per-id change without values.
                JDBCResourceService.getInstance().processDatabaseTypeOnCreate(target);

                databaseTypeListRuntime.add(target);
                // Nothing existed before, and the target is both the requested and the current
                // value.
                databaseTypeConfigurationChange.setValues(null, target, target);
                databaseTypeConfigurationChange.setActivated();

                if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
                    logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
                            JeusMessage_Configuration._416, id);
                }
            } catch (DBDataSourceException dbDataSourceException) {
                databaseTypeConfigurationChange.setValues(null, target, null);
                databaseTypeConfigurationChange.setPending();
                if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
                    logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
                            JeusMessage_Configuration._416, id, dbDataSourceException);
                }
            }
        }

        // The list change always carries the runtime list, which is null on remove when no data
        // source container exists.
        observable.getChange().getChildChange(getQuery()).setValues(null, null, databaseTypeListRuntime);
    }

    /**
     * Called for each id in the old list that is missing from the new one. The change records are
     * made before the runtime tree is looked at, so every removal is recorded.
     */
    public void remove(Observable observable, String id, DatabaseType target) {
        if (logger.isLoggable(JeusMessage_Configuration._415_LEVEL)) {
            logger.log(JeusMessage_Configuration._415_LEVEL, JeusMessage_Configuration._415,
                    getClass().getSimpleName(), JeusMessage_Configuration._417, id);
        }

        if (observable.getChange().getChildChange(getQuery()) == null) {
            ConfigurationChange databaseTypeListConfigurationChange =
                    new ConfigurationChange(getQuery());
            observable.getChange().addChildChange(databaseTypeListConfigurationChange);
        }

        ConfigurationChange databaseTypeConfigurationChange = new ConfigurationChange(getQuery(), id);
        observable.getChange().getChildChange(getQuery()).addChildChange(
                databaseTypeConfigurationChange);

        DomainType domainTypeRuntime = (DomainType) observable.getRootObject();

        // Stays null when resources or dataSource is unset; the list change then carries null as
        // its runtime value.
        List<DatabaseType> databaseTypeListRuntime = null;

        if (domainTypeRuntime.isSetResources()
                && domainTypeRuntime.getResources().isSetDataSource()) {
            databaseTypeListRuntime =
                    domainTypeRuntime.getResources().getDataSource().getDatabase();
        }

        if (databaseTypeListRuntime != null) {
            DatabaseType databaseTypeFound = null;
            for (DatabaseType databaseType : databaseTypeListRuntime) {
                if (id.equals(databaseType.getDataSourceId())) {
                    databaseTypeFound = databaseType;
                    break;
                }
            }

            // Removing an id that is not present still counts as activated, with all values null.
            if (databaseTypeFound == null) {
                if (logger.isLoggable(JeusMessage_Configuration._513_LEVEL)) {
                    logger.log(JeusMessage_Configuration._513_LEVEL, JeusMessage_Configuration._513, id);
                }
                databaseTypeConfigurationChange.setValues(null, null, null);
                databaseTypeConfigurationChange.setActivated();
            } else {
                // The JDBC service is given the target passed in, while the removed list element
                // is the matched runtime entry.
                JDBCResourceService.getInstance().processDatabaseTypeOnDelete(target);

                // Removed by the matched element, and only after processDatabaseTypeOnDelete
                // returns; if that throws, the list keeps the entry and no values are set.
                databaseTypeListRuntime.remove(databaseTypeFound);
                // The target is the old value, and nothing is requested or current.
                databaseTypeConfigurationChange.setValues(target, null, null);
                databaseTypeConfigurationChange.setActivated();
            }
        } else {
            if (logger.isLoggable(JeusMessage_Configuration._512_LEVEL)) {
                logger.log(JeusMessage_Configuration._512_LEVEL, JeusMessage_Configuration._512);
            }
            databaseTypeConfigurationChange.setValues(null, null, null);
            databaseTypeConfigurationChange.setActivated();
        }

        // Logged on every path, including when no runtime entry was found.
        if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
            logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
                    JeusMessage_Configuration._417, id);
        }

        observable.getChange().getChildChange(getQuery()).setValues(null, null, databaseTypeListRuntime);
    }
}
