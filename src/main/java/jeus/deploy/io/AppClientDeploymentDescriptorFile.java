/*
 * Describes application-client.xml under META-INF for binding into jeus.xml.binding.j2ee. It
 * passes version "1.3", a schema location built from the 7 client schema file, and
 * "<application-client" as the root tag prefix.
 */
package jeus.deploy.io;

public class AppClientDeploymentDescriptorFile extends DeploymentDescriptorFile {
	
    public static final String xsdFileName = "application-client_7.xsd";
	
    public static final String rootElement = "application-client";
    
    public static final String descFileName = "application-client.xml";
    
    protected String getSchemaFileName() {
        return xsdFileName;
    }

	public AppClientDeploymentDescriptorFile() {
    	super("jeus.xml.binding.j2ee", "META-INF", descFileName, "1.3", SCHEMA_LOCATION, "<"+rootElement);
	}

	public static final String SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/javaee/"+xsdFileName;
}
