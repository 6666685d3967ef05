package jeus.server.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Handler;
import jeus.server.config.observer.ListHandler;
import jeus.server.config.observer.ListModifyHandler;
import jeus.server.config.observer.Modify;
import jeus.server.config.observer.ModifyHandler;

/**
 * Turns handlers into observers: a list handler is told of each element added to, removed from or
 * (for a list modify handler) changed in its list, matched by the id property; a modify handler
 * gets the changes of its element and of the sub-queries it names.
 */
public class ObserverFactory {

    /**
     * Each call wraps the handler in a new observer.
     */
    public static <T> Observer<List<T>> getObserver(ListHandler<T> handler) {
        return new ListHandlerObserver<T>(handler);
    }

    public static Observer<Object> getObserver(ModifyHandler handler) {
        return new ModifyHandlerObserver(handler);
    }

    /**
     * Query and ordering hint come from the handler, so the observer is placed where its handler
     * would be.
     */
    private abstract static class HandlerObserver<T> implements Observer<T>, Orderable {
        @Override
        public String getQuery() {
            return getHandler().getQuery();
        }

        abstract Handler getHandler();

        @Override
        public OrderInfo getOrder() {
            return OrderInfo.apply(getHandler());
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + getHandler() + ")";
        }
    }

    private static class ListHandlerObserver<T> extends HandlerObserver<List<T>> {
        private final ListHandler<T> handler;

        ListHandlerObserver(ListHandler<T> handler) {
            this.handler = handler;
        }

        @Override
        Handler getHandler() {
            return handler;
        }

        @Override
        public void update(Observable observable, List<T> oldValue, List<T> newValue) {
            Map<String, T> before = index(oldValue);
            Map<String, T> after = index(newValue);

            // Removals go first, so a server or resource that is replaced under the same id is
            // never held twice.
            for (Map.Entry<String, T> entry : before.entrySet()) {
                if (!after.containsKey(entry.getKey())) {
                    handler.remove(observable, entry.getKey(), entry.getValue());
                }
            }

            // Additions follow the removals. Ids present on both sides with equal values get no
            // call at all.
            for (Map.Entry<String, T> entry : after.entrySet()) {
                if (!before.containsKey(entry.getKey())) {
                    handler.add(observable, entry.getKey(), entry.getValue());
                }
            }

            // Only a ListModifyHandler hears about changed elements; for a plain ListHandler an
            // element changed under the same id goes unreported.
            if (handler instanceof ListModifyHandler) {
                ListModifyHandler<T> modifyHandler = (ListModifyHandler<T>) handler;
                for (Map.Entry<String, T> entry : after.entrySet()) {
                    T old = before.get(entry.getKey());
                    if (old != null && !Utils.equals(old, entry.getValue())) {
                        modifyHandler.modify(observable, entry.getKey(), old, entry.getValue());
                    }
                }
            }
        }

        /**
         * Keys are the id property as text, and a null id becomes "null". With duplicate ids the
         * later element wins, so that id gets only one call. LinkedHashMap keeps list order for
         * the handler calls. A null list is empty, so a list that appears turns every element into
         * an add.
         */
        private Map<String, T> index(List<T> list) {
            if (list == null) {
                return Collections.emptyMap();
            }
            Map<String, T> map = new LinkedHashMap<String, T>();
            for (T element : list) {
                Object id = Utils.read(element, handler.getId());
                map.put(String.valueOf(id), element);
            }
            return map;
        }
    }

    private static class ModifyHandlerObserver extends HandlerObserver<Object> {
        private final ModifyHandler handler;

        ModifyHandlerObserver(ModifyHandler handler) {
            this.handler = handler;
        }

        @Override
        Handler getHandler() {
            return handler;
        }

        /**
         * The "_this_" entry describes the whole element; a sub-query has an entry only where its
         * values differ, and a deleted element has no sub-entries.
         */
        @Override
        public void update(Observable observable, Object oldValue, Object newValue) {
            Map<String, Modify> changes = new HashMap<String, Modify>();
            Modify modify = create(null, oldValue, newValue);
            changes.put("_this_", modify);

            // Sub-queries are compared only when the element still exists; a Delete carries just
            // "_this_".
            String[] queries = handler.getQueries();
            if (!(modify instanceof Delete) && queries != null) {
                List<String> subQueries = new ArrayList<String>();
                Collections.addAll(subQueries, queries);
                for (String query : subQueries) {
                    Object o1 = Utils.read(oldValue, query);
                    Object o2 = Utils.read(newValue, query);
                    if (!Utils.equals(o1, o2)) {
                        changes.put(query, create(query, o1, o2));
                    }
                }
            }

            handler.applyChanges(observable, changes);
        }

        /**
         * A null side sets the kind: null before gives an Add, null after gives a Delete, and
         * anything else a Modify. The query is built from the handler's query and the sub-query,
         * which is null for "_this_".
         */
        private Modify create(String subQuery, Object o1, Object o2) {
            String query = Utils.getQuery(getQuery(), subQuery);
            if (o1 == null) {
                return new Add(query, o2);
            } else if (o2 == null) {
                return new Delete(query, o1);
            }
            return new Modify(query, o1, o2);
        }
    }
}
