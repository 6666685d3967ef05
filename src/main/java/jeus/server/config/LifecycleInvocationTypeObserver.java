/*
 * Reacts to a change of one lifecycle invocation entry by comparing the old and new entries field
 * by field. Each changed field is recorded as a child of a ConfigurationChange under this
 * observer's query. The query is fixed at construction by formatting one of the two query
 * templates, so one instance watches one class name, optionally within one named server. For each
 * differing field, update checks the live domain descriptor to decide whether the change takes
 * effect now (activated) or waits (pending). A changed invocation list is also written into the
 * live entry.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;

public class LifecycleInvocationTypeObserver implements Observer<LifecycleInvocationType> {
    private static final String CLASS_NAME = "className";
    private static final String LIBRARY_REF = "libraryRef";
    private static final String INVOCATION = "invocation";

    /**
     * Template for an entry at domain level, where the single %s is the class name;
     * QUERY_FORMAT_SERVER takes the server name first, then the class name.
     */
    public static final String QUERY_FORMAT = "lifecycleInvocation.{? className == \'%s\' }";
    public static final String QUERY_FORMAT_SERVER =
            "servers.server.{? name == \'%s\' }.lifecycleInvocation.{? className == \'%s\' }";

    /**
     * Field names compared by trackingChanges and walked in this order by update; a field not
     * listed here is never reported.
     */
    private static final String[] QUERY_SUBS = {CLASS_NAME, LIBRARY_REF, INVOCATION};

    private String query;

    /**
     * The arguments must match the placeholders of the chosen template: QUERY_FORMAT_SERVER with
     * server1 and com.Foo yields the query for that server's com.Foo entry. String.format throws
     * if too few arguments are given.
     */
    public LifecycleInvocationTypeObserver(String query, Object... arguments) {
        this.query = String.format(query, arguments);
    }

    @Override
    public void update(Observable observable, LifecycleInvocationType oldValue, LifecycleInvocationType newValue) {
        // The live entry is read from the observable's root object, which must be a DomainType; it
        // is null when the query matches no entry, and that null drives the pending branches
        // below.
        DomainType runtimeDescriptor = (DomainType) observable.getRootObject();
        LifecycleInvocationType runtimeLifecycleInvocationType =
                (LifecycleInvocationType) Utils.read(runtimeDescriptor, query);

        Map<String, Modify> changes = trackingChanges(oldValue, newValue, QUERY_SUBS);
        if (changes instanceof Add) {
            return;
        }
        if (changes instanceof Delete) {
            return;
        }

        ConfigurationChange rootResult = observable.getChange();
        // An existing child change for this query is reused, so repeated notifications attach
        // their field changes under one node.
        ConfigurationChange lifecycleInvocationTypeResult = rootResult.getChildChange(query);
        if (lifecycleInvocationTypeResult == null) {
            lifecycleInvocationTypeResult = new ConfigurationChange(query);
            rootResult.addChildChange(lifecycleInvocationTypeResult);
        }

        for (String sub : QUERY_SUBS) {
            Modify modify = changes.get(sub);
            if (modify == null) {
                continue;
            }

            // className, libraryRef is restart
            if (sub.equals(CLASS_NAME)) {
                ConfigurationChange classNameResult = new ConfigurationChange(query, CLASS_NAME);
                lifecycleInvocationTypeResult.addChildChange(classNameResult);

                // A className change is always pending, with the old value kept as the effective
                // one.
                classNameResult.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
            } else if (sub.equals(LIBRARY_REF)) {
                ConfigurationChange libraryRefResult = new ConfigurationChange(query, LIBRARY_REF);
                lifecycleInvocationTypeResult.addChildChange(libraryRefResult);

                // libraryRef counts as activated only if the live entry already carries the new
                // value; otherwise it is pending and the old value stays effective.
                if (runtimeLifecycleInvocationType != null && Utils.equals(runtimeLifecycleInvocationType.getLibraryRef(), modify.getNewValue())) {
                    libraryRefResult.setActivated(modify.getOldValue(), modify.getNewValue(), modify.getNewValue());
                } else {
                    libraryRefResult.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
                }
            } else if (sub.equals(INVOCATION)) {
                ConfigurationChange invocationResult = new ConfigurationChange(query, INVOCATION);
                lifecycleInvocationTypeResult.addChildChange(invocationResult);

                // With no live entry there is nothing to update, so the change waits; with one,
                // the new list is applied to it at once and becomes the effective value.
                if (runtimeLifecycleInvocationType == null) {
                    invocationResult.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
                } else {
                    invocationResult.setActivated(modify.getOldValue(), modify.getNewValue(), modify.getNewValue());

                    // set new value
                    @SuppressWarnings("unchecked")
                    List<String> newInvocations = (List<String>) modify.getNewValue();
                    runtimeLifecycleInvocationType.setInvocation(newInvocations);
                }
            }
        }
    }

    @Override
    public String getQuery() {
        return query;
    }

    /**
     * Returns a map keyed by field name plus the key _this_ for the whole entry. When the whole
     * entry is deleted only _this_ is present. Fields whose old and new values are equal are left
     * out, so identical entries give a map holding only _this_.
     */
    private Map<String, Modify> trackingChanges(Object oldValue, Object newValue, String[] queries) {
        Map<String, Modify> changes = new HashMap<>();

        Modify modify = createModifyAddDelete(null, oldValue, newValue);
        changes.put("_this_", modify);
        if (modify instanceof Delete) {
            return changes;
        }

        if (queries != null) {
            for (String query : queries) {
                Object o1 = Utils.read(oldValue, query);
                Object o2 = Utils.read(newValue, query);
                if (Utils.equals(o1, o2)) {
                    continue;
                }
                changes.put(query, createModifyAddDelete(query, o1, o2));
            }
        }

        return changes;
    }

    private Modify createModifyAddDelete(String subQuery, Object o1, Object o2) {
        // The sub-query is joined to this observer's query to label the change; a null old value
        // gives Add, a null new value gives Delete, anything else gives Modify.
        String query = Utils.getQuery(getQuery(), subQuery);
        if (o1 == null) {
            return new Add(query, o2);
        }
        if (o2 == null) {
            return new Delete(query, o1);
        }

        return new Modify(query, o1, o2);
    }
}
