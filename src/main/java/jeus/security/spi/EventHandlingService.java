package jeus.security.spi;

import java.util.Iterator;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;

/**
 * Service that is told of the security events of its domain: installation, authentication and
 * validation failures, changes of the repositories. A domain may have none, one or several.
 */
public abstract class EventHandlingService extends Service {

    /**
     * Hands the event to every event handling service of the current domain, in turn. Does
     * nothing before security is installed.
     */
    public static void handleEvent(Event event) throws ServiceException, SecurityException {
        // While security is not installed, events are dropped, not kept for later.
        if (!SecurityInstaller.isSecurityInstalled()) {
            return;
        }
        // With no handlers the loop simply does nothing.
        Iterator handlers = Domain.getCurrentDomain().getZeroOrMoreServices(EventHandlingService.class).iterator();
        while (handlers.hasNext()) {
            ((EventHandlingService) handlers.next()).doHandleEvent(event);
        }
    }

    /**
     * Acts on one event.
     */
    protected abstract void doHandleEvent(Event event) throws ServiceException, SecurityException;

    @Override
    public final Class getType() {
        // Final, so that every handler is found under this class.
        return EventHandlingService.class;
    }
}
