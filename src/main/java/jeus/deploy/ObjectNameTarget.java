/*
 * Base class for deployment targets identified by a JMX ObjectName. The target's name comes from
 * the ObjectName's "name" key property. Equality and hash code both use the whole ObjectName, so
 * two objects of different subclasses with equal names are equal.
 */
package jeus.deploy;

import java.io.Serializable;

import javax.enterprise.deploy.spi.Target;
import javax.management.ObjectName;

public abstract class ObjectNameTarget implements Target, Serializable {
	private ObjectName objectName;

	public ObjectNameTarget(ObjectName objectName) {
		this.objectName = objectName;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	/**
	 * Get the name of this target.
	 * @return A String giving the name of this target.
	 */
	public String getName() {
		// Returns null when the ObjectName has no "name" key.
		return objectName.getKeyProperty("name");
	}


	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof ObjectNameTarget) {
			ObjectNameTarget t = (ObjectNameTarget) o;
			return t.getObjectName().equals(this.getObjectName());
		}
		return false;
	}

	public int hashCode() {
		return getObjectName().hashCode();
	}

    
}
