/*
 * Describes the application runtime descriptor META-INF/jeus-application-dd.xml, whose root type
 * is ApplicationType and whose schema is jeus-application.xsd. Parsed roots get their defaults
 * filled in, and preMarshal returns a clone rather than the live root.
 */
package jeus.deploy.io.runtime;

import javax.xml.bind.JAXBException;

import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.util.XmlUtils;
import jeus.xml.binding.jeusDD.ApplicationType;

public class ApplicationRuntimeDDFile extends ConfigurationDeploymentDescriptorFile {
	public static final String packageName = "jeus.xml.binding.jeusDD";
	/**
	 * XSD File name of jeus-application-dd
	 */
	public static final String xsdFileName = "jeus-application.xsd";

	@Override
    protected String getSchemaFileName() {
		return xsdFileName;
	}

	/**
	 * rootElement of jeus-application-dd
	 */
	public static final String rootElement = "application";
	
	/**
	 * contructor
	 */
	public ApplicationRuntimeDDFile() {
		super(packageName, "META-INF", "jeus-application-dd.xml");
	}

	@Override
    public Object preMarshal(Object root) throws JAXBException {
		// The cast requires an ApplicationType root; any other type throws ClassCastException.
		return (ApplicationType) ((ApplicationType) root).clone();
	}

	@Override
    public Object newDeploymentDescriptor() throws JAXBException {
		return jeusDDObjectFactory.createApplicationType();
	}

	@Override
    public void postUnmarshal(Object root) {
		ApplicationType applicationType = (ApplicationType) root;
		// Parsed roots get schema defaults filled in here, while newDeploymentDescriptor returns a
		// bare root.
		XmlUtils.fillDefault(applicationType);
	}
}
