package jeus.container.namingenv;

import java.util.HashMap;
import java.util.Map;

import jeus.container.ExecutionModule;
import jeus.container.managedbean.ManagedBeanManager;

/**
 * Class has the execution environment information such as current 
 * module, reference mapping.
 */
public class EnvironmentContext {
    private ManagedBeanManager managedBeanManager;
    /**
     * Free-form per-deployment data keyed by string; a null value still counts as present for
     * contains.
     */
    protected Map<String, Object> context = new HashMap<String, Object>(4);
    protected ExecutionModule module; // current module
    protected JndiEnvironmentMappingGroup environmentMapping; // mapping group
    protected String rootArchiveUri;
    protected boolean clientMode; // if true, means client

    /**
     * The constructor for a client mode environment context.
     * @param mapping client side mapping information.
     */
    public EnvironmentContext (JndiEnvironmentMappingGroup mapping) {
        // The client constructor sets clientMode, so module and rootArchiveUri stay null and
        // isServerMode returns false.
        assert(mapping != null);
        this.environmentMapping = mapping;
        this.clientMode = true;
    }

    /**
     * The constructor for a server mode environment context.
     * @param module server side module information.
     * @param mapping server side mapping information.
     */
    public EnvironmentContext (ExecutionModule module, JndiEnvironmentMappingGroup mapping) {
        // Server mode needs a module, because the constructor reads the root archive URI from it.
        assert(module != null);
        assert(mapping != null);

        this.module = module;
        this.environmentMapping = mapping;
        this.rootArchiveUri = module.getDeploymentRootArchive().getArchiveUri();
    }

    /**
     * Returns true if the context contains key.
     * @param key key in context.
     * @return boolean check value.
     */
    public boolean contains (String key) {
        return context.containsKey(key);
    }

    /**
     * Returns context data by key.
     * @param key key in context.
     * @return context data.
     */
    public Object getContextData(String key) {
        return context.get(key);
    }

    /**
     * Sets context data by key.
     * @param key key in context.
     * @param value context data.
     */
    public void setContextData (String key, Object value) {
        context.put(key, value);
    }

    /**
     * Returns current module.
     * @return module.
     */
    public ExecutionModule getModule() {
        return module;
    }

    /**
     * Gets the mapping information.
     * @return mapping information.
     */
    public JndiEnvironmentMappingGroup getEnvironmentMapping () {
        return environmentMapping;
    }

    /**
     * Returns true if sever mode. otherwise, it is client side.
     * @return server mode.
     */
    public boolean isServerMode() {
        return !clientMode;
    }

    public void setManagedBeanManager(ManagedBeanManager managedBanManaber) {
        this.managedBeanManager = managedBanManaber;
    }

    public ManagedBeanManager getManagedBeanManager() {
        return managedBeanManager;
    }
    
    public String getRootArchiveUri() {
        return rootArchiveUri;
    }
    
	public void setRootArchiveUri(String rootArchiveUri) {
		this.rootArchiveUri = rootArchiveUri;
	}
}
