/*
 * Static lookups over the extension webservices descriptor: a service by its description name, a
 * port by port-component name across all services or within one service, and a new HttpPublishType
 * holding a server URL built through the JAXB ObjectFactory. Each lookup scans the lists in order
 * and returns the first match, or null.
 */
package jeus.xml.binding.webservicesHelper;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.jeusDD.HttpPublishType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

public class JeusWebservicesDDBindingHelper {

    public static ServiceType getService(JeusWebservicesDdType extDD, String wsDescName) {
        List serviceList = extDD.getService();
        for (Iterator it = serviceList.iterator(); it.hasNext();) {
            ServiceType service = (ServiceType) it.next();
            if (service.getWebserviceDescriptionName().equals(wsDescName)) {
                return service;
            }
        }
        return null;
    }


    /**
     * Ports are searched service by service, so when two services hold the same port-component
     * name, the port in the earlier service is returned.
     */
    public static PortType getPort(JeusWebservicesDdType extDD, String pcName) {
        List serviceList = extDD.getService();
        for (Iterator i = serviceList.iterator(); i.hasNext();) {
            ServiceType serviceDD = (ServiceType) i.next();
            List portList = serviceDD.getPort();
            for (Iterator j = portList.iterator(); j.hasNext();) {
                PortType portDD = (PortType) j.next();
                if (portDD.getPortComponentName().equals(pcName)) {
                    return portDD;
                }
            }
        }
        return null;
    }

    public static HttpPublishType createHttpPublish(String serverUrl) throws JAXBException {
        // A new factory is created on each call; the result carries only the server URL.
        ObjectFactory objFactory = new ObjectFactory();

        HttpPublishType publish = objFactory.createHttpPublishType();
        publish.setServerUrl(serverUrl);

        return publish;
    }

    /**
     * Searches only the ports of the given service, unlike the overload that scans every service.
     */
    public static PortType getPort(ServiceType service, String pcName) {
        List pcList = service.getPort();
        for (Iterator it = pcList.iterator(); it.hasNext();) {
            PortType port = (PortType) it.next();
            if (port.getPortComponentName().equals(pcName)) {
                return port;
            }
        }
        return null;
    }
}
