package com.tmax.jeus.cloud.provider;

import java.util.Collections;
import java.util.Map;

import com.tmax.jeus.spi.cloud.CloudServiceProvider;

import jeus.util.HostInfo;

/**
 * The provider of a server that does not run on a cloud platform: there is nothing to start or
 * tell, and every server and node comes from the domain configuration.
 */
public class JeusNonCloudDefaultProvider implements CloudServiceProvider {

    public void start() {
    }

    public void notifyReady() {
    }

    public void stop() {
    }

    /**
     * Empty rather than null: no server is known beyond what the domain configuration names.
     */
    public Map<String, HostInfo> getWasServerInfos() {
        return Collections.emptyMap();
    }

    public Map<String, String> getWasNodeInfos() {
        // Null rather than an empty map, as the interface allows; callers must check for null
        // before use.
        return null;
    }
}
