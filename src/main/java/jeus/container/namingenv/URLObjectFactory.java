package jeus.container.namingenv;

import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a new URL object for each lookup of an unshareable URL resource reference. The reference
 * holds the URL text under the address type "url".
 */
public class URLObjectFactory implements ObjectFactory {

    public Object getObjectInstance(Object object, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        // Returning null tells the naming manager that this factory cannot make the object.
        if (!(object instanceof Reference)) {
            return null;
        }
        RefAddr addr = ((Reference) object).get("url");
        if (addr == null) {
            return null;
        }
        // The content must be a String. URL text that cannot be parsed throws
        // MalformedURLException out of the lookup.
        return new URL((String) addr.getContent());
    }
}
