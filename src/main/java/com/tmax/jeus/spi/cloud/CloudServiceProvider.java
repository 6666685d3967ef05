package com.tmax.jeus.spi.cloud;

import java.util.Map;

import jeus.util.HostInfo;

/**
 * What the server asks of the platform it runs on. A provider is found through
 * java.util.ServiceLoader; the server starts it before it joins its group, tells it when it is
 * ready and stops it on shutdown. On a cloud platform the provider reports the servers of the
 * domain and the nodes they run on, which are not known from the configuration.
 */
public interface CloudServiceProvider {

    /**
     * Called before the server joins its group; notifyReady follows once it serves requests.
     */
    void start();

    /**
     * Called once the server has started and serves requests.
     */
    void notifyReady();

    /**
     * Called when the server shuts down.
     */
    void stop();

    /**
     * The servers of the domain the platform knows, by name, with the address they listen at.
     */
    Map<String, HostInfo> getWasServerInfos();

    /**
     * The node (host) each server runs on, by server name; null when the platform has none.
     */
    Map<String, String> getWasNodeInfos();
}
