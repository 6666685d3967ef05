package jeus.server.config.observer;

import jeus.server.config.Observable;

/**
 * A list handler that is also called for each element that stayed in the list but changed.
 */
public interface ListModifyHandler<T> extends ListHandler<T> {
    /**
     * Called with the old and new forms of an element that kept its id.
     */
    void modify(Observable observable, String id, T oldValue, T newValue);
}
