package jeus.deploy.plan;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

import org.w3c.dom.Document;

/**
 * Plan applier for resource adapter (connector) modules, standalone or inside an EAR; it supplies
 * the connector-specific descriptor paths, schemas and root names.
 */
public class ResourceAdapterModuleDeploymentPlanApplier extends ModuleDeploymentPlanApplier {
	
	// ---- attributes for deployment-descriptor element names
	// ---- relevant to ResourceAdapter module
	private static final String RESOURCE_ADAPTER_MODULE_STANDARD_DD_SCHEMA_NAME = "jeus/xml/schemas/connector_1_7_jeus.xsd";
	private static final String RESOURCE_ADAPTER_MODULE_JEUS_DD_SCHEMA_NAME = "jeus/xml/schemas/jeus-connector-dd.xsd";
	
	private static final String RESOURCE_ADAPTER_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME = "connector";
	private static final String RESOURCE_ADAPTER_MODULE_JEUS_DD_ROOT_ELEMENT_NAME = "jeus-connector-dd";

	private static final String RESOURCE_ADAPTER_MODULE_VERSION = "1.7";
	/**
	 * The value pairs a namespace with the connector 1.7 schema file, space-separated, in the form
	 * an xsi:schemaLocation attribute takes.
	 */
	private static final String RESOURCE_ADAPTER_MODULE_SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/javaee http://java.sun.com/xml/ns/javaee/connector_1_7.xsd";

	public ResourceAdapterModuleDeploymentPlanApplier(AbstractDeployer deployer) {
		super(deployer);
	}

	/**
	 * Determine standard/JEUS dd file's location and file
	 */
	@Override
	public void determineDDLocationAndFile() {
		// The locations stay relative so determineDDURI can prefix them with the module URI inside
		// an EAR.
		standardDDLocation = "META-INF" + File.separator + "ra.xml";
		// Both descriptor files are resolved against the root archive URI of this deployer.
		standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + standardDDLocation);
		jEUSDDLocation = "META-INF" + File.separator + "jeus-connector-dd.xml";
		jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + jEUSDDLocation);
	}
	
	/**
	 * Determine schema names of standard dd and JEUS dd
	 */
	@Override
	public void determineDDSchemaName() {
		standardDDSchemaName = RESOURCE_ADAPTER_MODULE_STANDARD_DD_SCHEMA_NAME;
		jEUSDDSchemaName = RESOURCE_ADAPTER_MODULE_JEUS_DD_SCHEMA_NAME;
	}

	/**
	 * Determine root element elements of standard dd and JEUS dd
	 */
	@Override
	protected void determineDDRootElementName() {
		standardDDRootElementName = RESOURCE_ADAPTER_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME;
		jEUSDDRootElementName = RESOURCE_ADAPTER_MODULE_JEUS_DD_ROOT_ELEMENT_NAME;
		standardDDVersionAttribute = RESOURCE_ADAPTER_MODULE_VERSION;
		standardDDSchemaLocationAttribute = RESOURCE_ADAPTER_MODULE_SCHEMA_LOCATION;
	}
	
	/**
	 * Unmarshal dd file in inputStream
	 * 
	 * @param inputStream - inputStream to unmarshal
	 * @param isStandardDD - the flag indicating whether the inputstream is standard dd or JEUS dd
	 * @return - the unmarshalled result object
	 * @throws JeusDeploymentException
	 */
	@Override
	public Object unmarshalDD(InputStream inputStream, boolean isStandardDD) throws JeusDeploymentException {
		// IO and JAXB failures share one message, so callers cannot tell a read error from a
		// schema mismatch.
		try {
			if (isStandardDD) {
				// ra.xml and jeus-connector-dd.xml each use their own reader, so the flag must
				// match the stream's content.
				return new ConnectorDeploymentDescriptorFile().getDeploymentDescriptor(inputStream);
			} else {
				return new ConnectorRuntimeDDFile().getDeploymentDescriptor(inputStream);
			}
		} catch (IOException ioe) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), ioe);
		} catch (JAXBException je) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), je);
		}
	}

	/**
	 * Log a merged specific DD deployment plan has been applied to its application's standard dd or jeus dd
	 * 
	 * @param standardOrJEUSDDDocument - the document containing the standard DD content or the JEUS DD content applied by the specific DD deployment plan
	 * @param isStandardDD - the merged specific DD deployment plan has been applied to the standard DD or the JEUS DD
	 */
	@Override
	protected void logDDDeploymentPlanApplied(Document standardOrJEUSDDDocument, boolean isStandardDD) throws JeusDeploymentException {
		/*
		 * ResourceAdapter in J2EE app as a module and ResourceAdapter as standalone app 
		 * must be treated differently in some parts of their deployment.
		 */
		boolean isStandaloneModule = (((ModuleDeployer) deployer).getEARDeployer() == null);
		// Any failure while formatting the log entry is caught and logged separately, so logging
		// never fails the deployment.
		try {
			if (isStandaloneModule) {
				// Serialization runs only when the message level is enabled, avoiding a full DOM
				// walk otherwise.
				if (logger.isLoggable(JeusMessage_Deploy._219_LEVEL)) {
					
					StringWriter stringWriter = new StringWriter();
					OutputFormat outputFormat = new OutputFormat("xml", "UTF-8", true);
					XMLSerializer xmlSerializer = new XMLSerializer(stringWriter, outputFormat);
					// The DOM is written out as indented UTF-8 XML, then reparsed by the
					// descriptor reader to produce the logged string.
					xmlSerializer.serialize(standardOrJEUSDDDocument);
					InputStream inputStream = new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8"));

					logger.log(JeusMessage_Deploy._219_LEVEL, JeusMessage_Deploy._219, new Object[] { 
							isStandardDD? "Standard": "JEUS", 
									deployer.getApplicationID(), 
									isStandardDD ? new ConnectorDeploymentDescriptorFile().getDescriptorString(inputStream) : new ConnectorRuntimeDDFile().getDescriptorString(inputStream) });
				}
			} else {
				// EAR-embedded modules use a message that adds the module URI before the
				// application ID.
				if (logger.isLoggable(JeusMessage_Deploy._220_LEVEL)) {

					StringWriter stringWriter = new StringWriter();
					OutputFormat outputFormat = new OutputFormat("xml", "UTF-8", true);
					XMLSerializer xmlSerializer = new XMLSerializer(stringWriter, outputFormat);
					xmlSerializer.serialize(standardOrJEUSDDDocument);
					InputStream inputStream = new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8"));

					logger.log(JeusMessage_Deploy._220_LEVEL, JeusMessage_Deploy._220, new Object[] { 
							isStandardDD? "Standard": "JEUS", 
									((ModuleDeployer) deployer).getModuleUri(), 
									deployer.getApplicationID(), 
									isStandardDD ? new ConnectorDeploymentDescriptorFile().getDescriptorString(inputStream) : new ConnectorRuntimeDDFile().getDescriptorString(inputStream) });			}
			}
		} catch (Exception e) {
			// The failure message mirrors the success branch: application ID alone when
			// standalone, module URI plus application ID inside an EAR.
			if (isStandaloneModule) {
				if (logger.isLoggable(JeusMessage_Deploy._222_LEVEL)) {
					logger.log(JeusMessage_Deploy._222_LEVEL, JeusMessage_Deploy._222, deployer.getApplicationID());
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._223_LEVEL)) {
					logger.log(JeusMessage_Deploy._223_LEVEL, JeusMessage_Deploy._223, ((ModuleDeployer) deployer).getModuleUri(), deployer.getApplicationID());
				}
			}
		}
	}
}
