/*
 * Holds the fixed name of the JMS dead letter queue.
 */
package jeus.server.service;

public interface JMSEngineDescriptorConstant {
	public static final String DEAD_LETTER_QUEUE_NAME = "JEUSMQ_DLQ";
}
