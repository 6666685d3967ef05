/*
 * Turns a web service client reference into a JNDI `Reference` whose factory class,
 * `jeus.webservices.ws4ee12.JaxWsServiceReferenceFactory`, is named by string. That factory builds
 * the service at lookup. `getBindingObject` finds the runtime `service-client` entry whose name
 * matches this reference. In server mode it lets the module process port-component links. It then
 * packs the archive URI, type, WSDL location, both descriptors, the declaring class, the handler
 * resolver and any feature settings as address entries. Setters and the `processHandler*` methods
 * must fill this state before binding.
 */
package jeus.container.namingenv;

import java.util.List;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.xml.ws.RespectBindingFeature;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.MTOMFeature;

import jeus.container.ExecutionModule;
import jeus.jndi.objectfactory.ObjectRefAddr;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.webservices.api.EWSProvider;
import jeus.xml.binding.j2ee.HandlerChainsType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.ServiceClientType;

public class ServiceRef extends EnvRef {
	/**
	 * May be null; it is then stored as a null `type` address.
	 */
	protected Class type;
	/**
	 * Its class name becomes the `Reference` class name, so it must be non-null by the time
	 * `getBindingObject` runs.
	 */
	private Class serviceClass;
	private String wsdlLocation;
	private Class declaringClass;

	/**
	 * Set by `processHandlerFile` or `processHandlerChains`; it stays null when no provider
	 * exists.
	 */
	private HandlerResolver handlerResolver;
	private ServiceRefType serviceStdDd;
	private AddressingFeature addressing;
	private MTOMFeature mtom;
	private RespectBindingFeature respectBinding;
	
	public ServiceRef(String name) {
		super(name);
	}

	public ServiceRef(String name, Class declaringClass, Class type, Class value, String wsdlLocation) {
		super(name);
		this.type = type;
		this.serviceClass = value;
		this.wsdlLocation = wsdlLocation;
		this.declaringClass = declaringClass;
	}
	
	@Override
	public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {
		
		JeusWebservicesClientDdType serviceRefMapping = context.getEnvironmentMapping().getServiceRefMapping();
		ServiceClientType serviceExtDd = null;
		
		if(serviceRefMapping != null) {
			List<ServiceClientType> serviceClient = serviceRefMapping.getServiceClient();
			for(ServiceClientType serviceClientType: serviceClient) {
				// Exact, untrimmed name comparison; the first match wins, and with no match the
				// extension descriptor is stored as null.
				if(serviceClientType.getServiceRefName().equals(name)) {
					serviceExtDd = serviceClientType;
					break;
				}
			}
		}

		Reference ref = new Reference(serviceClass.getName(),
				"jeus.webservices.ws4ee12.JaxWsServiceReferenceFactory", null);
		
		String archiveUri = context.getRootArchiveUri();
		
		// Port-component link processing happens only in server mode, with both descriptors.
		if(context.isServerMode()) {
			
			ExecutionModule module = context.getModule();
			module.processPortComponentlink(serviceExtDd, serviceStdDd);
		}
		
		ref.add(new StringRefAddr("archiveUri", archiveUri));
        ref.add(new StringRefAddr("type", type != null ? type.getName() : null));
		ref.add(new StringRefAddr("wsdlLocation", wsdlLocation));
		ref.add(new SerializableRefAddr("serviceStdDd", serviceStdDd));
		ref.add(new SerializableRefAddr("serviceExtDd", serviceExtDd));
		ref.add(new StringRefAddr("declaringClass", declaringClass != null ? declaringClass.getName() : null));
		ref.add(new ObjectRefAddr("handlerResolver", handlerResolver));
		// Each feature is recorded only when it was set, with booleans as the strings "true" or
		// "false". For example, a `Responses` value of `ALL` is stored as "ALL".
		if (addressing != null) {
			ref.add(new StringRefAddr("addressing.enabled", addressing.isEnabled() ? "true" : "false"));
			ref.add(new StringRefAddr("addressing.required", addressing.isRequired() ? "true" : "false"));
			ref.add(new StringRefAddr("addressing.Responses", addressing.getResponses().name()));
		}
		if (mtom != null) {
			ref.add(new StringRefAddr("mtom.enabled", mtom.isEnabled() ? "true" : "false"));
			// The threshold is written in decimal, so 1024 becomes "1024".
			ref.add(new StringRefAddr("mtom.threshold", Integer.toString(mtom.getThreshold(), 10)));
		}
		if (respectBinding != null) {
			ref.add(new StringRefAddr("respectBinding.enabled", respectBinding.isEnabled() ? "true" : "false"));
		}

		return ref;
	}

	public Class getType() {
		return type;
	}
	@Override
	public void setType(Class type) {
		this.type = type;
	}
	public Class getServiceClass() {
		return serviceClass;
	}
	public void setServiceClass(Class serviceClass) {
		this.serviceClass = serviceClass;
	}
	public void setWsdlLocation(String wsdlLocation) {
		this.wsdlLocation = wsdlLocation;
	}
	public void setServiceStdDd(ServiceRefType serviceStdDd) {
		this.serviceStdDd = serviceStdDd;
	}
	public void setAddressingFeature(AddressingFeature addressing) {
		this.addressing = addressing;
	}
	public void setMTOMFeature(MTOMFeature mtom) {
		this.mtom = mtom;
	}
	public void setRespectBindingFeature(RespectBindingFeature respectBinding) {
		this.respectBinding = respectBinding;
	}
	/**
	 * Replaces any resolver made earlier, so the last `processHandler*` call wins. When no
	 * provider exists, the resolver is left unchanged.
	 */
	public void processHandlerFile(String file, NamingEnvironment env) throws Exception {
		EWSProvider provider = EWSProvider.getProvider();
		if(provider != null) {
			handlerResolver = provider.createHandlerResolver(declaringClass, file, env);
		}
	}
	public void processHandlerChains(HandlerChainsType handlerChains, NamingEnvironment env) throws Exception {
		EWSProvider provider = EWSProvider.getProvider();
		if(provider != null) {
			handlerResolver = provider.createHandlerResolver(declaringClass, handlerChains, env);
		}
	}
}
