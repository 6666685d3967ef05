/*
 * Base for environment references built from resource definitions; it maps data source and JMS
 * connection factory references to their standard default JNDI names.
 */
package jeus.container.namingenv;

public abstract class DefinitionEnvRef extends EnvRef {
	protected DefinitionEnvRef(String name) {
		super(name);
	}

	/**
	 * Returns null for any other subclass.
	 */
	protected String getDefaultResourceName() {
		if (this instanceof DataSourceRef) {
			return "java:comp/DefaultDataSource";
		} else if (this instanceof JmsConnectionFactoryRef) {
			return "java:comp/DefaultJMSConnectionFactory";
		}

		return null;
	}

	protected Object getDefaultResource() {
		Object defaultObj = null;

		if (this instanceof DataSourceRef) {
		} else if (this instanceof JmsConnectionFactoryRef) {
		}

		return defaultObj;
	}
}
