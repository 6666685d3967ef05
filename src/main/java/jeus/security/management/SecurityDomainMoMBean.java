package jeus.security.management;

import javax.management.Description;

import jeus.management.JeusManagementException;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

/**
 * 
 * <p>
 * 하나의 도메인(Domain)에 대한 Subject와 Policy 정보를 나타낸다.
 * 
 */
@Description("하나의 도메인(Domain)에 대한 Subject와 Policy 정보를 나타낸다.")
public interface SecurityDomainMoMBean extends J2EEManagedObjectMBean, StatisticsProvider
{
	/**
	 * Together with JEUS_TYPE, this names the kind of bean at registration.
	 */
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "SecurityDomain";

	/**
	 * Same parent key as the other security beans, so every domain bean hangs under the J2EE
	 * domain.
	 */
	String[] parentKeyMap =
		{
			"J2EEDomain"
		};

	/**
	 * 해당 Domain 이름을 제공한다.
	 */
	@Description("Domain의 이름")
	String getDomainName() throws Exception;

	/**
	 * 해당 Domain에 속한 Policy들의 ObjectName의 배열
	 */
	@Description("Domain에 속한 Policy들의 ObjectName")
	String[] getPolicies() throws Exception;

	/**
	 * 현재 Domain에 속한 Subject 객체 이름들을 제공한다.
	 */
	@Description("Domain에 속한 Subject의 ObjectName")
	String[] getSubjects() throws Exception;

	/**
	 * 패스워드 Validation 체크를 수행한다.
	 * 
	 * @param username Validation을 수행할 대상의 사용자의 이름
	 * @param password 확인할 패스워드 값
	 * @return 패스워드 Validation 여부
	 */
	@Description("password validation 통과 여부")
	String validatePassword(String username, String password) throws JeusManagementException;
}
