package jeus.ejb.metadata.descriptor;

import java.util.List;

import jeus.container.namingenv.EnvironmentDescriptorProcessor;
import jeus.container.namingenv.JndiEnvironmentRefsGroup;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.InvalidDescriptorException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB;
import jeus.xml.binding.j2ee.AcknowledgeModeType;
import jeus.xml.binding.j2ee.ActivationConfigPropertyType;
import jeus.xml.binding.j2ee.ActivationConfigType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.MessageDestinationLinkType;
import jeus.xml.binding.j2ee.MessageDestinationTypeType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.MessageDrivenDestinationType;
import jeus.xml.binding.j2ee.RoleNameType;
import jeus.xml.binding.j2ee.RunAsType;
import jeus.xml.binding.j2ee.SecurityIdentityType;
import jeus.xml.binding.j2ee.SubscriptionDurabilityType;
import jeus.xml.binding.j2ee.TimerType;

/**
 * Processor class to process a descriptor of a message driven bean.
 *
 * <code>process()</code> extracts useful information from the descriptor and saves to the given component instance.
 *
 * @see jeus.ejb.metadata.MessageDrivenBeanInfo
 *
 */
public class MDBDescProcessor extends EJBDescProcessor
{

	/**
	 * Creates an message driven bean descriptor processor.
	 *
	 * @param moduleInfo
	 *            metadata of the module that the target bean belongs to
	 */
	public MDBDescProcessor(ModuleInfo moduleInfo)
	{
		super(moduleInfo);
	}

	/**
	 * Processes a descriptor of a message driven bean and saves useful information to the given metadata instance.
	 *
	 * @param bean
	 *            JAXB object of a message driven bean in deployment descriptor
	 * @param beanInfo
	 *            message driven bean metadata instance
	 * @throws InvalidDescriptorException
	 *             if the bean class is not defined or the messaging type class cannot be loaded
	 */
	public void process(MessageDrivenBeanType bean, MessageDrivenBeanInfo beanInfo) throws InvalidDescriptorException
	{
		assert beanInfo != null;

		Class ejbClass = beanInfo.getBeanClass();
		// The bean class must already be resolved on beanInfo; the timeout, schedule, interceptor
		// and callback steps below all need it.
		if (ejbClass == null) {
			throw new InvalidDescriptorException("<ejb-class> is not defined.");
		}

		if (bean.isSetMappedName()) {
			beanInfo.setMappedJndiName(bean.getMappedName().getValue().trim());
		}

		// process messaging type
		FullyQualifiedClassType messagingType = bean.getMessagingType();
		if (messagingType != null) {
			String clsName = messagingType.getValue().trim();
			Class listenerClass;
			try {
				// The messaging type is loaded with this processor's class loader; an unknown
				// class becomes a descriptor error naming the class.
				listenerClass = loader.loadClass(clsName);
			} catch (ClassNotFoundException e) {
				throw new InvalidDescriptorException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8090, clsName));
			}
			beanInfo.setListenerInterface(listenerClass);
		}
		// timeout method & timer
		if (!beanInfo.isTimeoutCallbackMethodProcessed()) {
			processTimeoutMethod(bean.getTimeoutMethod(), ejbClass, beanInfo, loader);

			if (bean.isSetTimer()) {
				List<TimerType> timers = bean.getTimer();
				for (TimerType timerType : timers) {
					processScheduleMethod(timerType, ejbClass, beanInfo, loader);
				}
			}
		}

		processTransactionType(bean.getTransactionType(), beanInfo);

		// destination type
		MessageDestinationTypeType destinationType = bean.getMessageDestinationType();
		if (destinationType != null) {
			beanInfo.setDestinationType(destinationType.getValue());
		}
		// message destination link
		MessageDestinationLinkType destinationLink = bean.getMessageDestinationLink();
		if (destinationLink != null) {
			beanInfo.setDestinationLink(destinationLink.getValue());
		}

		// activation-config
		/*
		 * message-driven-destination, acknowledge-mode, message-selector 등의 값은 activation-config-property
		 * 값에 둘 중에 하나로 존재할 수 있다. 둘다 값이 존재_하는데 값이 다르면 에러로 처리 되어야 하지만 그렇게 하지 않는다. activation-config-property
		 * 값을 우선한다.
		 */
		ActivationConfigType activationConfig = bean.getActivationConfig();
		// Activation-config properties must be added before the legacy elements below, because
		// each legacy value is skipped when a property of the same name already exists.
		if (activationConfig != null) {
			List<ActivationConfigPropertyType> activationConfigProperties = activationConfig.getActivationConfigProperty();
			for (ActivationConfigPropertyType property : activationConfigProperties) {
				beanInfo.addActivationConfigProperty(property.getActivationConfigPropertyName().getValue(), property.getActivationConfigPropertyValue().getValue());
			}
		}

		String selector = bean.getMessageSelector();
		// Legacy message-selector is used only when no activation-config property already named
		// messageSelector was added above, so activation-config wins when both are present and no
		// conflict is reported.
		if (selector != null && beanInfo.getActivationConfigPropertyValue("messageSelector") == null) {
			beanInfo.addActivationConfigProperty("messageSelector", selector);
		}

		AcknowledgeModeType ackMode = bean.getAcknowledgeMode();
		if (ackMode != null && beanInfo.getActivationConfigPropertyValue("acknowledgeMode") == null) {
			beanInfo.addActivationConfigProperty("acknowledgeMode", ackMode.value());
		}

		MessageDrivenDestinationType desType = bean.getMessageDrivenDestination();
		// set the destination type and durability
		if (desType != null) {
			// destinationType comes from message-driven-destination only as a fallback;
			// subscriptionDurability follows the same rule and is skipped when absent.
			if (beanInfo.getActivationConfigPropertyValue("destinationType") == null) {
				beanInfo.addActivationConfigProperty("destinationType", desType.getDestinationType().value());
			}
			SubscriptionDurabilityType durabilityType = desType.getSubscriptionDurability();
			if (durabilityType != null && beanInfo.getActivationConfigPropertyValue("subscriptionDurability") == null) {
				beanInfo.addActivationConfigProperty("subscriptionDurability", durabilityType.value());
			}
		}

		// interceptors & callback methods
		InterceptorInfo beanClsInterceptorInfo = beanInfo.getBeanClassInterceptorInfo();
		if (bean.isSetAroundInvoke()) {
			processAroundInvokeMethod(bean.getAroundInvoke(), ejbClass, beanClsInterceptorInfo);
		}
		if (bean.isSetPostConstruct()) {
			// A null class argument is passed for descriptor callbacks; the method is looked up
			// against the bean class.
			processLifecycleCallbackMethod(CallbackType.POST_CONSTRUCT, bean.getPostConstruct(), null, ejbClass, beanClsInterceptorInfo);
		}
		if (bean.isSetPreDestroy()) {
			processLifecycleCallbackMethod(CallbackType.PRE_DESTROY, bean.getPreDestroy(), null, ejbClass, beanClsInterceptorInfo);
		}

		// env entries, references
		NamingEnvironment env = beanInfo.getBeanNamingEnvironment();
		JndiEnvironmentRefsGroup envRefs = new JndiEnvironmentRefsGroup();
		envRefs.simpleEnvEntryList = bean.getEnvEntry();
		envRefs.ejbRefList = bean.getEjbRef();
		envRefs.ejbLocalRefList = bean.getEjbLocalRef();
		// service-ref entries are taken only for EJB versions above 2.1
		if (beanInfo.getModuleInfo().getEjbVersion() > 2.1) {
			envRefs.serviceRefList = bean.getServiceRef();
		}
		envRefs.resourceRefList = bean.getResourceRef();
		envRefs.resourceEnvRefList = bean.getResourceEnvRef();
		envRefs.messageDestinationRefList = bean.getMessageDestinationRef();
		envRefs.persistenceContextRefList = bean.getPersistenceContextRef();
		envRefs.persistenceUnitRefList = bean.getPersistenceUnitRef();

		envRefs.dataSourceList = bean.getDataSource();
		envRefs.mailSessionList = bean.getMailSession();
		envRefs.jmsConnectionFactoryList = bean.getJmsConnectionFactory();
		envRefs.jmsDestinationList = bean.getJmsDestination();
		envRefs.connectionFactoryList = bean.getConnectionFactory();
		envRefs.administeredObjectList = bean.getAdministeredObject();

		// The processor starts from the bean's current naming environment, and its result replaces
		// it, so entries already present are handed to it rather than dropped.
		EnvironmentDescriptorProcessor envProcessor = new EnvironmentDescriptorProcessor(env, loader);
		envProcessor.process(envRefs);
		beanInfo.setBeanNamingEnvironment(envProcessor.getNamingEnvironment());
		// Service refs are stored after processing so beanInfo gets the list exactly as the group
		// holds it at that point.
		beanInfo.setServiceRefs(envRefs.serviceRefList);

		// security identity
		SecurityIdentityType identityType = bean.getSecurityIdentity();
		if (identityType != null) {
			RunAsType runAsType = identityType.getRunAs();
			if (runAsType != null) {
				RoleNameType roleNameType = runAsType.getRoleName();
				// The run-as role is set only when security-identity, run-as and role-name are all
				// present; otherwise the existing value stays.
				if (roleNameType != null) {
					beanInfo.setRunAsRole(roleNameType.getValue());
				}
			}
		}
	}
}
