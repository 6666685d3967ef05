/*
 * Observes the listeners element of one server, found by joining that server's query from
 * QueryFactory with the sub-query listeners.
 */
package jeus.server.config;

import jeus.server.config.util.GenericSubObserver;
import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.ListenersType;

public class ListenersObserver extends GenericSubObserver<ListenersType> {
    private String serverName;

    public ListenersObserver(String serverName) {
        super(null);
        this.serverName = serverName;
    }


    @Override
    public String getParentQuery() {
        return QueryFactory.getServer(serverName);
    }

    @Override
    public String getSubQuery() {
        return "listeners";
    }

}
