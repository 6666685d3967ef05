/*
 * Stand-in for jeus.concurrent.service.ConcurrentUtilitiesService, the service of the Java EE concurrency utilities (managed executors), which is not in this tree.
 * The server's service lists load it by name through getInstance; it starts and stops and does
 * nothing else.
 */
package jeus.concurrent.service;

import jeus.server.service.JeusLifeCycleService;

public class ConcurrentUtilitiesService implements JeusLifeCycleService {
    private static final ConcurrentUtilitiesService instance = new ConcurrentUtilitiesService();

    private boolean startOnBoot = true;

    public static ConcurrentUtilitiesService getInstance() {
        return instance;
    }

    public void startService() {
    }

    public void stopService() {
    }

    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean startOnBoot) {
        this.startOnBoot = startOnBoot;
    }

    public String getServiceName() {
        return ConcurrentUtilitiesService.class.getName();
    }
}
