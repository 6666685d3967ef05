/*
 * Reads a resource adapter archive's standard connector descriptor and its JEUS runtime
 * descriptor, then turns them into a ManagedResourceAdapterInfo for deployment. The constructor
 * loads both descriptors at once and decides from the spec version whether annotations apply and
 * whether metadata is complete. When the runtime descriptor is absent, an empty one is created and
 * flagged as generated. process() first looks for a matching connector resource in the domain
 * configuration. A match supplies the worker pool and suppresses the runtime descriptor's
 * connection pools; the ra.xml elements are then copied into ConnectorMetadata and its
 * sub-metadata.
 */
package jeus.connector.metadata;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.resource.spi.TransactionSupport;
import javax.xml.bind.JAXBException;

import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.bind.ConnectorResourceJaxbHelper;
import jeus.descriptor.extresource.ConnectorResourceDescriptor;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.ActivationspecType;
import jeus.xml.binding.j2ee.AdminobjectType;
import jeus.xml.binding.j2ee.AuthenticationMechanismType;
import jeus.xml.binding.j2ee.ConfigPropertyType;
import jeus.xml.binding.j2ee.ConnectionDefinitionType;
import jeus.xml.binding.j2ee.ConnectorType;
import jeus.xml.binding.j2ee.DescriptionType;
import jeus.xml.binding.j2ee.DisplayNameType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.IconType;
import jeus.xml.binding.j2ee.InboundResourceadapterType;
import jeus.xml.binding.j2ee.LicenseType;
import jeus.xml.binding.j2ee.MessageadapterType;
import jeus.xml.binding.j2ee.MessagelistenerType;
import jeus.xml.binding.j2ee.OutboundResourceadapterType;
import jeus.xml.binding.j2ee.RequiredConfigPropertyType;
import jeus.xml.binding.j2ee.ResourceadapterType;
import jeus.xml.binding.j2ee.SecurityPermissionType;
import jeus.xml.binding.jeusDD.ConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.JeusConnectorDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class JCADescriptorProcessor {
	private static final JeusLogger logger = 
		JeusLogger.getLogger("jeus.connector.deployment");
	
	/**
	 * Archive both descriptors are read from; it is fixed at construction.
	 */
	private final FileArchive rarArchiveHome;

	/**
	 * Null when the archive has no standard descriptor; process() then returns after the worker
	 * pool and connection pool setup.
	 */
	private ConnectorType raXmlJaxb;
	/**
	 * Never null once the constructor returns, because a missing runtime descriptor is replaced by
	 * an empty generated one.
	 */
	private JeusConnectorDdType connectorDdJaxb;
	
	/**
	 * True only when the runtime descriptor was absent and created in memory; it is passed on to
	 * the result by process().
	 */
	private boolean isConnectorDdGenerated;
	
	private boolean supportAnnotation;
	/**
	 * Stays false unless the version check below sets it, so both a missing ra.xml and a 1.6+
	 * descriptor without the attribute count as not complete.
	 */
	private boolean metaDataComplete;
	
	// about domain.xml
	private final String appName;
	/**
	 * May be null; process() then matches appName against the domain's resource adapter module
	 * names instead.
	 */
	private String moduleName;
	
	/**
	 * Both descriptors are parsed here, so IOException or JAXBException from a bad archive
	 * surfaces at construction, before process() can be called.
	 */
	public JCADescriptorProcessor(FileArchive archive, String appName, String moduleName) throws JAXBException, IOException {
		assert (archive != null);
		assert(appName != null);
		
		this.rarArchiveHome = archive;
		this.appName = appName;
		this.moduleName = moduleName; 
		
		readDesciptorsPreliminarily();	
	}
	
	/**
	 * The spec version string is parsed as a float, for example "1.5" gives 1.5 < 1.6, so
	 * annotations are off and metadata is complete, while "1.6" without a metadata-complete
	 * attribute turns annotations on and leaves metaDataComplete false.
	 */
	private void readDesciptorsPreliminarily() throws IOException, JAXBException {
		ConnectorDeploymentDescriptorFile jcaFile = new ConnectorDeploymentDescriptorFile();
		if (jcaFile.existsDescriptorFile(rarArchiveHome) ){
			raXmlJaxb = (ConnectorType)jcaFile.getDeploymentDescriptor(rarArchiveHome);
		}
		
		ConnectorRuntimeDDFile jcaDDFile = new ConnectorRuntimeDDFile();
		if (jcaDDFile.existsDescriptorFile(rarArchiveHome)){
			connectorDdJaxb = (JeusConnectorDdType)jcaDDFile.getDeploymentDescriptor(rarArchiveHome);
		} else {
			// The logged name is appName alone, or appName#moduleName when a module name is known.
			logger.log(JeusMessage_JCA0._1484_LEVEL, JeusMessage_JCA0._1484, appName + (moduleName !=null? "#" + moduleName : ""));
			
			ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
			connectorDdJaxb = objectFactory.createJeusConnectorDdType();
			isConnectorDdGenerated = true;
		}

		if (raXmlJaxb != null) {
			// Float.valueOf("1.6") yields the same float as the literal 1.6F, so version 1.6
			// itself passes the >= test.
			if (Float.valueOf(raXmlJaxb.getVersion()) >= 1.6F) {
				supportAnnotation = true;
				if (raXmlJaxb.isSetMetadataComplete()) {
					metaDataComplete = raXmlJaxb.isMetadataComplete();
				} 
			} else {
				metaDataComplete= true;
			}
		} else { // when there is no ra.xml, it is assumed that the JCA 1.6 is implied. 
			supportAnnotation = true;
			metaDataComplete = false;
		}
	}
	
	public boolean isMetaDataComplete() {
		return metaDataComplete;
	}
	
	public boolean isSupportAnnotation() {
		return supportAnnotation;
	}
	
	public ManagedResourceAdapterInfo process() throws JAXBException, InvalidDescriptorException {
		assert(connectorDdJaxb != null);
		
		ManagedResourceAdapterInfo raInfo = new ManagedResourceAdapterInfo();
		raInfo.setAppName(appName);
		raInfo.setModuleName(moduleName);
		
		WorkerPoolMetadata workerPoolMetadata = null;
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		// The first matching domain connector resource wins and the break ends the search;
		// non-matching entries reach continue and never hit the break. With names "app" and "ra",
		// a resource matches only if its application name is "app" and its module name is "ra".
		// With no module name, the application name is compared to the resource's module name. A
		// null appName matches nothing.
		for (ConnectorResourceDescriptor connectorDesc : domainDesc.getConnectorResources()) {
			if (appName != null && moduleName != null) {
				if (appName.equals(connectorDesc.getApplicationName()) && moduleName.equals(connectorDesc.getResourceAdapterModuleName())) {
					raInfo.setConfiguredByDomainXml(true);

					workerPoolMetadata = connectorDesc.getWorkPoolMetadata();
				} else {
					continue;
				}
			} else {
				if (appName != null  && appName.equals(connectorDesc.getResourceAdapterModuleName())) {
					raInfo.setConfiguredByDomainXml(true);
					
					workerPoolMetadata = connectorDesc.getWorkPoolMetadata();
				} else {
					continue;
				}
			}
			
			break;
		}
		
		// Warns when the runtime descriptor names a module but no domain resource matched, since
		// that module name is then not used for domain lookup.
		if (!raInfo.isConfiguredByDomainXml() && connectorDdJaxb.isSetModuleName()) {
			logger.log(JeusMessage_JCA0._1510_LEVEL, JeusMessage_JCA0._1510);
		}
		
		// Without a domain match, the worker pool comes from the runtime descriptor, converted
		// from its legacy type.
		if (workerPoolMetadata == null) {
			workerPoolMetadata = new WorkerPoolMetadata(ConnectorResourceJaxbHelper.convertLegacyToNewType(connectorDdJaxb.getWorkerPool())); 
		}
		raInfo.setWorkManagerDescriptor(workerPoolMetadata);
		
		raInfo.setConnectorDdGenerated(isConnectorDdGenerated);
		
		// Runtime descriptor connection pools are used only without a domain match, so a domain
		// configuration fully replaces them.
		if(!raInfo.isConfiguredByDomainXml() && connectorDdJaxb.isSetConnectionPool()) {
			for(ConnectionPoolType legacyPoolType : connectorDdJaxb.getConnectionPool()) {
				ConnectorConnectionPoolType newPoolType = ConnectorResourceJaxbHelper.convertLegacyToNewType(legacyPoolType);
				raInfo.addConnectionPoolConfig(newPoolType);
			}
		}

		if (raXmlJaxb == null) {
			return raInfo;
		}
		
		ConnectorMetadata connectorMetadata = raInfo.getConnectorMetadata();
		// Optional elements that are unset become null rather than being skipped.
		connectorMetadata.setVersion(raXmlJaxb.isSetResourceadapterVersion() ? raXmlJaxb.getResourceadapterVersion().getValue() : null);
		connectorMetadata.setSpecVersion(raXmlJaxb.getVersion());
		connectorMetadata.setVendorName(raXmlJaxb.isSetVendorName() ? raXmlJaxb.getVendorName().getValue() : null);
		connectorMetadata.setEisType(raXmlJaxb.isSetEisType() ? raXmlJaxb.getEisType().getValue() : null);
		
		if (raXmlJaxb.isSetLicense() )  {
			LicenseType licenseType = raXmlJaxb.getLicense();
			
			// License required is false both when the element is unset and when it is set to
			// false.
			connectorMetadata.setLicenseRequired(licenseType.isSetLicenseRequired() && licenseType.getLicenseRequired().isValue());
			if (licenseType.isSetDescription()) {
				for(DescriptionType descriptionType : licenseType.getDescription()) {
					connectorMetadata.addLicenseDescription(descriptionType.getValue());
				}
			}
		}

		if (raXmlJaxb.isSetDescription()) {
			for(DescriptionType descriptionType : raXmlJaxb.getDescription()) {
				connectorMetadata.addDescription(descriptionType.getValue());
			}
		}
		
		if (raXmlJaxb.isSetDisplayName()) {
			for(DisplayNameType displayNameType : raXmlJaxb.getDisplayName()) {
				connectorMetadata.addDisplayName(displayNameType.getValue());
			}
		}
		
		if (raXmlJaxb.isSetIcon()) {
			// Large and small icons are appended to separate lists, so an icon with only one size
			// makes the two lists differ in length.
			for(IconType iconType : raXmlJaxb.getIcon()) {
				
				if (iconType.isSetLargeIcon())
					connectorMetadata.addLargeIcon(iconType.getLargeIcon().getValue());

				if (iconType.isSetSmallIcon())
					connectorMetadata.addSmallIcon(iconType.getSmallIcon().getValue());
			}
		}
		
		if (raXmlJaxb.isSetId()) {
			connectorMetadata.setId(raXmlJaxb.getId());
		}
		
		if (raXmlJaxb.isSetRequiredWorkContext()) {
			for(FullyQualifiedClassType classType : raXmlJaxb.getRequiredWorkContext()) {
				// The class named in the descriptor; the work context types the server supports
				// are those of the connector API, which this class's loader sees.
				try {
					connectorMetadata.addWorkContext(Class.forName(classType.getValue()));
				} catch (ClassNotFoundException e) {
					// A work context class that cannot be loaded rejects the whole descriptor,
					// wrapping the ClassNotFoundException.
					throw new InvalidDescriptorException(e);
				}
			}
		}
		
		ResourceadapterType resourceadapterType = raXmlJaxb.getResourceadapter();
		// Without a resourceadapter element, only the connector-level data gathered above is
		// returned.
		if (resourceadapterType == null) {
			return raInfo;
		}
		
		if (resourceadapterType.isSetResourceadapterClass()) {
			// A declared resource adapter class is what marks the ResourceAdapter interface as
			// implemented; without it the flag keeps its default.
			connectorMetadata.setResourceAdapterInterfaceImplemented(true);
			connectorMetadata.setResourceAdapterClassName(resourceadapterType.getResourceadapterClass().getValue());
			
		} 
		
		OutboundResourceadapterType outboundAdapterType = resourceadapterType.getOutboundResourceadapter();
		if (outboundAdapterType != null) {
			// Transaction support and reauthentication support are read only when present; each
			// connection definition class is read without isSet checks, so a missing element there
			// throws NullPointerException.
			if (outboundAdapterType.getTransactionSupport() != null) {
				// The descriptor's transaction support string is mapped to a
				// TransactionSupportLevel by JCAMetadataProcessor.
				TransactionSupport.TransactionSupportLevel txSupport = JCAMetadataProcessor.transactionSupportValueOf(outboundAdapterType.getTransactionSupport().getValue());
				connectorMetadata.setTransactionSupport(txSupport);
			}
			if (outboundAdapterType.getReauthenticationSupport() != null) {
				connectorMetadata.setReauthenticationSupport(outboundAdapterType.getReauthenticationSupport().isValue());
			}
			
			// Each mechanism's type and credential interface are read without isSet checks;
			// descriptions are optional and may be empty.
			for(AuthenticationMechanismType type : outboundAdapterType.getAuthenticationMechanism()) {
				AuthenticationMechanismMetadata metadata = new AuthenticationMechanismMetadata();
				
				metadata.setAuthMechanism(type.getAuthenticationMechanismType().getValue());
				metadata.setCredentialInterface(JCAMetadataProcessor.getCredentialInterfaceFrom(type.getCredentialInterface().getValue()));
				for (DescriptionType desc : type.getDescription()) {
					metadata.addDescription(desc.getValue());
				}
				connectorMetadata.addAuthenticationMechanism(metadata);
			}

			for (ConnectionDefinitionType connDefType : outboundAdapterType.getConnectionDefinition()) {
				ConnectionDefinitionMetadata  connDefMetadata = new ConnectionDefinitionMetadata();
				
				connDefMetadata.setManagedConnectionFactoryImpl(connDefType.getManagedconnectionfactoryClass().getValue());
				connDefMetadata.setConnectionFactory(connDefType.getConnectionfactoryInterface().getValue());
				connDefMetadata.setConnectionFactoryImpl(connDefType.getConnectionfactoryImplClass().getValue());
				connDefMetadata.setConnection(connDefType.getConnectionInterface().getValue());
				connDefMetadata.setConnectionImpl(connDefType.getConnectionImplClass().getValue());

				// Config properties are attached to each connection definition separately from the
				// adapter-level ones added below.
				List<ConfigPropertyType> configPropertyType = connDefType.getConfigProperty();
				addConfigProperties(connDefMetadata, configPropertyType);

				raInfo.addConnectionDefinition(connDefMetadata);
			}
		}

		// Adapter-level config properties go on the connector metadata itself, after all outbound
		// connection definitions are registered.
		List<ConfigPropertyType> configPropertyType = resourceadapterType.getConfigProperty();
		addConfigProperties(raInfo.getConnectorMetadata(), configPropertyType);

		InboundResourceadapterType inboundAdapterType = resourceadapterType.getInboundResourceadapter();
		if (inboundAdapterType != null) {
			MessageadapterType messageadapterType = inboundAdapterType.getMessageadapter();
			if (messageadapterType != null ) {
				List<MessagelistenerType> messagelistenerList = messageadapterType.getMessagelistener();
				// Each message listener is registered under its listener type, with its activation
				// spec class and the names of its required config properties.
				for (MessagelistenerType mlType : messagelistenerList) {
					ActivationSpecMetadata metadata = new ActivationSpecMetadata();
					ActivationspecType type = mlType.getActivationspec();
					
					metadata.setActivationSpecClassName(type.getActivationspecClass().getValue());
					for(RequiredConfigPropertyType propType : type.getRequiredConfigProperty()) {
						metadata.addRequiredConfigProperty(propType.getConfigPropertyName().getValue());
					}
					
					raInfo.addActivationSpec(mlType.getMessagelistenerType().getValue(), metadata);
				}
			}
		}

		// Each admin object gets a one-element interface set and is registered under its
		// implementation class name.
		for (AdminobjectType adminobjectType : resourceadapterType.getAdminobject()) {
			AdministeredObjectMetadata metadata = new AdministeredObjectMetadata ();			
			
			Set<String> interfaces = new HashSet<String>();
			interfaces.add(adminobjectType.getAdminobjectInterface().getValue());
			metadata.setInterfaces(interfaces);
			
			addConfigProperties(metadata, adminobjectType.getConfigProperty());
			
			raInfo.addAdministeredObject(adminobjectType.getAdminobjectClass().getValue(), metadata);
		}
		
		// Permissions are stored on the connector metadata, with descriptions added before the
		// permission spec is set.
		for (SecurityPermissionType permType : resourceadapterType.getSecurityPermission()) {
			SecurityPermissionMetadata permMetadata = new SecurityPermissionMetadata ();
			
			for (DescriptionType desc : permType.getDescription()) {
				permMetadata.addDescription(desc.getValue());
			}
			permMetadata.setPermissionSpec(permType.getSecurityPermissionSpec().getValue());
			
			raInfo.getConnectorMetadata().addSecurityPermission(permMetadata);
		}
		
		return raInfo;
	}
	
	/**
	 * Shared by connection definitions, connector metadata and admin objects, which all accept
	 * config properties. A null list adds nothing. Name and type are read without checks, while an
	 * unset value becomes null; for example a property with only name and type gives a
	 * ResourceConfigurationProperty whose value is null.
	 */
	private void addConfigProperties(ConfigPropertyMetadata metadata, List<ConfigPropertyType> configPropertyTypeList) {
		if (configPropertyTypeList != null) {
			for (ConfigPropertyType type : configPropertyTypeList) {
				metadata.addConfigProperty(new ResourceConfigurationProperty(type.getConfigPropertyName().getValue(), 
						type.getConfigPropertyType().getValue(), type.isSetConfigPropertyValue() ? type.getConfigPropertyValue().getValue() : null));
			}
		}
	}

	/**
	 * Null when the archive has no standard descriptor.
	 */
	public ConnectorType getRaXmlJaxb() {
		return raXmlJaxb;
	}

	/**
	 * Returns the in-memory generated descriptor when the archive had none.
	 */
	public JeusConnectorDdType getConnectorDdJaxB() {
		return connectorDdJaxb;
	}
}
