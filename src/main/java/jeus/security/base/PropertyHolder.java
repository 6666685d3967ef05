package jeus.security.base;

/**
 * Something that is configured by name and value properties, such as a service or a credential
 * factory.
 */
public interface PropertyHolder {

    Object setProperty(String key, String value);

    /**
     * Values are set and read back as text.
     */
    String getProperty(String key);
}
