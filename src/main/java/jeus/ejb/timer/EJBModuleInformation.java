/*
 * Counts timers per bean name for one EJB module and is serializable so the counts can travel with
 * the module id.
 */
package jeus.ejb.timer;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * EJBModuleInformation holds number of timers of each beans of the EJB Module
 */
public class EJBModuleInformation implements Serializable {
	private static final long serialVersionUID = 70L;

	private final String moduleId;
	
	private final Map<String, Integer> numberOfTimers;
	
	public EJBModuleInformation(String moduleId) {
		numberOfTimers = new HashMap<String, Integer>();
		this.moduleId = moduleId;
	}
	
	public String getModuleId() {
		return moduleId;
	}
	
	/**
	 * The first call for a bean stores 1, and each later call adds one, so a second call gives 2.
	 */
	public void incrementTimerCount(String beanName) {
		Integer integer = numberOfTimers.get(beanName);
		if(integer == null) {
			integer = 0;
		}
		
		numberOfTimers.put(beanName, ++integer);
	}
	
	/**
	 * A read-only view backed by the live map, so later increments show through it.
	 */
	public Map<String, Integer> getTimerCountInfo() {
		return Collections.unmodifiableMap(numberOfTimers);
	}
}
