package jeus.server.config.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jeus.server.config.ConfigurationChangeDetector;
import jeus.server.config.Diff;
import jeus.server.config.Observable;
import jeus.server.config.Observer;
import jeus.server.config.Utils;
import jeus.util.server.config.ConfigurationChange;

/**
 * Watches one element below a parent query and passes its changes on to the observers registered
 * with it. Those observers use queries relative to the element: they see the element of the
 * running configuration as their root object and record their changes under a change of the
 * element.
 */
public abstract class GenericSubObserver<T> implements Observer<T> {
    private final Observable subObservable = new Observable();
    /**
     * Kept beside the sub-observable so their queries can be collected on each update.
     */
    private final List<Observer> registered = new ArrayList<Observer>();

    public GenericSubObserver(Observer observer) {
        if (observer != null) {
            register(observer);
        }
    }

    public abstract String getParentQuery();

    public abstract String getSubQuery();

    @Override
    public String getQuery() {
        return Utils.getQuery(getParentQuery(), getSubQuery());
    }

    public synchronized void register(Observer observer) {
        registered.add(observer);
        subObservable.add(observer);
    }

    @Override
    public synchronized void update(Observable observable, T oldValue, T newValue) {
        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange change = rootChange.getChildChange(getQuery());
        // Created on the first update, under the root change, so the registered observers record
        // into it.
        if (change == null) {
            change = new ConfigurationChange(getQuery());
            rootChange.addChildChange(change);
        }

        // Only the queries of the registered observers are passed to the diff as candidates.
        List<String> candidates = new ArrayList<String>();
        for (Observer observer : registered) {
            candidates.add(observer.getQuery());
        }

        // Relative queries resolve against the element of the running configuration.
        subObservable.setRootObject(Utils.read(observable.getRootObject(), getQuery()));
        subObservable.setRootChange(change);
        // The empty prefix keeps the diff keys relative to the element.
        Map<String, Diff> diffs = ConfigurationChangeDetector.process(oldValue, newValue, "", candidates);
        subObservable.notifyObservers(diffs);
    }
}
