/*
 * Contract for managed objects that expose statistics. Implementors return a standard Stats object
 * that describes themselves.
 */
package jeus.management.j2ee;

import javax.management.Description;
import javax.management.j2ee.statistics.Stats;

@Description(value="통계 정보(Statistic)를 제공하는 MBean을 나타낸다. 통계 정보를 제공하는 MBean들은 이 인터페이스를 상속한다.")
public interface StatisticsProvider
{
	//===================================================================
	// Operations
	//===================================================================
	@Description(value="이 MBean에 대한 통계 정보를 담고 있는 Stats 객체")
	Stats getstats();
}
