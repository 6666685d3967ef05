/*
 * Describes ejb-jar.xml and checks entity beans against CMP rules after JAXB unmarshalling.
 * postUnmarshal walks the enterprise bean list and dispatches each bean by type. The session and
 * message-driven checks have empty bodies. The entity check may fill in a missing CMP version and
 * throws JAXBException on a rule break, which ends the unmarshal of the descriptor.
 */
package jeus.deploy.io;

import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.xml.binding.j2ee.CmpVersionType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EnterpriseBeansType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.JavaIdentifierType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.ObjectFactory;
import jeus.xml.binding.j2ee.SessionBeanType;

/**
 * This class serves as a DeploymentDescriptorFile object for ejb-jar.xml.
 * 
 */
public class EjbDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String xsdFileName = "ejb-jar_3_2.xsd";

    public static final String rootElement = "ejb-jar";

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb");

    protected String getSchemaFileName() {
        return xsdFileName;
    }

    public EjbDeploymentDescriptorFile() {
    	super("jeus.xml.binding.j2ee", "META-INF", "ejb-jar.xml", "2.0", SCHEMA_LOCATION, "<"+rootElement);
    }

    /**
     * Reads the same descriptor from the given directory instead of META-INF.
     */
    public EjbDeploymentDescriptorFile(String descriptorHome) {
    	super("jeus.xml.binding.j2ee", descriptorHome, "ejb-jar.xml", "2.0", SCHEMA_LOCATION, "<"+rootElement);
	}
    
    public static final String SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/javaee/"+xsdFileName;

    @Override
    public void postUnmarshal(Object root) throws JAXBException {
    	// The superclass handling runs before any bean is checked.
    	super.postUnmarshal(root);
    	EjbJarType ejbJar = (EjbJarType) root;
    	EnterpriseBeansType enterpriseBeansType = ejbJar.getEnterpriseBeans();
    	if (enterpriseBeansType != null) {
        	List ejbList = enterpriseBeansType.getSessionOrEntityOrMessageDriven();
        	// Beans are checked in list order, so the exception from the first failing bean is the
        	// one thrown.
        	for (int i = 0; i < ejbList.size(); i++) {
        		Object obj = ejbList.get(i);
        		if (obj instanceof SessionBeanType) {
        			SessionBeanType sessionBeanType = (SessionBeanType) obj;
        			validateSessionBeanType(sessionBeanType);
        		} else if (obj instanceof MessageDrivenBeanType) {
        			MessageDrivenBeanType messageDrivenBeanType = (MessageDrivenBeanType) obj;
        			validateMessageDrivenBeanType(messageDrivenBeanType);
        		} else if (obj instanceof EntityBeanType) {
        			EntityBeanType entityBeanType = (EntityBeanType)obj;
        			validateEntityBeanType(entityBeanType, ejbList);
        		}
        	}
    	}
    }

    private void validateSessionBeanType(SessionBeanType sessionBeanType) throws JAXBException {}

    private void validateMessageDrivenBeanType(MessageDrivenBeanType messageDrivenBeanType) throws JAXBException {}

    private void validateEntityBeanType(EntityBeanType entityBeanType, List ejbList) throws JAXBException {
    	CmpVersionType cmpVersion = entityBeanType.getCmpVersion();

        // For a descriptor that declares the EJB 1.1 DTD in the inherited dtdUrl, an entity bean
        // with no cmp-version gets "1.x" written into the bound object. The checks below, and any
        // later reader, then treat it as CMP 1.x.
        if (dtdUrl != null && dtdUrl.equals("http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd") && cmpVersion == null) {
            cmpVersion = new ObjectFactory().createCmpVersionType();
            cmpVersion.setValue("1.x");
            entityBeanType.setCmpVersion(cmpVersion);
        }

    	// A CMP 1.x bean with at least one query element is rejected; an empty query list passes.
    	if (cmpVersion != null && cmpVersion.getValue().equalsIgnoreCase("1.x")) {
    		if (entityBeanType.getQuery() != null && entityBeanType.getQuery().size() > 0) {
    			throw new JAXBException("CMP 1.x does not support EJB-query language.");
    		}
    	}

		JavaIdentifierType targetAbstractSchemaName = entityBeanType.getAbstractSchemaName();
		// The match is case-insensitive. For a 2.x bean, a missing abstract-schema-name is an
		// error only when the bean declares queries; otherwise it is just logged at _9026_LEVEL.
		if (cmpVersion != null && cmpVersion.getValue().equalsIgnoreCase("2.x")) {
			if (targetAbstractSchemaName == null && entityBeanType.getQuery().size() != 0) {
				throw new JAXBException("The <abstract-schema-name> element was not specified for " + entityBeanType.getEjbName().getValue());
			}
			
			if (targetAbstractSchemaName == null) {
				if (logger.isLoggable(JeusMessage_EJB12._9026_LEVEL)) {
					logger.log(JeusMessage_EJB12._9026_LEVEL, JeusMessage_EJB12._9026, entityBeanType.getEjbName().getValue());
				}
			}
			else {
				// The name is compared against every other entity bean, whatever its CMP version,
				// and identity rather than equality excludes the bean itself. For example, if
				// beans A and B both use "Order", checking A finds B and throws with the text "B
				// and A".
				for (int i = 0; i < ejbList.size(); i++) {
					Object candidate = ejbList.get(i);
					if (candidate instanceof EntityBeanType && candidate != entityBeanType) {
						EntityBeanType bean = (EntityBeanType) candidate;
						JavaIdentifierType abstractSchemaName = bean.getAbstractSchemaName();
						if (abstractSchemaName != null && abstractSchemaName.getValue().equals(targetAbstractSchemaName.getValue())) {
							throw new JAXBException("The <abstract-schema-name> element must be unique in ejb-jar.xml: "
								+ bean.getEjbName().getValue() + " and " + entityBeanType.getEjbName().getValue()); 
						}
					}
				}
			}
		}
    }
}
