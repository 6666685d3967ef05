/*
 * Keeps the registry of configuration observers and delivers sets of configuration diffs to them.
 * Registrations, removals and prefix filters are staged and applied only by initialize, which
 * notifyObservers calls under the lock before each round; restore discards anything staged.
 * Delivery then runs outside the lock on an array snapshot, in comparator order. Each observer is
 * updated only with the diffs it reports as supported, and it finds the live configuration and
 * records its results through the root object and root change set beforehand.
 */
package jeus.server.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_CFG;
import jeus.util.server.config.ConfigurationChange;

public class Observable {
	private final JeusLogger logger = JeusLogger.getLogger("jeus.config.observable");
    /**
     * Defines the notification order applied after every initialize.
     */
    private Comparator<ConfigurationObserver> comparator2 = new ConfigurationObserverComparator();

    private Object rootObject;
    private ConfigurationChange rootChange;

    /**
     * Staged registrations, applied on the next initialize; add and remove skip an observer
     * already staged, as judged by equals.
     */
    private List<ConfigurationObserver> adds = new ArrayList<ConfigurationObserver>();
    private List<ConfigurationObserver> removes = new ArrayList<ConfigurationObserver>();
    private List<ConfigurationObserver> observers = new ArrayList<ConfigurationObserver>();

    /**
     * Name prefixes staged by remove(String); matching observers are dropped on the next
     * initialize.
     */
    private Set<String> filters = new HashSet<>();

    public void setRootObject(Object resultObject) {
        this.rootObject = resultObject;
    }

    public void setRootChange(ConfigurationChange change) {
        this.rootChange = change;
    }

    public Object getRootObject() {
        return rootObject;
    }

    public ConfigurationChange getChange() {
        return rootChange;
    }

    public synchronized void initialize() {
        // Removing first and then adding means an observer added again replaces the equal one
        // instead of appearing twice.
        observers.removeAll(adds);
        observers.addAll(adds);
        adds = new ArrayList<>();

        // Removals are applied after additions, so an observer both added and removed in one round
        // ends up removed.
        observers.removeAll(removes);
        removes = new ArrayList<>();

        List<ConfigurationObserver> deleteCandidate = selectRemoveCandidate();
        observers.removeAll(deleteCandidate);
        // Filters are cleared once applied, so a prefix only affects observers registered at this
        // point.
        filters = new HashSet<>();

        Collections.sort(observers, comparator2);

        // The order dump is built only when its level is loggable.
        if (logger.isLoggable(JeusMessage_CFG._1100_LEVEL)) {
            StringBuilder builder = new StringBuilder();
            for (ConfigurationObserver observer : observers) {
                OrderInfo info = OrderInfo.apply(observer);
                builder.append(info).append(" : ").append(observer).append("\n");
            }

            logger.log(JeusMessage_CFG._1100_LEVEL, JeusMessage_CFG._1100, builder);
        }
    }

    private List<ConfigurationObserver> selectRemoveCandidate() {
        List<ConfigurationObserver> deleteCandidate = new ArrayList<ConfigurationObserver>();
        for (ConfigurationObserver observer : observers) {
            if (isMatchPrefixFromFilter(observer)) {
                deleteCandidate.add(observer);
            }
        }

        return deleteCandidate;
    }

    public synchronized void add(ConfigurationObserver observer) {
        if (observer == null) {
            throw new NullPointerException();
        }

        if (adds.contains(observer) == false) {
            adds.add(observer);
        }
    }

    public synchronized void add(Observer observer) {
        // Plain observers are wrapped, and remove(Observer) wraps again, so removal finds the
        // staged or registered entry only through the wrapper's equals.
        add(new ObserverWrapper(observer));
    }

    public synchronized void remove(ConfigurationObserver observer) {
        if (observer == null) {
            throw new NullPointerException();
        }

        if (removes.contains(observer) == false) {
            removes.add(observer);
        }
    }

    public synchronized void remove(Observer observer) {
        remove(new ObserverWrapper(observer));
    }

    public synchronized void remove(String prefix) {
        // A prefix without text is ignored; an empty prefix would otherwise match every name.
        if (Utils.hasText(prefix)) {
            filters.add(prefix);
        }
    }


    // notify observers.
    public void notifyObservers(Map<String, Diff> diffs) {
        if (logger.isLoggable(JeusMessage_CFG._100_LEVEL)) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Diff> diff : diffs.entrySet()) {
                sb.append(diff.getKey()).append(" = ").append(diff.getValue()).append('\n');
            }

            logger.log(JeusMessage_CFG._100_LEVEL, JeusMessage_CFG._100, sb.toString());
        }

        ConfigurationObserver[] observers;
        // Staged changes are applied and the list copied under the lock, so the loop below runs
        // without holding it; registrations made meanwhile take effect on the next round.
        synchronized (this) {
            initialize();

            observers = cloneObservers();
        }

        for (ConfigurationObserver observer : observers) {
            if (logger.isLoggable(JeusMessage_CFG._101_LEVEL)) {
                logger.log(JeusMessage_CFG._101_LEVEL, JeusMessage_CFG._101, observer.getName(), observer);
            }

            // initialize has just cleared the filters, so this only skips observers matching a
            // prefix staged after the snapshot was taken.
            if (isMatchPrefixFromFilter(observer) == false) {
                notifyObserver(observer, diffs);
            }
        }
    }

    private void notifyObserver(ConfigurationObserver observer, Map<String, Diff> diffs) {
        Map<String, Diff> supports = observer.support(diffs);

        if (logger.isLoggable(JeusMessage_CFG._102_LEVEL)) {
            logger.log(JeusMessage_CFG._102_LEVEL, JeusMessage_CFG._102, supports);
        }

        // An observer gets no update when it supports none of the diffs.
        if (supports != null && supports.isEmpty() == false) {
            observer.update(this, supports);
        }
    }

    @Deprecated
    public void notifyObservers(Object oldValue, Object newValue, List<String> candidates) {
        // Detects the diffs between the two objects starting from an empty path, then delivers
        // them as usual.
        Map<String, Diff> diffs = ConfigurationChangeDetector.process(oldValue, newValue, "", candidates);
        notifyObservers(diffs);
    }

    // clone observers.
    private ConfigurationObserver[] cloneObservers() {
        return observers.toArray(new ConfigurationObserver[observers.size()]);
    }

    // remove prefix of query if you need.
    // ex) removePrefix: servers.server, query: servers.server.server1 -> server1
   String removePrefixFromQuery(String query, String prefix) {
        // Besides the example above, a query that does not start with the prefix comes back
        // unchanged. With prefix servers.server, the query servers.serverX gives X, because no dot
        // follows the prefix.
        if (Utils.hasText(prefix) == false) {
            return query;
        }

        if (Utils.hasText(query) == false) {
            return query;
        }

        String modifiedQuery = query;
        if (query.startsWith(prefix)) {
            modifiedQuery = query.substring(prefix.length());
            if (modifiedQuery.startsWith(".")) {
                return modifiedQuery.substring(1);
            }
        }

        return modifiedQuery;
    }

    private boolean isMatchPrefixFromFilter(ConfigurationObserver observer) {
        return isMatchPrefixFromFilter(observer.getName());
    }

    private boolean isMatchPrefixFromFilter(String name) {
        // A null name is treated as empty, which matches no filter because filters hold only
        // prefixes with text.
        name = (name == null ? "" : name);

        for (String prefix : filters) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    public synchronized void restore() {
        // Drops everything staged since the last initialize without touching the registered
        // observers.
        adds = new ArrayList<>();
        removes = new ArrayList<>();
        filters = new HashSet<>();
    }
}
