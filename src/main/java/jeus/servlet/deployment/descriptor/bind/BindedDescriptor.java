/*
 * Empty marker interface; implementing it adds no methods to honour.
 */
package jeus.servlet.deployment.descriptor.bind;

public interface BindedDescriptor {}
