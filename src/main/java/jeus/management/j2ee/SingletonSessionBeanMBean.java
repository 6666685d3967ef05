/*
 * Management contract for singleton session beans. It gives their type key and adds the web
 * service provider query.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="")
public interface SingletonSessionBeanMBean extends SessionBeanMBean, WebserviceProvider {
	//===================================================================
	// Attributes
	//===================================================================	
    public static final String J2EE_TYPE = "SingletonSessionBean";
}
