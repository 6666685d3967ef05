/*
 * Applies edits of the server's system thread pool configuration to the pool instance fetched once
 * at construction. update compares old and new values over TP_SUBS, returns early when the whole
 * pool is added or deleted, and otherwise updates, for each changed field, both the running pool
 * and the configuration object read from the root. min, max and keepAliveTime take effect live;
 * queueSize stays pending. A stuckThreadHandling change is compared again field by field, and the
 * stuck-thread checker is restarted with the merged values.
 */
package jeus.server.config;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import jeus.descriptor.bind.ThreadPoolingDescriptorJaxbHelper;
import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ManagedThreadPoolImpl;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ActionOnStuckThreadType;
import jeus.xml.binding.jeusDD.StuckThreadHandlingType;
import jeus.xml.binding.jeusDD.SystemThreadPoolType;

/**
 * Observer of SystemThreadPool.
 */
public class SystemThreadPoolTypeObserver extends AbstractModifyObserver implements Observer<SystemThreadPoolType> {

	/**
	 * Captured once in the constructor; every update below acts on this instance.
	 */
	protected ManagedThreadPoolImpl currentSystemThreadPool;
	
	/**
	 * Constructor.
	 */
	public SystemThreadPoolTypeObserver() {
		query = "systemThreadPool";
		queries = QueryFactory.TP_SUBS;
		// The factory result must be a ManagedThreadPoolImpl or this cast fails.
		currentSystemThreadPool = (ManagedThreadPoolImpl)ManagedThreadPoolFactory.getSystemThreadPool();
	}
	
	/**
	 * @see jeus.server.config.Observer#update(jeus.server.config.Observable, Object, Object)
	 */
	public void update(final Observable observable, final SystemThreadPoolType oldValue, final SystemThreadPoolType newValue) {
		// The map holds one Modify per changed sub-query plus "_this_" for the whole pool.
		Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries()); 
		Modify rootChange = changes.get("_this_");
		/* Adding or deleting the whole thread pool is not handled here */
		if(rootChange instanceof Add || rootChange instanceof Delete) 
			return; 
		
		SystemThreadPoolType resultJaxb = (SystemThreadPoolType)Utils.read(observable.getRootObject(), getQuery());
		ConfigurationChange threadPoolChange = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
	
		for(String query : getQueries()) {
			Modify modify = changes.get(query);
			if(modify != null) {
				if(logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
					logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), modify);

				ConfigurationChange childChange = getObserverChildConfigurationChange(threadPoolChange, query);
				if(query.equals("min")) {
					Integer value = (Integer)modify.getNewValue();
					// min maps to the core pool size and max to the maximum pool size; each is
					// also written to the configuration object.
					currentSystemThreadPool.setCorePoolSize(value);
					resultJaxb.setMin(value);
					activate(modify, childChange);
				} else if(query.equals("max")) {
					Integer value = (Integer)modify.getNewValue();
					currentSystemThreadPool.setMaximumPoolSize(value);
					resultJaxb.setMax(value);
					activate(modify, childChange);
				} else if(query.equals("keepAliveTime")) {
					Long value = (Long)modify.getNewValue();
					// The configured value is read as milliseconds, so 60000 means a keep-alive of
					// 60 seconds.
					currentSystemThreadPool.setKeepAliveTime(value, TimeUnit.MILLISECONDS);
					resultJaxb.setKeepAliveTime(value);
					activate(modify, childChange);
				} else if(query.equals("queueSize")) {
					// Neither the pool nor the configuration object is changed for queue size.
					pending(modify, childChange);
				} else if(query.equals("stuckThreadHandling")) {
					/* tracking the exact difference */
					StuckThreadHandlingType currentStuckHandlingType = (StuckThreadHandlingType)modify.getOldValue();
					
					// The old settings are the baseline and each changed sub-field overrides one
					// of them. With an old time of 3600000 and an old period of 300000, a change
					// of only the period to 60000 restarts the checker with 3600000 and 60000 and
					// the old action.
					Long maxTime = currentStuckHandlingType.getMaxStuckThreadTime();
					ActionOnStuckThreadType action = currentStuckHandlingType.getActionOnStuckThread();
					Long stuckThreadCheckPeriod = currentStuckHandlingType.getStuckThreadCheckPeriod();
				
					/* tracking stuck handling changes */
					Map<String, Modify> stuckHandlingChanges = trackingChanges(currentStuckHandlingType, modify.getNewValue(), QueryFactory.STUCK_THREAD_HANDLING_SUBS);
				
					Modify maxStuckThreadTimeModify = stuckHandlingChanges.get("maxStuckThreadTime");
					if(maxStuckThreadTimeModify != null) {
						if(logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
							logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), maxStuckThreadTimeModify);

						maxTime = (Long)maxStuckThreadTimeModify.getNewValue();
						// Assumes the configuration object already holds a stuck-thread element to
						// write into.
						resultJaxb.getStuckThreadHandling().setMaxStuckThreadTime(maxTime);
					
						ConfigurationChange aChange = getObserverChildConfigurationChange(childChange, "maxStuckThreadTime");
						activate(maxStuckThreadTimeModify, aChange);
					}				

					Modify actionOnStuckModify = stuckHandlingChanges.get("actionOnStuckThread");
					if(actionOnStuckModify != null) {
						if(logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
							logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), actionOnStuckModify);

						action = (ActionOnStuckThreadType)actionOnStuckModify.getNewValue();
						resultJaxb.getStuckThreadHandling().setActionOnStuckThread(action);
					
						ConfigurationChange aChange = getObserverChildConfigurationChange(childChange, "actionOnStuckThread");
						// The action change is recorded directly: the old action as the previous
						// value, and the new action as both requested and resulting value.
						aChange.setActivated();
						ActionOnStuckThreadType old = (ActionOnStuckThreadType)actionOnStuckModify.getOldValue();
						aChange.setValues(old, action, action);
					}
				
					Modify checkPeriodTimeModify = stuckHandlingChanges.get("stuckThreadCheckPeriod");
					if(checkPeriodTimeModify != null) {
						stuckThreadCheckPeriod = (Long)checkPeriodTimeModify.getNewValue();
						resultJaxb.getStuckThreadHandling().setStuckThreadCheckPeriod(stuckThreadCheckPeriod);
					
						ConfigurationChange configurationChange = getObserverChildConfigurationChange(childChange, "stuckThreadCheckPeriod");
						activate(checkPeriodTimeModify, configurationChange);
					}
				
					// The previous, requested and resulting values of the whole stuck-thread
					// element, the last taken from the updated configuration object.
					childChange.setValues(currentStuckHandlingType, modify.getNewValue(), resultJaxb.getStuckThreadHandling());
					
					// Runs whenever stuckThreadHandling changed, even if none of the three tracked
					// sub-fields did; the action is converted to the pool's own type first.
					currentSystemThreadPool.startStuckThreadChecker(maxTime, ThreadPoolingDescriptorJaxbHelper.getStuckActionType(action), stuckThreadCheckPeriod);
				}
			}
		}
	}
}
