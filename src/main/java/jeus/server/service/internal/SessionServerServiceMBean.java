/*
 * Declares the management interface for the session server set up in domain.xml, combining the
 * JEUS service contract with StatisticsProvider.
 */
package jeus.server.service.internal;

import java.util.List;

import javax.management.Description;

import jeus.management.j2ee.StatisticsProvider;
import jeus.server.service.JEUSServiceMBean;

@Description("domain.xml에 설정한 SessionServer에 접근하는 MBean이다.")
public interface SessionServerServiceMBean extends JEUSServiceMBean, StatisticsProvider {
	@SuppressWarnings("UnusedDeclaration")
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "SessionServerService";

	@SuppressWarnings("UnusedDeclaration")
	String[] parentKeyMap = {"J2EEServer"};

	/**
	 * Returns a raw List, so the element type is not fixed by the signature.
	 */
	@Description("SessionServer module에 존재하는 client handler name list")
	List getHandlerNames();
}
