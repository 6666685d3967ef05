package jeus.webservices.spi;

import jeus.ejb.EJB3Module;
import jeus.ejb.EJBDeploymentException;

/**
 *
 * EJBWebServiceDeployer processes web service deployment descriptors, service refs and web services of an EJB module.
 *
 */
public interface EJBWebServiceDeployer {
	/**
	 *
	 * @param ejbModule The module from which web service descriptor are processed.
	 * @throws EJBDeploymentException
	 */
	 void prepareServiceDescriptor(EJB3Module ejbModule) throws EJBDeploymentException;

	/**
	 *
	 * Prepares the service refs of the module.
	 *
     * @param ejbModule The module from which service refs are processed.
	 */
	void prepareServiceRefs(EJB3Module ejbModule) throws EJBDeploymentException;



    /**
     * Deploys the web services of the module.
	 * @param ejbModule The module from which web services are processed.
    *
    * @throws EJBDeploymentException
    */
	 void deploy(EJB3Module ejbModule) throws EJBDeploymentException;


    /**
     * Undeploys the web services of the module.
	 * @param ejbModule The module from which web services are processed.
    */
	void undeploy(EJB3Module ejbModule);
}
