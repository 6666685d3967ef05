/*
 * Stateless session bean wrapper that adds web-service endpoint details. The endpoint interface
 * name is read from the session bean's service-endpoint element, while the implementation class
 * name is held separately and stays null until a caller sets it.
 */
package jeus.xml.binding.ejbHelper;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * this is container class for Session Bean.
 */
public class StatelessSessionBeanPair extends SessionBeanPair {
    public StatelessSessionBeanPair(String ejbName, SessionBeanType entityBean, JeusBeanType jeusBean,
                                    ModulePair modulePair) throws JAXBException {
        super(ejbName, entityBean, jeusBean, modulePair);
    }

    public String getServiceEndpointClassName() {
        // Returns null when the bean declares no service-endpoint.
        FullyQualifiedClassType className = sessionBean.getServiceEndpoint();
        if (className != null) {
            return className.getValue();
        } else {
            return null;
        }
    }

    public void setServiceEndpointImplClassName(String endpointImpl) {
        this.serviceEndpointImplClassName = endpointImpl;
    }

    public String getServiceEndpointImplClassName() {
        return this.serviceEndpointImplClassName;
    }

    private String serviceEndpointImplClassName;
}
