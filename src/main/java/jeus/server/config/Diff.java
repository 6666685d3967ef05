package jeus.server.config;

/**
 * The values of one configuration element before and after a change.
 */
public interface Diff {
    /**
     * The key under which observers look up the diffs they support.
     */
    String getQuery();

    Object getBefore();

    Object getAfter();
}
