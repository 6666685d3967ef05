/*
 * Base for observers that compare an old and a new configuration object and record the outcome as
 * ConfigurationChange nodes. trackingChanges turns the differences into Add, Delete or Modify
 * entries keyed by sub-query. getObserverConfigurationChange then hangs this observer's node under
 * the observable's root change, and getObserverChildConfigurationChange adds per-field children
 * beneath it. pending and activate set each child's state and its resulting value. Queries are
 * built relative to the server query for the server name captured when the instance is created.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ObjectFactory;

public abstract class AbstractModifyObserver {

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    public static ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

    /**
     * Read once, when the instance is created, so every query this observer builds names that
     * server.
     */
    protected String serverName = JeusEnvironment.getCurrentServerName();

    protected String query;

    protected String[] queries;

    protected AbstractModifyObserver() {
    }

    protected String getServerQuery() {
        return QueryFactory.getServer(serverName);
    }

    /**
     * Default full query: the server query, a dot, then the query field. Subclasses may override
     * it.
     */
    public String getQuery() {
        return getServerQuery() + "." + query;
    }

    public String[] getQueries() {
        return queries;
    }

    /**
     * The map always holds a "_this_" entry for the whole object. If that entry is a Delete,
     * fields are not compared. Otherwise each sub-query is read from both sides and gets an entry
     * only when the two values differ, so a missing key means the field is unchanged. Example:
     * with queries {"a","b"} and only b differing, the keys are "_this_" and "b".
     */
    protected Map<String, Modify> trackingChanges(Object oldValue, Object newValue, String[] queries) {
        Map<String, Modify> changes = new HashMap<String, Modify>();

        Modify modify = createModifyAddDelete(null, oldValue, newValue);
        changes.put("_this_", modify);
        if (modify instanceof Delete) {
            return changes;
        }

        if (queries != null) {
            for (String query : queries) {
                Object o1 = Utils.read(oldValue, query);
                Object o2 = Utils.read(newValue, query);
                if (!Utils.equals(o1, o2)) {
                    changes.put(query, createModifyAddDelete(query, o1, o2));
                }
            }
        }

        return changes;
    }

    /**
     * The type depends only on nulls. A null old value gives Add, even when the new value is also
     * null. Otherwise a null new value gives Delete, and anything else gives Modify. A null
     * subQuery makes the entry refer to the whole object.
     */
    private Modify createModifyAddDelete(String subQuery, Object o1, Object o2) {
        String query = Utils.getQuery(getQuery(), subQuery);

        if (o1 == null) {
            return new Add(query, o2);
        } else if (o2 == null) {
            return new Delete(query, o1);
        } else {
            return new Modify(query, o1, o2);
        }
    }

    /**
     * The change was not applied, so the resulting value stays oldValue.
     */
    protected void pending(Modify modify, ConfigurationChange childChange) {
        childChange.setPending();

        Object oldValue = modify.getOldValue();
        Object newValue = modify.getNewValue();

        childChange.setValues(oldValue, newValue, oldValue);
    }

    /**
     * The change was applied, so the resulting value is newValue.
     */
    protected void activate(Modify modify, ConfigurationChange childChange) {
        childChange.setActivated();

        Object oldValue = modify.getOldValue();
        Object newValue = modify.getNewValue();

        childChange.setValues(oldValue, newValue, newValue);
    }

    /**
     * Makes a new node for this observer's full query on every call and attaches it under the
     * observable's root change. Calling it twice in one update gives two sibling nodes.
     */
    protected ConfigurationChange getObserverConfigurationChange(Observable observable, Object oldValue, Object newValue,
            Object resultJaxb) {
        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange observerChange = new ConfigurationChange(this.getQuery());
        observerChange.setValues(oldValue, newValue, resultJaxb);
        rootChange.addChildChange(observerChange);
        return observerChange;
    }

    /**
     * The child is keyed by the parent's query plus the given sub-query, and it is attached before
     * it is returned.
     */
    protected ConfigurationChange getObserverChildConfigurationChange(ConfigurationChange parentChange, String query) {
        ConfigurationChange childChange = new ConfigurationChange(parentChange.getQuery(), query);
        parentChange.addChildChange(childChange);
        return childChange;
    }

}
