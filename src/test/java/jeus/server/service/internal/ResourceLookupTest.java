package jeus.server.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;

import org.junit.jupiter.api.Test;

import jeus.jndi.JNSContext;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.security.base.Subject;
import jeus.server.TrialDomain;

/**
 * A URL of domain.xml's resources is bound in the running admin server's naming and looked up by a
 * client of it.
 */
class ResourceLookupTest {
	@Test
	void urlOfTheDomainIsLookedUpInTheRunningServer() throws Exception {
		try (TrialDomain domain = new TrialDomain()) {
			// The resource is added before the admin server starts, so the server reads it at
			// boot.
			domain.editDomainXml(xml -> xml.replace("</domain>", "<resources><url-source><url-entry><export-name>url/home</export-name>"
					+ "<url>http://www.example.com/</url></url-entry></url-source></resources></domain>"));
			assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));

			// a client of the server's naming, as InitialContext makes it for a user
			Hashtable<String, Object> env = new Hashtable<>();
			// The client reaches the admin server on loopback through its port and logs in with
			// the trial user's subject.
			env.put(Context.PROVIDER_URL, "127.0.0.1:" + domain.adminPort);
			env.put("jeus.jndi.jns.loginsubject", Subject.makeSubject(TrialDomain.USER, TrialDomain.PASSWORD));
			Context context = new JNSContext(JNDIClientFactory.getJNDIClient(env), env, "");
			try {
				assertEquals(new URL("http://www.example.com/"), context.lookup("url/home"));
			} finally {
				// Closed even when the lookup fails.
				context.close();
			}
		}
	}
}
