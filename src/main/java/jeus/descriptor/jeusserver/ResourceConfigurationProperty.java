package jeus.descriptor.jeusserver;

import java.io.Serializable;

import jeus.util.JeusException;

/**
 * One configuration property of a resource (a data source, a resource adapter or a connection
 * factory): its name, the Java type of its value, the value as text, and whether the value is
 * confidential and must not be shown. Properties are equal when their names are.
 */
public class ResourceConfigurationProperty implements Serializable {
    private static final long serialVersionUID = -2471185946281720397L;

    private String name;
    private String type;
    private String value;
    /**
     * Only hides the value in toString; equals and hashCode ignore it.
     */
    private boolean confidential;

    public ResourceConfigurationProperty() {
    }

    public ResourceConfigurationProperty(String name, String type, String value) {
        this(name, type, value, false);
    }

    public ResourceConfigurationProperty(String name, String type, String value, boolean confidential) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.confidential = confidential;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A property needs a name, and its value must be readable as its type when that is a number
     * or boolean type.
     */
    public void validate() throws JeusException {
        if (name == null || name.trim().length() == 0) {
            throw new JeusException("A configuration property has no name.");
        }
        // A missing value or type passes. So does any type not listed below, whatever its value.
        if (value == null || type == null) {
            return;
        }
        try {
            // Surrounding spaces are allowed, e.g. " 42 " passes as an int, though the stored
            // value keeps them.
            String v = value.trim();
            if (type.equals("java.lang.Integer") || type.equals("int")) {
                Integer.parseInt(v);
            } else if (type.equals("java.lang.Long") || type.equals("long")) {
                Long.parseLong(v);
            } else if (type.equals("java.lang.Short") || type.equals("short")) {
                // Range is checked too: "40000" fails as a short, and "200" fails as a byte.
                Short.parseShort(v);
            } else if (type.equals("java.lang.Byte") || type.equals("byte")) {
                Byte.parseByte(v);
            } else if (type.equals("java.lang.Double") || type.equals("double")) {
                // The floating-point parsers also accept forms such as "NaN", "1e3" and "1.0f".
                Double.parseDouble(v);
            } else if (type.equals("java.lang.Float") || type.equals("float")) {
                Float.parseFloat(v);
            } else if ((type.equals("java.lang.Boolean") || type.equals("boolean"))
                    && !v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
                // A bad boolean throws the same exception the number parsers throw, so one catch
                // reports every type. Case is ignored, so "TRUE" passes.
                throw new NumberFormatException(v);
            }
        } catch (NumberFormatException e) {
            throw new JeusException("The value of the property " + name + " is not a " + type + ": " + value, e);
        }
    }

    @Override
    public int hashCode() {
        // Only the name counts, so properties that differ only in type or value are equal, and a
        // set keeps just one of them.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceConfigurationProperty)) {
            return false;
        }
        String otherName = ((ResourceConfigurationProperty) obj).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public String toString() {
        return name + "(" + type + ")=" + (confidential ? "********" : value);
    }
}
