/*
 * Declares the JMX management interface for one domain's policies, implemented by PolicyMo. Its
 * constants name the MBean's J2EE and JEUS types and the parent key that PolicyMo.createMBean
 * passes at registration. The Description annotations carry the text shown to management clients.
 */
package jeus.security.management;

import java.util.Set;

import javax.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;

/**
 * 
 * <p>
 * 현재 Authorization Repository에 대한 작업을 수행하는(읽기, 쓰기등) Managed Object of JMX이다.
 * 
 */
@Description("현재 도메인의 Policy 정보를 제공하고 관리한다. ")
public interface PolicyMoMBean extends J2EEManagedObjectMBean, StatisticsProvider
{
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "SecurityPolicy";
	
	/**
	 * Passed as the parent key map when PolicyMo registers itself; J2EEDomain is its only entry.
	 */
	String[] parentKeyMap =
		{ 
			"J2EEDomain"
		};
	
	/**
	 * Policy 객체의 id를 모두 리턴한다.
	 * 
	 * @return 모든 Policy 아이디의 String 타입의 Set
	 * @throws Exception
	 */
	@Description("모든 Policy 아이디의 String 타입의 Set")
	public Set<String> getPolicyIds() throws Exception; 
	
	/**
	 * id(policy contextId)를 통하여 Policy를 찾아 리턴한다.
	 */
	@Description("특정 Policy를 알려준다.")
	public Policy getPolicy(@Description("찾고자 하는 Policy의 아이디") String id) throws Exception; 

	@Description("새로운 Policy를 추가한다.")
	public void addPolicy(@Description("추가하려는 새로운 Policy") Policy policy) throws Exception;

	/**
	 * PolicyMo forwards the boolean unchanged to the repository; its Description text is empty.
	 */
	@Description("Policy를 추가한다.")
	public void addPolicy(@Description("추가하려는 새로운 Policy") Policy policy, @Description("") boolean localAdd) throws Exception;
	
	@Description("Policy로 해당 Policy를 삭제한다.")
	public void removePolicy(@Description("삭제하려는 Policy") Policy policy, @Description("") boolean localRemove) throws Exception;
	
	@Description("Policy로 해당 Policy를 삭제한다.")
	public void removePolicy(@Description("삭제하려는 Policy") Policy policy) throws Exception;

	/**
	 * Removes by policy context id instead of by Policy object; the flag has the same role as
	 * localRemove on the Policy overloads.
	 */
	@Description("Policy ID로 해당 Policy를 삭제한다.")
	public void removePolicy(@Description("") String contextId, @Description("") boolean localRemove) throws Exception;
	
	@Description("Policy ID로 해당 Policy를 삭제한다.")
	public void removePolicy(@Description("") String contextId) throws Exception;
	
	/**
	 * PolicyMo 를 통해 변경된 Authorization Repository를 저장한다.
	 */
	@Description("deprecated")
	public void save() throws Exception;
	
	/**
	 * The repository content is typed as Object, so this interface fixes no format; what is
	 * returned or accepted is decided by AuthorizationRepositoryService.
	 */
	@Description("")
	public Object readPoliciesInRepository() throws ServiceException, jeus.security.base.SecurityException;
	
	@Description("")
	public void writePoliciesToRepository(Object policies) throws ServiceException, jeus.security.base.SecurityException;
	
	// JACC
	@Description("resource, action, contextid 정보를 기반으로 구성된 Resource Permission이 현재 로그인된 사용자에게 허용된 Permission이 여부 확인")
	public boolean authorizeResource(
		@Description("resource String값") String resource, 
		@Description("action String값")  String action, 
		@Description("contextId String값")  String contextid) throws Exception;
	
	/**
	 * Like authorizeResource, the implementation answers true or throws, and never returns false.
	 */
	@Description("role, contextid 정보를 기반으로 구성된 Role Permission이 현재 로그인된 사용자에게 허용된 Permission이 여부 확인")
	public boolean authorizeRole(
		@Description("role String값") String role, 
		@Description("contextId String값")  String contextid) throws Exception;
}
