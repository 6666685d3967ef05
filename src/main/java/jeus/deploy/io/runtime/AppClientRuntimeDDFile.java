/*
 * Describes the application-client runtime descriptor META-INF/jeus-client-dd.xml, which is bound
 * through the jeus.xml.binding.jeusDD package and validated against jeus-client-dd.xsd. Both a
 * freshly created root and a parsed root pass through postUnmarshal, which attaches an empty
 * client module-info.
 */
package jeus.deploy.io.runtime;

import javax.xml.bind.JAXBException;

import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.xml.binding.jeusDD.ClientModuleInfoType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class AppClientRuntimeDDFile extends ConfigurationDeploymentDescriptorFile {


	/**
	 * XSD File name of jeus-client-dd
	 */
	private static final String xsdFileName = "jeus-client-dd.xsd";

	@Override
    protected String getSchemaFileName() {
		return xsdFileName;
	}

	/**
	 * rootElement of jeus-client-dd
	 */
	private static final String rootElement = "jeus-client-dd";

	@Override
    public Object newDeploymentDescriptor() throws JAXBException {
		// Runs postUnmarshal on the new root, so an empty descriptor already carries a module-info
		// element.
		JeusClientDdType obj = jeusDDObjectFactory.createJeusClientDdType();
		postUnmarshal(obj);
		return obj;
	}

	@Override
    public void postUnmarshal(Object root) throws JAXBException {
		ObjectFactory objectFactory = new ObjectFactory();
		ClientModuleInfoType clientModuleInfoType = objectFactory.createClientModuleInfoType();

		JeusClientDdType jaxbObject = (JeusClientDdType) root;
		// The module-info is set unconditionally, so any module-info parsed from the file is
		// replaced by the empty one.
		jaxbObject.setModuleInfo(clientModuleInfoType);
	}

	public AppClientRuntimeDDFile() {
		super("jeus.xml.binding.jeusDD", "META-INF", "jeus-client-dd.xml");
	}
}
