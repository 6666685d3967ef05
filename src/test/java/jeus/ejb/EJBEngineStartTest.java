package jeus.ejb;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.Test;

import jeus.server.TrialDomain;

/**
 * A server whose descriptor uses the EJB engine starts, and gets its engine in its start behind the
 * engine's licence check (LicensedEJBEngine); a failed engine start would end the launcher with
 * the error line.
 */
class EJBEngineStartTest {
    @Test
    void serverStartsWithItsEjbEngine() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            domain.editDomainXml(xml -> xml.replaceFirst("<use-ejb-engine>false</use-ejb-engine>",
                    "<use-ejb-engine>true</use-ejb-engine>"));
            assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        }
    }
}
