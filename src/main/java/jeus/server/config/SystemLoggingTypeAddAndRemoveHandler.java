/*
 * Applies the addition or removal of one named system logging entry both to the running JeusLogger
 * of that name and to the server's configuration object, recording each step as
 * ConfigurationChange nodes. add configures level, parent-handler use, filter, handlers and
 * formatter on the logger, registers two per-logger modify observers, and only then appends the
 * entry to the ServerType list. remove clears the logger settings, removes the handlers and
 * observers, and deletes the entry from the list. Both methods hang the per-entry change under one
 * "systemLogging" list change on the observable's root change. Handler entries are delegated to a
 * HandlerTypeListModifyHandler built for the same logger id.
 */
package jeus.server.config;

import java.util.List;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;

import jeus.server.config.observer.ListHandler;
import jeus.server.config.util.QueryFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * This class to add or remove log.
 */
public class SystemLoggingTypeAddAndRemoveHandler extends AbstractModifyObserver implements ListHandler<SystemLoggingType> {

	public SystemLoggingTypeAddAndRemoveHandler() {
		// The inherited query is also what the error logs in add report as the failing section.
		query = "systemLogging";
	}

	/**
	 * Per-server query of one entry; SystemLoggingTypeModifyHandler.getQuery builds the same
	 * string, so the change recorded here and the observer registered in add share one key.
	 */
	private String getSystemLoggingQuery(String loggerName) {
		return QueryFactory.getSystemLogging(serverName, loggerName);
	}

    /*
     * System logging entries are identified by their name.
     * @see jeus.server.config.observer.ListHandler#getId()
     */
    public String getId() {
		return "name";
	}

	/**
	 * @see jeus.server.config.observer.ListHandler#add(jeus.server.config.Observable, String, Object)
	 */
	public void add(Observable observable, String id, SystemLoggingType jaxb) {
		if(logger.isLoggable(JeusMessage_Configuration._403_LEVEL))
			logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403, getClass().getSimpleName(), id);

		ConfigurationChange rootChange = observable.getChange();
		ConfigurationChange loggingListChange = rootChange.getChildChange(getQuery());

		// A list change already created by an earlier add or remove in the same batch is reused,
		// so all entries share one "systemLogging" parent; otherwise one is created and attached.
		if (loggingListChange == null) {
			loggingListChange = new ConfigurationChange(getQuery());
			rootChange.addChildChange(loggingListChange);
		}
		ConfigurationChange loggingChange = new ConfigurationChange(getSystemLoggingQuery(id));
		loggingListChange.addChildChange(loggingChange);

		// The live server configuration, read before the logger is touched; the new entry is
		// appended to it only at the end.
		ServerType serverType = (ServerType)Utils.read(observable.getRootObject(), getServerQuery());
		// From here on `logger` means the JeusLogger named by id, not the inherited field,
		// including in the log calls inside the catch blocks.
		JeusLogger logger = JeusLogger.getLogger(id);
		/*
		 * set the level.
		 */
		if(jaxb.isSetLevel()) {
			// Level.parse takes a standard level name such as "FINE" or an integer string.
			logger.setLevel(Level.parse(jaxb.getLevel().value()));
			ConfigurationChange childChange = getObserverChildConfigurationChange(loggingChange, "level");
			childChange.setActivated();
		}

		/*
		 * set the UseParentHandlers.
		 */
		if(jaxb.isSetUseParentHandlers()) {
			logger.setUseParentHandlers(jaxb.getUseParentHandlers());

			ConfigurationChange childChange = getObserverChildConfigurationChange(loggingChange, "useParentHandlers");
			childChange.setActivated();
			// The previous value is null because the entry did not exist before; requested and
			// resulting values are the same flag.
			childChange.setValues(null, jaxb.getUseParentHandlers(), jaxb.getUseParentHandlers());
		}

		/*
		 * set the filterClass
		 */
		if(jaxb.isSetFilterClass()) {
			String filterClassName = jaxb.getFilterClass();

			ConfigurationChange childChange = getObserverChildConfigurationChange(loggingChange, "filterClass");
			try {
				// The class is loaded by name and built with its no-arg constructor; a missing
				// class, a failing constructor or a class that is not a Filter all end in the
				// catch.
				Class clz = Class.forName(filterClassName);
				logger.setFilter( (Filter) clz.newInstance());
				childChange.setActivated();

				childChange.setValues(null, filterClassName, filterClassName);
			} catch (Exception e) {
				if(logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
						JeusMessageBundles.getMessage(JeusMessage_Configuration._71, filterClassName), e);

				// On failure the change is marked pending instead of activated, but the requested
				// class name is still recorded.
				childChange.setPending();
				childChange.setValues(null, filterClassName, filterClassName);
			}
		}

		/*
		 * set the handler.
		 */
		if(jaxb.isSetHandler()) {
			// get handlerList, put them.
			HandlerTypeListModifyHandler handlerTypeListModifyHandler = new HandlerTypeListModifyHandler(id);
			// Each handler is added under its own name as id, so each gets its own change through
			// the handler list logic.
			List<CommonHandlerType> handlerList = jaxb.getHandler().getFileHandlerOrSmtpHandlerOrSocketHandler();

			for(CommonHandlerType handlerType : handlerList)
				handlerTypeListModifyHandler.add(observable, handlerType.getName(), handlerType);
		}

		/*
		 * set the formatterClass
		 */
		if(jaxb.isSetFormatterClass()) {
			String formatterClassName = jaxb.getFormatterClass();

			ConfigurationChange childChange = getObserverChildConfigurationChange(loggingChange, "formatterClass");
			try {
				Class clz = Class.forName(formatterClassName);
				// This runs after the handler section above, so the handlers just added get the
				// formatter too; an empty array still counts as activated.
				Handler[] handlers = logger.getHandlers();

				// getHandlers returns only this logger's own handlers, and each one gets a fresh
				// formatter instance rather than a shared one.
				for(Handler handler : handlers)
					handler.setFormatter( (Formatter) clz.newInstance());

				childChange.setActivated();
				childChange.setValues(null, formatterClassName, formatterClassName);
			} catch (Exception e) {
				if(logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
						JeusMessageBundles.getMessage(JeusMessage_Configuration._71, formatterClassName), e);

				childChange.setPending();
				childChange.setValues(null, formatterClassName, formatterClassName);
			}
		}

		/*
		 * Add ModifyHandler
		 */
		observable.add(ObserverFactory.getObserver(new HandlerTypeListModifyHandler(id)));
		// Registered after the logger is configured so later edits to this entry's handlers and
		// fields reach these observers; remove drops them by the matching queries.
		observable.add(ObserverFactory.getObserver(new SystemLoggingTypeModifyHandler(id)));

		/*
		 * Finally, modify serverType completely.
		 */
		serverType.getSystemLogging().add(jaxb);

		loggingChange.setActivated();
		// No previous value; the added entry is both the requested and the resulting value.
		loggingChange.setValues(null, jaxb, jaxb);
	}

	/**
	 * Reverses add for the entry with this id, using the same list change lookup and handler
	 * delegation.
	 */
	public void remove(Observable observable, String id, SystemLoggingType jaxb) {
		if(logger.isLoggable(JeusMessage_Configuration._404_LEVEL))
			logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404, getClass().getSimpleName(), id);

		ConfigurationChange rootChange = observable.getChange();
		ConfigurationChange loggingListChange = rootChange.getChildChange(getQuery());

		if (loggingListChange == null) {
			loggingListChange = new ConfigurationChange(getQuery());
			rootChange.addChildChange(loggingListChange);
		}

		// Unlike add, the entry change comes from a helper that supplies an activated change; it
		// is marked activated again at the end.
		ConfigurationChange loggingChange = ConfigurationChange.getActivatedConfigurationChange(getSystemLoggingQuery(id));
		loggingListChange.addChildChange(loggingChange);

		ServerType serverType = (ServerType) Utils.read(observable.getRootObject(), getServerQuery());
		// Below, the level is reset to null so the logger inherits it, and only names starting
		// with "jeus." go back to parent handlers: "jeus.ejb" is reset to true, "myapp" keeps its
		// current flag. The filter is cleared only if the entry had one.
		JeusLogger logger = JeusLogger.getLogger(id);

		/*
		 * set the level.
		 */
		logger.setLevel(null);

		/*
		 * set the UseParentHandlers.
		 */
		if(id.startsWith("jeus."))
			logger.setUseParentHandlers(true);

		/*
		 * remove the filterClass
		 */
		if(jaxb.isSetFilterClass())
			logger.setFilter(null);

		/*
		 * Deleting handler
		 */
		if(jaxb.getHandler() != null) {
			// get handlerList, remove them.
			HandlerTypeListModifyHandler handlerTypeListModifyHandler = new HandlerTypeListModifyHandler(id);
			// Guarded by a null check on the handler element rather than isSetHandler; each listed
			// handler is removed by its name.
			List<CommonHandlerType> handlerList = jaxb.getHandler().getFileHandlerOrSmtpHandlerOrSocketHandler();

			for(CommonHandlerType handlerType : handlerList)
				handlerTypeListModifyHandler.remove(observable, handlerType.getName(), handlerType);
		}

		/*
		 * Remove Observers.
		 */
		observable.remove(QueryFactory.getLogHandlerList(serverName, id));
		// Removes the two observers that add registered, using the same handler-list and per-entry
		// queries they answer to.
		observable.remove(QueryFactory.getSystemLogging(serverName, id));

		/*
		 * remove the "systemLogging" configuration completely.
		 */
		for(SystemLoggingType serverLoggingType : serverType.getSystemLogging()) {
			// Matched by name, since the passed entry may be a different object from the one in
			// the server list; only the first match is removed.
			if(jaxb.getName().equals(serverLoggingType.getName())) {
		    	serverType.getSystemLogging().remove(serverLoggingType);
		    	// Leaving the loop right after the remove avoids continuing iteration over the
		    	// list just modified.
		    	break;
			}
		}

		loggingChange.setActivated();
		// The removed entry becomes the old value; requested and resulting values are null.
		loggingChange.setValues(jaxb, null, null);
	}
}
