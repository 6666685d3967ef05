/*
 * Mutable holder for a custom resource exported to JNDI: export name, resource class name, factory
 * class name and string properties. It performs no validation.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * CustomResourceDescriptor.java
 *
 */
public class CustomResourceDescriptor implements Serializable {
	private static final long serialVersionUID = 3825247934708358753L;

	/**
	 * Exported JNDI tree name for Custom object
	 */
	private String exportName;
	private String resourceClassName;
	private String factoryClassName;
	/**
	 * Reachable both directly and through the getter and setter. It starts as a Hashtable, which
	 * rejects null keys and values. setProperties stores whatever map is passed, including null,
	 * in place of this one.
	 */
	public Map<String, String> properties;

	/**
	 * Constructor. Set default value.
	 */
	public CustomResourceDescriptor() {
		properties = new Hashtable<String, String>();
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getResourceClassName() {
		return resourceClassName;
	}

	public void setResourceClassName(String resourceClassName) {
		this.resourceClassName = resourceClassName;
	}

	public String getFactoryClassName() {
		return factoryClassName;
	}

	public void setFactoryClassName(String factoryClassName) {
		this.factoryClassName = factoryClassName;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
