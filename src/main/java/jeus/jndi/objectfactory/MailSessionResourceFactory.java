package jeus.jndi.objectfactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * ObjectFactory that makes a mail Session from the properties a MailSessionResource stored in its
 * Reference, one StringRefAddr for each property.
 */
public class MailSessionResourceFactory implements ObjectFactory {

    /**
     * Returns null for anything but a Reference, which tells the naming manager that this factory
     * cannot make the object.
     */
    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {
        if (!(obj instanceof Reference)) {
            return null;
        }
        Reference ref = (Reference) obj;
        Properties mailProperties = new Properties();
        Enumeration<RefAddr> addrs = ref.getAll();
        while (addrs.hasMoreElements()) {
            RefAddr addr = addrs.nextElement();
            // Properties cannot hold null values, so addresses without content are left out. A
            // later address of the same type replaces an earlier one.
            if (addr.getContent() != null) {
                mailProperties.put(addr.getType(), addr.getContent());
            }
        }
        return Session.getInstance(mailProperties);
    }
}
