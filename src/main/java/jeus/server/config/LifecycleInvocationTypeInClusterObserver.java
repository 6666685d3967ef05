/*
 * Watches one lifecycle invocation, chosen by cluster name and class name, and turns the
 * difference between its old and new values into per-field configuration changes under the
 * observable's root change. trackingChanges compares the class name, library reference and
 * invocation list, and keeps one entry for each field that differs plus one entry for the whole
 * object. update then reads the matching entry from the live domain descriptor and decides, field
 * by field, whether the change is activated or left pending.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;

public class LifecycleInvocationTypeInClusterObserver implements Observer<LifecycleInvocationType> {
    private static final String CLASS_NAME = "className";
    private static final String LIBRARY_REF = "libraryRef";
    private static final String INVOCATION = "invocation";
    public static final String QUERY_FORMAT = "lifecycleInvocation.{? className == '%s' }";
    /**
     * The constructor fills this with the cluster name first and the class name second.
     */
    public static final String QUERY_FORMAT_CLUSTER = "clusters.cluster.{? name == '%s' }.lifecycleInvocation.{? className == '%s' }";
    /**
     * The fields compared between old and new values; update also visits them in this order when
     * adding per-field changes.
     */
    private static final String[] QUERY_SUBS = {CLASS_NAME, LIBRARY_REF, INVOCATION};

    private String query;
    private String clusterName;

    public LifecycleInvocationTypeInClusterObserver(String clusterName, String className) {
        // The query is fixed at construction, so this observer keeps addressing the class name it
        // was created with.
        query = String.format(QUERY_FORMAT_CLUSTER, clusterName, className);
        this.clusterName = clusterName;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void update(Observable observable, LifecycleInvocationType oldValue, LifecycleInvocationType newValue) {
        DomainType runtimeDescriptor = (DomainType)observable.getRootObject();
        // The live counterpart of the edited entry. It can be null when the descriptor has nothing
        // at this query, and the branches below then fall back to pending.
        LifecycleInvocationType runtimeLifecycleInvocationType = (LifecycleInvocationType)Utils.read(runtimeDescriptor, query);

        Map<String, Modify> changes = trackingChanges(oldValue, newValue, QUERY_SUBS);

        if (changes instanceof Add) {
            return;
        } else if (changes instanceof Delete) {
            return;
        } else {
            // Find or create the entry-level change so that all field changes for this invocation
            // share one parent.
            ConfigurationChange rootResult = observable.getChange();
            ConfigurationChange lifecycleInvocationTypeResult = rootResult.getChildChange(query);
            if (lifecycleInvocationTypeResult == null) {
                lifecycleInvocationTypeResult = new ConfigurationChange(query);
                rootResult.addChildChange(lifecycleInvocationTypeResult);
            }
            for (String sub : QUERY_SUBS) {
                Modify modify = changes.get(sub);

                if (modify != null) {
                    // A class-name change is always recorded as pending, with the old name kept as
                    // the current value.
                    if (sub.equals(CLASS_NAME)) {
                        ConfigurationChange classNameResult = new ConfigurationChange(query, CLASS_NAME);
                        lifecycleInvocationTypeResult.addChildChange(classNameResult);
                        classNameResult.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
                    }
                    else if (sub.equals(LIBRARY_REF)) {
                        ConfigurationChange libraryRefResult = new ConfigurationChange(query, LIBRARY_REF);
                        lifecycleInvocationTypeResult.addChildChange(libraryRefResult);
                        // The library reference counts as activated only when the live entry
                        // already holds the new value. For example, old lib-a and new lib-b are
                        // activated if the live entry holds lib-b, and pending if it still holds
                        // lib-a.
                        if (runtimeLifecycleInvocationType != null && Objects.equals(runtimeLifecycleInvocationType.getLibraryRef(), modify.getNewValue())) {
                            libraryRefResult.setActivated(modify.getOldValue(), modify.getNewValue(), modify.getNewValue());
                        }
                        else {
                            libraryRefResult.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
                        }
                    }
                    else if (sub.equals(INVOCATION)) {
                        ConfigurationChange invocationResult = new ConfigurationChange(query, INVOCATION);
                        lifecycleInvocationTypeResult.addChildChange(invocationResult);
                        // Without a live entry the invocation change stays pending. Otherwise the
                        // new invocation list is written straight into the live entry and the
                        // change is activated.
                        if (runtimeLifecycleInvocationType == null) {
                            invocationResult.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
                        }
                        else {
                            invocationResult.setActivated(modify.getOldValue(), modify.getNewValue(), modify.getNewValue());
                            runtimeLifecycleInvocationType.setInvocation((List)modify.getNewValue());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getQuery() {
        return query;
    }

    /**
     * Builds a map keyed by field name, with _this_ holding the whole-object Add, Delete or
     * Modify. A deleted object stops here, because it has no fields left to compare. Fields that
     * are equal under Utils.equals get no entry, so update sees only real differences.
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
                if (!Utils.equals(o1, o2)) {
                    changes.put(query, createModifyAddDelete(query, o1, o2));
                }
            }
        }
        return changes;
    }

    /**
     * Classifies one pair of values: a null old value gives Add, a null new value gives Delete,
     * and anything else gives Modify. Each is labelled with this observer's query joined with the
     * field name.
     */
    private Modify createModifyAddDelete(String subQuery, Object o1, Object o2) {
        String query = Utils.getQuery(getQuery(), subQuery);
        if (o1 == null) {
            return new Add(query, o2);
        }
        else if (o2 == null) {
            return new Delete(query, o1);
        }
        return new Modify(query, o1, o2);
    }
}
