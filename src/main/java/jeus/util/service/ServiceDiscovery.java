package jeus.util.service;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The implementations of a service interface that the class path declares in
 * META-INF/services.
 */
public class ServiceDiscovery<S> {
	private final Class<S> service;

	public ServiceDiscovery(Class<S> service) {
		this.service = service;
	}

	public List<S> getServices() {
		// The context class loader comes first, so implementations only the application can see
		// are found; the service's own loader is the fallback.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = service.getClassLoader();
		List<S> list = new ArrayList<S>();
		for (S s : ServiceLoader.load(service, loader))
			list.add(s);
		return list;
	}
}
