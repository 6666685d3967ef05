/*
 * Resolves the runtime settings of a message-driven bean by combining the runtime descriptor, the
 * standard descriptor and its activation-config properties. It exposes these settings together
 * with the bean's references and JNDI provider settings. The constructor fills acknowledge mode,
 * message selector, durability and destination in priority order: runtime descriptor first, then
 * the standard descriptor's own elements, then matching activation-config properties, then fixed
 * defaults for acknowledge mode and durability. A destination named by a message-destination link
 * is translated through the owning ModulePair. The entity-bean and remote-interface queries answer
 * false, and the reference getters read straight from the standard descriptor.
 */
package jeus.xml.binding.ejbHelper;

import java.util.ArrayList;

import jeus.xml.binding.j2ee.ActivationConfigPropertyType;
import jeus.xml.binding.j2ee.ActivationConfigType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.MessageDestinationLinkType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.MessageDrivenDestinationType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JndiSpiType;

public class MessageDrivenBeanPair extends BeanPair {
	
	/**
	 * Holds descriptor text such as "Auto-acknowledge" or "Dups-ok-acknowledge"; getAckMode maps
	 * it to a JMS session constant.
	 */
	private String ackMode;
	private String messageSelector;
	private String destination;
	/**
	 * Holds descriptor text, "NonDurable" unless a source supplies another value; only "Durable"
	 * makes isDurable true.
	 */
	private String durability;

	public MessageDrivenBeanPair(String ejbName, MessageDrivenBeanType entityBean, JeusBeanType jeusBean,ModulePair modulePair) throws EJBDescriptorValidationException {
		super(modulePair,jeusBean);
		// Set first because the activation-config lookup below reads this inherited field.
		this.messageDrivenBean = entityBean;

		this.ejbName = ejbName;
		this.ejbClassName = entityBean.getEjbClass().getValue();
		// getAckMode() and getDurable() may be absent; a missing runtime value is left null so
		// that the sources below can fill it in.
		this.ackMode = jeusBean.getAckMode() == null ? null : jeusBean.getAckMode().value();
		this.messageSelector = jeusBean.getMsgSelector();
		this.destination = jeusBean.getDestination();
		this.durability = jeusBean.getDurable() == null ? null : jeusBean.getDurable().value();
		
		// The standard descriptor's selector may itself be null, leaving the activation config as
		// the last source.
		if(this.messageSelector == null) {
	            this.messageSelector = entityBean.getMessageSelector();
		}

		if(this.ackMode == null && entityBean.getAcknowledgeMode() != null) {
			this.ackMode = entityBean.getAcknowledgeMode().value();
		}

		MessageDrivenDestinationType destinationType = entityBean.getMessageDrivenDestination();
		if (destinationType != null) {
			if (this.durability == null && destinationType.getSubscriptionDurability() != null) {
				this.durability = destinationType.getSubscriptionDurability().value();
			} 
		}

		// Runs only when the runtime descriptor names no destination;
		// getMessageDestinationJndiName throws when the link has no runtime mapping, so an
		// unmapped link fails construction here.
		if(this.destination == null) {
			MessageDestinationLinkType destinationLink = entityBean.getMessageDestinationLink();
			if (destinationLink != null) {
				this.destination = modulePair.getMessageDestinationJndiName(destinationLink.getValue());
			}
		}

		ActivationConfigType activationConfig = messageDrivenBean.getActivationConfig();
		if(activationConfig != null) {
			java.util.List properties = activationConfig.getActivationConfigProperty();

				// Each property fills only a value that is still null, so earlier sources win, and
				// among repeated properties the first one seen counts. Names and values are
				// trimmed, so a property " acknowledgeMode " with value " Dups-ok-acknowledge "
				// sets ackMode to "Dups-ok-acknowledge" when no earlier source set it.
				for(int i = 0;i < properties.size();i++) {
					ActivationConfigPropertyType activationConfigPropertyType = (ActivationConfigPropertyType)properties.get(i);

					if (activationConfigPropertyType.getActivationConfigPropertyName().getValue().trim().equals("acknowledgeMode") && this.ackMode == null) {
						this.ackMode = activationConfigPropertyType.getActivationConfigPropertyValue().getValue().trim();
					} else if (activationConfigPropertyType.getActivationConfigPropertyName().getValue().trim().equals("messageSelector") && this.messageSelector == null) {
						this.messageSelector = activationConfigPropertyType.getActivationConfigPropertyValue().getValue().trim();
					} else if (activationConfigPropertyType.getActivationConfigPropertyName().getValue().trim().equals("subscriptionDurability") && this.durability == null) {
				this.durability = activationConfigPropertyType.getActivationConfigPropertyValue().getValue().trim();
				}
			}

			// With an activation config, a resource adapter may stand in for the destination; the
			// bean is rejected only when both are missing.
			if ((jeusBean.getMdbResourceAdapter() == null) && (this.destination == null)) {
				throw new EJBDescriptorValidationException("The resource adapter or destination of the MDB is not specified");
			}
		}
		else if (this.destination == null) {
			// Without an activation config, a destination is required.
			throw new EJBDescriptorValidationException("The destination of the MDB is not specified");
		}

		// Defaults apply after validation, so ackMode and durability are non-null for the getters
		// below.
		if (this.ackMode == null) this.ackMode = "Auto-acknowledge";
		if (this.durability == null) this.durability = "NonDurable";
	}

	public boolean isEntityBean() {
		return false;
	}

	public boolean isConManagedEntityBean() {
		return false;
	}

	public boolean isAutoKeyGenerator() {
		return false;
	}

	protected boolean existsRemoteInterface() {
		return false;
	}

	public java.util.List getRoleLinkList() {
		return new ArrayList();
	}

	public java.util.List getEnvs() {
		return messageDrivenBean.getEnvEntry();
	}

	public java.util.List getEJBRefs() {
		return messageDrivenBean.getEjbRef();
	}

	public java.util.List getEJBLocalRefs() {
		return messageDrivenBean.getEjbLocalRef();
	}

	public java.util.List getResourceRefs() {
		return messageDrivenBean.getResourceRef();
	}

	public java.util.List getResourceEnvRefs() {
		return messageDrivenBean.getResourceEnvRef();
	}
	
	public boolean isContainerManagedTX() {
		// Compares against the exact text "Container"; any other transaction type counts as
		// bean-managed.
		return this.messageDrivenBean.getTransactionType().getValue().equals("Container");
	}

	public String getDestination() {
		return destination;
	}

	public String getMessageSelector() {
		return messageSelector;
	}

	public boolean isDurable() {
		// Exact, case-sensitive match.
		return this.durability.equals("Durable");
	}

	public int getMaxMessage() {
		return jeusBean.getMaxMessage();
	}

	public int getAckMode() {
		// Only the exact text "Dups-ok-acknowledge" maps to DUPS_OK_ACKNOWLEDGE; every other
		// value, including "Auto-acknowledge", yields AUTO_ACKNOWLEDGE.
		if (this.ackMode.equals("Dups-ok-acknowledge")) {
			return javax.jms.Session.DUPS_OK_ACKNOWLEDGE;
		} else {
			return javax.jms.Session.AUTO_ACKNOWLEDGE;
		}
	}
	
	public java.util.List getActivationSpecTable() {
		ActivationConfigType activationConfig = messageDrivenBean.getActivationConfig();
		
		// Returns the raw property list, or null rather than an empty list when the bean has no
		// activation config.
		if(activationConfig != null) {
			return activationConfig.getActivationConfigProperty();
		}
		else {
			return null;
		}
	}
	
	public String getMessagingType() {		
		FullyQualifiedClassType type = messageDrivenBean.getMessagingType();
		
		// A bean that declares no messaging type is treated as a JMS message listener.
		if(type == null) {
			return "javax.jms.MessageListener";
		}
		else {
			return type.getValue();
		}
	}

	public String getInitialContextFactory() {
		JndiSpiType jndiSpi = jeusBean.getJndiSpi();
		// Without a JNDI SPI section, the default context factory class is used, and the provider
		// URL and vendor are null.
		if (jndiSpi != null) {
			return jndiSpi.getInitialContextFactory();
		}
		else {
			return "jeus.jndi.JNSContextFactory";
		}
	}

	public String getProviderURL() {
		JndiSpiType jndiSpi = jeusBean.getJndiSpi();
		if (jndiSpi != null) {
			return jndiSpi.getProviderUrl();
		}
		else {
			return null;
		}
	}
	
	public String getFactoryName() {
		return jeusBean.getConnectionFactoryName();
	}

	public String getVendor() {
		JndiSpiType jndiSpi = jeusBean.getJndiSpi();
		if (jndiSpi != null) {
			return jndiSpi.getMqVendor().value();
		}
		else {
			return null;
		}
	}
	
	public java.util.List getMessageDestinationRefs() {
		return messageDrivenBean.getMessageDestinationRef();
	}

	public java.util.List getServiceRefs() {
		return messageDrivenBean.getServiceRef();
	}
	
	public String toConfigString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ContainerManagedTransaction : ").append(isContainerManagedTX()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("BeanName : ").append(getBeanName()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("EJBBeanClass : ").append(getFullEJBBeanClassName()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("EJBBeanPoolSize : ").append(getEJBBeanPoolSize()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("Destination : ").append(getDestination()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("MessageSelector : ").append(getMessageSelector()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("Durability : ").append(isDurable()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("maxMessage : ").append(getMaxMessage()).append(jeus.util.StringUtil.lineSeparator);
		buffer.append("ackMode : ").append(getAckMode()).append(jeus.util.StringUtil.lineSeparator);
		return super.toConfigString();
	}

	public Object getEjbJarType() {
		return messageDrivenBean;
	}
}
