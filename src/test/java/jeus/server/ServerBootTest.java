package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The admin server of the shipped home, started by its launcher behind the licence check, reaches
 * RUNNING on its base port; a managed server started against it gets its configuration from it and
 * reaches RUNNING too.
 */
class ServerBootTest {
    @Test
    void adminAndManagedServerStart() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            assertEquals(0, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        }
    }
}
