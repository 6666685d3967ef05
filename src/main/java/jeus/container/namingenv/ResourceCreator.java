/*
 * Base for resource creators: a concrete creator is found by name through a FactoryFinder rooted
 * at a META-INF/services path, and then creates or removes resources for an environment ID.
 */
package jeus.container.namingenv;

import java.io.IOException;

import jeus.util.HostInfo;
import jeus.util.finder.FactoryFinder;

public abstract class ResourceCreator {
    private static FactoryFinder finder = new FactoryFinder("META-INF/services/jeus/container/namingenv/");

    public static ResourceCreator getResourceCreatorFactory(String name) throws EnvironmentException {
        try {
            return (ResourceCreator) finder.newInstance(name);
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException | IOException e) {
            // Every reflective or I/O lookup failure surfaces as an EnvironmentException wrapping
            // the cause.
            throw new EnvironmentException(e);
        }
    }

    public abstract void createResource(String environmentID, ResourceInfo resourceInfo) throws EnvironmentException;

    public abstract void removeResource(String environmentID);

    protected HostInfo getHostInfo() throws IOException {
        // Subclasses that need host information have to override this, since the default always
        // fails.
        throw new IOException("no host info");
    }
}
