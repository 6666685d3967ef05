/*
 * Keeps one application's naming environments at three levels (application, module and component)
 * and links each lower level to its parent when it is registered. Entries are routed by the prefix
 * of their bind name: java:comp goes to the component's environment, and java:module goes to the
 * module the component was registered under. Anything else goes to the application environment. A
 * module should be added before its components, because a component's parent is looked up at the
 * moment the component is registered.
 */
package jeus.container.namingenv;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ApplicationNamingEnvManager {
    private final NamingEnvironment appNamingEnvironment;                    // java:app Namespace
    private ConcurrentMap<String, NamingEnvironment> moduleNamingEnvironments
            = new ConcurrentHashMap<String, NamingEnvironment>();
    private ConcurrentMap<String, NamingEnvironment> compNamingEnvironments
            = new ConcurrentHashMap<String, NamingEnvironment>();
    /**
     * Maps each component id to the module name it was registered with; java:module routing uses
     * this map.
     */
    private ConcurrentMap<String, String> compModuleNames
            = new ConcurrentHashMap<String, String>();

    public ApplicationNamingEnvManager(NamingEnvironment appNamingEnvironment) {
        this.appNamingEnvironment = appNamingEnvironment;
    }

    public NamingEnvironment getAppNamingEnvironment() {
        return appNamingEnvironment;
    }

    public void addModuleNamingEnvironment(String moduleName, NamingEnvironment moduleNamingEnvironment) {
        moduleNamingEnvironment.setParentNamingEnvironment(appNamingEnvironment);
        moduleNamingEnvironments.put(moduleName, moduleNamingEnvironment);
    }

    public NamingEnvironment getModuleNamingenvironment(String moduleName) {
        return moduleNamingEnvironments.get(moduleName);
    }

    public Collection<NamingEnvironment> getModuleNamingEnvironments() {
        return moduleNamingEnvironments.values();
    }

    public void addCompNamingEnvironment(String compId, NamingEnvironment compNamingEnvironment, String moduleName) {
        // If the module has not been added yet, the map returns null and null is passed as the
        // component's parent.
        NamingEnvironment moduleNamingenvironment = getModuleNamingenvironment(moduleName);
        compNamingEnvironment.setParentNamingEnvironment(moduleNamingenvironment);
        compNamingEnvironments.put(compId, compNamingEnvironment);
        compModuleNames.put(compId, moduleName);
    }

    public NamingEnvironment getCompNamingenvironment(String compId) {
        return compNamingEnvironments.get(compId);
    }

    public Collection<NamingEnvironment> getCompNamingEnvironments() {
        return compNamingEnvironments.values();
    }

    private NamingEnvironment getModuleNamingEnvironmentOfComp(String compId) {
        String moduleName = compModuleNames.get(compId);
        // For an id that was never registered as a component, the id itself is used as a module
        // name. This lets a module's own name stand in for compId.
        return moduleName == null ? moduleNamingEnvironments.get(compId) : moduleNamingEnvironments.get(moduleName);
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    public void addEntry(Class componentClass, EnvRef entry, String compId) {
        String bindName = entry.getBindName();
        // A java:comp entry whose compId has no registered environment is dropped without error;
        // the same holds for java:module below.
        if (bindName.startsWith("java:comp")) {
            NamingEnvironment compNamingEnvironment = compNamingEnvironments.get(compId);
            if (null != compNamingEnvironment) {
                compNamingEnvironment.addEntry(componentClass, entry);
            }
        } else if (bindName.startsWith("java:module")) {
            // The module is the one the component was registered under.
            NamingEnvironment moduleNamingEnvironment = getModuleNamingEnvironmentOfComp(compId);
            if (null != moduleNamingEnvironment) {
                moduleNamingEnvironment.addEntry(componentClass, entry);
            }
        } else {
            // This branch takes every other name, including java:app, java:global and names
            // without a java: prefix.
            appNamingEnvironment.addEntry(componentClass, entry);
        }
    }

    /**
     * Uses the same routing as addEntry; how an existing entry is detected is left to
     * NamingEnvironment.addEntryIfAbsent.
     */
    public void addEntryIfAbsent(EnvRef entry, String compId) {
        String bindName = entry.getBindName();
        if (bindName.startsWith("java:comp")) {
            NamingEnvironment compNamingEnvironment = compNamingEnvironments.get(compId);
            if (null != compNamingEnvironment) {
                compNamingEnvironment.addEntryIfAbsent(entry);
            }
        } else if (bindName.startsWith("java:module")) {
            NamingEnvironment moduleNamingEnvironment = getModuleNamingEnvironmentOfComp(compId);
            if (null != moduleNamingEnvironment) {
                moduleNamingEnvironment.addEntryIfAbsent(entry);
            }
        } else {
            appNamingEnvironment.addEntryIfAbsent(entry);
        }
    }

    /**
     * Uses the same routing again, but only for DataSourceRef entries, which are passed to
     * addEntryForcibly.
     */
    public void addEntryForcibly(DataSourceRef entry, String compId) {
        String bindName = entry.getBindName();
        if (bindName.startsWith("java:comp")) {
            NamingEnvironment compNamingEnvironment = compNamingEnvironments.get(compId);
            if (null != compNamingEnvironment) {
                compNamingEnvironment.addEntryForcibly(entry);
            }
        } else if (bindName.startsWith("java:module")) {
            NamingEnvironment moduleNamingEnvironment = getModuleNamingEnvironmentOfComp(compId);
            if (null != moduleNamingEnvironment) {
                moduleNamingEnvironment.addEntryForcibly(entry);
            }
        } else {
            appNamingEnvironment.addEntryForcibly(entry);
        }
    }
}
