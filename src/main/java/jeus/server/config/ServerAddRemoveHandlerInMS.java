/*
 * Mirrors additions to and removals from the domain's server list into a managed server's runtime
 * configuration. add ignores a server already in the runtime list; otherwise it appends the
 * server, adds it to the group service and registers a ListenersObserver for it with the domain
 * listeners. remove drops the current server's own entry when it is the target, unregisters the
 * listener and, if the id is still in the runtime list, removes the entry and the group member. No
 * ConfigurationChange is recorded on either path.
 */
package jeus.server.config;

import java.util.List;

import jeus.server.config.observer.ListHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ServerType;

// Handles servers added to or removed from the domain's server list on a managed server
public class ServerAddRemoveHandlerInMS implements ListHandler<ServerType> {
    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    @Override
    public String getQuery() {
        return QueryFactory.getServerList();
    }

    @Override
    public String getId() {
        // Servers are identified by their name property, which is the same field runtimeHas
        // compares.
        return "name";
    }

    @Override
    public void add(Observable observable, String id, ServerType target) {
        // check runtime
        List<ServerType> runtimeServerList = (List<ServerType>) Utils.read(observable.getRootObject(), getQuery());
        // A server already in the runtime list is only logged, so a repeated add leaves the list,
        // the group members and the listeners as they are.
        if (runtimeHas(runtimeServerList, id)) {
            if (logger.isLoggable(JeusMessage_Configuration._20_LEVEL)) {
                logger.log(JeusMessage_Configuration._20_LEVEL, JeusMessage_Configuration._20, id);
            }
            return;
        }

        // add to runtime
        runtimeServerList.add(target);

        // add to group service
        JEUSGroupManagementService.addMember(id, target);

        // add a listener for this managed server to listen the changes in server
        // space
        ListenersObserver observer = new ListenersObserver(id);
        // The handler for this server id is wrapped in an observer and registered inside the
        // ListenersObserver before that observer joins the domain listeners.
        ListenerTypeHandler handler = new ListenerTypeHandler(id);
        observer.register(ObserverFactory.getObserver(handler));
        ConfigurationManagerAgentService.addDomainListener(observer);
    }

    private boolean runtimeHas(List<ServerType> runtimeServerList, String serverName) {
        // A null list is treated as not containing the server.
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
        String myServer = JeusEnvironment.getCurrentServerName();

        // When this managed server is itself the target, its own entry is removed through the
        // observable, and the loop below then skips the runtime-list removal for it.
        if (myServer.equals(id)) { // removing target is myself
            // remove its own entry
            observable.remove(QueryFactory.getServer(myServer));
        }

        // remove the listener
        ListenersObserver observer = new ListenersObserver(id);
        // A new ListenersObserver built from the same id is passed here, because this handler
        // keeps no reference to the instance registered in add.
        ConfigurationManagerAgentService.removeDomainListener(observer);

        // check runtime
        List<ServerType> runtimeServerList = (List<ServerType>) Utils.read(observable.getRootObject(), getQuery());
        // If the id is no longer in the runtime list, the method only logs and returns, and the
        // group member is not removed.
        if (!runtimeHas(runtimeServerList, id)) {
            if (logger.isLoggable(JeusMessage_Configuration._20_LEVEL)) {
                logger.log(JeusMessage_Configuration._20_LEVEL, JeusMessage_Configuration._20, id);
            }
            return;
        }

        // The element is removed inside the for-each and the loop breaks at once, so the iterator
        // is never advanced after the list changes.
        for (ServerType serverType : runtimeServerList) {
            // remove from runtime
            if (!myServer.equals(id) && serverType.getName().equals(id)) {
                runtimeServerList.remove(serverType);
                break;
            }
        }

        // remove from group service
        JEUSGroupManagementService.removeMember(id);
    }
}
