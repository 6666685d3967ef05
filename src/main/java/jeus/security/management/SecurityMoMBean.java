package jeus.security.management;

import javax.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

/**
 * 
 * <p>
 * 보안 도메인(Security Domain)에 대한 정보를 제공하고 관리한다.
 * 
 */
@Description("보안 도메인(Security Domain)에 대한 정보를 제공하고 관리한다.")
public interface SecurityMoMBean extends J2EEManagedObjectMBean, StatisticsProvider
{
	/**
	 * Shares J2EE_TYPE with the policy and domain beans. Only JEUS_TYPE tells them apart.
	 */
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "SecurityService";
	
	String[] parentKeyMap =
		{ 
			"J2EEDomain"
		};
	
	/**
	 * 보안에서 사용하는 도메인들의 ObjectName String
	 * 
	 * @return ObjectName String[]
	 */
	@Description("보안에서 사용하는 도메인들의 ObjectName String")
	String[] getSecurityDomains() throws Exception;

	/**
	 * 현재 속해 있는 도메인의 ObjectName
	 */
	@Description("현재 속해 있는 도메인의 ObjectName")
	String getCurrentDomain() throws Exception;
}
