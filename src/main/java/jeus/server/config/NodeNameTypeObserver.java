/*
 * Handles a change to one server's node name, acting only on the admin server. While the managed
 * server is up and no nodeName change is recorded yet, it records a pending change and stops.
 * Otherwise it hands the new name to the node manager service and records an activated change if
 * none is recorded yet.
 */
package jeus.server.config;

import jeus.node.NodeManagerService;
import jeus.server.Server;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.util.server.config.ConfigurationChange;

public class NodeNameTypeObserver extends AbstractModifyObserver implements Observer<String> {

    public NodeNameTypeObserver(String serverName) {
        // serverName and query are inherited fields; getQuery returns the nodeName set here.
        this.serverName = serverName;
        query = "nodeName";
    }

    /**
     * On the admin server, records a <b>nodeName</b> change as pending while the managed server is running.<br>Otherwise, applies the new value to the node manager.<br>
     */
    @Override
    public void update(Observable observable, String oldValue, String newValue) {
        Server server = Server.getInstance();

        if (server.isAdminServer()) {
            ManagedServerState serverState = ManagedServerManager.getServerState(serverName);

            if (serverState.isServiceUp()) {
                // if the server is running when it is changed.
                // pending..
                ConfigurationChange rootChange = observable.getChange();
                ConfigurationChange nodeNameChange = rootChange.getChildChange(getQuery());
                if (nodeNameChange == null) {
                    nodeNameChange = new ConfigurationChange(getQuery());
                    // The old value stays effective because the running server still uses it.
                    nodeNameChange.setPending();
                    nodeNameChange.setValues(oldValue, newValue, oldValue);

                    rootChange.addChildChange(nodeNameChange);

                    return;
                }
            }

            // Reached when the server is down, or when it is up but a nodeName change already
            // exists; in that second case the existing change is left as it was.
            NodeManagerService.getInstance().update(newValue, serverName);
            
            ConfigurationChange rootChange = observable.getChange();
            ConfigurationChange nodeNameChange = rootChange.getChildChange(getQuery());
            if (nodeNameChange == null) {
                nodeNameChange = new ConfigurationChange(getQuery());
                nodeNameChange.setActivated();
                nodeNameChange.setValues(oldValue, newValue, newValue);

                rootChange.addChildChange(nodeNameChange);
            }
        }

    }
}
