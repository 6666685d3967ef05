/*
 * Describes application.xml under META-INF for jeus.xml.binding.j2ee binding. It passes version
 * "1.3", a schema location built from the application 7 schema file, and "<application" as the
 * root tag prefix.
 */
package jeus.deploy.io;

public class ApplicationDeploymentDescriptorFile extends DeploymentDescriptorFile {

    public static final String xsdFileName = "application_7.xsd";
	
    public static final String SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/javaee/"+xsdFileName;
	
    protected String getSchemaFileName() {	
        return xsdFileName;
    }

    /**
     * Create a deployment descriptor object
     */
	public ApplicationDeploymentDescriptorFile() {
    	super("jeus.xml.binding.j2ee", "META-INF", "application.xml", "1.3", SCHEMA_LOCATION, "<application");
	}
}
