/*
 * Describes webservices.xml in a directory chosen by the caller. It passes version "1.3", the web
 * services 1.4 schema under the java.sun.com location, and "<webservices" as the root tag prefix.
 */
package jeus.deploy.io;

public class WebservicesDeploymentDescriptorFile extends DeploymentDescriptorFile {

    public static final String xsdFileName = "javaee_web_services_1_4.xsd";
	
    protected String getSchemaFileName() {
        return xsdFileName;
    }

    /**
     * Create a deployment descriptor object
     */
	public WebservicesDeploymentDescriptorFile(String descDirectory) {
    	super("jeus.xml.binding.j2ee", descDirectory, "webservices.xml", "1.3", "http://java.sun.com/xml/ns/javaee/"+xsdFileName, "<webservices");
	}
}
