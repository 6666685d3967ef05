package jeus.server.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Candidate queries split in those that lie below a query and the others.
 */
public class FilterResult {
    private final List<String> filtered = new ArrayList<String>();
    private final List<String> remains = new ArrayList<String>();

    /**
     * Returns the live list, so callers fill it directly rather than a copy.
     */
    public List<String> getFiltered() {
        return filtered;
    }

    public List<String> getRemains() {
        return remains;
    }
}
