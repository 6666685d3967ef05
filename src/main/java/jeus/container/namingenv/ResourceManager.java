/*
 * Base for managers that keep resource information per environment entry name for one environment
 * ID, gathered separately from annotations and from deployment descriptors. Subclasses turn
 * descriptor or annotation objects into ResourceInfo and destroy resources. This class tracks
 * which source defined each name and lets a descriptor definition displace an annotation one.
 */
package jeus.container.namingenv;

import java.util.HashMap;
import java.util.Map;

import jeus.util.logging.JeusLogger;

public abstract class ResourceManager {
    protected final String NoTransaction = "NoTransaction";
    protected final String LocalTransaction = "LocalTransaction";
    protected final String XATransaction = "XATransaction";

    protected final String environmentID;

    /**
     * Keyed by env name; a later put for the same name replaces the earlier info.
     */
    protected Map<String, ResourceInfo> resourceInfoMapInAnnotation = new HashMap<String, ResourceInfo>();

    protected Map<String, ResourceInfo> resourceInfoMapInDescriptor = new HashMap<String, ResourceInfo>();

    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi.enc");

    public ResourceManager(String environmentID) {
        this.environmentID = environmentID;
    }

    public abstract ResourceInfo processDescriptor(Object descriptorObject) throws EnvironmentException;

    public abstract ResourceInfo processAnnotation(Object annotationObject) throws EnvironmentException;

    protected abstract void destroyResource(String envName);

    public void addResourceInfoFromAnnotation(String envName, ResourceInfo resourceInfo) {
        // The descriptor map is not checked here, so annotation info added after descriptor info
        // for the same name is kept alongside it; descriptor priority holds only when descriptors
        // are added last.
        resourceInfoMapInAnnotation.put(envName, resourceInfo);
    }

    public void addResourceInfoFromDescriptor(String envName, ResourceInfo resourceInfo) {
        resourceInfoMapInDescriptor.put(envName, resourceInfo);

        /*
         * If both DD and annotation processing generate resource info for specified env name, the DD has higher priority.
         * Therefore, just only keep the info from DD.
         */
        resourceInfoMapInAnnotation.remove(envName);
    }

    public void removeResourceInfo(String envName) {
        resourceInfoMapInAnnotation.remove(envName);
        resourceInfoMapInDescriptor.remove(envName);
    }

    public boolean isResourceDefinedInAnnotation(String envName) {
        return resourceInfoMapInAnnotation.containsKey(envName);
    }

    public boolean isResourceDefinedInDescriptor(String envName) {
        return resourceInfoMapInDescriptor.containsKey(envName);
    }

    public ResourceInfo getResourceInfoDefinedInAnnotation(String envName) {
        return resourceInfoMapInAnnotation.get(envName);
    }

    public void clearResource(String envName) {
        // The resource is destroyed before its info is removed, so destroyResource can still read
        // that info from the maps.
        destroyResource(envName);
        removeResourceInfo(envName);
    }
}
