package jeus.container.resource;

import java.util.Properties;

import javax.annotation.Resource;

import jeus.jndi.jns.common.PropertyLinkRef;

/**
 * Carries the sharing scope and the authentication type of a resource reference (res-sharing-scope
 * and res-auth, or the Resource annotation) from the link bound in the environment to the factory
 * that makes the resource.
 */
public class ResourceRefHelper {

    /** Authentication of a resource reference that names none. */
    public static final Resource.AuthenticationType DEFAULT_AUTH_TYPE = Resource.AuthenticationType.CONTAINER;

    /**
     * createPropertyLinkRef writes these keys and the fetch methods read them, so both sides must
     * use the same text.
     */
    private static final String SHAREABLE_PROPERTY = "shareable";

    private static final String AUTH_TYPE_PROPERTY = "res-auth";

    private ResourceRefHelper() {
    }

    /**
     * A link to the resource's JNDI name that carries the sharing scope and the authentication
     * type of the reference.
     */
    public static PropertyLinkRef createPropertyLinkRef(String jndiName, boolean shareable,
                                                        Resource.AuthenticationType authType) {
        Properties properties = new Properties();
        properties.setProperty(SHAREABLE_PROPERTY, String.valueOf(shareable));
        // A null type is stored as the default, so links made here always carry a value. name()
        // writes the exact text that valueOf in fetchAppAuth expects.
        properties.setProperty(AUTH_TYPE_PROPERTY, (authType == null ? DEFAULT_AUTH_TYPE : authType).name());
        return new PropertyLinkRef(jndiName, properties);
    }

    /**
     * @return the sharing scope the properties carry; shareable when they carry none
     */
    public static boolean fetchShareable(Properties properties) {
        if (properties == null) {
            return true;
        }
        String value = properties.getProperty(SHAREABLE_PROPERTY);
        // A missing value means shareable. Any text other than "true", in any case, means
        // unshareable.
        return value == null || Boolean.parseBoolean(value);
    }

    /**
     * @return the authentication type the properties carry; {@link #DEFAULT_AUTH_TYPE} when they
     *         carry none
     */
    public static Resource.AuthenticationType fetchAppAuth(Properties properties) {
        String value = properties == null ? null : properties.getProperty(AUTH_TYPE_PROPERTY);
        if (value == null) {
            return DEFAULT_AUTH_TYPE;
        }
        // Text that is not the name of a constant throws IllegalArgumentException.
        return Resource.AuthenticationType.valueOf(value);
    }
}
