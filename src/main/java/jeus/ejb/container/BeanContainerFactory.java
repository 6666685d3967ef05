/*
 * Creates and deploys the container for one bean's metadata. The bean's EJB type picks one of six
 * container classes: for session beans the session type decides, and for entity beans the CMP flag
 * decides between a container-managed and a bean-managed entity container, both of which get the
 * bean-transaction map. Construction failures become deployment exceptions, postConstruct then
 * runs, and the container's status ends as DEPLOYED or DEPLOYMENT_FAILED.
 */
package jeus.ejb.container;

import java.util.Map;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBStatus;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.service.archive.ArchiveClassLoader;

public class BeanContainerFactory {
    static public BeanContainer createBeanContainer(BeanInfo beanInfo, 
            ArchiveClassLoader loader, String securityDomain, Map<String, Integer> beanTransactionInfo) throws EJBDeploymentException{
        AbstractContainer container = null;
        try {
            switch (beanInfo.getEJBType()) {
            case SESSION:
                SessionBeanInfo sessionInfo = (SessionBeanInfo)beanInfo;
                switch (sessionInfo.getSessionType()) {
                case STATEFUL:
                    container = new StatefulSessionContainer(sessionInfo, loader, securityDomain);
                    break;
                case STATELESS:
                    container = new StatelessSessionContainer(sessionInfo, loader, securityDomain);
                    break;
                case SINGLETON:
                    container = new SingletonSessionContainer(sessionInfo, loader, securityDomain);
                    break;
                default:
                        // An Error is not a ContainerException, so an unrecognised type escapes
                        // the catch below unwrapped and no status is set.
                        throw new Error("Unknown Session Type");
                }
                break;
            case ENTITY:
                EntityBeanInfo entityBeanInfo = (EntityBeanInfo)beanInfo;
                if(entityBeanInfo.isCMP()){
                    container = new CMEntityContainer(entityBeanInfo, beanTransactionInfo, loader, securityDomain);
                }else{
                    container = new BMEntityContainer(entityBeanInfo, beanTransactionInfo, loader, securityDomain);
                }
                break;
            case MESSAGE_DRIVEN:
                container = new MessageDrivenContainer((MessageDrivenBeanInfo)beanInfo, loader, securityDomain);
                break;
            default:
                throw new Error("Unknown EJB Type");
            }
        } catch (ContainerException e) {
            throw new EJBDeploymentException(e);
        }

        // The container is non-null here, since every branch above either assigns it or throws.
        try {
            container.postConstruct();
        } catch (EJBDeploymentException ex) {
            container.status.set(EJBStatus.DEPLOYMENT_FAILED);
            throw ex;
        } catch (Throwable t) {
            container.status.set(EJBStatus.DEPLOYMENT_FAILED);
            throw new EJBDeploymentException(t);
        }
        
        container.status.set(EJBStatus.DEPLOYED);

        return container;
	}
}
