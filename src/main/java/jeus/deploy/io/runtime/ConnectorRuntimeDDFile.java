/*
 * Describes the connector runtime descriptor META-INF/jeus-connector-dd.xml, validated against
 * jeus-connector-dd.xsd. Before marshalling it returns a clone of the JeusConnectorDdType root
 * instead of the root itself.
 */
package jeus.deploy.io.runtime;

import javax.xml.bind.JAXBException;

import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.xml.binding.jeusDD.JeusConnectorDdType;

public class ConnectorRuntimeDDFile extends ConfigurationDeploymentDescriptorFile {

	/**
	 * XSD File name of jeus-connector-dd
	 */
	private static final String xsdFileName = "jeus-connector-dd.xsd";

	@Override
    protected String getSchemaFileName() {
		return xsdFileName;
	}

	/**
	 * contructor
	 */
	public ConnectorRuntimeDDFile() {
		super("jeus.xml.binding.jeusDD", "META-INF", "jeus-connector-dd.xml");
	}

	@Override
    public Object preMarshal(Object root) throws JAXBException {
		// Throws ClassCastException if the root is not a JeusConnectorDdType.
		JeusConnectorDdType connectorDD = (JeusConnectorDdType) root;
		return connectorDD.clone();
	}
}
