package jeus.server.config.observer;

import java.util.Map;

import jeus.server.config.Observable;

/**
 * Handles one configuration element and the properties below it that getQueries names. The
 * changes are keyed by those sub-queries, with "_this_" for the element itself.
 */
public interface ModifyHandler extends Handler {
    /**
     * Property queries relative to getQuery.
     */
    String[] getQueries();

    /**
     * Changes of properties that did not change are not in the map.
     */
    void applyChanges(Observable observable, Map<String, Modify> changes);
}
