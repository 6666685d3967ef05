/*
 * Turns a mail-session definition into a MailSessionResource built from JavaMail-style properties.
 * The setters first record the individual fields and any extra properties. When getBindingObject
 * runs, it writes each non-empty field into the shared property map under its mail.* key. It then
 * adds the transport provider class under a key derived from the transport protocol.
 */
package jeus.container.namingenv;

import java.util.Hashtable;
import java.util.Map;

import jeus.jndi.objectfactory.MailSessionResource;

public class MailSessionRef extends DefinitionEnvRef {
    private String storeProtocol;
    private String transportProtocol;
    private String transportProtocolClass;
    private String host;
    private String user;
    private String password;
    private String from;
    /**
     * A Hashtable rejects null keys and values, so a null value passed through setProperties
     * throws. The map also keeps entries between getBindingObject calls.
     */
    private final Map<String, String> properties = new Hashtable<String, String>();

    public MailSessionRef(String name) {
        super(name);
    }

    public void setStoreProtocol(String storeProtocol) {
        this.storeProtocol = storeProtocol;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public void setTransportProtocolClass(String transportProtocolClass) {
        this.transportProtocolClass = transportProtocolClass;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setProperties(Map<String, String> properties) {
        // Merges into the existing map instead of replacing it, so entries added earlier stay
        // unless the same key is overwritten.
        this.properties.putAll(properties);
    }

    @Override
    public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {
        // Runs after any setProperties call, so a non-empty field overrides the same key. For
        // example, mail.host=a from setProperties followed by setHost("b") yields mail.host=b.
        if (storeProtocol != null && !storeProtocol.isEmpty()) {
            properties.put("mail.store.protocol", storeProtocol);
        }
        if (transportProtocol != null && !transportProtocol.isEmpty()) {
            properties.put("mail.transport.protocol", transportProtocol);
        }
        if (host != null && !host.isEmpty()) {
            properties.put("mail.host", host);
        }
        if (user != null && !user.isEmpty()) {
            properties.put("mail.user", user);
        }
        if (password != null && !password.isEmpty()) {
            properties.put("mail.password", password);
        }
        if (from != null && !from.isEmpty()) {
            properties.put("mail.from", from);
        }

        // transportProtocolClass is registered as the provider class of the transport protocol.
        String protocol = properties.get("mail.transport.protocol");
        if (transportProtocolClass != null && !transportProtocolClass.isEmpty()
                && protocol != null && !protocol.isEmpty()) {
            // For protocol "smtp", this stores the class under the key "mail.smtp.class"; without
            // a protocol, the class is ignored.
            properties.put("mail." + protocol + ".class", transportProtocolClass);
        }
        return new MailSessionResource(properties);
    }
}
