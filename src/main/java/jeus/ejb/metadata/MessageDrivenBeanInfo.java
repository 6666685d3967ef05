/*
 * Holds message-driven bean settings resolved from the JEUS descriptor and from activation config
 * properties. initConfig first loads activationConfigProperties from the resource-adapter
 * activation config. It then resolves destination, ack mode, selector, durability, connection
 * factory, client id and subscription name, with descriptor elements winning over properties and
 * fixed defaults applied last. Most getters return those resolved fields, so isDurable and
 * getAckMode need initConfig to have run first. The JNDI SPI and resource-adapter getters read the
 * descriptor directly on each call.
 */
package jeus.ejb.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jms.MessageListener;
import javax.jms.Session;

import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.ejb.EnterpriseBeanType;
import jeus.jndi.JNSContextFactory;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ActivationConfigPropertyType;
import jeus.xml.binding.jeusDD.ActivationConfigType;
import jeus.xml.binding.jeusDD.JeusModuleIdType;
import jeus.xml.binding.jeusDD.JndiSpiType;
import jeus.xml.binding.jeusDD.MdbResourceAdapterType;

/**
 * An encapsulation object holding additional information on a message driven
 * bean, read from the deployment descriptors.
 */
public class MessageDrivenBeanInfo extends BeanInfo {

	private final static JeusLogger jcaLogger = JeusLogger
			.getLogger("jeus.ejb.connector");

	/**
	 * Used by getListenerInterface when no listener interface was set.
	 */
	public final static Class DEFAULT_MESSAGE_LISTENER_INTERFACE = MessageListener.class;
	protected Class listenerInterface;

	/**
	 * Filled from the mdb-resource-adapter activation config in initConfig and used there as the
	 * fallback source for most settings; a repeated key keeps the last value.
	 */
	protected Map<String, String> activationConfigProperties = new HashMap<String, String>();
	protected String destinationType;
	protected String destinationLink;

	protected String ackMode;
	protected String messageSelector;
	protected String destination;
	protected String durability; // 'subscriptionDurability' activation config property

	protected String connectionFactoryName;
	protected String clientId;
	protected String subscriptionName;

	MessageDrivenBeanInfo(String beanName, Class ejbClass, ModuleInfo moduleInfo) {
		super(beanName, ejbClass, EnterpriseBeanType.MESSAGE_DRIVEN, moduleInfo);
	}
 
	public void addActivationConfigProperty(String key, String val) {
		activationConfigProperties.put(key, val);
	}

	public String getActivationConfigPropertyValue(String key) {
		return activationConfigProperties.get(key);
	}

	public Set<String> getActivationConfigPropertyKeys() {
		return activationConfigProperties.keySet();
	}

	/**
	 * Gets java.lang.String type from javax.jms.Topic or
	 * javax.jms.Queue
	 * 
	 * @return javax.jms.Queue or javax.jms.Topic
	 */
	public String getDestinationType() {
		return destinationType;
	}

	/**
	 * Sets java.lang.String type from javax.jms.Topic or
	 * javax.jms.Queue
	 */
	public void setDestinationType(String destinationType) {
		this.destinationType = destinationType;
	}

	/**
	 * Returns the message destination link name
	 * 
	 * @return destinationLink
	 */
	public String getDestinationLink() {
		return destinationLink;
	}

	/**
	 * Sets the message destination link name
	 */
	public void setDestinationLink(String destinationLink) {
		this.destinationLink = destinationLink;
	}

	/**
	 * Gets client-receiver unique id
	 * 
	 * @return clientId or moduleId/beanName
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Gets subscription name when subscription durability
	 * 
	 * @return subscriptionName or moduleId/beanName
	 */
	public String getSubscriptionName() {
		return subscriptionName;
	}

	public boolean isConManagedEntityBean() {
		return false;
	}

	public boolean isAutoKeyGenerator() {
		return false;
	}

	/**
	 * Order matters: properties are loaded first because every later fallback reads them; a
	 * destinationType set earlier through setDestinationType is kept.
	 */
	protected void initConfig() throws InvalidDescriptorException {
		if (jeusBean.isSetMdbResourceAdapter()) {
			ActivationConfigType actc = jeusBean.getMdbResourceAdapter()
					.getActivationConfig();
			if (actc != null) {
				for (ActivationConfigPropertyType actp : actc
						.getActivationConfigProperty()) {
					String key = actp.getActivationConfigPropertyName();
					String val = actp.getActivationConfigPropertyValue();
					addActivationConfigProperty(key, val);
				}
			}
		}

		if (destinationType == null) {
			// it can be set in jeus-ejb-jar.xml.
			// this value is used for mdb whose destination comes from
			// resource-adapter
			destinationType = activationConfigProperties
					.get("destinationType");
		}

		// Destination precedence is the descriptor destination, then the mapped JNDI name, then
		// the JNDI name the module gives for the message destination link, then the
		// destinationLookup property; it stays null if none apply.
		if (jeusBean.isSetDestination()) {
			destination = jeusBean.getDestination();
		} else if (mappedJndiName != null) {
			destination = mappedJndiName;		
		} else if (destinationLink != null) {
			destination = moduleInfo.getMessageDestinationJndiName(destinationLink);
		} else {
			destination = activationConfigProperties
					.get("destinationLookup");
		}

		if (jeusBean.isSetAckMode()) {
			ackMode = jeusBean.getAckMode().value();
		} else {
			ackMode = activationConfigProperties
					.get("acknowledgeMode");
		}

		// Either source may leave ackMode null, so it defaults to Auto-acknowledge; getAckMode
		// depends on this to avoid calling equals on null.
		if (ackMode == null) {
			ackMode = "Auto-acknowledge";
		}
		
		if (jeusBean.isSetMsgSelector()) {
			messageSelector = jeusBean.getMsgSelector();
		} else {
			messageSelector = activationConfigProperties
					.get("messageSelector");
		}

		if (jeusBean.isSetDurable()) {
			durability = jeusBean.getDurable().value();
		} else {
			durability = activationConfigProperties
					.get("subscriptionDurability");
		}

		// Defaults to NonDurable so isDurable never sees null once initConfig has run.
		if (durability == null) {
			durability = "NonDurable";
		}

		// A factory name already set before initConfig is kept unless the descriptor overrides it;
		// connectionFactoryLookup is consulted only when no name exists.
		if (jeusBean.isSetConnectionFactoryName()) {
			connectionFactoryName = jeusBean.getConnectionFactoryName();
		} else if (connectionFactoryName == null) {
			connectionFactoryName = activationConfigProperties
					.get("connectionFactoryLookup");
		}

		// Without a clientId property the id is the module id plus the bean name, e.g. module app1
		// and bean OrderMdb give app1/OrderMdb; subscriptionName below follows the same rule.
		clientId = activationConfigProperties
				.get("clientId");
		if (clientId == null) {
			clientId = getModuleId() + "/" + getBeanName();
		}
		subscriptionName = activationConfigProperties
				.get("subscriptionName");
		if (subscriptionName == null) {
			subscriptionName = getModuleId() + "/" + getBeanName();
		}
	}

	public String getDestination() {
		return destination;
	}

	public String getMessageSelector() {
		return messageSelector;
	}

	/**
	 * Only the exact string Durable counts; NonDurable or any other value returns false.
	 */
	public boolean isDurable() {
		return durability.equals("Durable");
	}

	public int getMaxMessage() {
		return jeusBean.getMaxMessage();
	}

	/**
	 * Only Dups-ok-acknowledge maps to DUPS_OK_ACKNOWLEDGE; Auto-acknowledge and any unrecognised
	 * text fall back to AUTO_ACKNOWLEDGE.
	 */
	public int getAckMode() {
		if (ackMode.equals("Dups-ok-acknowledge")) {
			return Session.DUPS_OK_ACKNOWLEDGE;
		} else {
			return Session.AUTO_ACKNOWLEDGE;
		}
	}

	public Class getListenerInterface() {
		return (listenerInterface != null) ? listenerInterface
				: DEFAULT_MESSAGE_LISTENER_INTERFACE;
	}

	public void setListenerInterface(Class listenerInterface) {
		this.listenerInterface = listenerInterface;
	}

	/**
	 * Without a jndi-spi element the JEUS naming context factory is used; getProviderURL and
	 * getVendor return null in that case.
	 */
	public String getInitialContextFactory() {
		JndiSpiType jmsJndi = jeusBean.getJndiSpi();
		if (jmsJndi != null) {
			return jmsJndi.getInitialContextFactory();
		} else {
			return JNSContextFactory.class.getName();
		}
	}

	public String getProviderURL() {
		JndiSpiType jmsJndi = jeusBean.getJndiSpi();
		if (jmsJndi != null) {
			return jmsJndi.getProviderUrl();
		} else {
			return null;
		}
	}

	public String getConnectionFactoryName() {
		return connectionFactoryName;
	}

	public String getVendor() {
		JndiSpiType jmsJndi = jeusBean.getJndiSpi();
		if (jmsJndi != null) {
			return jmsJndi.getMqVendor().value();
		} else {
			return null;
		}
	}

	/**
	 * Identifies the resource adapter module: its standalone module name if set, otherwise the
	 * unique id built from the application and module names; null when no mdb-resource-adapter is
	 * configured.
	 */
	public String getCorrespondResourceAdapter() {
		if (jeusBean.isSetMdbResourceAdapter()) {
			MdbResourceAdapterType ra = jeusBean.getMdbResourceAdapter();
			JeusModuleIdType moduleId = ra.getResourceAdapterModuleId();
			if (moduleId.isSetStandaloneModuleName()) {
				return moduleId.getStandaloneModuleName();
			} else {
				return ModuleDeployer.getUniqueModuleId(
						moduleId.getApplicationName(),
						moduleId.getModuleName());
			}
		} else
			return null;
	}

	public boolean useResourceAdapter() {
		if (jeusBean.isSetMdbResourceAdapter()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Defaults to true when there is no resource adapter or the flag is not set.
	 */
	public boolean isLogXARecoveryInformation() {
		if (jeusBean.isSetMdbResourceAdapter()) {
			MdbResourceAdapterType ra = jeusBean.getMdbResourceAdapter();
			if(ra.isSetLogXaRecoveryInformation()) {
				return ra.getLogXaRecoveryInformation();
			}
		}

		return true;
	}
}
