/*
 * Keeps the handlers attached to one named logger in step with edits to that logger's handler
 * list. Each of add, remove and modify first finds or creates the list-level ConfigurationChange
 * under the observable's root change, keyed by getQuery. It then hangs a new per-handler change
 * beneath it, keyed by that handler's query. add and remove call the JeusLogService instance and
 * then patch the handler element in the tree read from the observable's root; modify applies only
 * a changed level at runtime. All query strings combine the inherited serverName with the
 * loggerName given to the constructor.
 */
package jeus.server.config;

import java.util.List;
import java.util.Map;

import jeus.server.config.observer.ListModifyHandler;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.JeusLogService;
import jeus.server.service.internal.JeusLogServiceMBean;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.LoggingType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SocketHandlerType;
import jeus.xml.binding.jeusDD.UserHandlerType;

public class HandlerTypeListModifyHandler extends AbstractModifyObserver implements
        ListModifyHandler<CommonHandlerType> {
    /**
     * Logger whose handlers this instance manages; fixed at construction and part of every query
     * string built below.
     */
    private String loggerName;

    public HandlerTypeListModifyHandler(String loggerName) {
        super();
        this.loggerName = loggerName;

        // Default key set; modify ignores it and picks a key set from the old handler's type
        // through getTypeQueries.
        queries = QueryFactory.FILE_HANDLER_SUBS;
    }

    @Override
    public String getId() {
        return "name";
    }

    @Override
    public void add(Observable observable, String id, CommonHandlerType target) {
		if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
			logger.log(JeusMessage_Configuration._403_LEVEL,
					JeusMessage_Configuration._403, new Object[] {
							this.getClass().getSimpleName(), id });
		}

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange handlerListChange = rootChange.getChildChange(getQuery());
        // The list-level change is shared by every handler edit in one round, so it is created
        // once and reused by later calls.
        if (handlerListChange == null) {
			handlerListChange = new ConfigurationChange(getQuery());
			rootChange.addChildChange(handlerListChange);
		}
        ConfigurationChange handlerChange = new ConfigurationChange(getLogHandlerQuery(id));
        handlerListChange.addChildChange(handlerChange);

        try {
        	JeusLogServiceMBean logServiceMBean = JeusLogService.getInstance();
			// Dispatches on the concrete handler type; a target of any other type reaches
			// setActivated without being registered with the log service.
			if (target instanceof FileHandlerType) {
				logServiceMBean.addFileHanlder(loggerName, (FileHandlerType) target, null, null);
			} else if (target instanceof SmtpHandlerType) {
				logServiceMBean.addSmtpHandler(loggerName, (SmtpHandlerType) target);
			} else if (target instanceof SocketHandlerType) {
				logServiceMBean.addSocketHandler(loggerName, (SocketHandlerType) target);
			} else if (target instanceof UserHandlerType) {
				logServiceMBean.addUserHandler(loggerName, (UserHandlerType) target);
			}

            handlerChange.setActivated();
            // Recorded as null, target, target. The failure path below records the same triple, so
            // an add reads alike whether it ends activated or pending.
            handlerChange.setValues(null, target, target);

            // Without a LoggingType section for this logger the tree is not patched, though the
            // change stays activated.
            LoggingType loggingType = getLoggingType(observable);
            if(loggingType != null) {
				HandlerType resultJaxb = (HandlerType) Utils.read(
						observable.getRootObject(), getLogHandlerTypeQuery());
				// A logger with no handler element yet gets a fresh HandlerType from the jeusDD
				// object factory, attached before the target is appended to it.
				if (resultJaxb == null) {
					ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
					resultJaxb = objectFactory.createHandlerType();
					loggingType.setHandler(resultJaxb);
				}

				resultJaxb.getFileHandlerOrSmtpHandlerOrSocketHandler().add(target);
            }
        } catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
				logger.log(JeusMessage_Configuration._400_LEVEL,
						JeusMessage_Configuration._400,
						new Object[] { query, "Adding the handler failed.", e });
			}
            handlerChange.setPending();
            handlerChange.setValues(null, target, target);
        }
    }

    @Override
    public void remove(Observable observable, String id, CommonHandlerType target) {
		if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL)) {
			logger.log(JeusMessage_Configuration._404_LEVEL,
					JeusMessage_Configuration._404,
					new Object[] { this.getClass().getSimpleName(), id });
		}

		ConfigurationChange rootChange = observable.getChange();
		ConfigurationChange handlerListChange = rootChange
				.getChildChange(getQuery());
		if (handlerListChange == null) {
			handlerListChange = new ConfigurationChange(getQuery());
			rootChange.addChildChange(handlerListChange);
		}
		ConfigurationChange handlerChange = new ConfigurationChange(
				getLogHandlerQuery(id));
		handlerListChange.addChildChange(handlerChange);

        HandlerType resultJaxb = (HandlerType) Utils.read(observable.getRootObject(), getLogHandlerTypeQuery());
        try {
        	JeusLogServiceMBean logServiceMBean = JeusLogService.getInstance();
			// An SMTP handler is removed from the log service only when getSendForAllMessages is
			// true; any other type is always removed. The configuration tree is updated in both
			// cases.
			if ((!(target instanceof SmtpHandlerType))
					|| ((SmtpHandlerType) target).getSendForAllMessages()) {
				logServiceMBean.removeHandler(loggerName, target.getName());
			}

            List<CommonHandlerType> handlerList = resultJaxb.getFileHandlerOrSmtpHandlerOrSocketHandler();
            handlerList.remove(target);
            // Clearing the handler element once the last handler leaves keeps an empty handler
            // list out of the tree; add creates it again when needed.
            if(handlerList.isEmpty()) {
                LoggingType loggingType = getLoggingType(observable);
                loggingType.setHandler(null);
            }

            handlerChange.setActivated();
            // Recorded as target, null, null, the mirror of the triple used by add.
            handlerChange.setValues(target, null, null);
        } catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
				logger.log(JeusMessage_Configuration._400_LEVEL,
						JeusMessage_Configuration._400,
						new Object[] { query, "Adding the handler failed.", e });
			}
            handlerChange.setPending();
            handlerChange.setValues(target, null, null);
        }
    }

    @Override
    public void modify(Observable observable, String id, CommonHandlerType oldValue,
            CommonHandlerType newValue) {
		if (logger.isLoggable(JeusMessage_Configuration._405_LEVEL)) {
			logger.log(JeusMessage_Configuration._405_LEVEL,
					JeusMessage_Configuration._405,
					new Object[] { this.getClass().getSimpleName(), id });
		}

		ConfigurationChange rootChange = observable.getChange();
		ConfigurationChange handlerListChange = rootChange
				.getChildChange(getQuery());
		if (handlerListChange == null) {
			handlerListChange = new ConfigurationChange(getQuery());
			rootChange.addChildChange(handlerListChange);
		}
		ConfigurationChange handlerChange = new ConfigurationChange(
				getLogHandlerQuery(id));
		handlerListChange.addChildChange(handlerChange);

        // This local queries shadows the inherited field, so the compared keys match the old
        // handler's concrete type.
        String[] queries = getTypeQueries(oldValue);
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, queries);
        // The live element for this handler id, which receives the new level once the log service
        // has been updated.
        CommonHandlerType resultJaxb = (CommonHandlerType) Utils.read(observable.getRootObject(),
        		getLogHandlerQuery(id));
        	
        for(String query : queries) {
            Modify modify = changes.get(query);
			if (modify != null) {
				if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
					logger.log(JeusMessage_Configuration._401_LEVEL,
							JeusMessage_Configuration._401,
							new Object[] { getClass().getSimpleName(), modify });
				}
				ConfigurationChange childChange = getObserverChildConfigurationChange(
						handlerChange, query);

				// only the handler level can be changed at runtime
				if (query.equals("level")) {
					// Same SMTP rule as remove. When getSendForAllMessages is false, neither the
					// log service nor resultJaxb changes, yet the key still reaches activate.
					if ((!(oldValue instanceof SmtpHandlerType))
							|| ((SmtpHandlerType) oldValue)
									.getSendForAllMessages()) {
						LoggingLevelType level = (LoggingLevelType) modify
								.getNewValue();
						// A null new level cannot be pushed to the log service, so the key is left
						// pending and activate is skipped.
						if (level == null) {
							pending(modify, childChange);
							continue;
						}

						JeusLogServiceMBean logServiceMBean = JeusLogService
								.getInstance();
						// The log service takes the level's string form from value(), while the
						// tree gets newValue's level object.
						logServiceMBean.setHandlerLevel(loggerName, id,
								level.value());
						resultJaxb.setLevel(newValue.getLevel());
					}

					activate(modify, childChange);
				} else {
					if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
						logger.log(JeusMessage_Configuration._400_LEVEL,
								JeusMessage_Configuration._400,
								new Object[] { query, "This is not a dynamic configuration." });
					}
					pending(modify, childChange);
				}
			}
		}
    }

    /**
     * Chooses by the old value's type. Any type other than file, SMTP or socket, including null,
     * falls back to the user handler keys.
     */
    private String[] getTypeQueries(CommonHandlerType oldValue) {
        if (oldValue instanceof FileHandlerType) {
            return QueryFactory.FILE_HANDLER_SUBS;
        } else if (oldValue instanceof SmtpHandlerType) {
            return QueryFactory.SMTP_HANDLER_SUBS;
        } else if (oldValue instanceof SocketHandlerType) {
            return QueryFactory.SOCKET_HANDLER_SUBS;
        } else {
            return QueryFactory.USER_HANDLER_SUBS;
        }
    }

    @Override
    public String getQuery() {
        return QueryFactory.getLogHandlerList(serverName, loggerName);
    }
    
    /**
     * Returns whatever Utils.read finds at the logging query; add treats the result as possibly
     * null.
     */
    protected LoggingType getLoggingType(Observable observable) {
        return (LoggingType) Utils.read(observable.getRootObject(), getLoggingQuery());
    }
    
    protected String getLoggingQuery() {
        return QueryFactory.getSystemLogging(serverName, loggerName);
    }
    
    protected String getLogHandlerTypeQuery() {
        return QueryFactory.getLogHandlerType(serverName, loggerName);
    }
    
    protected String getLogHandlerQuery(String handlerName) {
        return QueryFactory.getLogHandler(serverName, loggerName, handlerName);
    }

}
