/*
 * Builds a map keyed by id from the IDescriptor implementations that ServiceDiscovery finds at
 * construction. Each validate and setup call is then sent to every registered descriptor. A
 * broadcast stops at the first descriptor that throws, so later ones do not run. ConcurrentHashMap
 * defines no iteration order, so no descriptor is guaranteed to run before another.
 */
package jeus.descriptor.service;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jeus.descriptor.DomainDescriptorException;
import jeus.util.service.ServiceDiscovery;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

public class DescriptorService {
    private ConcurrentMap<String, IDescriptor> descriptors = new ConcurrentHashMap<String, IDescriptor>();

    public DescriptorService() {
        ServiceDiscovery<IDescriptor> discovery = new ServiceDiscovery<IDescriptor>(IDescriptor.class);

        for (IDescriptor descriptor : discovery.getServices()) {
            // When two discovered descriptors share an id, put replaces the earlier one, so only
            // the last one found with that id is kept.
            descriptors.put(descriptor.getId(), descriptor);
        }
    }

    public void validateDomainType(final DomainType domainType) throws DomainDescriptorException {
        Collection<IDescriptor> collection = descriptors.values();
        for (IDescriptor descriptor : collection) {
            descriptor.validateDomainType(domainType);
        }
    }

    public void validateServerType(final ServerType serverType) throws DomainDescriptorException {
        Collection<IDescriptor> collection = descriptors.values();
        for (IDescriptor descriptor : collection) {
            descriptor.validateServerType(serverType);
        }
    }

    public void setupConfigurations(final DomainType domainType) throws DomainDescriptorException {
        Collection<IDescriptor> collection = descriptors.values();
        for (IDescriptor descriptor : collection) {
            descriptor.setupConfigurations(domainType);
        }
    }
    
    public void setupConfigurations(final ServerType serverType) throws DomainDescriptorException {
        Collection<IDescriptor> collection = descriptors.values();
        for (IDescriptor descriptor : collection) {
            descriptor.setupConfigurations(serverType);
        }
    }

    /**
     * Returns null when no descriptor has the given id.
     */
    public IDescriptor getDescriptor(String id) {
        return descriptors.get(id);
    }
    
    /**
     * Class.cast returns null for an unknown id and throws ClassCastException when the registered
     * descriptor is not of the requested type.
     */
    public <T> T getDescriptor(String id, Class<T> clazz) {
        return clazz.cast(descriptors.get(id));
    }
}
