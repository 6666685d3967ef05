package jeus.container.namingenv;

import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;

/**
 * What an administered-object definition (AdministeredObjectDefinition annotation or
 * administered-object element) says: the class and interface of the object, the resource adapter
 * that provides it and its properties.
 */
public class AdministeredObjectInfo implements ResourceInfo {

    static final long serialVersionUID = 81350375909102443L;

    /**
     * id, name and description have setters only; nothing in this class reads them back.
     */
    private String id;
    private String name;
    private String description;
    private String className;
    private String interfaceName;
    private String resourceAdapter;
    /**
     * Starts empty and is handed out as is; with no setter, callers add properties through
     * getProperties.
     */
    private List<ResourceConfigurationProperty> properties = new ArrayList<ResourceConfigurationProperty>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getResourceAdapter() {
        return resourceAdapter;
    }

    public void setResourceAdapter(String resourceAdapter) {
        this.resourceAdapter = resourceAdapter;
    }

    public List<ResourceConfigurationProperty> getProperties() {
        return properties;
    }
}
