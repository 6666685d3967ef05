/*
 * Handles changes to the ONS support settings of one data source, covering the onsConfig and
 * xaAffinity fields. None of these settings is applied at runtime: each changed field gets its own
 * child change marked pending. Removing the whole ONS support element marks the parent change
 * pending. The parent change is looked up under the cluster data source change for the same id, so
 * that node must already exist.
 */
package jeus.server.config;

import java.util.Map;

import jeus.jdbc.management.JDBCResourceInternal;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.OnsSupportType;

public class ONSSupportTypeHandler extends AbstractJDBCModifyHandler {
    static final String ONS_CONFIG = "onsConfig";
    static final String XA_AFFINITY = "xaAffinity";

    public ONSSupportTypeHandler(String dataSourceId) {
        super(dataSourceId);
        this.query = QueryFactory.getONSSupport(dataSourceId);
        // Child field names this handler watches; they appear in the changes map beside the _this_
        // entry for the whole element.
        this.queries = new String[]{ONS_CONFIG, XA_AFFINITY};
    }

    @Override
    public void applyChanges(Observable observable, Map<String, Modify> changes) {
        OnsSupportType onsSupportTypeRuntime = (OnsSupportType) Utils.read(observable.getRootObject(), query);
        
        ConfigurationChange onsSupportTypeConfigurationChange = observable.getChange().getChildChange(QueryFactory.getClusterDs(dataSourceId)).getChildChange(query);
        JDBCResourceInternal.getInstance();
        
        for (String childQuery : changes.keySet()) {
            if (childQuery.equals("_this_")) {
                // An old value with no new value means the whole element was removed, which is
                // marked pending like its fields.
                if (changes.get(childQuery).getOldValue() != null && changes.get(childQuery).getNewValue() == null) {
                    onsSupportTypeConfigurationChange.setPending();
                }
                
                continue;
            }

            Modify childModify = changes.get(childQuery);
            ConfigurationChange childConfigurationChange = composeConfigurationChange(childQuery, onsSupportTypeConfigurationChange);
            
            if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), childModify);
            }
            
            // Every field change is pending, whatever its value.
            pending(childConfigurationChange, childModify);
            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "This is not a dynamic configuration.");
            }
        }

        // Runs after all children are recorded, using the whole-element change and the live
        // element read from the root object.
        determineConfigurationChangeValues(onsSupportTypeConfigurationChange, changes.get("_this_"), onsSupportTypeRuntime);
    }
}
