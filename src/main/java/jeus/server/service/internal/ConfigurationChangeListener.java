/*
 * Contract for a configuration listener that exposes a prefix and suffix, builds a query from a
 * result query, and merges or handles configuration changes.
 */
package jeus.server.service.internal;

import jeus.util.server.config.ConfigurationChange;

public interface ConfigurationChangeListener {
    String getPrefix();
    String getSuffix();

    String getQuery(String resultQuery);
    void mergeConfigurationChange(ConfigurationChange change);
    void handleConfigurationChange(String resultPrefix, ConfigurationChange changePrefix, String resultSuffix, ConfigurationChange changeSuffix);
}
