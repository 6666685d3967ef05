package jeus.deploy.io;

/**
 * The deployment descriptor of a web module, WEB-INF/web.xml.
 */
public class WebDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String xsdFileName = "web-app_3_1.xsd";

    public static final String SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/javaee/" + xsdFileName;

    public WebDeploymentDescriptorFile() {
        // Version 2.3 is added only to a root element without version=. The namespace is the
        // directory part of SCHEMA_LOCATION.
        super("jeus.xml.binding.j2ee", "WEB-INF", "web.xml", "2.3", SCHEMA_LOCATION, "<web-app");
    }

    @Override
    protected String getSchemaFileName() {
        return xsdFileName;
    }
}
