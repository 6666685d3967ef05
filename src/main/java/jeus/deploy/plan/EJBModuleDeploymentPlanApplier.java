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
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

import org.w3c.dom.Document;

/**
 * Plan applier for EJB modules, whether deployed standalone or inside an EAR; it supplies the
 * EJB-specific descriptor paths, schemas and root names to the shared module logic.
 */
public class EJBModuleDeploymentPlanApplier extends ModuleDeploymentPlanApplier {
	
	// ---- attributes for deployment-descriptor element names
	// ---- relevant to EJB module
	private static final String EJB_MODULE_STANDARD_DD_SCHEMA_NAME = "jeus/xml/schemas/ejb-jar_3_2_jeus.xsd";
	private static final String EJB_MODULE_JEUS_DD_SCHEMA_NAME = "jeus/xml/schemas/jeus-ejb-dd.xsd";
	
	private static final String EJB_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME = "ejb-jar";
	private static final String EJB_MODULE_JEUS_DD_ROOT_ELEMENT_NAME = "jeus-ejb-dd";

	private static final String EJB_MODULE_VERSION = "3.2";
	/**
	 * The value pairs a namespace with its schema file, space-separated, in the form an
	 * xsi:schemaLocation attribute takes.
	 */
	private static final String EJB_MODULE_SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/javaee http://java.sun.com/xml/ns/javaee/ejb-jar_3_2.xsd";

	public EJBModuleDeploymentPlanApplier(AbstractDeployer deployer) {
		super(deployer);
	}

	/**
	 * Determine standard/JEUS dd file's location and file
	 */
	@Override
	public void determineDDLocationAndFile() {
		// The locations stay relative so determineDDURI can prefix them with the module URI when
		// the module sits inside an EAR.
		standardDDLocation = "META-INF" + File.separator + "ejb-jar.xml";
		// Both files are resolved against the root archive URI, so in an EAR module this points
		// into the module's own extracted root, not the EAR's.
		standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + standardDDLocation);
		jEUSDDLocation = "META-INF" + File.separator + "jeus-ejb-dd.xml";
		jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + jEUSDDLocation);
	}
	
	/**
	 * Determine schema names of standard dd and JEUS dd
	 */
	@Override
	public void determineDDSchemaName() {
		standardDDSchemaName = EJB_MODULE_STANDARD_DD_SCHEMA_NAME;
		jEUSDDSchemaName = EJB_MODULE_JEUS_DD_SCHEMA_NAME;
	}

	/**
	 * Determine root element elements of standard dd and JEUS dd
	 */
	@Override
	public void determineDDRootElementName() {
		standardDDRootElementName = EJB_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME;
		jEUSDDRootElementName = EJB_MODULE_JEUS_DD_ROOT_ELEMENT_NAME;
		standardDDVersionAttribute = EJB_MODULE_VERSION;
		standardDDSchemaLocationAttribute = EJB_MODULE_SCHEMA_LOCATION;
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
		// IO and JAXB failures are reported under the same message, so callers cannot tell a read
		// error from a schema mismatch.
		try {
			if (isStandardDD) {
				// The standard ejb-jar.xml and the JEUS jeus-ejb-dd.xml each go through their own
				// reader, so the flag must match the stream's content.
				return new EjbDeploymentDescriptorFile().getDeploymentDescriptor(inputStream);
			} else {
				return new EjbRuntimeDDFile().getDeploymentDescriptor(inputStream);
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
		 * EJB in J2EE app as a module and EJB as standalone app 
		 * must be treated differently in some parts of their deployment.
		 */
		boolean isStandaloneModule = (((ModuleDeployer) deployer).getEARDeployer() == null);
		// Logging failures are swallowed here and only reported at their own level, so a bad
		// serialization never aborts the deployment.
		try {
			if (isStandaloneModule) {
				// The document is serialized only when the level is enabled, since building the
				// string costs a full DOM walk.
				if (logger.isLoggable(JeusMessage_Deploy._219_LEVEL)) {
					
					StringWriter stringWriter = new StringWriter();
					OutputFormat outputFormat = new OutputFormat("xml", "UTF-8", true);
					XMLSerializer xmlSerializer = new XMLSerializer(stringWriter, outputFormat);
					// The DOM is first written out as indented UTF-8 XML so the descriptor reader
					// can reparse it and build the logged string.
					xmlSerializer.serialize(standardOrJEUSDDDocument);
					// The bytes are encoded in UTF-8 to match the encoding declared by the
					// OutputFormat above.
					InputStream inputStream = new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8"));

					logger.log(JeusMessage_Deploy._219_LEVEL, JeusMessage_Deploy._219, new Object[] { 
							isStandardDD? "Standard": "JEUS", 
									deployer.getApplicationID(), 
									isStandardDD ? new EjbDeploymentDescriptorFile().getDescriptorString(inputStream) : new EjbRuntimeDDFile().getDescriptorString(inputStream) });
				}
			} else {
				// EAR modules log under a separate message that also carries the module URI,
				// unlike the standalone case.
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
									isStandardDD ? new EjbDeploymentDescriptorFile().getDescriptorString(inputStream) : new EjbRuntimeDDFile().getDescriptorString(inputStream)});
				}
			}
		} catch (Exception e) {
			// The failure message mirrors the success branch: application ID alone for standalone,
			// module URI plus application ID for EAR modules.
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
