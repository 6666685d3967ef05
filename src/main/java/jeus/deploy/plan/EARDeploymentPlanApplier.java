/*
 * Supplies the enterprise-application specifics to the plan-applying machinery. These cover the
 * locations of META-INF/application.xml and META-INF/jeus-application-dd.xml in the deployed
 * archive, their schemas, root names and standard version attributes, and the URIs used for the
 * descriptors. They also cover where the application's deployment plan file lives. unmarshalDD
 * turns either descriptor stream into binding objects, and logDDDeploymentPlanApplied logs the
 * descriptor after a plan is applied. determineDDURI reads the locations set by
 * determineDDLocationAndFile, so that method must run first.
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
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.server.JeusEnvironment;

import org.w3c.dom.Document;

/**
 * J2EE Apploication Deployment Descriptor(*.ear) plan applier
 * 
 *
 * @see jeus.deploy.plan.DeploymentPlanApplier<br>
 */
public class EARDeploymentPlanApplier extends DeploymentPlanApplier{
    /**
     * Java Application(j2ee application) standard deployment descriptor schema file path
     */
    final private static String EAR_STANDARD_DD_SCHEMA_NAME = "jeus/xml/schemas/application_7_jeus.xsd";
	
    /**
     * Java Application module JEUS deployment descriptor schema file path
     */
    final private static String EAR_JEUS_DD_SCHEMA_NAME = "jeus/xml/schemas/jeus-application.xsd";
	
    /**
     * Java Application standard deployment descriptor root element name
     */
    final private static String EAR_STANDARD_DD_ROOT_ELEMENT_NAME = "application";
	
    /**
     * Java Application JEUS deployment descriptor root element name
     */
    final private static String EAR_JEUS_DD_ROOT_ELEMENT_NAME = "application";

    /**
     * Java Application standard deployment descriptor version
     */
    private static final String EAR_VERSION = "7";
    /**
     * A namespace URI and schema URL pair separated by a space, in xsi:schemaLocation form, used
     * for the standard descriptor's schemaLocation attribute.
     */
    private static final String EAR_SCHEMA_LOCATION =
                          "http://xmlns.jcp.org/xml/ns/javaee "
                          + "http://java.sun.com/xml/ns/javaee/application_7.xsd";

    /**
     * @see DeploymentPlanApplier#DeploymentPlanApplier(AbstractDeployer)
     */
    public EARDeploymentPlanApplier(AbstractDeployer deployer) {
        super(deployer);
    }

    @Override
    public void determineDDLocationAndFile() {
        // Java(standard) application deployment descriptor file path is "META-INF/application.xml"
        standardDDLocation = 
            "META-INF" + File.separator
            + "application.xml";
        
        // Joined to the archive URI with File.separator; for an archive URI of /deploy/app on Unix
        // the file is /deploy/app/META-INF/application.xml.
        standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + standardDDLocation);
            
        // JEUS application deployment descriptor file path is "META-INF/jeus-application-dd.xml"
        jEUSDDLocation = 
            "META-INF" + File.separator
            + "jeus-application-dd.xml";
            
        jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + jEUSDDLocation);
    }

    @Override
    public void determineDDSchemaName() {
        // Java(standard) application descriptor schema file name is "jeus/xml/schemas/application_#_jeus.xsd"
        standardDDSchemaName = EAR_STANDARD_DD_SCHEMA_NAME;
        // JEUS application descriptor schema file name is "jeus/xml/schemas/jeus-application.xsd"
        jEUSDDSchemaName = EAR_JEUS_DD_SCHEMA_NAME;
    }

    @Override
    protected void determineDDURI() 
    {
        // The URIs are the same archive-relative strings as the locations, for example
        // META-INF/application.xml on Unix; on Windows they contain backslashes because the
        // locations use File.separator.
        standardDDURI = standardDDLocation;
        jEUSDDURI = jEUSDDLocation;
    }

    @Override
    protected void determineDDRootElementName() 
    {
        // Both descriptors use the root element name application, so the root name alone does not
        // tell them apart.
        standardDDRootElementName = EAR_STANDARD_DD_ROOT_ELEMENT_NAME;               
        jEUSDDRootElementName = EAR_JEUS_DD_ROOT_ELEMENT_NAME;
        standardDDVersionAttribute = EAR_VERSION;
        standardDDSchemaLocationAttribute = EAR_SCHEMA_LOCATION;
    }

    /**
     * The deployment plan lives under the deployed directory, in the application's own folder.
     */
    @Override
    protected void determineDeploymentPlanPath() {

        // For example, a deployed directory of /srv/deployed, application id app1 and plan name
        // plan.xml give /srv/deployed/app1/plan.xml.
        jEUSDeploymentPlanPath = JeusEnvironment.currentServerContext().getDeployedDirPath() 
            + File.separator + deployer.getApplicationDeploymentDescription().getApplicationId()
            + File.separator    
            + deployer.getApplicationDeploymentDescription().getDeploymentPlanName();
        if (jEUSDeploymentPlanPath != null) 
        {
            jEUSDeploymentPlanFile = new File(jEUSDeploymentPlanPath);
        }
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
			// true parses application.xml content with ApplicationDeploymentDescriptorFile; false
			// parses jeus-application-dd.xml content with ApplicationRuntimeDDFile.
			if (isStandardDD)
				return new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(is);
			else
				return new ApplicationRuntimeDDFile().getDeploymentDescriptor(is);
		} catch (IOException ie) {
			// I/O and binding errors are both wrapped with message _214 and keep the original
			// exception as the cause.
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
	 * Unlike the client-module applier there is no standalone case: an EAR is logged with message
	 * _219 and its application id only.
	 */
	@Override
	protected void logDDDeploymentPlanApplied(Document dddoc, boolean isStandardDD)
    throws JeusDeploymentException {
      try {
              // The descriptor is serialized only when level _219 is enabled, which avoids the
              // rendering cost otherwise.
              if (logger.isLoggable(JeusMessage_Deploy._219_LEVEL)) 
              {
                StringWriter strWriter = new StringWriter();
                // Renders the DOM as indented UTF-8 XML. The bytes are read back so the descriptor
                // class chosen by isStandardDD can format them with getDescriptorString.
                XMLSerializer serializer = new XMLSerializer(strWriter, new OutputFormat(
                                                             "xml", "UTF-8", true));
                serializer.serialize(dddoc); 
                ByteArrayInputStream bais = 
                    new ByteArrayInputStream(strWriter.toString().getBytes("UTF-8"));
		            logger.log(
                        JeusMessage_Deploy._219_LEVEL,
                        JeusMessage_Deploy._219,
                        isStandardDD ? "Standard" : "JEUS",
                        deployer.getApplicationID(), 
                        isStandardDD ? 
                        new ApplicationDeploymentDescriptorFile().getDescriptorString(bais) 
                        : new ApplicationRuntimeDDFile().getDescriptorString(bais)); 
              }
          } catch (Exception e) {
              // Failures while rendering or logging are not rethrown; they are reported with
              // message _222, and the method returns normally.
              if (logger.isLoggable(JeusMessage_Deploy._222_LEVEL)) 
                {
                  logger.log(JeusMessage_Deploy._222_LEVEL, JeusMessage_Deploy._222,
                             deployer.getApplicationID());
              }
          }
    } 		  
}
