/*
 * Eagerly built singleton that merges the default objects of every discovered
 * DefaultObjectProvider into one concurrent map for lookup by name.
 */
package jeus.jndi.service;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jeus.util.service.ServiceDiscovery;

public class DefaultObjectProviderService {

    private static final DefaultObjectProviderService instance = new DefaultObjectProviderService();

    private ConcurrentMap<String,Object> defaultObjects = new ConcurrentHashMap<String,Object>();
    
    public static DefaultObjectProviderService getInstance() {
        return instance;
    }

    private DefaultObjectProviderService() {
        ServiceDiscovery<DefaultObjectProvider> discovery = new ServiceDiscovery<DefaultObjectProvider>(DefaultObjectProvider.class);
        for (DefaultObjectProvider provider : discovery.getServices()) {
            // Providers are merged in discovery order, so a later provider's value replaces an
            // earlier one under the same name; ConcurrentHashMap rejects null keys and values.
            defaultObjects.putAll(provider.getDefaultObjects());
        }
    }

    public Object getDefaultObject(String name) {
        // Returns null for unknown names.
        return defaultObjects.get(name);
    }
}
