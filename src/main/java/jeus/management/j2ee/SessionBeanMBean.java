/*
 * Marker contract that groups the session bean kinds under EJBMBean and adds no members.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="EJB 엔진에 디플로이 되어있는 세션 빈을 나타낸다.")
public interface SessionBeanMBean extends EJBMBean {
}
