/*
 * Describes persistence.xml under META-INF with the persistence 2.1 schema file. It uses the
 * three-argument superclass constructor, which takes no version, schema location or root tag.
 */
package jeus.deploy.io;

public class PersistenceDescriptorFile extends DeploymentDescriptorFile {
    public static final String xsdFileName = "persistence_2_1.xsd";
	
    public static final String rootElement = "persistence";

    public static final String descFileName = "persistence.xml";
    
    protected String getSchemaFileName() {
        return xsdFileName;
    }
    
	public PersistenceDescriptorFile() {
    	super("jeus.xml.binding.j2ee", "META-INF", descFileName);
	}
}
