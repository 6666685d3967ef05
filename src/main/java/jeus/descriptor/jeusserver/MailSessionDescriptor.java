/*
 * Holds a mail session's JNDI export name and its string properties. validate requires both to be
 * present.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import jeus.descriptor.DomainDescriptorException;
import jeus.util.message.JeusMessage_Server;

/**
 * MailSessionDescriptor.java
 *
 */
public class MailSessionDescriptor implements Serializable {
	private static final long serialVersionUID = -7451406159597824494L;
	/**
	 * Exported JNDI tree name for mail session object
	 */
	private String exportName;

	/**
	 * Has no getter or setter, so callers fill this map directly. It starts as an empty Hashtable.
	 */
	public Map<String, String> properties;

	/**
	 * Constructor. Set default value.
	 */
	public MailSessionDescriptor() {
		properties = new Hashtable<String, String>();
	}

	public void validate() throws DomainDescriptorException {
        // The export name is checked first, so a descriptor missing both the name and properties
        // reports the _333 message.
        if(exportName == null || exportName.equals(""))
            throw new DomainDescriptorException(JeusMessage_Server._333);
        if(properties.isEmpty())
            throw new DomainDescriptorException(JeusMessage_Server._334);
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String s) {
		exportName = s;
	}

	/**
	 * Returns the export name, which may be null.
	 */
	public String toString() {
		return this.exportName;
	}
}
