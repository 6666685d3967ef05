/*
 * Applies edits to the active management settings, max blocked thread and max idle time, to the
 * running EJB engine. update diffs the old and new objects and reads the live copy in the
 * observable's root object. For each changed field it writes the new value into both the engine
 * descriptor and that copy, then restarts the active manager. The field's child change is marked
 * activated, or pending if the restart throws EJBServerException. A field that did not change gets
 * no child node.
 */
package jeus.server.config;

import static jeus.util.message.JeusMessage_Configuration.*;

import java.util.Map;

import jeus.ejb.EJBEngine;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ActiveManagementType;

public class ActiveManagementTypeObserver extends AbstractModifyObserver implements Observer<ActiveManagementType> {

    protected static final String MAX_BLOCKED_THREAD = "maxBlockedThread";

    protected static final String MAX_IDLE_TIME = "maxIdleTime";

    public ActiveManagementTypeObserver() {
        // Sets the order in which fields are applied. Each changed field triggers its own restart,
        // so changing both fields restarts the active manager twice.
        queries = new String[] { MAX_BLOCKED_THREAD, MAX_IDLE_TIME };
    }

    @Override
    public String getQuery() {
        return getServerQuery() + QueryFactory.getActiveManagement();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable observable, ActiveManagementType oldValue, ActiveManagementType newValue) {
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());

        // Live configuration object at this observer's query; it is updated together with the
        // engine so that the resulting configuration matches what runs.
        ActiveManagementType resultJaxb = (ActiveManagementType) Utils.read(observable.getRootObject(), getQuery());
        ConfigurationChange activeManagementConfig = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);

        EJBEngine ejbEngine = EJBEngine.getDefaultEngine();
        for (String query : getQueries()) {
            // Only changed sub-queries have entries; the "_this_" entry is not visited by this
            // loop.
            Modify modify = changes.get(query);
            if (modify != null) {
                if (logger.isLoggable(_401_LEVEL)) {
                    logger.log(_401_LEVEL, _401, getClass().getSimpleName(), modify);
                }

                ConfigurationChange childChange = getObserverChildConfigurationChange(activeManagementConfig, query);
                if (query.equals(MAX_BLOCKED_THREAD)) { // int
                    // Cast to Integer for this field. The descriptor and the live copy take the
                    // new value before the restart, so they keep it even when the restart fails
                    // and the change is recorded as pending.
                    Integer value = (Integer) modify.getNewValue();
                    ejbEngine.getEjbEngineDescriptor().getActiveManagement().setMaxBlockedThread(value);
                    resultJaxb.setMaxBlockedThread(value); // keep the resulting configuration in sync
                    try {
                        ejbEngine.restartActiveManager();
                        activate(modify, childChange);
                    } catch (EJBServerException e) {
                        if (logger.isLoggable(_400_LEVEL)) {
                            logger.log(_400_LEVEL, _400, query, "Restarting the active manager failed.",  e);
                        }
                        pending(modify, childChange);
                    }
                } else if (query.equals(MAX_IDLE_TIME)) { // long
                    // Same sequence as above, but this field holds a Long.
                    Long value = (Long) modify.getNewValue();
                    ejbEngine.getEjbEngineDescriptor().getActiveManagement().setMaxIdleTime(value);
                    resultJaxb.setMaxIdleTime(value); // keep the resulting configuration in sync
                    try {
                        ejbEngine.restartActiveManager();
                        activate(modify, childChange);
                    } catch (EJBServerException e) {
                        if (logger.isLoggable(_400_LEVEL)) {
                            logger.log(_400_LEVEL, _400, query, "Restarting the active manager failed.",  e);
                        }
                        pending(modify, childChange);
                    }
                } else {
                    // Any other sub-query is recorded as pending, without touching the engine.
                    pending(modify, childChange);
                }
            }
        }
    }
}
