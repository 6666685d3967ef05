/*
 * Marker interface fixing the J2EE type name for entity bean management beans.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description("EJB 엔진에 디플로이 되어있는 엔터티 빈을 나타낸다.")
public interface EntityBeanMBean extends EJBMBean {
	public final static String J2EE_TYPE = "EntityBean";
}
