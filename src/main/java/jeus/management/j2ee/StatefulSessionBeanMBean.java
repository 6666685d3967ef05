/*
 * Management contract for stateful session beans. It adds only the type key that
 * StatefulSessionBean registers under.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="EJB 엔진에 디플로이 되어있는 stateful 세션 빈을 나타낸다.")
public interface StatefulSessionBeanMBean extends SessionBeanMBean {
    //===================================================================
    // Attributes
    //===================================================================	
    public static final String J2EE_TYPE = "StatefulSessionBean";
}
