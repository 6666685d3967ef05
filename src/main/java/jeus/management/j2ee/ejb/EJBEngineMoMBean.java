/*
 * Management interface for the EJB engine, registered with J2EE type JeusService and JEUS type
 * EJBEngine under a J2EEServer parent. It exposes the blocked-thread count and per-EJB statistics
 * keyed by each bean's ObjectName, and reading the statistics may fail with
 * JeusManagementException.
 */
package jeus.management.j2ee.ejb;

import java.util.Map;

import javax.management.Description;
import javax.management.ObjectName;

import jeus.management.JeusManagementException;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.statistics.EJBStats;

/**
 *  EJB 엔진을 나타내며, 디플로이된 EJB모듈 정보와 블럭(block)된 쓰레드 수를 알려준다.
 */
@Description (value="EJB 엔진을 나타내며, 디플로이된 EJB모듈 정보와 블럭(block)된 쓰레드 수를 알려준다.")
public interface EJBEngineMoMBean extends J2EEManagedObjectMBean {
	
	public final static String J2EE_TYPE = "JeusService";
	public final static String JEUS_TYPE = "EJBEngine";
	public final static String[] parentKeyMap =  { "J2EEServer" };
	// Name of the key for the active-management warning ratio, not the ratio value itself.
	public final static String ACTIVE_MANAGEMENT_WARNING_PERCENT = "ejb-active-management-ratio";

	@Description(value="이 EJB 엔진에 블럭되어(blocked) 있는 쓰레드 개수") 
	public int getblockThreadCount();
	
	@Description(value="이 EJB 엔진에 디플로이되어 있는 EJB들의 통계 정보")
	public Map<ObjectName, EJBStats> getStats() throws JeusManagementException;
}
