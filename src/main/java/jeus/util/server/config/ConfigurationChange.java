package jeus.util.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One node of the result tree that a configuration activation returns: the query of the changed
 * element, what was done to it, its old, new and resulting values and whether the change was
 * activated at runtime, left pending until a restart or failed. A node without a result of its own
 * takes the result of its children.
 */
public class ConfigurationChange implements Serializable {
    /**
     * Serialized instances read back only with the same value, so keep it when fields change
     * compatibly.
     */
    private static final long serialVersionUID = -3202839407451834217L;

    public enum ACTION {
        ADD, REMOVE, MODIFY
    }

    /**
     * Declaration order is the merge rank in getResult: a later constant beats an earlier one.
     * EMPTY comes last but is skipped when merging, so reordering changes every merged result.
     */
    public enum RESULT {
        ACTIVATED, PENDING, FAILED, EMPTY;

        public boolean isActivated() {
            return this == ACTIVATED;
        }

        public boolean isPending() {
            return this == PENDING;
        }
    }

    private final String query;
    private ACTION action;
    private RESULT result;

    private Object oldValue;
    private Object newValue;
    private Object resultValue;

    private String pendingCause;
    private Exception failedException;
    private String failedMessage;
    /**
     * Server name to its failure. Callers fill the map that getFailedServers returns, and there is
     * no setter.
     */
    private final Map<String, Throwable> failedServers = new HashMap<String, Throwable>();
    private boolean hasPending;
    private String serverTag;
    private boolean hasAppliedChanges;
    private String listenerInfos;

    /**
     * Children in insertion order. getChildChanges returns this list itself, not a copy.
     */
    private final List<ConfigurationChange> childChanges = new ArrayList<ConfigurationChange>();

    public ConfigurationChange(String query) {
        this.query = query;
    }

    /**
     * The sub-query is joined to the parent query with a dot; a null or empty sub-query keeps the
     * parent query.
     */
    public ConfigurationChange(String parentQuery, String subQuery) {
        // For example, "servers" and "server1" give "servers.server1".
        this(join(parentQuery, subQuery));
    }

    /**
     * A change recorded for one server, tagged with that server's name when withServerTag is set.
     */
    public ConfigurationChange(String query, String serverName, boolean withServerTag) {
        this(query);
        if (withServerTag) {
            // When withServerTag is false the server name is dropped.
            this.serverTag = serverName;
        }
    }

    public ConfigurationChange(String query, ACTION action) {
        this(query);
        this.action = action;
    }

    private static String join(String parentQuery, String subQuery) {
        if (subQuery == null || subQuery.isEmpty()) {
            return parentQuery;
        }
        if (parentQuery == null || parentQuery.isEmpty()) {
            return subQuery;
        }
        return parentQuery + "." + subQuery;
    }

    public static ConfigurationChange getActivatedConfigurationChange(String query) {
        ConfigurationChange change = new ConfigurationChange(query);
        change.setActivated();
        return change;
    }

    public static ConfigurationChange getPendingConfigurationChange(String query) {
        ConfigurationChange change = new ConfigurationChange(query);
        change.setPending();
        return change;
    }

    public static ConfigurationChange getEmptyRootConfigurationChange(String query) {
        ConfigurationChange change = new ConfigurationChange(query);
        // EMPTY is set directly. Besides this, only markAsDone sets it.
        change.result = RESULT.EMPTY;
        return change;
    }

    public static ConfigurationChange getFailedRootConfigurationChange(String query, Exception e) {
        ConfigurationChange change = new ConfigurationChange(query);
        change.setFailed(e);
        return change;
    }

    public String getQuery() {
        return query;
    }

    public void setAddAction() {
        this.action = ACTION.ADD;
    }

    public void setRemoveAction() {
        this.action = ACTION.REMOVE;
    }

    public void setActivated() {
        this.result = RESULT.ACTIVATED;
    }

    public void setActivated(Object oldValue, Object newValue, Object resultValue) {
        setActivated();
        setValues(oldValue, newValue, resultValue);
    }

    public void setPending() {
        this.result = RESULT.PENDING;
    }

    public void setPending(Object oldValue, Object newValue, Object resultValue) {
        setPending();
        setValues(oldValue, newValue, resultValue);
    }

    public void setFailed() {
        this.result = RESULT.FAILED;
    }

    public void setFailed(Exception e) {
        this.result = RESULT.FAILED;
        // Replaces any earlier exception. A null exception is stored as given.
        this.failedException = e;
    }

    public void setValues(Object oldValue, Object newValue, Object resultValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.resultValue = resultValue;
    }

    /**
     * Takes the old, new and resulting values of another change.
     */
    public void setValues(ConfigurationChange other) {
        setValues(other.getOldValue(), other.getNewValue(), other.getResultValue());
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getResultValue() {
        return resultValue;
    }

    /**
     * The result set on this node, or else the strongest result among the children: FAILED before
     * PENDING before ACTIVATED. Null when neither this node nor any child has a result.
     */
    public RESULT getResult() {
        // A result of this node's own, EMPTY included, hides all of its children.
        if (result != null) {
            return result;
        }

        RESULT merged = null;
        for (ConfigurationChange child : childChanges) {
            // Recursive, so a child without a result takes its own children's.
            RESULT childResult = child.getResult();
            // EMPTY children count as having no result.
            if (childResult == null || childResult == RESULT.EMPTY) {
                continue;
            }
            // For example, children ACTIVATED and PENDING give PENDING. Any FAILED child gives
            // FAILED.
            if (merged == null || childResult.ordinal() > merged.ordinal()) {
                merged = childResult;
            }
        }
        return merged;
    }

    /**
     * Forgets the result set on this node so that it is taken from the children again.
     */
    public void resetResult() {
        this.result = null;
    }

    /**
     * Fixes the result of the finished activation on this node: the result taken from the
     * children, or EMPTY when nothing below has one.
     */
    public void markAsDone() {
        RESULT merged = getResult();
        // From here the result is fixed, and later child changes are ignored until resetResult.
        this.result = merged == null ? RESULT.EMPTY : merged;
    }

    public boolean isEmpty() {
        // A node with children is never empty, even when none of them has a result.
        return childChanges.isEmpty() && getResult() == null;
    }

    public void addChildChange(ConfigurationChange child) {
        // A null child is ignored.
        if (child != null) {
            childChanges.add(child);
        }
    }

    public void removeChildChange(ConfigurationChange child) {
        // The class doesn't override equals, so this removes that very object.
        childChanges.remove(child);
    }

    public ConfigurationChange getChildChange(String query) {
        if (query == null) {
            return null;
        }
        for (ConfigurationChange child : childChanges) {
            // The first match wins when two children share a query.
            if (query.equals(child.getQuery())) {
                return child;
            }
        }
        return null;
    }

    public List<ConfigurationChange> getChildChanges() {
        return childChanges;
    }

    public void setPendingCause(String pendingCause) {
        this.pendingCause = pendingCause;
        // Also marks this node PENDING, overriding any result it had.
        setPending();
    }

    public Exception getFailedException() {
        return failedException;
    }

    public void setFailedException(Exception failedException) {
        this.failedException = failedException;
    }

    public String getFailedMessage() {
        return failedMessage;
    }

    public void setFailedMessage(String failedMessage) {
        this.failedMessage = failedMessage;
    }

    public Map<String, Throwable> getFailedServers() {
        return failedServers;
    }

    /**
     * True when pending was marked on this node or any node of the tree is still pending.
     */
    public boolean getHasPending() {
        // Tests the node's own field rather than getResult, then walks the whole subtree.
        if (hasPending || result == RESULT.PENDING) {
            return true;
        }
        for (ConfigurationChange child : childChanges) {
            if (child.getHasPending()) {
                return true;
            }
        }
        return false;
    }

    public void setHasPending(boolean hasPending) {
        this.hasPending = hasPending;
    }

    public String getServerTag() {
        return serverTag;
    }

    public void setServerTag(String serverTag) {
        this.serverTag = serverTag;
    }

    /**
     * The server name that a per-server change was tagged with when it was made.
     */
    public String getPostfix() {
        // The same value as getServerTag.
        return serverTag;
    }

    public boolean getHasAppliedChanges() {
        return hasAppliedChanges;
    }

    public void setHasAppliedChanges(boolean hasAppliedChanges) {
        this.hasAppliedChanges = hasAppliedChanges;
    }

    public String getListenerInfos() {
        return listenerInfos;
    }

    public void setListenerInfos(String listenerInfos) {
        this.listenerInfos = listenerInfos;
    }

    /**
     * The tree below this node, one line a node, indented by depth.
     */
    public String getDetails() {
        StringBuilder sb = new StringBuilder();
        appendDetails(sb, 0);
        return sb.toString();
    }

    private void appendDetails(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        // toString calls getResult, so each line walks that node's subtree again.
        sb.append(this);
        sb.append('\n');
        for (ConfigurationChange child : childChanges) {
            child.appendDetails(sb, depth + 1);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // getResult, not the field: a node without a result of its own shows its children's, or
        // null.
        sb.append(query).append(" : ").append(getResult());
        if (action != null) {
            sb.append(" (").append(action).append(')');
        }
        if (serverTag != null) {
            sb.append(" [").append(serverTag).append(']');
        }
        if (pendingCause != null) {
            sb.append(" - ").append(pendingCause);
        }
        if (failedException != null) {
            // The exception's toString, without the stack trace.
            sb.append(" - ").append(failedException);
        }
        return sb.toString();
    }
}
