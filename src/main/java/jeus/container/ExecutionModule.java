/*
 * Declares what a deployed module answers for code running inside it: EJB, message destination and
 * managed bean JNDI names, persistence units, extended persistence contexts, the root archive,
 * port component links and its names and ID. ContainerExecutionContext.getExecutionModule fetches
 * the current implementation from the execution context.
 */
package jeus.container;

import jeus.deploy.archivist.AbstractArchive;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.persistence.container.PhysicalEntityManagerWrapper;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ServiceClientType;

public interface ExecutionModule {
    String getEJBJndiNameFrom(String uri, String optionalLinkName, Boolean stateful);

    String getMessageDestinationJndiNameWithLink(String optionalLinkName);

    PersistenceUnit lookupPersistenceUnit(String unitName) throws PersistenceUnitNotFoundException;

    /**
     * Unlike the one-argument form, this lookup declares no checked exception.
     */
    PersistenceUnit lookupPersistenceUnit(String unitName, String referencingUnitName);

    PhysicalEntityManagerWrapper getCurrentExtendedPersistenceContext(PersistenceUnit unit);

    AbstractArchive getDeploymentRootArchive();

    void processPortComponentlink(ServiceClientType serviceClient, ServiceRefType serviceRef);

    String getManagedBeanJndiName(String managedBeanClassName);

    String getApplicationName();

    String getModuleName();

    String getApplicationID();
}
