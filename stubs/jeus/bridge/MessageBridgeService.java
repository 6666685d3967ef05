/*
 * Stand-in for jeus.bridge.MessageBridgeService, the JMS message bridge service, which is not in this tree.
 * The server's service lists load it by name through getInstance; it starts and stops and does
 * nothing else.
 */
package jeus.bridge;

import jeus.server.service.JeusLifeCycleService;

public class MessageBridgeService implements JeusLifeCycleService {
    private static final MessageBridgeService instance = new MessageBridgeService();

    private boolean startOnBoot = true;

    public static MessageBridgeService getInstance() {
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
        return MessageBridgeService.class.getName();
    }
}
