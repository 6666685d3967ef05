/*
 * Wraps a map of mail properties and publishes them as a Reference for MailSessionResourceFactory,
 * with one string address per map entry.
 */
package jeus.jndi.objectfactory;

import java.util.Map;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class MailSessionResource implements Referenceable {
    private Map<String, String> mailProperties;

    public MailSessionResource(Map<String,String> mailProperties) {
        this.mailProperties = mailProperties;
    }

    @Override
    public Reference getReference() throws NamingException {
        Reference ref = new Reference(MailSessionResource.class.getName(), MailSessionResourceFactory.class.getName(), null);
        int i = 0;
        // Address positions follow the map's iteration order, and each key becomes the address
        // type, so a factory must look addresses up by type rather than index.
        for (Map.Entry<String, String> entry : this.mailProperties.entrySet()) {
            ref.add(i, new StringRefAddr(entry.getKey(), entry.getValue()));
            i++;
        }
        return ref;
    }
}
