/*
 * Applies a domain configuration change on the scheduler element to the running server. It diffs
 * the old and new scheduler values into per-subquery changes, then re-reads the current server and
 * scheduler from the observable's root object. Deleting the whole scheduler detaches it from the
 * server and marks the change pending. A change under pooling is pushed into the scheduler
 * service's live thread pool and written back into the server model, and every other changed
 * subquery is only marked pending.
 */
package jeus.server.config;

import java.util.Map;

import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.SchedulerService;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.SchedulerType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class SchedulerTypeObserver extends AbstractModifyObserver implements Observer<SchedulerType> {

    /**
     * Sets the inherited root query for the scheduler element and its list of subqueries, which
     * are used when reading from the root and when diffing.
     */
    public SchedulerTypeObserver() {
        query = "scheduler";
        queries = QueryFactory.SCHEDULER_SUBS;
    }

    @Override
    public void update(Observable observable, SchedulerType oldValue, SchedulerType newValue) {
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());

        ServerType serverType = (ServerType)Utils.read(observable.getRootObject(), getServerQuery());
        SchedulerType resultJaxb = (SchedulerType)Utils.read(observable.getRootObject(), getQuery());
        // When the root holds no scheduler yet, a fresh one from the factory receives the pooling
        // result, so a pooling change can create the scheduler element.
        if (resultJaxb == null){
        	resultJaxb = objectFactory.createSchedulerType();
        }
        ConfigurationChange schedulerChange = getObserverConfigurationChange(observable,
                oldValue, newValue, resultJaxb);
        Modify rootChange = changes.get("_this_");
        // The _this_ entry stands for the scheduler element itself; a Delete there clears it from
        // the server, and the loop below still walks the subquery changes.
        if (rootChange instanceof Delete) {
            serverType.setScheduler(null);
            schedulerChange.setPending();
        }
        for (String query : getQueries()) {
            final Modify modify = changes.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass()
                            .getSimpleName(), modify);
                }
                ConfigurationChange childChange =
                		getObserverChildConfigurationChange(schedulerChange, query);

                if (query.equals("pooling")) {
                    
                	// The thread-pool observer is bound to the pool held by the SchedulerService
                	// singleton, so the running pool is reconfigured directly; a null result
                	// leaves the server model unchanged.
                	final ThreadPoolingType resultThreadPoolingType =
                    	new ThreadPoolingTypeObserver(schedulerChange,
                                SchedulerService.getInstance().getThreadPool()).update(observable,
                                        modify);

                    if (resultThreadPoolingType != null) {
                        resultJaxb.setPooling(resultThreadPoolingType);
                        serverType.setScheduler(resultJaxb);
                    }
                } else {
                    pending(modify, childChange);
                }
            }
        }
    }
}
