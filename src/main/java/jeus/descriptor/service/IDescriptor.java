/*
 * The contract for a pluggable descriptor: getId supplies its key in DescriptorService, and the
 * validate and setup hooks for domain and server configuration can reject input with
 * DomainDescriptorException.
 */
package jeus.descriptor.service;

import jeus.descriptor.DomainDescriptorException;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

public interface IDescriptor {
    String getId();

    void validateDomainType(final DomainType domainType) throws DomainDescriptorException;

    void validateServerType(final ServerType serverType) throws DomainDescriptorException;
    
    void setupConfigurations(final DomainType domainType) throws DomainDescriptorException;

    void setupConfigurations(final ServerType serverType) throws DomainDescriptorException;
}
