/*
 * Points the inherited handler-list modification logic at the user-logging part of the
 * configuration. Each query path is built from serverName, a field of the parent class, so the
 * parent can apply handler changes to the user log instead of the default one.
 */
package jeus.server.config;

import jeus.server.config.util.QueryFactory;

public class UserLogHandlerTypeListModifyHandler extends HandlerTypeListModifyHandler {

    public UserLogHandlerTypeListModifyHandler(String loggerName) {
        super(loggerName);
    }

    @Override
    public String getQuery() {
        return QueryFactory.getUserLogHandlerList(serverName);
    }

    @Override
    protected String getLoggingQuery() {
        return QueryFactory.getUserLogging(serverName);
    }

    @Override
    protected String getLogHandlerTypeQuery() {
        return QueryFactory.getUserLogHandlerType(serverName);
    }

    @Override
    protected String getLogHandlerQuery(String handlerName) {
        return QueryFactory.getUserLogHandler(serverName, handlerName);
    }
}
