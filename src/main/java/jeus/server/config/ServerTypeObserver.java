/*
 * Applies changes to a server's own settings to the running server. update compares the old and
 * new values over the server sub-queries, ignores whole-server adds and deletes, and for each
 * changed sub-query either applies the change live and marks it activated, or marks it pending.
 * group and logStdoutToRawFormat are always applied. useMEJB and classFtp start or stop the
 * matching facility and fall back to pending when that call fails. Every other sub-query is left
 * pending. The runtime ServerType is modified only for changes that were applied.
 */
package jeus.server.config;

import java.util.Map;

import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.ClassFTPService;
import jeus.util.XmlUtils;
import jeus.util.logging.SimpleFormatter;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ServerType;

public class ServerTypeObserver extends AbstractModifyObserver implements Observer<ServerType> {
    {
        // The instance initializer sets the inherited queries field to the server sub-queries that
        // this observer tracks.
        queries = QueryFactory.SERVER_SUBS;
    }

    @Override
    public String getQuery() {
        return getServerQuery();
    }

    @Override
    public void update(Observable observable, ServerType oldValue, ServerType newValue) {
        // tracking changes
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());

        // The _this_ entry describes the server element as a whole; when it was added or deleted,
        // no per-field change is applied and no ConfigurationChange is recorded here.
        Modify rootChange = changes.get("_this_");
        if (rootChange instanceof Add || rootChange instanceof Delete) {
            return;
        }

        // resultJaxb is the runtime ServerType, and the setters below change it directly, so it
        // reflects only the changes that took effect.
        ServerType resultJaxb = (ServerType) Utils.read(observable.getRootObject(), getQuery());
        ConfigurationChange serverChange = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
        // Iterating getQueries instead of the changes map processes sub-queries in their
        // configured order; a sub-query without a Modify is skipped.
        for (String query : getQueries()) {
            Modify modify = changes.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, this.getClass()
                            .getSimpleName(), modify);
                }

                ConfigurationChange childChange = getObserverChildConfigurationChange(serverChange, query);
                Server serverInstance = Server.getInstance();
                // A group change needs no service action, so the new value is stored and activated
                // at once.
                if (query.equals("group")) {
                    String newGroup = (String) modify.getNewValue();
                    resultJaxb.setGroup(newGroup);
                    activate(modify, childChange);
                } else if (query.equals("useMEJB")) {
                    Object newBool = modify.getNewValue();

                    boolean newUseMEJB;
                    // A null new value falls back to the default declared for useMEJB on the
                    // ServerType class.
                    if (newBool == null) {
                        newUseMEJB = XmlUtils.getDefaultValue(resultJaxb.getClass(), "useMEJB", Boolean.class);
                    } else {
                        newUseMEJB = (Boolean) newBool;
                    }

                    // For example, if useMEJB changes from false to true, startupMEJB is called;
                    // if it throws, the runtime flag stays false and the child change becomes
                    // pending.
                    if (newUseMEJB) { // enable mejb
                        try {
                            serverInstance.startupMEJB();
                            resultJaxb.setUseMEJB(true);
                            activate(modify, childChange);
                        } catch (Exception e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Deploying the MEJB failed. Unable to enable useMEJB.", e);
                            }
                            pending(modify, childChange);
                        }
                    } else { // disable mejb
                        try {
                            serverInstance.shutdownMEJB();
                            resultJaxb.setUseMEJB(false);
                            activate(modify, childChange);
                        } catch (Exception e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Undeploying the MEJB failed. Unable to disable useMEJB.", e);
                            }
                            pending(modify, childChange);
                        }
                    }
                } else if (query.equals("classFtp")) {
                    Object newBool = modify.getNewValue();

                    boolean newClassFtp;
                    if (newBool == null) {
                        newClassFtp = XmlUtils.getDefaultValue(resultJaxb.getClass(), "classFtp", Boolean.class);
                    } else {
                        newClassFtp = (Boolean) newBool;
                    }

                    if (newClassFtp) { // enable classFtp
                        // ClassFTPService is started by its class name; only JeusServerException
                        // is caught here, so any other exception propagates out of update.
                        try {
                            serverInstance.startJeusService(ClassFTPService.class.getName());
                            resultJaxb.setClassFtp(true);
                            activate(modify, childChange);
                        } catch (JeusServerException e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Starting the class ftp service failed.", e);
                            }
                            pending(modify, childChange);
                        }
                    } else { // disable classFtp
                        try {
                            // Disabling stops the service through stopJeusLifeCycleService, and
                            // the runtime flag is cleared only if that call returns normally.
                            serverInstance.stopJeusLifeCycleService(ClassFTPService.class.getName());
                            resultJaxb.setClassFtp(false);
                            activate(modify, childChange);
                        } catch (JeusServerException e) {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                        "Stopping the class ftp service failed.", e);
                            }
                            pending(modify, childChange);
                        }
                    }
                } else if (query.equals("logStdoutToRawFormat")) {
                    Object newStdOutRawFormat = modify.getNewValue();

                    boolean logStdoutToRawFormat;
                    // As with the flags above, null resolves to the declared default before the
                    // formatter is switched.
                    if (newStdOutRawFormat == null) {
                        logStdoutToRawFormat = XmlUtils.getDefaultValue(resultJaxb.getClass(), "logStdoutToRawFormat",
                                Boolean.class);
                    } else {
                        logStdoutToRawFormat = (Boolean) newStdOutRawFormat;
                    }

                    // The formatter is switched through a static call with no failure path, so
                    // this change is always activated.
                    SimpleFormatter.setLogStdoutToRawFormat(logStdoutToRawFormat);
                    resultJaxb.setLogStdoutToRawFormat(logStdoutToRawFormat);
                    activate(modify, childChange);
                } else {
                    // Any other tracked sub-query cannot be applied to the running server, so it
                    // is logged and marked pending, and resultJaxb is left unchanged.
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                "This is not a dynamic configuration.");
                    }

                    pending(modify, childChange);
                }
            }
        }
    }
}
