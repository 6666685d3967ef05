/*
 * Applies add, remove and modify events for entries of a listener list, keyed by each entry's
 * name. When the handler was built for the server this process runs as, it first starts, stops or
 * reconfigures the matching unified transport server. It then mirrors the change into the listener
 * list read from the observable's root object. For another server, add and remove only update the
 * list, and modify forwards the new entry to group management when it is the base listener.
 */
package jeus.server.config;

import java.util.List;

import jeus.server.Server;
import jeus.server.config.observer.ListModifyHandler;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transport.TransportConfig;
import jeus.transport.TransportFactory;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;

public class ListenerTypeHandler implements ListModifyHandler<ListenerType> {
    /**
     * Server whose listeners this handler tracks; it is compared with the local server name to
     * choose between acting on live transports and only updating configuration.
     */
    private String serverName;

    public ListenerTypeHandler(String serverName) {
        this.serverName = serverName;
    }

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.config");

    @Override
    public String getQuery() {
        return "listener";
    }

    @Override
    public String getId() {
        return "name";
    }


    @Override
    public void add(Observable observable, String id, ListenerType target) {
        if (Server.getInstance().getServerName().equals(serverName)) {
            // A listener already bound under this name is left running and the list is not
            // changed.
            if (UnifiedTransportServer.getUnifiedTransportServer(id) != null) {
                logger.warning("Failed to add new listener [" + id + "], it already exists");
                return;
            }
            
            // Defaults are filled in before the transport config is built, so unset fields carry
            // their default values into the config.
            XmlUtils.fillDefault(target);

            try {
                TransportFactory transportFactory = TransportFactory.getTransportFactory("unification");
                TransportConfig config = TransportConfigHelper.createTransportConfig(target);
                UnifiedTransportServer server = (UnifiedTransportServer) transportFactory.bind(config);
                server.start();

                UnifiedTransportServer.dumpUnifiedTransportServers();
            } catch (Throwable throwable) {
                // On any failure the new entry is not appended, keeping the list in step with the
                // listeners that actually started.
                logger.warning("Failed to add new listener", throwable);
                return;
            }
        }

        List<ListenerType> listeners = (List<ListenerType>) Utils.read(observable.getRootObject(), getQuery());
        listeners.add(target);
        
    }

    @Override
    public void remove(Observable observable, String id, ListenerType target) {
        if (Server.getInstance().getServerName().equals(serverName)) {
            // An unknown listener returns early without touching the list; a stop failure is only
            // logged, and the entry is still removed.
            UnifiedTransportServer server = UnifiedTransportServer.getUnifiedTransportServer(id);
            if (server == null) {
                return;
            }
            
            try {
                server.stop();
            } catch (Throwable throwable) {
                logger.warning("Failed to stop listener", throwable);
            }
        }
        
        List<ListenerType> listeners = (List<ListenerType>) Utils.read(observable.getRootObject(), getQuery());
        listeners.remove(target);        
    }

    @Override
    public void modify(Observable observable, String id, ListenerType oldValue, ListenerType newValue) {
        if (Server.getInstance().getServerName().equals(serverName)) {
            UnifiedTransportServer utServer = UnifiedTransportServer.getUnifiedTransportServer(id);
            if (utServer == null) {
                logger.warning("Not exists listener [" + id + "]");
                return;
            }

            // Only the read timeout is applied at runtime: it is set on the live transport config
            // and on every list entry with this name.
            if (!oldValue.getReadTimeout().equals(newValue.getReadTimeout())) {
                utServer.getConfig().setReadTimeout(newValue.getReadTimeout());

                List<ListenerType> listeners = (List<ListenerType>) Utils.read(observable.getRootObject(), getQuery());

                for (ListenerType listenerType : listeners) {
                    if (listenerType.getName().equals(id)) {
                        listenerType.setReadTimeout(newValue.getReadTimeout());
                    }
                }
            }
        } else {
            // listeners
            ListenersType listenersType = (ListenersType) observable.getRootObject();
            // Here the root object is the listeners element itself, and only a change to the
            // listener named as its base is forwarded.
            if (listenersType.getBase().equals(id)) {
                JEUSGroupManagementService.modifyMember(serverName, newValue);
            }
        }
    }

}
