/*
 * Acts as a JNDI ObjectFactory that turns a Reference into a live JMX connector. It reads
 * protocol, port, path, timeout and host from address positions 0, 2, 3, 4 and 5. It builds a
 * JMXServiceURL from them and connects with the protocol provider package set. While connecting,
 * the system property jeus.server.checktmout holds the reference's timeout; afterwards the earlier
 * value is put back or the property is cleared.
 */
package jeus.management.remote.jeusmp;

import java.util.Hashtable;

import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class JeusmpConnectorFactory implements ObjectFactory {
  @Override
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
    Reference ref = (Reference)obj;
    String protocol = (String)ref.get(0).getContent();
    String host = (String)ref.get(5).getContent();
    // A non-numeric port or timeout string throws NumberFormatException before any property is
    // changed.
    int port = Integer.parseInt((String)ref.get(2).getContent());
    String urlPath = (String)ref.get(3).getContent();
    int checktmout = Integer.parseInt((String)ref.get(4).getContent());
    
    String checktmoutSystemProp = System.getProperty("jeus.server.checktmout");
    // -1 marks that the property was absent, so the finally block knows to clear it.
    int oldchecktmout = -1;
    if (checktmoutSystemProp != null)
      oldchecktmout = Integer.parseInt(checktmoutSystemProp);
    
    try {
      // Temporary change jeus.server.checktmout during jndi lookup
      System.setProperty("jeus.server.checktmout", String.valueOf(checktmout));
      JMXServiceURL url = new JMXServiceURL(protocol, host, port, urlPath);
      // Writes into the caller's environment table, so the entry remains after this method
      // returns.
      environment.put("jmx.remote.protocol.provider.pkgs", "jeus.management.remote.protocol");
      
      return JMXConnectorFactory.connect(url, environment);
    } finally {
      if (oldchecktmout != -1) {
        System.setProperty("jeus.server.checktmout", String.valueOf(oldchecktmout));
      } else if (checktmoutSystemProp == null) {
        System.clearProperty("jeus.server.checktmout");
      }
    }
  }
}
