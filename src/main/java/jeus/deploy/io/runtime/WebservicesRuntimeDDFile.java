/*
 * Describes the web-services runtime descriptor jeus-webservices-dd.xml, located in a directory
 * the caller supplies rather than a fixed one, and validated against jeus-webservices-dd.xsd.
 */
package jeus.deploy.io.runtime;

import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;

public class WebservicesRuntimeDDFile extends ConfigurationDeploymentDescriptorFile 
{
	public WebservicesRuntimeDDFile(String descDirectory) {
		super("jeus.xml.binding.jeusDD", descDirectory, "jeus-webservices-dd.xml");
	}
	
	public static final String xsdFileName = "jeus-webservices-dd.xsd";
	
	@Override
	protected String getSchemaFileName() 
	{
		return xsdFileName;
	}	
}
