/*
 * Management contract for stateless session beans. It gives the type key and adds the web service
 * provider query.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="EJB 엔진에 디플로이 되어있는 stateless 세션 빈을 나타낸다.")
public interface StatelessSessionBeanMBean extends SessionBeanMBean, WebserviceProvider {
	//===================================================================
	// Attributes
	//===================================================================	
    public static final String J2EE_TYPE = "StatelessSessionBean";
}
