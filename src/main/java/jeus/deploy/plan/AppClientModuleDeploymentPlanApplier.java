/*
 * Supplies the application-client specifics to the module plan-applying machinery. These cover
 * where the standard application-client.xml and the JEUS jeus-client-dd.xml sit in the deployed
 * archive, which schemas validate them, and which root element, version and schemaLocation the
 * standard descriptor carries. They also cover how each descriptor is parsed into binding objects
 * and how the applied result is logged. The determine methods only fill inherited fields, so they
 * must run before anything reads those fields. unmarshalDD and logDDDeploymentPlanApplied pick the
 * standard or JEUS descriptor class from the isStandardDD flag.
 */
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
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

import org.w3c.dom.Document;

/**
 * Java Apploication Client Module Deployment Descriptor("application-client.xml")
 * plan applier
 * 
 *
 * @see jeus.deploy.plan.ModuleDeploymentPlanApplier<br>
 */
public class AppClientModuleDeploymentPlanApplier extends ModuleDeploymentPlanApplier {
    /**
     * Java application client module standard deployment descriptor schema file path
     */
    final private static String APP_CLIENT_MODULE_STANDARD_DD_SCHEMA_NAME = "jeus/xml/schemas/application-client_7_jeus.xsd";
	
    /**
     * Java application client module JEUS deployment descriptor schema file path
     */
    final private static String APP_CLIENT_MODULE_JEUS_DD_SCHEMA_NAME = "jeus/xml/schemas/jeus-client-dd.xsd";
	
    /**
     * Java application client module standard deployment descriptor root element name
     */
    final private static String APP_CLIENT_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME = "application-client";
	
    /**
     * Java application client module JEUS deployment descriptor root element name
     */
    final private static String APP_CLIENT_MODULE_JEUS_DD_ROOT_ELEMENT_NAME = "jeus-client-dd";


    /**
     * Java application client module deploymenet descriptor version
     */
    private static final String APP_CLIENT_MODULE_VERSION = "7";
    /**
     * A namespace URI followed by the schema URL, separated by a space, as an xsi:schemaLocation
     * pair requires; it is copied into standardDDSchemaLocationAttribute.
     */
    private static final String APP_CLIENT_MODULE_SCHEMA_LOCATION = 
        "http://xmlns.jcp.org/xml/ns/javaee " 
        + "http://java.sun.com/xml/ns/javaee/application-client_7.xsd";
    
    
    /**
     * @see ModuleDeploymentPlanApplier#ModuleDeploymentPlanApplier(AbstractDeployer)
     */
    public AppClientModuleDeploymentPlanApplier(AbstractDeployer deployer) {
        super(deployer);
    }

    @Override
    public void determineDDLocationAndFile() {
        // Java(standard) application client deployment descriptor file path is "META-INF/application-client.xml"
        standardDDLocation = 
            "META-INF" + File.separator
            + "application-client.xml";
        
        // Joins the archive URI and the relative location with File.separator; for an archive URI
        // of /deploy/client on Unix this gives /deploy/client/META-INF/application-client.xml.
        standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + standardDDLocation);
            
        // JEUS application client deployment descriptor file path is "META-INF/jeus-client-dd.xml"
        jEUSDDLocation = 
            "META-INF" + File.separator
            + "jeus-client-dd.xml";
            
        // Built the same way, so both descriptors are looked up in the same META-INF directory of
        // the archive.
        jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + jEUSDDLocation);
    }

    @Override
    public void determineDDSchemaName() {
        // Java(standard) application client descriptor schema file name is "jeus/xml/schemas/application-client_#_jeus.xsd"
        standardDDSchemaName = APP_CLIENT_MODULE_STANDARD_DD_SCHEMA_NAME;
        // JEUS application client descriptor schema file name is "jeus/xml/schemas/jeus-client-dd.xsd"
        jEUSDDSchemaName = APP_CLIENT_MODULE_JEUS_DD_SCHEMA_NAME;
    }

    @Override
    protected void determineDDRootElementName() 
    {
        // Also sets the version and schemaLocation attribute values for the standard descriptor;
        // the JEUS descriptor gets only a root name.
        standardDDRootElementName = APP_CLIENT_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME;               
        jEUSDDRootElementName = APP_CLIENT_MODULE_JEUS_DD_ROOT_ELEMENT_NAME;
        standardDDVersionAttribute = APP_CLIENT_MODULE_VERSION;
        standardDDSchemaLocationAttribute = APP_CLIENT_MODULE_SCHEMA_LOCATION;
    }
														   

	/** 
	 * unmarshalling DD
	 * 
	 * @param is DD input stream
	 * @param isStandardDD standard DD flag
	 * @return Object
	 * @throws JeusDeploymentException
	 */
	@Override
	public Object unmarshalDD(InputStream is, boolean isStandardDD) 
		throws JeusDeploymentException 
	{
		try {
			// The flag chooses the parser: true reads application-client.xml content through
			// AppClientDeploymentDescriptorFile, and false reads jeus-client-dd.xml content
			// through AppClientRuntimeDDFile.
			if (isStandardDD)
				return new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(is);
			else
				return new AppClientRuntimeDDFile().getDeploymentDescriptor(is);
		} catch (IOException ie) {
			// I/O and binding failures both surface as JeusDeploymentException with message _214,
			// keeping the original exception as the cause.
			throw new JeusDeploymentException(
					JeusMessageBundles.getMessage(
							JeusMessage_Deploy._214), ie);
		} catch (JAXBException jaxbe) {
			throw new JeusDeploymentException(
					JeusMessageBundles.getMessage(
							JeusMessage_Deploy._214), jaxbe);
		}
	}

	/**
	 * log DD Plan applied
	 * 
	 * @param dddoc DD document
	 * @param isStandardDD standard DD flag
	 * @throws JeusDeploymentException
	 */
	@Override
	protected void logDDDeploymentPlanApplied(Document dddoc, boolean isStandardDD)
    throws JeusDeploymentException {
        boolean isStandalone = false;
        
        // A module with no enclosing EAR deployer is standalone, and that choice decides which
        // message and arguments are logged below. The cast is outside the try, so a deployer that
        // is not a ModuleDeployer throws ClassCastException to the caller.
        isStandalone = ((ModuleDeployer)deployer).getEARDeployer() == null;

        try {
            if (isStandalone) 
            {
                // The DOM is serialized only when this level is enabled, so the cost of rendering
                // the descriptor is not paid otherwise.
                if (logger.isLoggable(JeusMessage_Deploy._219_LEVEL)) 
                {                         
                    StringWriter strWriter = new StringWriter();
                    // An OutputFormat with indenting on renders the DOM as indented UTF-8 XML into
                    // the string writer.
                    XMLSerializer serializer = new XMLSerializer(strWriter, new OutputFormat(
                                                                 "xml", "UTF-8", true));
                    serializer.serialize(dddoc); 
                    // The text is turned back into UTF-8 bytes so the descriptor class chosen by
                    // the same isStandardDD flag can format it through getDescriptorString.
                    ByteArrayInputStream bais = 
                        new ByteArrayInputStream(strWriter.toString().getBytes("UTF-8"));
                        logger.log(
                                JeusMessage_Deploy._219_LEVEL,
                                JeusMessage_Deploy._219,
                                isStandardDD ? "Standard" : "JEUS",
                                deployer.getApplicationID(), 
                                isStandardDD ? 
                                new AppClientDeploymentDescriptorFile().getDescriptorString(bais) 
                                : new AppClientRuntimeDDFile().getDescriptorString(bais)); 
                }
                
            } else {
              // Inside an EAR the message also names the module URI, so the entry can be matched
              // to its module within the application.
              if (logger.isLoggable(JeusMessage_Deploy._220_LEVEL)) 
              {
                  StringWriter strWriter = new StringWriter();
                  XMLSerializer serializer = new XMLSerializer(strWriter, new OutputFormat(
                                                               "xml", "UTF-8", true));
                  serializer.serialize(dddoc); 
                  ByteArrayInputStream bais = 
                      new ByteArrayInputStream(strWriter.toString().getBytes("UTF-8"));
                  logger.log(
                          JeusMessage_Deploy._220_LEVEL,
                          JeusMessage_Deploy._220,
                          isStandardDD ? "Standard" : "JEUS",
                          ((ModuleDeployer)deployer).getModuleUri(),
                          deployer.getApplicationID(), 
                          isStandardDD ?  new AppClientDeploymentDescriptorFile().getDescriptorString(bais) 
                                          : new AppClientRuntimeDDFile().getDescriptorString(bais) ); 
              }
            }
        } catch (Exception e) {
            // Any failure while serializing or logging is not rethrown. It is reported with
            // message _222 or _223, following the same standalone choice, and the method returns
            // normally.
            if (isStandalone) 
            {
                if (logger.isLoggable(JeusMessage_Deploy._222_LEVEL)) 
                {
                    logger.log(JeusMessage_Deploy._222_LEVEL, JeusMessage_Deploy._222,
                               deployer.getApplicationID());
                }
            } 
            else 
            {
              if (logger.isLoggable(JeusMessage_Deploy._223_LEVEL)) 
              {
                  logger.log(JeusMessage_Deploy._223_LEVEL, JeusMessage_Deploy._223,
                          ((ModuleDeployer)deployer).getModuleUri(),
                          deployer.getApplicationID());
              }
            }
        }
    } 		  
}
