package jeus.server.config;

import java.util.Comparator;

/**
 * Orders configuration observers by their OrderInfo, key by key: absolute order first, then
 * before and after links to the other's query, then the query itself, where the data source
 * rule, depth, relative order and query length decide in turn.
 */
public class ConfigurationObserverComparator implements Comparator<ConfigurationObserver> {

    @Override
    public int compare(ConfigurationObserver o1, ConfigurationObserver o2) {
        OrderInfo info1 = OrderInfo.apply(o1);
        OrderInfo info2 = OrderInfo.apply(o2);

        // An absolute observer comes before a non-absolute one, and two absolute ones go by their
        // order.
        int result = both(info1.isAbsolute(), info2.isAbsolute(), info1.getOrder() - info2.getOrder());
        if (result != 0) {
            return result;
        }

        // A link that names the other's query puts its owner first (before) or last (after).
        if (links(info1, info2.getQuery(), true) || links(info2, info1.getQuery(), false)) {
            // Before-links are tested first, so when each links to the other's query the first one
            // still comes first.
            return -1;
        }
        if (links(info1, info2.getQuery(), false) || links(info2, info1.getQuery(), true)) {
            return 1;
        }

        return compareQuery(info1, info2);
    }

    private boolean links(OrderInfo info, String query, boolean before) {
        // A null query never matches, and a link counts only when its before or after flag is set.
        if (query == null || (before ? !info.isBefore() : !info.isAfter())) {
            return false;
        }
        for (String target : info.getTargets()) {
            if (target.equals(query)) {
                return true;
            }
        }
        return false;
    }

    private int compareQuery(OrderInfo info1, OrderInfo info2) {
        boolean hasQuery1 = info1.hasQuery();
        boolean hasQuery2 = info2.hasQuery();
        if (hasQuery1 && hasQuery2) {
            int result = compareDataSource(info1.getQuery(), info2.getQuery());
            if (result != 0) {
                return result;
            }
            // The shallower query comes first.
            result = normalize(info1.getDepth() - info2.getDepth());
            if (result != 0) {
                return result;
            }
            result = both(info1.isRelative(), info2.isRelative(), info1.getOrder() - info2.getOrder());
            if (result != 0) {
                return result;
            }
            // The shorter query comes first, such as "a.b" before "a.b.c".
            return normalize(info1.getQuery().length() - info2.getQuery().length());
        } else if (hasQuery1) {
            // An observer without a query comes before one with a query.
            return 1;
        } else if (hasQuery2) {
            return -1;
        }
        return 0;
    }

    /**
     * The database list comes after every other query but the clusterDs list, which comes last.
     */
    private int compareDataSource(String query1, String query2) {
        int rank1 = dataSourceRank(query1);
        int rank2 = dataSourceRank(query2);
        return normalize(rank1 - rank2);
    }

    /**
     * The ranks are 0 for other queries, 1 for database and 2 for clusterDs, so database against
     * clusterDs gives -1.
     */
    private int dataSourceRank(String query) {
        if (query.equals("resources.dataSource.database")) {
            return 1;
        }
        if (query.equals("resources.dataSource.clusterDs")) {
            return 2;
        }
        return 0;
    }

    /**
     * When only one side has the property that side comes first; when both have it the
     * difference decides.
     */
    private int both(boolean first, boolean second, int difference) {
        if (first && second) {
            return normalize(difference);
        } else if (first) {
            return -1;
        } else if (second) {
            return 1;
        }
        return 0;
    }

    private int normalize(int result) {
        // Keeps every result at -1, 0 or 1.
        return Integer.signum(result);
    }
}
