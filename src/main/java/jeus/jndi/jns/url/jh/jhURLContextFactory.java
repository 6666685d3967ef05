package jeus.jndi.jns.url.jh;

import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * jhURLContextFactory is a factory of Jeus Host URL.
 *
 */
public class jhURLContextFactory implements ObjectFactory {

	/**
	 * @see javax.naming.spi.ObjectFactory#getObjectInstance(Object, Name, Context, Hashtable)
	 */
	public Object getObjectInstance(Object urlInfo, Name name,
					Context nameCtx, Hashtable env) throws NamingException {
		
		// With no URL, the caller gets an unbound jhURLContext built from env.
		if (urlInfo == null) {
			return new jhURLContext(env);
		} else if (urlInfo instanceof String) {
			return getUsingURL((String)urlInfo, env);
		} else if (urlInfo instanceof String[]) {
			return getUsingURLs((String[])urlInfo, env);
		}else {
			// This branch throws ConfigurationException, where the java URL factory throws
			// IllegalArgumentException for the same case.
			throw new ConfigurationException(
			"jhURLContextFactory.getObjectInstance: argument must be an JEUS Host URL String or an array of them");
		}
	}

	/**
	 * Looks up the object named by the given JEUS HOST URL using the environment.
	 */
	private static Object getUsingURL(String url, Hashtable env)
		    throws NamingException {
	    jhURLContext urlCtx = new jhURLContext(env);
	    try {
	            // The context exists only for this lookup and is closed whether or not the lookup
	            // succeeds.
	            return urlCtx.lookup(url);
	    } finally {
	            urlCtx.close();
	    }
	}

	/**
	 * Looks up the first object found by an array of JEUS HOST URLs using the environment.
	 */
	private static Object getUsingURLs(String[] urls, Hashtable env)
		    throws NamingException {                                              

	    // This guard ensures ne is never null when it is thrown below.
	    if (urls.length == 0) {
		    throw new ConfigurationException("jhURLContextFactory: empty URL array");
	    }

	    jhURLContext urlCtx = new jhURLContext(env);
	    try {
		    NamingException ne = null;
		    // The first URL that resolves wins; if all of them fail, the exception from the last
		    // URL is thrown.
		    for (int i = 0; i < urls.length; i++) {
			    try {
			            return urlCtx.lookup(urls[i]);
			    } catch (NamingException e) {
			            ne = e;
			    }
		    }
		    throw ne;
	    } finally {
		    urlCtx.close();
	    }
	}
}
