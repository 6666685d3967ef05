package jeus.deploy;

import java.io.Serializable;

import javax.management.ObjectName;

import jeus.management.JMXUtility;

/**
 * 
 * Implementation of the <code>javax.enterprise.deploy.spi.Target</code>.<br/>
 * This class contains the ObjectName for JEUS server MBean.
 * 
 */
public class TargetImpl extends ObjectNameTarget implements Serializable {
	/**
	 * @param target The ObjectName for JEUS server MBean.
	 */
	public TargetImpl(ObjectName target) {super(target);}
	
	/**
	 * @return A string describing this object.
	 */
	public String getDescription() {
		return this.getObjectName().getCanonicalName();
	}

	/**
	 * Returns null instead of throwing when the ObjectName does not carry a server name.
	 */
	public String getServerName() {
		try {
			return JMXUtility.getServerNameFromObjectName(getObjectName());
		} catch (IllegalArgumentException e) {
			// do nothing;
		}
		return null;
	}

	public String toString() {
		return this.getObjectName().toString();
	}
}
