/*
 * Base for the service name lists: subclasses own the String array through getServices and
 * setServices, while this class tracks the services that have started. addServices appends to the
 * array via that getter and setter. Started services are held in a copy-on-write list so adds,
 * removes and snapshots can come from different threads without locking.
 */
package jeus.server.service.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.server.service.JeusLifeCycleService;
import jeus.util.ArrayUtil;

public abstract class JeusServiceList {
    /**
     * Iteration works on a snapshot, so copying in getStartedServices never sees a half-finished
     * add or remove.
     */
    private CopyOnWriteArrayList<JeusLifeCycleService> startedServiceList = new CopyOnWriteArrayList<JeusLifeCycleService>();

    public void addStartedService(JeusLifeCycleService service) {
        // Null services are ignored here and in removeStartedService.
        if (service == null) {
            return;
        }
        startedServiceList.add(service);
    }

    public List<JeusLifeCycleService> getStartedServices() {
        // Returns a separate ArrayList copy, so callers can change it without affecting the
        // tracked services.
        List<JeusLifeCycleService> copyList = new ArrayList<JeusLifeCycleService>();
        copyList.addAll(startedServiceList);
        return copyList;
    }

	public abstract String[] getServices();

    public void addServices(String[] appendServices) {
        // Relies on the subclass's getServices and setServices, so a subclass must assign its
        // array before calling this; existing entries stay ahead of the appended ones.
        String[] services = getServices();
		setServices(ArrayUtil.concatArrays(services, appendServices));
	}

    public abstract void setServices(String[] strings);


    public void removeStartedService(JeusLifeCycleService service) {
        if (service == null)
            return;
        startedServiceList.remove(service);
    }
}
