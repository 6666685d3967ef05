/*
 * Describes an external JMS source: vendor, factory class, an integer resource type, export name,
 * queue, queue manager and topic names, and a raw properties Vector. setResourceType turns a type
 * name into one of eight codes. validate then checks the fields in a fixed order and throws
 * DomainDescriptorException with a message key for the first rule that fails. The string fields
 * start empty rather than null, so validate's isEmpty calls work unless a setter stored null.
 */
package jeus.descriptor.extresource;

import java.util.Vector;

import jeus.descriptor.DomainDescriptorException;
import jeus.util.message.JeusMessage_ExtJMSSource;

public class JMSSourceDescriptor implements ExtResourceDescriptor {

	private static final long serialVersionUID = 5875556989646984222L;

	/**
	 * Codes run without gaps from 1 to 8, and validate relies on that range. The default of 0
	 * means unset and fails validation.
	 */
	public static final int QCF = 1;
	public static final int TCF = 2;
	public static final int Q = 3;
	public static final int T = 4;
	public static final int XAQCF = 5;
	public static final int XATCF = 6;
	public static final int LOCALXAQCF = 7;
	public static final int LOCALXATCF = 8;

	private String vendor = "";
	private String factoryClass = "";
	private int resourceType = 0;
	private String exportName = "";
	private String queue = "";
	private String qmanager = "";
	private String topic = "";
	public Vector properties = new Vector();

	@Override
	public void validate() throws DomainDescriptorException {
		// The vendor must equal "ibmmq", "sonicmq" or "others" exactly, with case counted.
		if (vendor.isEmpty() || !(vendor.equals("ibmmq") || vendor.equals("sonicmq") || vendor.equals("others")))
			throw new DomainDescriptorException(JeusMessage_ExtJMSSource._1, vendor);
		if (factoryClass.isEmpty())
			throw new DomainDescriptorException(JeusMessage_ExtJMSSource._2);
		if (resourceType < QCF || resourceType > LOCALXATCF)
			throw new DomainDescriptorException(JeusMessage_ExtJMSSource._3);
		if (exportName.isEmpty())
			throw new DomainDescriptorException(JeusMessage_ExtJMSSource._4);
		// Only the Q type needs a queue name. Connection factory types pass with it empty.
		if (resourceType == JMSSourceDescriptor.Q && queue.isEmpty())
			throw new DomainDescriptorException(JeusMessage_ExtJMSSource._5);
		// For ibmmq, every type except T needs a queue manager, so ibmmq with TCF and an empty
		// qmanager fails.
		if (vendor.equals("ibmmq") && resourceType != JMSSourceDescriptor.T && qmanager.isEmpty())
			throw new DomainDescriptorException(JeusMessage_ExtJMSSource._6);
		if (resourceType == JMSSourceDescriptor.T && topic.isEmpty())
			throw new DomainDescriptorException(JeusMessage_ExtJMSSource._7);
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getFacotyClass() {
		return factoryClass;
	}

	public void setFactoryClass(String factoryClass) {
		this.factoryClass = factoryClass;
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public int getResourceType() {
		return resourceType;
	}

	/**
	 * Matches are exact and case-sensitive. An unmatched name leaves the old value, which is 0 on
	 * a new object, and validate then rejects it. A null name throws NullPointerException.
	 */
	public void setResourceType(String resourceType) {
		if (resourceType.equals("QCF"))
			this.resourceType = QCF;
		if (resourceType.equals("TCF"))
			this.resourceType = TCF;
		if (resourceType.equals("Q"))
			this.resourceType = Q;
		if (resourceType.equals("T"))
			this.resourceType = T;
		if (resourceType.equals("XAQCF"))
			this.resourceType = XAQCF;
		if (resourceType.equals("XATCF"))
			this.resourceType = XATCF;
		if (resourceType.equals("LOCALXAQCF"))
			this.resourceType = LOCALXAQCF;
		if (resourceType.equals("LOCALXATCF"))
			this.resourceType = LOCALXATCF;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getQmanager() {
		return qmanager;
	}

	public void setQmanager(String qmanager) {
		this.qmanager = qmanager;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * Returns the export name.
	 */
	public String toString() {
		return this.exportName;
	}
}
