/*
 * Mutable bean describing one configuration property by name, description and default value, with
 * nested child properties so that descriptions can form a tree.
 */
package jeus.external;

/**
 * ResourcePropertyInfo provides properties to configure external resources.
 * It is used by ResourceBootstrapper#getPropertyInfo().
 */
public class ResourcePropertyInfo {
    private String name;
    /**
     * Child descriptors nest under this property; the setter stores the given array and the getter
     * returns that same array, with no copy.
     */
    private ResourcePropertyInfo[] children;
    private String description;
    /**
     * Every field starts null until its setter is called, and no setter checks or defaults its
     * value.
     */
    private String defaultVale;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourcePropertyInfo[] getChildren() {
        return children;
    }

    public void setChildren(ResourcePropertyInfo[] children) {
        this.children = children;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultVale() {
        return defaultVale;
    }

    public void setDefaultVale(String defaultVale) {
        this.defaultVale = defaultVale;
    }
}
