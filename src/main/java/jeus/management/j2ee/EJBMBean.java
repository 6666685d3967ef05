package jeus.management.j2ee;

import javax.management.Description;

/**
 * A EJBComponentMBean depicts a single EJB component belonging to a EJBModule
 * that has been deployed in the EJB engine
 * actual MBean : {@link EJB}
 * 
 * @see EJB
 */
@Description("EJB 엔진에 디플로이 되어있는 EJB 모듈에 속하는 하나의 EJB 컴포넌트를 나타낸다." +
             "이 MBean는 실제 MBean인 하위의 구체적인 EJB MBean들의 " +
             "공통 부분을 나타낸다.")
public interface EJBMBean extends J2EEManagedObjectMBean, StatisticsProvider, WebserviceConsumer {
	/**
	 * Parent key names for the object name of an EJB MBean.
	 */
	String[] parentKeyMap = { "J2EEServer", "EJBEngine", "J2EEApplication", "EJBModule", "WebModule" };
	String ENTITYBEAN		= "EntityBean";
	String STATELESSBEAN	= "StatelessSessionBean";
	String STATEFULBEAN		= "StatefulSessionBean";
	String MESSAGEBEAN		= "MessageDrivenBean";
	/**
	 * Monitor keys passed to addHandler for the thread pool warning and fatal ratios.
	 */
	String THREAD_POOL_WARNING 	= "thread-max-warning-ratio";
	String THREAD_POOL_FATAL 	= "thread-max-fatal-ratio";
	
	
	@Description("해당 EJB가 리모트 인터페이스를 가지는 경우 JNDI에 등록된 리모트 인터페이스 레퍼런스 이름")
	String getRemoteJndiName();

	@Description("해당 EJB가 로컬 인터페이스를 가지는 경우 JNDI에 등록된 로칼 인터페이스 레퍼런스 이름")
	String getLocalJndiName();
}
