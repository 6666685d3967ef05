/*
 * Holds connector resource settings for one resource adapter module of an application: its
 * connection pool entries, held as XML binding types, and worker pool metadata. validate is empty,
 * so any combination of values is accepted.
 */
package jeus.descriptor.extresource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.descriptor.DomainDescriptorException;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;

public class ConnectorResourceDescriptor implements ExtResourceDescriptor {

	private String applicationName;

	private String resourceAdapterModuleName;

	/**
	 * Entries are appended in call order by addConnectorConnectionPool, and nothing here rejects
	 * duplicates or nulls.
	 */
	private final List<ConnectorConnectionPoolType> poolInfoJaxbList = new ArrayList<ConnectorConnectionPoolType>();

	private WorkerPoolMetadata workPoolMetadata;

	public ConnectorResourceDescriptor() {
	}

	public void validate() throws DomainDescriptorException {
	}

	/**
	 * Gets the value of the resourceAdapterModuleName attribute.
	 */
	public String getResourceAdapterModuleName() {
		return resourceAdapterModuleName;
	}

	/**
	 * Sets the value of the resourceAdapterModuleName attribute.
	 */
	public void setResourceAdapterModuleName(String resourceAdapterModuleName) {
		this.resourceAdapterModuleName = resourceAdapterModuleName;
	}

	/**
	 * Gets the value of the applicationName attribute.
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Sets the value of the applicationName attribute.
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void addConnectorConnectionPool(ConnectorConnectionPoolType info) {
		this.poolInfoJaxbList.add(info);
	}

	/**
	 * Returns a read-only view backed by the live list, so later adds show through it, but callers
	 * cannot change it.
	 */
	public List<ConnectorConnectionPoolType> getPoolInfoJaxbList() {
		return Collections.unmodifiableList(poolInfoJaxbList);
	}

	/**
	 * Its getter is named getWorkPoolMetadata.
	 */
	public void setWorkerPoolMetadata(WorkerPoolMetadata metadata) {
		workPoolMetadata = metadata;
	}

	public WorkerPoolMetadata getWorkPoolMetadata() {
		return workPoolMetadata;
	}
}
