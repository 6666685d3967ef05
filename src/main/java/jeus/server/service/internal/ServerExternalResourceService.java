package jeus.server.service.internal;

import java.util.List;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.extresource.ExternalResourceDescriptor;

/**
 * Starts the external resources declared in this server's own configuration
 * (servers/server/external-resource), as ExternalResourceService starts the domain's.
 */
public class ServerExternalResourceService extends ExternalResourceService {
	private static final ServerExternalResourceService instance = new ServerExternalResourceService();

	public static ServerExternalResourceService getInstance() {
		return instance;
	}

	@Override
	List<ExternalResourceDescriptor> descriptors() {
		// The server's own list, not filtered by external-resource-refs. This instance keeps its
		// own started list, separate from the domain service's.
		return JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor().getExternalResources();
	}
}
