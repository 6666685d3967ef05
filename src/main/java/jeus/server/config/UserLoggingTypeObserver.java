package jeus.server.config;

import java.io.File;

import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.config.util.QueryFactory;
import jeus.util.UserLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * Applies a change of this server's user logging: the user logger is configured again from the
 * new settings and they become the runtime ones. Removing the user logging leaves the logger as
 * it is until a restart, so that change stays pending.
 */
public class UserLoggingTypeObserver extends AbstractModifyObserver implements Observer<SystemLoggingType> {

    @Override
    public String getQuery() {
        return QueryFactory.getUserLogging(serverName);
    }

    @Override
    public void update(Observable observable, SystemLoggingType oldValue, SystemLoggingType newValue) {
        ConfigurationChange rootChange = observable.getChange();
        // The change for this query is reused if already present, so repeated updates add no
        // second child.
        ConfigurationChange change = rootChange.getChildChange(getQuery());
        if (change == null) {
            change = new ConfigurationChange(getQuery());
            rootChange.addChildChange(change);
        }

        if (newValue == null) {
            change.setPending(oldValue, null, oldValue);
            return;
        }

        try {
            JeusLogger userLogger = JeusLogger.getLogger(UserLogger.USER_LOGGER_NAME);
            ServerContext serverContext = JeusEnvironment.currentServerContext();
            // The canonical log directory is the base passed to the logger. getCanonicalPath may
            // throw IOException, which the catch below turns into a pending change.
            String baseDir = new File(serverContext.getServerLogDirPath()).getCanonicalPath();
            JeusLoggerConfiguration.configLogger(userLogger, newValue, RootClassLoaderHelper.loader, baseDir);

            // The runtime tree changes only after the logger took the new settings. A missing
            // server entry skips the copy, but the change is still activated.
            ServerType serverType = (ServerType) Utils.read(observable.getRootObject(), QueryFactory.getServer(serverName));
            if (serverType != null) {
                serverType.setUserLogging(newValue);
            }
            change.setActivated(oldValue, newValue, newValue);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(),
                        "Failed to configure the user logger.", e);
            }
            // On any failure the old settings stay as the current value.
            change.setPending(oldValue, newValue, oldValue);
        }
    }
}
