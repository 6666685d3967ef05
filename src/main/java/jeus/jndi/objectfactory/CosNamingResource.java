/*
 * Holds an IIOP name server address and an export name, and turns them into a JNDI Reference that
 * CosNamingResourceFactory reads back by position.
 */
package jeus.jndi.objectfactory;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
 * class having IIOP-Url and name that could be found in NameServer. 
 *
 */
public class CosNamingResource implements Referenceable {
    private String url;
    private String name;
    
    /**
     * Constructor CosNamingResource sets parameters..
     */
    public CosNamingResource(String _url, String _name) {
	url = _url;
	name = _name;
    }
    
    public Reference getReference() throws NamingException {
	Reference ref =
	    new Reference("jeus.jndi.objectfactory.CosNamingResource",
			  "jeus.jndi.objectfactory.CosNamingResourceFactory",
			  null);
	// Position matters: the factory reads ref.get(0) as the server address and ref.get(1) as the
	// export name.
	ref.add(0, new StringRefAddr("URL", url));
	ref.add(1, new StringRefAddr("NAME", name));
	return ref;
    }
}
