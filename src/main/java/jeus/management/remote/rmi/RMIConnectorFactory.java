package jeus.management.remote.rmi;

import java.util.Hashtable;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.management.remote.security.JeusSecurityClientHandler;
import jeus.security.base.Subject;

/**
 * JNDI object factory: resolving the reference yields a JMXConnector that is already connected.
 */
public class RMIConnectorFactory implements ObjectFactory {
  /**
   * Creates a JMXConnector connected to the service URL held in the given reference.
   *
   * @param obj Reference holding the service URL
   * @param name Name of the object
   * @param nameCtx Context of the name
   * @param environment Environment table to be used for the connection
   * @return Object JMXConnector instance created using the javax.management.remote.JMXConnectorFactory.connect method
   * @exception Exception
   */
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
    Reference ref = (Reference) obj;
    // The first address of the reference must hold the service URL as a String. Anything else
    // fails here.
    String urlString = (String) ref.get(0).getContent();
    JMXServiceURL url = new JMXServiceURL(urlString);
    // Copy, so the subject and credentials added below do not change the JNDI environment.
    Hashtable env = new Hashtable(environment);
    Subject s = (Subject) env.get("jeus.subject");
    if (s == null) {
      // putSubject also stores the subject under "jeus.subject" in env when it is non-null.
      s = JeusSecurityClientHandler.putSubject(env);
    }
    // The credentials carry the serialized subject, not a user name and password.
    env.put(JMXConnector.CREDENTIALS, s.serialize());
    return JMXConnectorFactory.connect(url, env);
  }
}
