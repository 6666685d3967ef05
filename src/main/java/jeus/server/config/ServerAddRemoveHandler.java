package jeus.server.config;

import java.util.List;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.node.NodeManagerService;
import jeus.server.Server;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.observer.ListHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * Keeps the domain's server list in step on the admin server: records each add or remove as a
 * child change and updates runtime config, descriptors, group membership and listeners.
 */
public class ServerAddRemoveHandler implements ListHandler<ServerType> {
    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    @Override
    public String getQuery() {
        return QueryFactory.getServerList();
    }

    @Override
    public String getId() {
        return "name";
    }

    @Override
    public void add(Observable observable, String id, ServerType target) {
        ConfigurationChange rootChange = observable.getChange();

        // All server adds and removes in one update share a single list-level child change,
        // created on first use.
        ConfigurationChange serverListChange = rootChange.getChildChange(getQuery());
        if (serverListChange == null) {
            serverListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverListChange);
        }

        ConfigurationChange aServerChange = new ConfigurationChange(QueryFactory.getServer(id), ConfigurationChange.ACTION.ADD);
        serverListChange.addChildChange(aServerChange);

        // check runtime
        List<ServerType> runtimeServerList = (List<ServerType>) Utils.read(observable.getRootObject(), getQuery());

        // Server info is recorded before the runtime check, so it is put even when the add ends up
        // pending.
        ManagedServerManager.putServerInfo(id);
        // A server already in the runtime list is not added twice; the change is marked pending
        // and nothing else is registered.
        if (runtimeHas(runtimeServerList, id)) {
            if (logger.isLoggable(JeusMessage_Configuration._20_LEVEL)) {
                logger.log(JeusMessage_Configuration._20_LEVEL, JeusMessage_Configuration._20, id);
            }

            aServerChange.setPending(null, target, null);
            return;
        }

        // add to runtime and bootstrap configuration
        runtimeServerList.add(target);
        // The bootstrap descriptor is keyed by the target's own name, not by id; the two are
        // expected to match.
        createAndAddServerDescriptor(target.getName(), target);

        // add a listener for this server to listen the changes in server space
        ListenersObserver observer = new ListenersObserver(id);
        ListenerTypeHandler handler = new ListenerTypeHandler(id);
        observer.register(ObserverFactory.getObserver(handler));
        ConfigurationManagerAgentService.addDomainListener(observer);

        // add to group service
        JEUSGroupManagementService.addMember(id, target);

        // Marked activated only after the runtime list, descriptor, listener and group member are
        // all in place.
        aServerChange.setActivated(null, target, target);

        // admin server has two more jobs
        if (Server.getInstance().isAdminServer()) {
            // add to domain runtime configurations corresponding observer to handle
            // a new server's node name is changed in domain runtime configuration
            ConfigurationManagerAgentService.addDomainListener(new NodeNameTypeObserver(id));

            // register the server's node with NodeManagerService
            if (target.isSetNodeName()) { // The node definition might not exist.
                // A server without a node name is not registered with the node manager.
                NodeManagerService.getInstance().update(target.getNodeName(), id);
            }
        }
    }

    /**
     * Returns false for a null list, so a missing server list is treated as not containing the
     * server.
     */
    private boolean runtimeHas(List<ServerType> runtimeServerList, String serverName) {
        if (runtimeServerList == null) {
            return false;
        }
        for (ServerType aServer : runtimeServerList) {
            if (aServer.getName().equals(serverName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void remove(Observable observable, String id, ServerType target) {
        ConfigurationChange rootChange = observable.getChange();

        ConfigurationChange serverListChange = rootChange.getChildChange(getQuery());
        if (serverListChange == null) {
            serverListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverListChange);
        }
        ConfigurationChange aServerChange = new ConfigurationChange(QueryFactory.getServer(id), ConfigurationChange.ACTION.REMOVE);
        serverListChange.addChildChange(aServerChange);

        // check runtime
        List<ServerType> runtimeServerList = (List<ServerType>) Utils.read(observable.getRootObject(), getQuery());

        // Server info, descriptor, group membership and listener are removed before the runtime
        // check, so they go even when the remove ends up pending.
        ManagedServerManager.removeServerInfo(id);
        removeServerDescriptor(id);

        // remove from server group
        JEUSGroupManagementService.removeMember(id);

        // remove the listener for this server
        ListenersObserver observer = new ListenersObserver(id);
        // Removal uses a fresh observer built from the same id, so it relies on observers matching
        // by server id rather than by instance.
        ConfigurationManagerAgentService.removeDomainListener(observer);

        if (!runtimeHas(runtimeServerList, id)) {
            if (logger.isLoggable(JeusMessage_Configuration._20_LEVEL)) {
                logger.log(JeusMessage_Configuration._20_LEVEL, JeusMessage_Configuration._20, id);
            }

            aServerChange.setPending(target, null, target);
            return;
        }

        // check live
        if (ManagedServerManager.aliveServerNamesInDomain().contains(id)) {
            if (logger.isLoggable(JeusMessage_Configuration._23_LEVEL)) {
                logger.log(JeusMessage_Configuration._23_LEVEL, JeusMessage_Configuration._23, id);
            }

            // if the current server is the one being removed, it removes its own entry
            String dasName = JeusEnvironment.getCurrentServerName();
            if (dasName.equals(id)) {
                if (logger.isLoggable(JeusMessage_Configuration._24_LEVEL)) {
                    logger.log(JeusMessage_Configuration._24_LEVEL, JeusMessage_Configuration._24, id);
                }

                observable.remove(QueryFactory.getServer(dasName));
            }
        }

        // find the server and remove
        List<ServerType> serverList = (List<ServerType>) Utils.read(observable.getRootObject(), getQuery());
        // Stops at the first match, so removing from the list during iteration does not hit the
        // iterator again.
        for (ServerType aServer : serverList) {
            if (aServer.getName().equals(id)) {
                serverList.remove(aServer);
                // Marked activated only when a matching entry was actually found and removed.
                aServerChange.setActivated(target, null, null);
                break;
            }
        }

        // if I am admin server, doing several more jobs
        if (Server.getInstance().isAdminServer()) {
            // remove corresponding listener from ConfigurationManagerAgentService
            ConfigurationManagerAgentService.removeDomainListener(new NodeNameTypeObserver(id));

            // remove the server from NodeManagerService
            NodeManagerService.getInstance().removeNodeFromServer(id);
        }
    }

    /**
     * This method creates a ServerDescriptor and adds it to the JEUSDomainDescriptor.
     * This method will be invoked when a new server is registered in the domain.
     */
    private static void createAndAddServerDescriptor(String serverName, ServerType serverType) {
        JEUSDomainDescriptor runtimeDescriptor = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
        // An existing descriptor for the name is kept as is, so a repeated add does not replace
        // it.
        if (runtimeDescriptor.getServerDescriptor(serverName) == null) {
            JEUSServerDescriptor jeusServerDescriptor = null;
            try {
                jeusServerDescriptor = new JEUSServerDescriptor(runtimeDescriptor, serverType);
                runtimeDescriptor.addServerDescriptor(serverName, jeusServerDescriptor);
            } catch (DomainDescriptorException e) {
                // A descriptor that fails to build is only printed; the add still goes on and is
                // marked activated.
                e.printStackTrace();
            }
        }
    }

    /**
     * This method removes a ServerDescriptor for the specified server name
     */
    private static void removeServerDescriptor(String serverName) {
        JEUSDomainDescriptor runtimeDescriptor = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
        runtimeDescriptor.removeServerDescriptor(serverName);
    }
}
