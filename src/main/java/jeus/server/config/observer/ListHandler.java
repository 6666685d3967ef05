package jeus.server.config.observer;

import jeus.server.config.Observable;

/**
 * Handles a list of configuration elements told apart by the property that getId names: called
 * once for each element that was added or removed.
 */
public interface ListHandler<T> extends Handler {
    /**
     * The property whose value tells the elements of the list apart.
     */
    String getId();

    void add(Observable observable, String id, T target);

    void remove(Observable observable, String id, T target);
}
