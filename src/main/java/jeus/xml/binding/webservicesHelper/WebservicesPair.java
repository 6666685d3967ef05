/*
 * Pairs the standard webservices descriptor with the extension descriptor, and with the web
 * application descriptor for web modules, and precomputes endpoint URL lookups. The constructor
 * runs init, which walks every standard port component, requires a port of the same name in the
 * extension descriptor, and works out its endpoint URL. EJB-linked ports take the extension port's
 * EJB endpoint URL, while servlet-linked ports take the first url-pattern of the matching servlet
 * mapping when a web app is present. The results fill three maps that the getters read, while the
 * other lookups search the descriptors again on each call. makeNewPair loads the descriptors from
 * a module's archives and builds a pair.
 */
package jeus.xml.binding.webservicesHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.EjbLinkType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.ServiceImplBeanType;
import jeus.xml.binding.j2ee.ServletLinkType;
import jeus.xml.binding.j2ee.ServletMappingType;
import jeus.xml.binding.j2ee.ServletType;
import jeus.xml.binding.j2ee.UrlPatternType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;
import jeus.xml.binding.jeusDD.WsdlPublishType;

public class WebservicesPair {
    private WebservicesType stdDD;
    private JeusWebservicesDdType extDD;
    /**
     * Keyed by endpoint URL; when several ports resolve to the same URL, the first one registered
     * is kept.
     */
    private HashMap<String, PortType> url2PortComponentType = new HashMap<String, PortType>();
    /**
     * Holds the first URL resolved for each port-component name.
     */
    private HashMap<String, String> pcName2UrlMap = new HashMap<String, String>();
    /**
     * Filled only for servlet-linked ports when a web app was supplied.
     */
    private HashMap<String, String> servletNameToUrlMap = new HashMap<String, String>();
    private WebAppType webApp;
    /**
     * Taken from the extension descriptor's EJB context path in init, or set later through
     * setContext; otherwise null.
     */
    private String context;

    protected final static JeusLogger logger = JeusLogger.getLogger("jeus.xml.binding.webservicesHelper");

    public WebservicesPair(WebservicesType std, JeusWebservicesDdType ext) {
        this.stdDD = std;
        this.extDD = ext;
        init();
    }

    public WebservicesPair(WebservicesType std, JeusWebservicesDdType ext, WebAppType webApp) {
        this.stdDD = std;
        this.extDD = ext;
        this.webApp = webApp;
        init();
    }

    private void init() {
        // With either descriptor missing, all maps stay empty and context stays null.
        if (stdDD == null || extDD == null) return;

        for (Iterator i = stdDD.getWebserviceDescription().iterator(); i.hasNext();) {
            WebserviceDescriptionType webservicesDescription = (WebserviceDescriptionType) i.next();
            for (Iterator j = webservicesDescription.getPortComponent().iterator(); j.hasNext();) {
                PortComponentType portComponent = (PortComponentType) j.next();
                PortType portCompDD = JeusWebservicesDDBindingHelper.getPort(extDD, portComponent.getPortComponentName().getValue());
                if (portCompDD == null) {
                    String portCompName = portComponent.getPortComponentName().getValue();
                    // A standard port component with no extension counterpart aborts construction.
                    throw new RuntimeException("Mismatched <port-component-name> : " + portCompName + ". The <port-component-name> of 'jeus-webservices-dd.xml' must match the <port-component-name> of 'webservice.xml'");
                }

                String endpointUrl = null;
                ServiceImplBeanType serviceImplBean = portComponent.getServiceImplBean();
                // An ejb-link takes priority; the servlet branch runs only when it is absent.
                if (serviceImplBean.getEjbLink() != null) {
                    endpointUrl = portCompDD.getEjbEndpointUrl();
                } else {
                    ServletLinkType servletLink = serviceImplBean.getServletLink();
                    // Without a web app, servlet-linked ports get no URL and are left out of every
                    // map.
                    if (this.webApp != null) {
                        //find servlet matched with servletLink
                        List<JAXBElement<?>> elements = webApp.getDescriptionAndDisplayNameAndIcon();
                        for (JAXBElement<?> element : elements) {
                            Object obj = element.getValue();
                            if (obj instanceof ServletType) {
                                ServletType servlet = (ServletType) obj;
                                String portServletName = servlet.getServletName().getValue();
                                if (servletLink.getValue().equals(portServletName)) {

                                    //find servlet-mapping
                                    ServletMappingType servletMapping = getServletMapping(webApp, portServletName);
                                    List urlPattern = servletMapping.getUrlPattern();
                                    endpointUrl = ((UrlPatternType) urlPattern.get(0)).getValue();
                                    this.servletNameToUrlMap.put(portServletName, endpointUrl);
                                }
                            }
                        }
                    }
                }
                if (endpointUrl != null) {
                    if (url2PortComponentType.get(endpointUrl) == null) {
                        url2PortComponentType.put(endpointUrl, portCompDD);
                    } else {
                        // The duplicate URL is only logged, and the port already stored for it is
                        // kept.
                        logger.finer("One <endpoint-url> is associated with several services. endpoint-url = [" + endpointUrl + "]");
                    }

                    // The key comes from the extension port, which was found by the standard name,
                    // so the two names agree.
                    String pcName = portCompDD.getPortComponentName();
                    if (pcName2UrlMap.get(pcName) == null) {
                        pcName2UrlMap.put(pcName, endpointUrl);
                    }
                }
            }
        }

        String ejbContextPath = extDD.getEjbContextPath();
        if (ejbContextPath != null) {
            this.context = ejbContextPath;
        }
    }

    /**
     * Returns null when no port component has that name.
     */
    public List getHandlers(String pcName) {
        PortComponentType pc = getPortComponent(pcName);
        if (pc != null) return pc.getHandler();
        else return null;
    }

    //wsDescName : webservice-description-name
    public WebserviceDescriptionType getWebserviceDescription(String wsDescName) {
        // Linear search in document order; the first description whose name equals wsDescName
        // wins.
        List descs = this.stdDD.getWebserviceDescription();

        for (Iterator i = descs.iterator(); i.hasNext();) {
            WebserviceDescriptionType desc = (WebserviceDescriptionType) i.next();
            String descName = desc.getWebserviceDescriptionName().getValue();
            if (descName.equals(wsDescName)) {
                return desc;
            }
        }
        return null;

    }

    //pcName : port-component-name
    public PortComponentType getPortComponent(String pcName) {
        List descs = this.stdDD.getWebserviceDescription();

        for (Iterator i = descs.iterator(); i.hasNext();) {
            WebserviceDescriptionType desc = (WebserviceDescriptionType) i.next();
            List pcs = desc.getPortComponent();
            for (Iterator j = pcs.iterator(); j.hasNext();) {
                PortComponentType pc = (PortComponentType) j.next();
                String name = pc.getPortComponentName().getValue();
                if (name.equals(pcName)) {
                    return pc;
                }
            }
        }
        return null;
    }


    public JeusWebservicesDdType getExtDD() {
        return extDD;
    }

    public WebservicesType getStdDD() {
        return stdDD;
    }

    public Set<String> getEndpoints() {
        // Returns the map's live key view, so it reflects the URLs gathered in init.
        return url2PortComponentType.keySet();
    }

    public PortType getServiceByEndpointURL(String endpointURL) {
        return url2PortComponentType.get(endpointURL);
    }

    //descName: webservice-description-name
    public WsdlPublishType getWsdlPublish(String descName) {
        // Null when the extension descriptor has no service with that description name.
        ServiceType serviceDD = JeusWebservicesDDBindingHelper.getService(extDD, descName);
        if (serviceDD == null) return null;
        WsdlPublishType wsdlPublish = serviceDD.getWsdlPublish();
        return wsdlPublish;
    }

     //descName: webservice-description-name
    public String getWsdlFile(String descName) {
        // Null when no standard description has that name.
        WebserviceDescriptionType wsDesc = getWebserviceDescription(descName);
        if (wsDesc == null) return null;
        return wsDesc.getWsdlFile().getValue();
    }

    //pcName: port-component-name
    public String getEndpointURLByPortComponentName(String pcName) {
        return pcName2UrlMap.get(pcName);
    }
    public String getEndpointUrlByServletName(String servletName) {
        return servletNameToUrlMap.get(servletName);
    }

    /**
     * Generated descriptors are looked up under the generation directory plus "__ws". A WAR reads
     * from WEB-INF and an EJB module from META-INF; in both, the extension descriptor comes from
     * the source archive when it holds one and from the generated directory otherwise. Any other
     * module type gives null.
     */
    public static WebservicesPair makeNewPair(ModuleDeployer moduleDeployer) throws IOException, JAXBException {
        AbstractArchive sourceArchive = moduleDeployer.getDeploymentRootArchive();
        AbstractArchive genDirArchive =
                FileArchiveFactory.createArchiveStatic(moduleDeployer.getGenerationDirectoryArchive().getArchiveUri() + File.separator + "__ws" + File.separator);
        WebservicesPair pair = null;

        // The WAR test uses the module type, while the EJB test uses the deployer's class.
        if (JeusModuleType.WAR == moduleDeployer.getModuleType()) {
            WebservicesType stdDD = (WebservicesType) (new WebservicesDeploymentDescriptorFile("WEB-INF")).getDeploymentDescriptor(sourceArchive);
            JeusWebservicesDdType extDD;
            if (sourceArchive.contains("WEB-INF" + File.separator + "jeus-webservices-dd.xml")) {
                extDD = (JeusWebservicesDdType) (new WebservicesRuntimeDDFile("WEB-INF")).getDeploymentDescriptor(sourceArchive);
            } else {
                extDD = (JeusWebservicesDdType) (new WebservicesRuntimeDDFile(null)).getDeploymentDescriptor(genDirArchive);
            }
            WebAppType webApp = (WebAppType) new WebDeploymentDescriptorFile().getDeploymentDescriptor(sourceArchive);
            pair = new WebservicesPair(stdDD, extDD, webApp);
        } else if (moduleDeployer instanceof EJBModuleDeployer) {
            WebservicesType stdDD = (WebservicesType) (new WebservicesDeploymentDescriptorFile("META-INF")).getDeploymentDescriptor(sourceArchive);
            JeusWebservicesDdType extDD;
            if (sourceArchive.contains("META-INF" + File.separator + "jeus-webservices-dd.xml")) {
                extDD = (JeusWebservicesDdType) (new WebservicesRuntimeDDFile("META-INF")).getDeploymentDescriptor(sourceArchive);
            } else {
                extDD = (JeusWebservicesDdType) (new WebservicesRuntimeDDFile(null)).getDeploymentDescriptor(genDirArchive);
            }
            pair = new WebservicesPair(stdDD, extDD);
        }

        return pair;
    }

    /**
     * Returns the live map, so changes made by the caller affect later lookups.
     */
    public HashMap getPcName2UrlMap() {
        return pcName2UrlMap;
    }

    public String getContext() {
        return context;
    }

    /**
     * Returns the first port component whose ejb-link equals ejbLinkName, in document order.
     */
    public String getPortComponentNameByEjbLinkName(String ejbLinkName) {
        List descs = this.stdDD.getWebserviceDescription();
        for (Iterator i = descs.iterator(); i.hasNext();) {
            WebserviceDescriptionType desc = (WebserviceDescriptionType) i.next();
            List pcs = desc.getPortComponent();
            for (Iterator j = pcs.iterator(); j.hasNext();) {
                PortComponentType pc = (PortComponentType) j.next();
                String pcName = pc.getPortComponentName().getValue();
                String linkName = pc.getServiceImplBean().getEjbLink().getValue();
                if (ejbLinkName.equals(linkName)) {
                    return pcName;
                }
            }
        }
        return null;
    }

    /**
     * If no port matches the WSDL port name, this throws as long as at least one description
     * exists; it returns null only when the standard descriptor has no descriptions.
     */
    public String getPortComponentNameByPortQName(QName portQName) {
        List descs = this.stdDD.getWebserviceDescription();
        for (Iterator i = descs.iterator(); i.hasNext();) {
            WebserviceDescriptionType desc = (WebserviceDescriptionType) i.next();
            List pcs = desc.getPortComponent();
            for (Iterator j = pcs.iterator(); j.hasNext();) {
                PortComponentType pc = (PortComponentType) j.next();
                String pcName = pc.getPortComponentName().getValue();
                QName qname = pc.getWsdlPort().getValue();
                if (portQName.equals(qname)) {
                    return pcName;
                }
            }
        }
        if(!descs.isEmpty()) {
            throw new IllegalStateException("NOT found the wsdl-port in 'webservices.xml' : " + portQName);
        }
        return null;
    }

    /**
     * Null when the port is not servlet-linked.
     */
    public String getServiceImplServletLinkName(String pcName) {
        PortComponentType pc = getPortComponent(pcName);
        ServletLinkType servletLink = pc.getServiceImplBean().getServletLink();
        if (servletLink != null)
            return servletLink.getValue();
        else
            return null;
    }

    public String getServiceImplEjbLinkName(String pcName) {
        PortComponentType pc = getPortComponent(pcName);
        EjbLinkType ejbLink = pc.getServiceImplBean().getEjbLink();
        if (ejbLink != null)
            return ejbLink.getValue();
        else
            return null;
    }

    public String getServiceEndpointInterfaceName(String pcName) {
        PortComponentType pc = getPortComponent(pcName);
        return pc.getServiceEndpointInterface().getValue();
    }


    /**
     * Reads the tie class from the extension port with that name, or returns null if no such port
     * exists.
     */
    public String getTieClassByPortComponentName(String pcName) {
        PortType port = JeusWebservicesDDBindingHelper.getPort(extDD, pcName);
        if (port != null) {
            return port.getTieClass();
        }

        return null;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public WebAppType getWebApp() {
        return webApp;
    }

    public HashMap<String, String> getServletNameToUrlMap() {
        return servletNameToUrlMap;
    }


    /**
     * Returns the first servlet mapping for servletName, or null when none exists.
     */
    public static ServletMappingType getServletMapping(WebAppType webStdDD, String servletName) {
        for (ServletMappingType entry : getServletMappings(webStdDD)) {
            String value = entry.getServletName().getValue();
            if (servletName.equals(value)) {
                return entry;
            }
        }
        return null;
    }
    
    private static List<ServletMappingType> getServletMappings(WebAppType webStdDD) {
        // The web-app content is one mixed JAXB list, so mappings are picked out by type.
        return BindingHelper.getSubList(webStdDD.getDescriptionAndDisplayNameAndIcon(), ServletMappingType.class);
    }
}
