/*
 * Environment reference for a data source defined either by a descriptor element or by an
 * annotation. Each constructor stores exactly one of the two, and getBindingObject hands that
 * source to the shared DataSourceManager, which builds and registers the info, then wraps the
 * result in a DataSourceBindingObject. clearResource passes the reference's name back to the same
 * manager.
 */
package jeus.container.namingenv;

import javax.annotation.sql.DataSourceDefinition;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.xml.binding.j2ee.DataSourceType;

public class DataSourceRef extends DefinitionEnvRef {
	private DataSourceType dataSourceType;
	private DataSourceDefinition dataSourceDefinition;
	private final DataSourceManager dataSourceManager;
	private final String environmentID;

	public DataSourceRef(DataSourceType dataSourceType, DataSourceManager dataSourceManager, String environmentID) {
		super(dataSourceType.getName().getValue());
		this.dataSourceType = dataSourceType;
		this.dataSourceManager = dataSourceManager;
		this.environmentID = environmentID;
	}

	public DataSourceRef(DataSourceDefinition dataSourceDefinition, DataSourceManager dataSourceManager, String environmentID) {
		super(dataSourceDefinition.name());
		this.dataSourceDefinition = dataSourceDefinition;
		this.dataSourceManager = dataSourceManager;
		this.environmentID = environmentID;
	}

	/**
	 * The descriptor source is checked first; the exception is reached only when neither source
	 * field is set.
	 */
	public Object getBindingObject(EnvironmentContext environmentContext) throws EnvironmentException {
		if (dataSourceType != null) {
			return new DataSourceBindingObject((DataSourceInfo) dataSourceManager.processDescriptor(dataSourceType));
		} else if (dataSourceDefinition != null) {
			return new DataSourceBindingObject((DataSourceInfo) dataSourceManager.processAnnotation(dataSourceDefinition));
		}

		throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._19, name, environmentID));
	}

	public void clearResource() {
		dataSourceManager.clearResource(getName());
	}
}
