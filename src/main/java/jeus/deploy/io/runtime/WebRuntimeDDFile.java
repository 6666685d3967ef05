/*
 * Names the web runtime descriptor under WEB-INF, one file per module when a module name is given,
 * validated against jeus-web-dd.xsd.
 */
package jeus.deploy.io.runtime;

import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;

public class WebRuntimeDDFile extends
		ConfigurationDeploymentDescriptorFile {
	private static final String xsdFileName = "jeus-web-dd.xsd";
	/**
	 * name of Jeus web DD file without extension
	 */
	private static final String xmlFileNameWithoutExtension = "jeus-web-dd";

	@Override
    protected String getSchemaFileName() {
		return xsdFileName;
	}

	public WebRuntimeDDFile(String moduleName) {
		// A null moduleName gives jeus-web-dd.xml; moduleName "shop" gives jeus-web-dd_shop.xml.
		super("jeus.xml.binding.jeusDD", "WEB-INF",
				moduleName == null ? xmlFileNameWithoutExtension + ".xml" 
				    : xmlFileNameWithoutExtension + "_" + moduleName + ".xml");
		schemaLocation = "http://www.vendor.example/xml/ns/j2ee/" + xsdFileName;
	}
}
