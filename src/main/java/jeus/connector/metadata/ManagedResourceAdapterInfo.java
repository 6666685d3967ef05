/*
 * Holds one resource adapter's deployment metadata: names, connector metadata, connection
 * definitions, activation specs, administered objects, work manager settings and pool
 * configurations. Collection getters create their collections on first use and return the live
 * objects, which JCAMetadataProcessor mutates in place while merging and attaching pools.
 */
package jeus.connector.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.deploy.deployer.ModuleDeployer;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;

/**
 * This class presents information about managed resource adapter.
 */
public class ManagedResourceAdapterInfo {
	
	private String appName;
	
	private String moduleName;	

	/**
	 * Cached on the first getModuleId call. It is volatile so that a value written by one thread
	 * is visible to others, though two threads may both compute it.
	 */
	private volatile String moduleId;
	
	/**
	 * When true, merging requires the descriptor to supply the resource adapter class name.
	 */
	private boolean descriptorRequiredForResourceAdapterClass;
	
	private ConnectorMetadata connectorMetadata;
	private List<ConnectionDefinitionMetadata> connDefList;
	private Map<String, ActivationSpecMetadata> activationSpecList;
	private Map<String, AdministeredObjectMetadata> administeredObjectList;
	private WorkerPoolMetadata workManagerDesc;

	/**
	 * Selects where pool settings come from during merging: the domain descriptor's connector
	 * resource when true, and this object's own pool list otherwise.
	 */
	private boolean isConfiguredByDomainXml;
	private boolean isConnectorDdGenerated;
	
	/**
	 * Created eagerly and has no setter; the merge appends the descriptor's pools to the
	 * annotation object's list through the returned reference.
	 */
	private List<ConnectorConnectionPoolType> connectionPoolJaxbList = new ArrayList<>();
	
	public void setDescriptorRequiredForResourceAdapterClass(boolean b) {
		this.descriptorRequiredForResourceAdapterClass = b;
	}
	
	public boolean isDescriptorRequiredForResourceAdapterClass() {
		return descriptorRequiredForResourceAdapterClass;
	}

	public void setConnectorMetadata(ConnectorMetadata connectorMetadata) {
		this.connectorMetadata = connectorMetadata;
	}

	/**
	 * Never returns null, because a blank ConnectorMetadata is created on first access; the merge
	 * relies on this.
	 */
	public ConnectorMetadata getConnectorMetadata() {
		if (this.connectorMetadata == null)
			this.connectorMetadata = new ConnectorMetadata();

		return connectorMetadata;
	}
	
	/**
	 * Module name in application in which resource adapter is registered  
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}	

	/**
	 * Derived from appName and moduleName once and then cached, so both names must be set before
	 * the first call; later changes to them are not reflected.
	 */
	public String getModuleId() {
		if (moduleId == null)
			moduleId = ModuleDeployer.getUniqueModuleId(appName, moduleName);
		return moduleId;
	}


	public WorkerPoolMetadata getWorkManagerDescriptor() {
		return workManagerDesc;
	}

	public void setWorkManagerDescriptor(WorkerPoolMetadata workManagerDesc) {
		this.workManagerDesc = workManagerDesc;
	}
	
	public void addConnectionDefinition(ConnectionDefinitionMetadata connectionDefinitionMetadata) {
		getConnectionDefinitionList().add(connectionDefinitionMetadata);
	}
	
	/**
	 * Created lazily and returned live, so additions made through it or through
	 * addConnectionDefinition are what the merge iterates.
	 */
	public List<ConnectionDefinitionMetadata> getConnectionDefinitionList() {
		if (connDefList == null)
			this.connDefList = new ArrayList<>();
		return connDefList;
	}

	/**
	 * Keyed by message listener interface name; a second spec for the same name replaces the
	 * first.
	 */
	public void addActivationSpec(String messageListenerInfName, ActivationSpecMetadata metadata) {
		getActivationSpecList().put(messageListenerInfName, metadata);
	}

	public Map<String, ActivationSpecMetadata> getActivationSpecList() {
		if (activationSpecList == null)
			this.activationSpecList = new HashMap<>();
		return activationSpecList;
	}

	/**
	 * Keyed by class name; a second object for the same class replaces the first.
	 */
	public void addAdministeredObject(String adminobjectClassName, AdministeredObjectMetadata metadata) {
		getAdministeredObjectList().put(adminobjectClassName, metadata);
	}

	public Map<String, AdministeredObjectMetadata> getAdministeredObjectList() {
		if (administeredObjectList == null)
			this.administeredObjectList = new HashMap<>();
		return administeredObjectList;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setConfiguredByDomainXml(boolean b) {
		this.isConfiguredByDomainXml = b;
	}

	public boolean isConfiguredByDomainXml() {
		return isConfiguredByDomainXml;
	}

	public void setConnectorDdGenerated(boolean connectorDdGenerated) {
		this.isConnectorDdGenerated = connectorDdGenerated;
	}

	public boolean isConnectorDdGenerated() {
		return isConnectorDdGenerated;
	}
	public void addConnectionPoolConfig(ConnectorConnectionPoolType poolType) {
		this.connectionPoolJaxbList.add(poolType);
	}

	public List<ConnectorConnectionPoolType> getConnectionPoolJaxbList() {
		return connectionPoolJaxbList;
	}
}
