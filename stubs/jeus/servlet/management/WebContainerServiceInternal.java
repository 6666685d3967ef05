/*
 * Stand-in for jeus.servlet.management.WebContainerServiceInternal, the domain-wide management service of the web container, which is not in this tree.
 * The server's service lists load it by name through getInstance; it starts and stops and does
 * nothing else.
 */
package jeus.servlet.management;

import jeus.server.service.JeusLifeCycleService;

public class WebContainerServiceInternal implements JeusLifeCycleService {
    private static final WebContainerServiceInternal instance = new WebContainerServiceInternal();

    private boolean startOnBoot = true;

    public static WebContainerServiceInternal getInstance() {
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
        return WebContainerServiceInternal.class.getName();
    }
}
