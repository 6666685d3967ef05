package jeus.schedule;

import java.util.Hashtable;

/**
 * A schedule registered by its class name. The scheduler creates it and then hands it the
 * parameters given at registration.
 */
public interface RemoteSchedule extends Schedule {
	/**
	 * Takes the parameters given at registration, before the first run.
	 *
	 * @param parameters the registration parameters, or null
	 */
	void initialize(Hashtable parameters);
}
