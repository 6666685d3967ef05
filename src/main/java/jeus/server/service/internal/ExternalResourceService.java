package jeus.server.service.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.Context;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.extresource.ExternalResourceDescriptor;
import jeus.external.ResourceBootstrapper;
import jeus.server.JeusServerException;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.xml.binding.jeusDD.ResourceRefsType;

/**
 * Starts the external resources of the domain (resources/external-resource) that this server names
 * in its external-resource-refs: each class is a jeus.external.ResourceBootstrapper that takes the
 * resource's properties and registers its resources in this server's naming; it destroys them
 * when the service stops.
 */
public class ExternalResourceService extends ResourceBindingService {
	private static final ExternalResourceService instance = new ExternalResourceService();

	/**
	 * Bootstrappers whose initResources returned, in start order. Stop destroys only these.
	 */
	private final List<ResourceBootstrapper> started = new ArrayList<ResourceBootstrapper>();

	public static ExternalResourceService getInstance() {
		return instance;
	}

	/**
	 * The external resources this service starts.
	 */
	List<ExternalResourceDescriptor> descriptors() {
		ResourceRefsType refs = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor().getServerType().getExternalResourceRefs();
		List<ExternalResourceDescriptor> descriptors = new ArrayList<ExternalResourceDescriptor>();
		for (ExternalResourceDescriptor descriptor : domain().getExternalResources()) {
			// With no external-resource-refs nothing starts; domain resources the server does not
			// name are skipped.
			if (refs != null && refs.getName().contains(descriptor.getName()))
				descriptors.add(descriptor);
		}
		return descriptors;
	}

	/**
	 * A bootstrapper binds its own resources.
	 */
	@Override
	Map<String, Object> resources() {
		// Empty, so the inherited binding logic binds nothing for this service.
		return Collections.emptyMap();
	}

	@Override
	public synchronized void startService() throws JeusServerException {
		// Tracks the resource being started, so the failure message names it.
		String name = null;
		try {
			Context context = context();
			for (ExternalResourceDescriptor descriptor : descriptors()) {
				name = descriptor.getName();
				// The descriptor is validated before its class is loaded or instantiated.
				descriptor.validate();
				// The class is loaded by the root class loader and built with its no-argument
				// constructor. A class that is not a ResourceBootstrapper fails the cast and is
				// reported as a start failure.
				ResourceBootstrapper bootstrapper = (ResourceBootstrapper) RootClassLoaderHelper.loader
						.loadClass(descriptor.getClassName()).getDeclaredConstructor().newInstance();
				bootstrapper.setProperties(descriptor.getProperties());
				bootstrapper.initResources(context);
				// Added only after initResources succeeds. The first failure ends the loop, and
				// bootstrappers already started stay listed for stop.
				started.add(bootstrapper);
			}
		} catch (Exception e) {
			throw new JeusServerException(getServiceName() + " failed to start the external resource " + name, e);
		}
	}

	@Override
	public synchronized void stopService() {
		try {
			Context context = context();
			for (ResourceBootstrapper bootstrapper : started) {
				bootstrapper.destroyResources(context);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, getServiceName() + ": failed to destroy the external resources", e);
		}
		// Cleared even when destruction fails, so a later start begins empty.
		started.clear();
	}
}
