/*
 * Applies in-place edits to one system logging entry, picked by the logger name given at
 * construction. applyChanges reads the current entry from the root configuration, gets the
 * entry-level change from the "_this_" modification, then walks the sub-queries in
 * SYSTEM_LOGGING_SUBS order. Level and parent-handler changes are written to both the
 * configuration entry and the running log service and marked activated; every other changed field
 * is marked pending. SystemLoggingTypeAddAndRemoveHandler registers this handler when an entry is
 * added and removes it by getQuery when the entry is removed.
 */
package jeus.server.config;

import java.util.Map;

import jeus.server.config.observer.Modify;
import jeus.server.config.observer.ModifyHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.JeusLogService;
import jeus.server.service.internal.JeusLogServiceMBean;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * SystemLoggingTypeModifyHandler. (all of subtypes for SystemLoggingType)
 * 
 */
public class SystemLoggingTypeModifyHandler extends AbstractModifyObserver implements ModifyHandler {

	/**
	 * The logger name.
	 */
	private String loggerName;
	
	public SystemLoggingTypeModifyHandler(String loggerName) {
		// Together with the server name this fixes which entry getQuery addresses.
		this.loggerName = loggerName;
	}

	public String getQuery() {
		return QueryFactory.getSystemLogging(serverName, loggerName);
	}
	
	public String[] getQueries() {
		// Only modifications under these keys are applied; other keys in the map are ignored.
		return QueryFactory.SYSTEM_LOGGING_SUBS;
	}
	
	/**
	 * @see jeus.server.config.observer.ModifyHandler#applyChanges(jeus.server.config.Observable, java.util.Map)
	 */
	public void applyChanges(final Observable observable, final Map<String, Modify> changes) {
		SystemLoggingType resultJaxb = (SystemLoggingType)Utils.read(observable.getRootObject(), getQuery());
		
		// Requires changes to contain a "_this_" entry for the whole logging element.
		ConfigurationChange systemLoggingChange = getObserverConfigurationChange(observable, changes.get("_this_").getOldValue(), changes.get("_this_").getNewValue(), resultJaxb);
		
		for(String query : getQueries()) {
			Modify modify = changes.get(query);
			if(modify != null) {
				if(logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
					logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), modify);

				ConfigurationChange childChange = getObserverChildConfigurationChange(systemLoggingChange, query);
				
				if(query.equals("level")) {
					/* 
					 * Set the Level appropriately to SystemLoggingType. 
					 */
					LoggingLevelType levelType = (LoggingLevelType) modify.getNewValue();
					
					// The configuration entry is updated before the live logger through
					// JeusLogService.
					resultJaxb.setLevel(levelType);
					
					/* 
					 * actually set the attribute.
					 */
					JeusLogServiceMBean logService = JeusLogService.getInstance();					
					logService.setLogLevel(loggerName, levelType.value());			
					
					activate(modify, childChange);
				} else if(query.endsWith("useParentHandlers")) {
					Boolean useParentHandlers = (Boolean)modify.getNewValue();
					
					// For "jeus" and "jeus.webaccess" the change is only logged: neither the entry
					// nor the service is touched, and the child change is marked neither activated
					// nor pending.
					if(loggerName.equals("jeus")) {
						if(logger.isLoggable(JeusMessage_Configuration._74_LEVEL))
							logger.log(JeusMessage_Configuration._74_LEVEL, JeusMessage_Configuration._74);
					}
					else if(loggerName.equals("jeus.webaccess")) {
						if(logger.isLoggable(JeusMessage_Configuration._75_LEVEL))
							logger.log(JeusMessage_Configuration._75_LEVEL, JeusMessage_Configuration._75);
					}
					else {
						resultJaxb.setUseParentHandlers(useParentHandlers);
						
						JeusLogServiceMBean logService = JeusLogService.getInstance();
						logService.setUseParentHandlers(loggerName, useParentHandlers);
						
						activate(modify, childChange);
					}
				} else {
					/*
					 * FormatterClass, FilterClass are NOT handled here.
					 */
					if(logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
						logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
								"This is not a dynamic configuration.");
					// Every other changed field is left pending, with the configuration entry and
					// logger unchanged.
					pending(modify, childChange);
				}
			}
		}
	}

}
