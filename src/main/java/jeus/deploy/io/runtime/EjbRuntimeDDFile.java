/*
 * Describes the EJB runtime descriptor jeus-ejb-dd.xml, found under META-INF by default or under a
 * directory the caller gives, and normalizes its object tree after parsing. postUnmarshal makes
 * sure module-info, the bean list and each bean's nested elements exist. It then fills schema
 * defaults while keeping the class-ftp-unit as it was. New descriptors go through the same path,
 * so code reading a descriptor gets these elements set rather than null. The module name is kept
 * for reporting and falls back to the current deployment context.
 */
package jeus.deploy.io.runtime;

import javax.xml.bind.JAXBException;

import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.management.j2ee.DeploymentContext;
import jeus.util.XmlUtils;
import jeus.xml.binding.jeusDD.BeanPoolType;
import jeus.xml.binding.jeusDD.BeanTimerServiceType;
import jeus.xml.binding.jeusDD.BeanlistType;
import jeus.xml.binding.jeusDD.ClassFtpUnitType;
import jeus.xml.binding.jeusDD.CmPersistenceOptimizeType;
import jeus.xml.binding.jeusDD.EjbModuleInfoType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.ObjectManagementType;
import jeus.xml.binding.jeusDD.PersistenceOptimizeType;
import jeus.xml.binding.jeusDD.SecurityInteropType;

public class EjbRuntimeDDFile extends ConfigurationDeploymentDescriptorFile {
	/**
	 * XSD File name of jeus-ejb-dd
	 */
	private static final String xsdFileName = "jeus-ejb-dd.xsd";

	@Override
    protected String getSchemaFileName() {
		return xsdFileName;
	}
	/**
	 * rootElement of jeus-ejb-dd
	 */
	public static final String rootElement = "jeus-ejb-dd";
	public static final String packageName = "jeus.xml.binding.jeusDD";
	
	/**
	 * Stays null until setModuleName is called; getModuleName then falls back to the deployment
	 * context.
	 */
	private String moduleName = null;
	/**
	 * contructor
	 */
	public EjbRuntimeDDFile() {
		super(packageName, "META-INF", "jeus-ejb-dd.xml");
	}

	/**
	 * descriptorHome replaces META-INF as the directory holding jeus-ejb-dd.xml.
	 */
	public EjbRuntimeDDFile(String descriptorHome) {
		super(packageName, descriptorHome, "jeus-ejb-dd.xml");
	}

	@Override
    public Object newDeploymentDescriptor() throws JAXBException {
		// An empty root is normalized exactly like a parsed one, so it already holds a module-info
		// and an empty bean list.
		JeusEjbDdType obj = jeusDDObjectFactory.createJeusEjbDdType();
		postUnmarshal(obj);
		return obj;
	}

	@Override
    public void postUnmarshal(Object root) throws JAXBException {
        JeusEjbDdType jeusEjbDd = (JeusEjbDdType) root;
        checkDeprecatedElements(jeusEjbDd);
        if(!jeusEjbDd.isSetModuleInfo()) {
            EjbModuleInfoType ejbModuleInfoType = jeusDDObjectFactory.createEjbModuleInfoType();
            jeusEjbDd.setModuleInfo(ejbModuleInfoType);
        }
        if(!jeusEjbDd.isSetBeanlist()){
            BeanlistType beanlistType = jeusDDObjectFactory.createBeanlistType();
            jeusEjbDd.setBeanlist(beanlistType);
        }
        // The bean list is present here because of the step above. Each bean gets any missing
        // nested element created empty, and existing ones are left untouched.
        for(JeusBeanType jeusBeanType : jeusEjbDd.getBeanlist().getJeusBean()){
            if(!jeusBeanType.isSetObjectManagement()){
                ObjectManagementType objectManagementType = jeusDDObjectFactory.createObjectManagementType();
                jeusBeanType.setObjectManagement(objectManagementType);
            }
            ObjectManagementType objectManagementType = jeusBeanType.getObjectManagement();
            if(!objectManagementType.isSetBeanPool()){
                BeanPoolType beanPoolType = jeusDDObjectFactory.createBeanPoolType();
                objectManagementType.setBeanPool(beanPoolType);
            }
            if (!objectManagementType.isSetConnectPool()) {
                // The connect pool uses the same BeanPoolType as the bean pool.
                BeanPoolType ConnectPoolType = jeusDDObjectFactory.createBeanPoolType();
                objectManagementType.setConnectPool(ConnectPoolType);
            }
            if(!jeusBeanType.isSetPersistenceOptimize()){
                PersistenceOptimizeType persistenceOptimizeType = jeusDDObjectFactory.createPersistenceOptimizeType();
                jeusBeanType.setPersistenceOptimize(persistenceOptimizeType);
            }
            if(!jeusBeanType.isSetSecurityInterop()){
                SecurityInteropType securityInteropType = jeusDDObjectFactory.createSecurityInteropType();
                jeusBeanType.setSecurityInterop(securityInteropType);
            }
            if(!jeusBeanType.isSetCmPersistenceOptimize()){
                CmPersistenceOptimizeType cmPersistenceOptimizeType = jeusDDObjectFactory.createCmPersistenceOptimizeType();
                jeusBeanType.setCmPersistenceOptimize(cmPersistenceOptimizeType);
            }
            if(!jeusBeanType.isSetTimerService()){
            	BeanTimerServiceType beanTimerService = jeusDDObjectFactory.createBeanTimerServiceType();
            	jeusBeanType.setTimerService(beanTimerService);
            }
        }
        
        // The class-ftp-unit is read before fillDefault and set back after it, so the root ends up
        // holding the same reference it had before fillDefault ran; a null stays null.
        ClassFtpUnitType userClassFtpUnitType = jeusEjbDd.getClassFtpUnit();
        XmlUtils.fillDefault(jeusEjbDd);
        jeusEjbDd.setClassFtpUnit(userClassFtpUnitType);
    }

    private void checkDeprecatedElements(JeusEjbDdType ejbDD){
        ejbDD.getModuleInfo();
        BeanlistType beanListType = ejbDD.getBeanlist();
        if (beanListType != null)
            beanListType.getJeusBean();
    }

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}
	
	public String getModuleName()
	{
		// Lookup order is the explicitly set name, then the module name of the current
		// DeploymentContext, then the fixed text "unknown module name" when there is no context.
		if(moduleName != null)
			return moduleName;
		else
		{
			DeploymentContext dc = DeploymentContext.currentContext();
			if(dc != null)
			{
				return dc.getModuleName();
			}
			else return "unknown module name";
		}
	}

}
