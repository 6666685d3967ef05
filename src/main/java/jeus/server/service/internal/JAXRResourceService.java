package jeus.server.service.internal;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.xml.registry.ConnectionFactory;

import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.JaxrEntryType;

/**
 * Binds a JAXR connection factory under each export name of the domain's resources/jaxr-source;
 * a lookup makes the factory of the registry provider that javax.xml.registry.ConnectionFactory
 * finds.
 */
public class JAXRResourceService extends ResourceBindingService {
	private static final JAXRResourceService instance = new JAXRResourceService();

	public static JAXRResourceService getInstance() {
		return instance;
	}

	@Override
	Map<String, Object> resources() {
		Map<String, Object> resources = new LinkedHashMap<String, Object>();
		DomainType domainType = domain().getDomainType();
		// With no resources or no jaxr-source section, nothing is bound.
		if (domainType.isSetResources() && domainType.getResources().isSetJaxrSource()) {
			for (JaxrEntryType entry : domainType.getResources().getJaxrSource().getJaxrEntry()) {
				// Every entry gets the same address-less reference; only the export name differs.
				resources.put(entry.getExportName(),
						new Reference(ConnectionFactory.class.getName(), ConnectionFactoryMaker.class.getName(), null));
			}
		}
		return resources;
	}

	/**
	 * The object factory of the bound references.
	 */
	public static class ConnectionFactoryMaker implements ObjectFactory {
		public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
			// Each lookup returns a new factory, and all arguments are ignored.
			return ConnectionFactory.newInstance();
		}
	}
}
