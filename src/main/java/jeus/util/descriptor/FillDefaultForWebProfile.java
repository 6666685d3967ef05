package jeus.util.descriptor;

import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * The defaults of a web profile domain: its servers run the web engine and neither the EJB engine
 * nor the JMS engine.
 */
public class FillDefaultForWebProfile {
	public static void fillDefaultForDomain(DomainType domainType) {
		// Without a servers element, nothing is set.
		if (domainType.getServers() == null)
			return;
		// Every server is set, replacing any engine flags it already had.
		for (ServerType server : domainType.getServers().getServer()) {
			server.setUseWebEngine(Boolean.TRUE);
			server.setUseEjbEngine(Boolean.FALSE);
			server.setUseJmsEngine(Boolean.FALSE);
		}
	}
}
