/*
 * Builds a JMXMP connector after filling in defaults in a copy of the caller's environment,
 * leaving the caller's map untouched. Entries the caller already set are kept. Missing profile
 * settings, request timeout and check period come from fixed values or system properties. A
 * nonblocking synchronous message connection is created, and a security subject is resolved.
 */
package jeus.management.remote.protocol.jmxmp;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnection;
import javax.naming.Context;

import jeus.management.remote.generic.ClientSynchroMessageNonblockingConnectionImpl;
import jeus.management.remote.jeusmp.UnifiedTransportConnection;
import jeus.management.remote.jmxmp.JMXMPConnector;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.properties.JeusJMXProperties;

public class ClientProvider implements JMXConnectorProvider {
    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map environment) throws IOException  {
        // Hashtable rejects null keys and values, so a map holding any null entry makes this copy
        // throw NullPointerException.
        Hashtable<String,Object> _env=new Hashtable<String,Object>(environment);
        if (_env.get("jmx.remote.profiles")==null){
            _env.put("jmx.remote.profiles","JEUS/PLAIN");
        }
        if (_env.get("jmx.remote.profile.provider.pkgs")==null){
            _env.put("jmx.remote.profile.provider.pkgs", "jeus.management.remote.profile");
        }

        // The system property is only a fallback. It is copied only when the environment lacks a
        // timeout and the property exists, because Hashtable cannot store null.
        String requestWaitingTime = System.getProperty("jmx.remote.x.request.timeout");
        if (_env.get("jmx.remote.x.request.timeout") == null && requestWaitingTime != null) {
    			_env.put("jmx.remote.x.request.timeout", requestWaitingTime);
    		}
        if (_env.get("com.sun.jmx.remote.generic.synchro.client")==null) {
        	// Opens a transport connection to the URL's host, port and path only when the caller
        	// supplied no synchronous client connection of their own.
        	MessageConnection mc = new UnifiedTransportConnection(serviceURL.getHost(), serviceURL.getPort(), serviceURL.getURLPath(), JeusJMXProperties.CHECK_TIMEOUT, _env);
        	_env.put("com.sun.jmx.remote.generic.synchro.client", new ClientSynchroMessageNonblockingConnectionImpl(mc, _env));
    		}
        if (_env.get("jmx.remote.x.client.connection.check.period")==null) {
            if(System.getProperty("jmx.remote.x.client.connection.check.period") != null) {
            	_env.put("jmx.remote.x.client.connection.check.period", System.getProperty("jmx.remote.x.client.connection.check.period"));
            }
        }
        
        
        if (_env.get("jeus.subject")==null) {
            _env.put("jeus.subject", getSubject(_env));
        }

        return (new JMXMPConnector(serviceURL,_env));
    }

		/**
		 * Resolves the subject in this order: an existing subject entry; a two-element String
		 * array of user name and password in the credentials entry; the JNDI principal and
		 * credentials; and finally the security service's current subject. For example,
		 * {"admin","pw"} yields makeSubject("admin","pw"), while a three-element array falls
		 * through to the JNDI entries.
		 */
		private static Subject getSubject(Hashtable<String, Object> env) {
			Subject subject = (Subject) env.get("jeus.subject");
			if (subject != null) return subject;
			Object credentials = env.get(JMXConnector.CREDENTIALS);
			if (credentials != null && credentials instanceof String[]) {
					String[] userNameAndPassword = (String[]) credentials;
					if (userNameAndPassword.length == 2) {
						String userName = userNameAndPassword[0];
						String password = userNameAndPassword[1];
						return Subject.makeSubject(userName, password);
					}
			}
			
			String securityPrincipal = (String) env.get(Context.SECURITY_PRINCIPAL);
			String securityCredentials = (String) env.get(Context.SECURITY_CREDENTIALS);
			
			if (securityPrincipal != null) {
				return Subject.makeSubject(securityPrincipal, securityCredentials);
			} else {
				return SecurityCommonService.getCurrentSubject();
			}
		}

}
