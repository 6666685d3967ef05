/*
 * Collects the standard descriptor elements that declare one component's JNDI environment:
 * references, resource definitions, the component class name and its lifecycle callbacks. There
 * are no setters, so callers fill the public fields directly and readers use the getters. The
 * constructor assigns nothing, so every list starts as null rather than empty. Readers must
 * therefore treat a null list as "none declared".
 */
package jeus.container.namingenv;

import java.util.List;

import jeus.xml.binding.j2ee.AdministeredObjectType;
import jeus.xml.binding.j2ee.ConnectionFactoryResourceType;
import jeus.xml.binding.j2ee.DataSourceType;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.JmsConnectionFactoryType;
import jeus.xml.binding.j2ee.JmsDestinationType;
import jeus.xml.binding.j2ee.LifecycleCallbackType;
import jeus.xml.binding.j2ee.MailSessionType;
import jeus.xml.binding.j2ee.MessageDestinationRefType;
import jeus.xml.binding.j2ee.MessageDestinationType;
import jeus.xml.binding.j2ee.PersistenceContextRefType;
import jeus.xml.binding.j2ee.PersistenceUnitRefType;
import jeus.xml.binding.j2ee.ResourceEnvRefType;
import jeus.xml.binding.j2ee.ResourceRefType;
import jeus.xml.binding.j2ee.ServiceRefType;

public class JndiEnvironmentRefsGroup {

    /**
     * Plain env-entry declarations, each carrying its own name, type and value.
     */
    public List<EnvEntryType> simpleEnvEntryList;

    public List<EjbRefType> ejbRefList;

    public List<EjbLocalRefType> ejbLocalRefList;

    public List<ServiceRefType> serviceRefList;

    public List<ResourceRefType> resourceRefList;

    public List<ResourceEnvRefType> resourceEnvRefList;

    public List<MessageDestinationRefType> messageDestinationRefList;
    
    public List<PersistenceContextRefType> persistenceContextRefList;
    
    public List<PersistenceUnitRefType> persistenceUnitRefList;

    /**
     * Message destinations defined by the component itself, as opposed to the references to them
     * in messageDestinationRefList.
     */
    public List<MessageDestinationType> messageDestinationList;

    /**
     * Resource definitions start here: data sources, JMS factories and destinations, mail
     * sessions, connection factories and administered objects. Each entry describes a resource to
     * create, not a reference to an existing one.
     */
    public List<DataSourceType> dataSourceList;
    
    public List<JmsConnectionFactoryType> jmsConnectionFactoryList;
    
    public List<JmsDestinationType> jmsDestinationList;
    
    public List<MailSessionType> mailSessionList;
    
    public List<ConnectionFactoryResourceType> connectionFactoryList;
    
    public List<AdministeredObjectType> administeredObjectList;
    
    /**
     * Holds the name of the class these declarations belong to, kept as a plain string.
     */
    public String componentClassName;
    
    /**
     * Callbacks to run after injection and before destruction, stored in separate lists.
     */
    public List<LifecycleCallbackType> postConstructList;
    
    public List<LifecycleCallbackType> preDestroyList;
    
	/**
	 * Leaves every field null; nothing is allocated until a caller assigns it.
	 */
	public JndiEnvironmentRefsGroup() {
		
	}

	/**
	 * Returns the field itself, so it may be null and the caller shares the same list.
	 */
	public List<EnvEntryType> getSimpleEnvEntryList() {
		return simpleEnvEntryList;
	}
	
	public List<EjbRefType> getEjbRefList() {
		return ejbRefList;
	}

	public List<EjbLocalRefType> getEjbLocalRefList() {
	    return ejbLocalRefList; 
	}
	
	public List<ServiceRefType> getServiceRefList() {
	    return serviceRefList;
	}
	
	public List<ResourceRefType> getResourceRefList() {
	    return resourceRefList;
	}
	
	public List<ResourceEnvRefType> getResourceEnvRefList() {
	    return resourceEnvRefList;
	}
	
	public List<MessageDestinationRefType> getMessageDestinationRefList() {
	    return messageDestinationRefList;
	}
	
	
	public List<PersistenceContextRefType> getPersistenceContextRefList() {
        return persistenceContextRefList;
    }

    public List<PersistenceUnitRefType> getPersistenceUnitRefList() {
        return persistenceUnitRefList;
    }
    
    public List<MessageDestinationType> getMessageDestinationList() {
        return messageDestinationList;
    }
    
    public List<DataSourceType> getDataSourceList() {
        return dataSourceList;
    }
    
    public List<JmsConnectionFactoryType> getJmsConnectionFactoryList() {
        return jmsConnectionFactoryList;
    }
	
    public List<JmsDestinationType> getJmsDestinationList() {
        return jmsDestinationList;
    }
    
    public List<MailSessionType> getMailSessionList() {
        return mailSessionList;
    }
    
    /**
     * Reads connectionFactoryList even though the getter name ends in ResourceList.
     */
    public List<ConnectionFactoryResourceType> getConnectionFactoryResourceList() {
        return connectionFactoryList; 
    }
    
    public List<AdministeredObjectType> getAdministeredObjectList() {
        return administeredObjectList; 
    }
    
    public String getComponentClassName() {
        return componentClassName;
    }
    
    public List<LifecycleCallbackType> getPostConstructList() {
        return postConstructList;
    }
    
    public List<LifecycleCallbackType> getPreDestroyList() {
        return preDestroyList;
    }
}
