/*
 * Defines shared string constants, grouped as property keys, acknowledge and durability values,
 * and default connection factory names, plus one per-thread boolean flag.
 */
package jeus.ejb;

public class MDBConstants {
	public static final String ACKNOWLEDGE_MODE = "acknowledgeMode";
	public static final String MESSAGE_SELECTOR = "messageSelector";
	public static final String SUBSCRIPTION_DURABILITY = "subscriptionDurability";
	public static final String DESTINATION_TYPE = "destinationType";

	public static final String DESTINATION_LOOKUP = "destinationLookup";
	public static final String CONNECTION_FACTORY_LOOKUP = "connectionFactoryLookup";
	public static final String CLIENT_ID = "clientId";
	public static final String SUBSCRIPTION_NAME = "subscriptionName";

	public static final String AUTO_ACKNOWLEDGE = "Auto-acknowledge";
	public static final String DUPS_OK_ACKNOWLEDGE = "Dups-ok-acknowledge";
	public static final String DURABLE = "Durable";
	public static final String NON_DURABLE = "NonDurable";

	public static final String DEFAULT_QUEUE_CF_NAME = "QueueConnectionFactory";
	public static final String DEFAULT_XA_QUEUE_CF_NAME = "XAQueueConnectionFactory";
	public static final String DEFAULT_TOPIC_CF_NAME = "TopicConnectionFactory";
	public static final String DEFAULT_XA_TOPIC_CF_NAME = "XATopicConnectionFactory";
	
	/**
	 * Each thread starts with FALSE. Setting it on one thread leaves every other thread unchanged,
	 * and a thread keeps the value it last set until it changes it.
	 */
	public static final ThreadLocal<Boolean> onMDBInternalThread = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};
	
}
