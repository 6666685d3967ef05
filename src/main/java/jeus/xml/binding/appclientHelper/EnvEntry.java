package jeus.xml.binding.appclientHelper;

/**
 * An environment entry of an application client: the name, the Java type and the value of an
 * env-entry of application-client.xml or of an env of jeus-client-dd.xml.
 */
public class EnvEntry {
    /**
     * Fields are fixed at construction. value stays a string, and nothing here converts it to
     * type.
     */
    private final String name;
    private final String type;
    private final String value;

    public EnvEntry(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
