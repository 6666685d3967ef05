package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jeus.util.JeusRuntimeException;
import jeus.server.admin.DomainAdminServer;
import jeus.util.console.ServerOptionParser;

/**
 * The start of a server: without a licence it stops at the licence check, before any option is
 * read or any domain is touched; the option parser reads the server's command line.
 */
class ServerStartTest {

    @Test
    void startRefusesWithoutLicence() {
        assertThrows(JeusRuntimeException.class,
                () -> Server.main(new String[] { "-domain", "d1", "-server", "ms1" }));
        assertThrows(JeusRuntimeException.class,
                () -> DomainAdminServer.main(new String[] { "-domain", "d1", "-server", "adminServer" }));
    }

    @Test
    void optionParserRefusesUnknownOptionsAndMissingValues() {
        assertThrows(IllegalArgumentException.class, () -> new ServerOptionParser().parse(new String[] { "-bogus" }));
        assertThrows(IllegalArgumentException.class, () -> new ServerOptionParser().parse(new String[] { "-server" }));
        assertThrows(IllegalArgumentException.class,
                () -> new ServerOptionParser().parse(new String[] { "-domain", "-server", "ms1" }));

        ServerOptionParser parser = new ServerOptionParser();
        parser.parse(new String[] { "-DOMAIN", "d1", "-Standby", "-verbose" });
        assertEquals("d1", parser.getDomainName());
        assertTrue(parser.isStandby());
        assertTrue(parser.isVerbose());
        assertFalse(parser.isStartForce());
        assertNull(parser.getServerName());
    }
}
