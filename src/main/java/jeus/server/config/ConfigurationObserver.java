package jeus.server.config;

import java.util.Map;

/**
 * Receives the diffs of one activation: support picks the diffs this observer handles and update
 * applies them.
 */
public interface ConfigurationObserver {
    String getName();

    Map<String, Diff> support(Map<String, Diff> diffs);

    void update(Observable observable, Map<String, Diff> supports);
}
