package jeus.external;

import java.util.Map;

import javax.naming.Context;

/**
 * ResourceBootstrapper provides following methods for external resource management.
 * JEUS invokes the below methods to manage the life-cycle of external resources.
 * Implement this interface if you want to use external resources.
 */
public interface ResourceBootstrapper {

    /**
     * Set external resource related properties to its own configuration.
     * @param properties resource configuration properties.
     * @throws InvalidPropertyException if a property is invalid.
     */
    void setProperties(Map properties) throws InvalidPropertyException;

    /**
     * Initialize external resource.
     * @param ctx Naming Context of jns to register resource.
     */
    void initResources(Context ctx);

    /**
     * Return resource related properties which configure resource.
     *
     * @return resource property informations.
     */
    ResourcePropertyInfo[] getPropertyInfo();

    /**
     * Change external resource related properties.
     * @param properties resource configuration properties.
     * @throws InvalidPropertyException if a property is invalid.
     */
    void modifyProperties(Map properties) throws InvalidPropertyException;

    /**
     * reconfig external resource.
     * @param ctx Naming Context of jns to register resource.
     */
    void reconfigResources(Context ctx);

    /**
     * Destroy external resource.
     * @param ctx Naming Context of jns to register resource.
     */
    void destroyResources(Context ctx);
}
