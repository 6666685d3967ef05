/*
 * Converts transaction-support and credential-interface values between strings and JCA enums, and
 * merges resource adapter metadata gathered from annotations with metadata read from the resource
 * adapter descriptor. mergeResourceAdapterInfo is the entry point: it folds the descriptor's
 * values into the annotation-side ManagedResourceAdapterInfo in place, using mergeBetween for sets
 * so that descriptor elements win. It then attaches connection pool settings to each connection
 * definition. Pool settings come either from the module's own pool list or, when the adapter is
 * marked as configured by domain.xml, from the matching connector resource in the domain
 * descriptor. The merge mutates and returns the annotation object, so callers must use the
 * returned instance.
 */
package jeus.connector.metadata;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.resource.spi.AuthenticationMechanism;
import javax.resource.spi.TransactionSupport;
import javax.resource.spi.work.WorkContext;
import javax.xml.bind.JAXBException;

import jeus.connector.pool.specific.JCAConnectionPoolInfo;
import jeus.connector.work.ConnectorWorkManager;
import jeus.deploy.InvalidDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.bind.ConnectorResourceJaxbHelper;
import jeus.descriptor.extresource.ConnectorResourceDescriptor;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.TypePropertyType;

public class JCAMetadataProcessor {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connector.deployment");

	/**
	 * Reverse of transactionSupportValueOf for the three levels; a null level or any other value
	 * reaches the final else and throws IllegalArgumentException.
	 */
	public static String getTansactionSupportAsString(TransactionSupport.TransactionSupportLevel txSupport) {
		if (txSupport == TransactionSupport.TransactionSupportLevel.NoTransaction)
			return "NoTransaction";
		else if (txSupport == TransactionSupport.TransactionSupportLevel.LocalTransaction)
			return "LocalTransaction";
		else if (txSupport == TransactionSupport.TransactionSupportLevel.XATransaction)
			return "XATransaction";
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Matching ignores case, so "xatransaction" also yields XATransaction. "XATransactionOnly" is
	 * folded into XATransaction as well, so converting back gives "XATransaction" rather than the
	 * original string. A null argument matches nothing and throws IllegalArgumentException with a
	 * null message.
	 */
	public static TransactionSupport.TransactionSupportLevel transactionSupportValueOf(String txSupport) {
		if ("NoTransaction".equalsIgnoreCase(txSupport))
			return TransactionSupport.TransactionSupportLevel.NoTransaction;
		else if ("LocalTransaction".equalsIgnoreCase(txSupport))
			return TransactionSupport.TransactionSupportLevel.LocalTransaction;
		else if ("XATransaction".equalsIgnoreCase(txSupport))
			return TransactionSupport.TransactionSupportLevel.XATransaction;
		else if ("XATransactionOnly".equalsIgnoreCase(txSupport))
			return TransactionSupport.TransactionSupportLevel.XATransaction;
		else
			throw new IllegalArgumentException(txSupport);
	}

	/**
	 * Matches the exact, case-sensitive class name of one of the three JCA credential types; null
	 * or any other name throws IllegalArgumentException with a localized message naming the value.
	 */
	public static AuthenticationMechanism.CredentialInterface getCredentialInterfaceFrom(String fqcn) {
		if ("javax.resource.spi.security.PasswordCredential".equals(fqcn))
			return AuthenticationMechanism.CredentialInterface.PasswordCredential;
		if ("org.ietf.jgss.GSSCredential".equals(fqcn))
			return AuthenticationMechanism.CredentialInterface.GSSCredential;
		if ("javax.resource.spi.security.GenericCredential".equals(fqcn))
			return AuthenticationMechanism.CredentialInterface.GenericCredential;
		else
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1532, fqcn));
	}

	/**
	 * copys all elements of sourceElements into targetElements, replacing equal elements already in targetElements.<br>
	 * set 1 : 1, 2, 3<br>
	 * set 2 : 3, 4, 5<br>
	 * output: 1, 2, 3, 4, 5<br>     
	 * @param sourceElements 
	 * @param targetElements
	 */
	@SuppressWarnings("unchecked")
	private static void mergeBetween(Set sourceElements, Set targetElements) {
		// Only sourceElements is iterated, so elements found only in targetElements stay and the
		// target becomes the union of both. Both sets are raw, so the caller must pass sets
		// holding the same kind of element.
		for (Object element : sourceElements) {
			// Set.add returns false when an equal element is already present, so the remove and
			// re-add below are what make the element from sourceElements win; equality alone would keep
			// the annotation's instance and its differing fields.
			boolean added = targetElements.add(element);
			if (!added) {
				// remove and add for the element to be replaced from the set.
				targetElements.remove(element);
				targetElements.add(element);
			}
		}
	}

	/**
	 * merge two ra metadata, one from annotation, other from descriptor.
	 * Values from the descriptor take precedence over values from the annotation.
	 * @param raInfoFromAnnotation
	 * @param raInfoFromDescriptor
	 * @throws InvalidDescriptorException
	 * @throws JAXBException 
	 */
	public static ManagedResourceAdapterInfo mergeResourceAdapterInfo(
			ManagedResourceAdapterInfo raInfoFromAnnotation,
			ManagedResourceAdapterInfo raInfoFromDescriptor)
			throws InvalidDescriptorException, JAXBException {
		// With no annotation metadata, the descriptor stands alone: its pools are resolved and it
		// is returned. raInfoFromDescriptor must be non-null on every path, since it is
		// dereferenced here first.
		if (raInfoFromAnnotation == null) {
			if (raInfoFromDescriptor.isConfiguredByDomainXml())
				findAndSetAllConnectionPoolMetadata(raInfoFromDescriptor.getAppName(), raInfoFromDescriptor.getModuleName(), raInfoFromDescriptor.getConnectorMetadata().getTransactionSupport(), raInfoFromDescriptor.getConnectionDefinitionList());
			else
				setAllConnectionPoolMetadataFromConnectorDD(raInfoFromDescriptor);
			return raInfoFromDescriptor;
		}

		// if ResourceAdapter is annotated by @Connector and ResourceAdapterAssociation is used,
		// then we should set resource-adapter-class attribute.
		// but, if not, we always use a ra.xml for metadata of resource-adapter.
		if (raInfoFromAnnotation.isDescriptorRequiredForResourceAdapterClass()) {
			String resourceAdapterClassNameFromDescriptor = raInfoFromDescriptor.getConnectorMetadata().getResourceAdapterClassName();
			// The descriptor's class name is mandatory in this branch; without it the merge fails
			// before anything is changed.
			if (resourceAdapterClassNameFromDescriptor == null)
				throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1512));

			ConnectorMetadata connectorMetadataFromAnnotation = raInfoFromAnnotation.getConnectorMetadata();
			connectorMetadataFromAnnotation.setResourceAdapterInterfaceImplemented(true);
			connectorMetadataFromAnnotation.setResourceAdapterClassName(resourceAdapterClassNameFromDescriptor);
		} else {
			ConnectorMetadata connectorMetadataFromDescriptor = raInfoFromDescriptor.getConnectorMetadata();
			ConnectorMetadata connectorMetadataFromAnnotation = raInfoFromAnnotation.getConnectorMetadata();
			// Even when the annotation does not require it, a class name in the descriptor is used
			// if present and marks the adapter as implementing ResourceAdapter; otherwise the
			// annotation's settings are kept.
			if (connectorMetadataFromDescriptor.getResourceAdapterClassName() != null) {
				connectorMetadataFromAnnotation.setResourceAdapterInterfaceImplemented(true);
				connectorMetadataFromAnnotation.setResourceAdapterClassName(connectorMetadataFromDescriptor.getResourceAdapterClassName());
			} 
		}

		ConnectorMetadata connectorMetadataFromDescriptor = raInfoFromDescriptor.getConnectorMetadata();
		ConnectorMetadata connectorMetadataFromAnnotation = raInfoFromAnnotation.getConnectorMetadata();

		// Set-valued fields merge so that descriptor elements replace equal annotation elements.
		// Scalar fields below are overwritten only when the descriptor sets them, so a null
		// descriptor value keeps the annotation's value.
		mergeBetween(connectorMetadataFromDescriptor.getAuthenticationMechanismList(), connectorMetadataFromAnnotation.getAuthenticationMechanismList());
		mergeBetween(connectorMetadataFromDescriptor.getDescriptionList(), connectorMetadataFromAnnotation.getDescriptionList());
		mergeBetween(connectorMetadataFromDescriptor.getDisplayNameList(), connectorMetadataFromAnnotation.getDisplayNameList());
		if (connectorMetadataFromDescriptor.getEisType() != null)
			connectorMetadataFromAnnotation.setEisType(connectorMetadataFromDescriptor.getEisType());
		mergeBetween(connectorMetadataFromDescriptor.getSmallIconList(), connectorMetadataFromAnnotation.getSmallIconList());
		mergeBetween(connectorMetadataFromDescriptor.getLargeIconList(), connectorMetadataFromAnnotation.getLargeIconList());
		mergeBetween(connectorMetadataFromDescriptor.getLicenseDescriptionList(), connectorMetadataFromAnnotation.getLicenseDescriptionList());
		mergeBetween(connectorMetadataFromDescriptor.getSecurityPermissionList(), connectorMetadataFromAnnotation.getSecurityPermissionList());
		if (connectorMetadataFromDescriptor.getSpecVersion() != null)
			connectorMetadataFromAnnotation.setSpecVersion(connectorMetadataFromDescriptor.getSpecVersion());
		if (connectorMetadataFromDescriptor.getTransactionSupport() != null)
			connectorMetadataFromAnnotation.setTransactionSupport(connectorMetadataFromDescriptor.getTransactionSupport());
		if (connectorMetadataFromDescriptor.getVendorName() != null)
			connectorMetadataFromAnnotation.setVendorName(connectorMetadataFromDescriptor.getVendorName());
		if (connectorMetadataFromDescriptor.getVersion() != null)
			connectorMetadataFromAnnotation.setVersion(connectorMetadataFromDescriptor.getVersion());

		// workContextList is the annotation's live set, so after mergeBetween it holds contexts
		// from both sources, and the loop below validates all of them.
		Set<Class> workContextList = connectorMetadataFromAnnotation.getWorkContextList();
		mergeBetween(connectorMetadataFromDescriptor.getWorkContextList(), workContextList);

		// check workcontext
		for (Class<? extends WorkContext> workContextClass: workContextList) {
			// The first unsupported work context class aborts the merge with
			// InvalidDescriptorException, leaving the annotation metadata partly merged.
			if (!ConnectorWorkManager.isWorkContextSupported(workContextClass, true))
				throw new InvalidDescriptorException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1533, workContextClass));
		}

		mergeBetween(connectorMetadataFromDescriptor.getConfigPropertyList(), connectorMetadataFromAnnotation.getConfigPropertyList());

		// connection definition merge
		List<ConnectionDefinitionMetadata> connDefListFromAnnotation = raInfoFromAnnotation.getConnectionDefinitionList();

		for (ConnectionDefinitionMetadata connDefMetadataFromDescriptor: raInfoFromDescriptor.getConnectionDefinitionList()) {
			// Connection definitions are paired with List.indexOf, so
			// ConnectionDefinitionMetadata.equals decides which descriptor entry corresponds to
			// which annotation entry; unmatched descriptor entries are appended whole.
			int index = connDefListFromAnnotation.indexOf(connDefMetadataFromDescriptor);
			if (index >= 0) {
				ConnectionDefinitionMetadata connDefMetadataFromAnnotation = connDefListFromAnnotation.get(index);
				mergeBetween(connDefMetadataFromDescriptor.getConfigPropertyList(), connDefMetadataFromAnnotation.getConfigPropertyList());
				// For a matched definition, the factory implementation, connection interface and
				// connection implementation are copied from the descriptor unconditionally, with
				// no null check like the one on the scalar connector fields.
				connDefMetadataFromAnnotation.setConnectionFactoryImpl(connDefMetadataFromDescriptor.getConnectionFactoryImpl());
				connDefMetadataFromAnnotation.setConnection(connDefMetadataFromDescriptor.getConnection());
				connDefMetadataFromAnnotation.setConnectionImpl(connDefMetadataFromDescriptor.getConnectionImpl());
			} else {
				connDefListFromAnnotation.add(connDefMetadataFromDescriptor);
			} 
		}

		// pool configurations from the descriptor are appended to those from the annotation.
		raInfoFromAnnotation.getConnectionPoolJaxbList().addAll(raInfoFromDescriptor.getConnectionPoolJaxbList());

		// activation spec merge
		for (String messageListenerType: raInfoFromDescriptor.getActivationSpecList().keySet()) {
			// Activation specs are keyed by message listener type. A type present in both sources
			// merges config properties with descriptor entries winning, and a type found only in
			// the descriptor is added whole.
			ActivationSpecMetadata activationSpecMetadata = raInfoFromAnnotation.getActivationSpecList().get(messageListenerType);

			if (activationSpecMetadata != null)
				mergeBetween(raInfoFromDescriptor.getActivationSpecList().get(messageListenerType).getConfigPropertyList(), activationSpecMetadata.getConfigPropertyList());
			else
				raInfoFromAnnotation.getActivationSpecList().put(messageListenerType,  raInfoFromDescriptor.getActivationSpecList().get(messageListenerType));
		}

		// admin object merge
		Map<String, AdministeredObjectMetadata> adminObjectListFromDescriptor = raInfoFromDescriptor.getAdministeredObjectList();
		// Administered objects are keyed by class name. For one present in both sources, config
		// properties and interfaces are merged; otherwise the descriptor's entry is added.
		for (String adminObjectClass: adminObjectListFromDescriptor.keySet()) {
			AdministeredObjectMetadata adminObjectMetadataFromAnnotation = raInfoFromAnnotation.getAdministeredObjectList().get(adminObjectClass);
			if (adminObjectMetadataFromAnnotation != null) {
				mergeBetween(adminObjectListFromDescriptor.get(adminObjectClass).getConfigPropertyList(), adminObjectMetadataFromAnnotation.getConfigPropertyList());
				mergeBetween(adminObjectListFromDescriptor.get(adminObjectClass).getInterfaces(), adminObjectMetadataFromAnnotation.getInterfaces());
			} else {
				raInfoFromAnnotation.getAdministeredObjectList().put(adminObjectClass, adminObjectListFromDescriptor.get(adminObjectClass));
			}
		}

		// set WorkManagerDescriptor
		raInfoFromAnnotation.setWorkManagerDescriptor(raInfoFromDescriptor.getWorkManagerDescriptor());

		// Pools are attached only after the merge, so they see the merged connection definitions,
		// their merged config properties and the final transaction support. The descriptor's flag,
		// not the annotation's, picks the pool source.
		if (raInfoFromDescriptor.isConfiguredByDomainXml()) 
			findAndSetAllConnectionPoolMetadata(raInfoFromAnnotation.getAppName(), raInfoFromAnnotation.getModuleName(), raInfoFromAnnotation.getConnectorMetadata().getTransactionSupport(), connDefListFromAnnotation);
		else
			setAllConnectionPoolMetadataFromConnectorDD(raInfoFromAnnotation);
		
		return raInfoFromAnnotation;
	}

	/**
	 * Set all connection pool metadata from connection pool metadata in connector dd
	 * @param resourceAdapterInfo
	 * @throws InvalidDescriptorException
	 * @throws JAXBException 
	 */
	private static void setAllConnectionPoolMetadataFromConnectorDD(ManagedResourceAdapterInfo resourceAdapterInfo) throws InvalidDescriptorException, JAXBException {
		List<ConnectionDefinitionMetadata> connDefMetadataList = resourceAdapterInfo.getConnectionDefinitionList();
		List<ConnectorConnectionPoolType> poolJaxbTypes = resourceAdapterInfo.getConnectionPoolJaxbList();

		// This validation runs before any pool is attached. Any connection definition requires at
		// least one pool. With more than one definition, every pool must name its connection
		// factory interface, or it could not be assigned to a single definition. With no
		// definitions, nothing is checked and the loops below do nothing.
		if (!connDefMetadataList.isEmpty()) {
 			if (poolJaxbTypes.isEmpty())
 				throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1003));
 			if (connDefMetadataList.size() > 1) {
				//multiple connfactoryinterface && one poolinfo
				for (ConnectorConnectionPoolType cpType: poolJaxbTypes) {
					if (!cpType.isSetConnectionfactoryInterface())
						throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1006));
				}
			}				
		}
		
		for (ConnectionDefinitionMetadata connDefMetadata: connDefMetadataList) {
			for (ConnectorConnectionPoolType connectionPoolType: poolJaxbTypes) {
				// A pool info is built for every definition and pool pair; only the pairs that
				// pass the matching tests below are kept.
				JCAConnectionPoolInfo poolInfo = new JCAConnectionPoolInfo(resourceAdapterInfo.getAppName(), resourceAdapterInfo.getModuleName(), connDefMetadata.getManagedConnectionFactoryImpl(), resourceAdapterInfo.getConnectorMetadata().getTransactionSupport(), connectionPoolType);
				// Properties start as the definition's config properties, and a pool property
				// equal to one of them replaces it, so pool values win. The contains/remove step
				// is needed because HashSet.add keeps the existing equal element.
				Set<ResourceConfigurationProperty> newProperties = new HashSet<>(connDefMetadata.getConfigPropertyList());
				for (TypePropertyType propType: connectionPoolType.getProperty()) {
					ResourceConfigurationProperty property = new ResourceConfigurationProperty(propType.getName(), propType.getType(), propType.getValue());
					if (newProperties.contains(property))
						newProperties.remove(property);
					newProperties.add(property);
				}
				poolInfo.setProperties(newProperties);
				// With a single definition, a pool is taken if it names no interface or names this
				// definition's factory. With several definitions, only pools naming this
				// definition's factory are taken. Example: definitions A and B with pools p1 (A)
				// and p2 (B) give A p1 and B p2; one definition A with a pool naming no interface
				// gives A that pool.
				if (connDefMetadataList.size() == 1 && (!connectionPoolType.isSetConnectionfactoryInterface()
						|| connectionPoolType.getConnectionfactoryInterface().equals(connDefMetadata.getConnectionFactory()))) {
					connDefMetadata.addPoolInfo(poolInfo);
					// Skipping the second test keeps the same pool info from being added twice
					// when the interface also matches.
					continue;
				}
				if (connDefMetadata.getConnectionFactory().equals(connectionPoolType.getConnectionfactoryInterface())) {
					connDefMetadata.addPoolInfo(poolInfo);
				}
			}

			// Each definition must end with at least one pool, or deployment fails with a message
			// naming its connection factory.
			if (connDefMetadata.getPoolInfoList().isEmpty())
				throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1005, connDefMetadata.getConnectionFactory()));
		}
	}

	/**
	 * Write connector-resource to domain descriptor 
	 * @param resourceAdapterInfo
	 * @throws JAXBException  
	 */
	private static void writeConnectorResourceToDomainDescriptor(ManagedResourceAdapterInfo resourceAdapterInfo) throws JAXBException {
		// Builds the connector JAXB element from the adapter's names, pool configurations and work
		// manager descriptor, then adds it to the domain descriptor.
		ConnectorType toBeWritten = ConnectorResourceJaxbHelper.getConnectorTypeJaxb(resourceAdapterInfo.getAppName(), resourceAdapterInfo.getModuleName(), resourceAdapterInfo.getConnectionPoolJaxbList(), resourceAdapterInfo.getWorkManagerDescriptor());
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		// Any exception from addConnectorResource is caught and dropped, so only a JAXBException
		// from building the element reaches the caller.
		try {
			domainDesc.addConnectorResource(toBeWritten);
		} catch (Exception e) {
		}
	}

	/**
	 * find and set all connection pool metadata about connection pool metadata in domain.xml.
	 * @param appName 
	 * @param moduleName 
	 * @param txSupport 
	 * @param connDefMetadataList 
	 * @throws JAXBException 
	 * @throws InvalidDescriptorException 
	 */
	private static void findAndSetAllConnectionPoolMetadata(String appName, String moduleName, TransactionSupport.TransactionSupportLevel txSupport, List<ConnectionDefinitionMetadata> connDefMetadataList) throws JAXBException, InvalidDescriptorException {
		// Uses the same validation and matching as setAllConnectionPoolMetadataFromConnectorDD,
		// but the pools come from the connector resource registered in the domain descriptor for
		// this application and module, and the errors use different messages.
		ConnectorResourceDescriptor connectorResourceDescriptor = findConnectorResourceFromDomainDescriptor(appName, moduleName);

		// Defaults to an empty list when no connector resource matches, so a module with
		// connection definitions then fails the pool check below instead of reaching a null list.
		List<ConnectorConnectionPoolType> connectionPoolJaxbTypes = new LinkedList<>();
		if (connectorResourceDescriptor != null)
			connectionPoolJaxbTypes = connectorResourceDescriptor.getPoolInfoJaxbList();

		if (!connDefMetadataList.isEmpty()) {
 			if (connectionPoolJaxbTypes.isEmpty())
 				throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1003));
 			if (connDefMetadataList.size() > 1) {
				//multiple connfactoryinterface && one poolinfo
				for (ConnectorConnectionPoolType cpType: connectionPoolJaxbTypes) {
					if (!cpType.isSetConnectionfactoryInterface())
						throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1007));
				}
			}				
		}
		
		for (ConnectionDefinitionMetadata connDefMetadata: connDefMetadataList) {
			for (ConnectorConnectionPoolType connectionPoolType: connectionPoolJaxbTypes) {
				// Uses the passed transaction support, which the merge takes from the merged
				// connector metadata.
				JCAConnectionPoolInfo poolInfo = new JCAConnectionPoolInfo(appName,  moduleName, connDefMetadata.getManagedConnectionFactoryImpl(), txSupport, connectionPoolType);
				Set<ResourceConfigurationProperty> newProperties = new HashSet<>(connDefMetadata.getConfigPropertyList());
				for (TypePropertyType propType: connectionPoolType.getProperty()) {
					ResourceConfigurationProperty property = new ResourceConfigurationProperty(propType.getName(), propType.getType(), propType.getValue());
					if (newProperties.contains(property))
						newProperties.remove(property);
					newProperties.add(property);
				}
				poolInfo.setProperties(newProperties);
				if (connDefMetadataList.size() == 1 && (!connectionPoolType.isSetConnectionfactoryInterface()
						|| connectionPoolType.getConnectionfactoryInterface().equals(connDefMetadata.getConnectionFactory()))) {
					connDefMetadata.addPoolInfo(poolInfo);
					continue;
				}
				if (connDefMetadata.getConnectionFactory().equals(connectionPoolType.getConnectionfactoryInterface())) {
					connDefMetadata.addPoolInfo(poolInfo);
				}
			}
			if (connDefMetadata.getPoolInfoList().isEmpty())
				throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1008, connDefMetadata.getConnectionFactory()));
		}

	}

	/**
	 * Returns the first connector resource that matches, or null. With both names given, the
	 * application and module names must both match. With only appName, appName is compared with
	 * the resource's module name. With a null appName, nothing matches.
	 */
	private static ConnectorResourceDescriptor findConnectorResourceFromDomainDescriptor(String appName, String moduleName) {
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		for (ConnectorResourceDescriptor connectorDesc: domainDesc.getConnectorResources()) {
			if (appName != null && moduleName != null) {
				if (appName.equals(connectorDesc.getApplicationName()) && moduleName.equals(connectorDesc.getResourceAdapterModuleName()))
					return connectorDesc;
			} else if (appName != null) {
				if (appName.equals(connectorDesc.getResourceAdapterModuleName()))
					return connectorDesc;
			}
		}
		return null;
	}
}
