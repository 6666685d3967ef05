package jeus.server.service.internal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.jeusserver.CustomResourceDescriptor;
import jeus.xml.binding.jeusDD.ResourceRefsType;

/**
 * Binds the custom resources of the domain (resources/custom-resource) that this server names in
 * its custom-resource-refs: each is a Reference to its resource class, made by its factory class
 * (a javax.naming.spi.ObjectFactory) from its properties, one StringRefAddr each.
 */
public class CustomResourceService extends ResourceBindingService {
	private static final CustomResourceService instance = new CustomResourceService();

	public static CustomResourceService getInstance() {
		return instance;
	}

	@Override
	Map<String, Object> resources() {
		ResourceRefsType refs = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor().getServerType().getCustomResourceRefs();
		// With no custom-resource-refs, names stays null and nothing is bound.
		List<String> names = refs == null ? null : refs.getName();
		// A LinkedHashMap keeps the domain's order. A repeated export name replaces the earlier
		// entry.
		Map<String, Object> resources = new LinkedHashMap<String, Object>();
		for (CustomResourceDescriptor resource : domain().getCustomResources()) {
			// Resources of the domain that this server does not name are skipped.
			if (names == null || !names.contains(resource.getExportName()))
				continue;
			Reference reference = new Reference(resource.getResourceClassName(), resource.getFactoryClassName(), null);
			for (Map.Entry<String, String> property : resource.getProperties().entrySet()) {
				// Each property becomes one address, with the key as its type and the value as its
				// content.
				reference.add(new StringRefAddr(property.getKey(), property.getValue()));
			}
			resources.put(resource.getExportName(), reference);
		}
		return resources;
	}
}
