/*
 * Applies runtime changes to the transaction manager configuration. It diffs the old and new
 * TmConfigType over the TM_SUBS fields, starts or stops the automated transaction recovery
 * service, hands pooling changes to a ThreadPoolingTypeObserver bound to the transaction manager's
 * thread pool, and marks any other changed field pending. Applied values are written into the
 * stored TmConfigType, which is then set back on the ServerType.
 */
package jeus.server.config;

import java.util.Map;

import jeus.server.AutomatedTransactionRecoveryService;
import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.transaction.TMService;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;
import jeus.xml.binding.jeusDD.TmConfigType;

public class TmConfigTypeObserver extends AbstractModifyObserver implements Observer<TmConfigType> {

    public TmConfigTypeObserver() {
        // "tmConfig" also becomes the prefix of the pooling observer's query, "tmConfig.pooling".
        query = "tmConfig";
        queries = QueryFactory.TM_SUBS;
    }

    @Override
    public void update(Observable observable, TmConfigType oldValue, TmConfigType newValue) {
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());
        // The "_this_" entry describes the element as a whole; when the whole element is added or
        // removed, the method returns without recording any change.
        Modify rootChange = changes.get("_this_");
        if (rootChange instanceof Add || rootChange instanceof Delete) {
            return;
        }

        ServerType serverType = (ServerType) Utils.read(observable.getRootObject(), getServerQuery());
        TmConfigType resultJaxb = (TmConfigType) Utils.read(observable.getRootObject(), getQuery());
        // The stored element may be absent; a new one gives applied values a place, and
        // setTmConfig attaches it to the server.
        if (resultJaxb == null) {
            resultJaxb = objectFactory.createTmConfigType();
        }
        // Parent node for the per-field child changes and for the change tree built by the pooling
        // observer.
        ConfigurationChange tmConfig = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);

        for (String query : getQueries()) {
            Modify modify = changes.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            this.getClass().getSimpleName(), modify);

                ConfigurationChange childChange = getObserverChildConfigurationChange(tmConfig, query);
                if (query.equals("automaticRecovery")) {
                    Boolean newBoolean = (Boolean) modify.getNewValue();
                    AutomatedTransactionRecoveryService automatedTxRecoveryService = AutomatedTransactionRecoveryService.getInstance();
                    // Success is judged by isStarted after the call, not by the call returning; a
                    // service still stopped after startService leaves the change pending.
                    if (newBoolean) {
                        automatedTxRecoveryService.startService(null);
                        if (automatedTxRecoveryService.isStarted()) {
                            activate(modify, childChange);
                        } else {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400,
                                        query, "Starting the automated transaction recovery service failed.");
                            pending(modify, childChange);
                        }
                    } else {
                        automatedTxRecoveryService.stopService();
                        if (!automatedTxRecoveryService.isStarted()) {
                            activate(modify, childChange);
                        } else {
                            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400,
                                        query, "Stopping the automated transaction recovery service failed.");
                            pending(modify, childChange);
                        }
                    }

                    // The requested value is stored whether or not the service reached that state.
                    resultJaxb.setAutomaticRecovery(newBoolean);
                    serverType.setTmConfig(resultJaxb);
                } else if (query.equals("pooling")) {
                    // A new observer is built for each pooling change; a null result means the
                    // change is pending, and the stored pooling settings stay as they were.
                    ThreadPoolingType resultThreadPoolingType = new ThreadPoolingTypeObserver(tmConfig, TMService.getTMThreadPool()).update(observable, modify);
                    if (resultThreadPoolingType != null) {
                        resultJaxb.setPooling(resultThreadPoolingType);
                        serverType.setTmConfig(resultJaxb);
                    }
                } else {
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                "This is not a dynamic configuration.");
                    pending(modify, childChange);
                }
            }
        }

    }
}
