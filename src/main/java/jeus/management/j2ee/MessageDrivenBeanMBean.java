/*
 * Management contract for message-driven beans. It adds only the type key that MessageDrivenBean
 * registers under, on top of EJBMBean.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="EJB 엔진에 디플로이 되어있는 Message-Driven 빈을 나타낸다.")
public interface MessageDrivenBeanMBean extends EJBMBean {
	//===================================================================
	// Attributes
	//===================================================================	
    public static final String J2EE_TYPE = "MessageDrivenBean";
}
