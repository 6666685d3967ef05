package jeus.server.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import jeus.server.TrialDomain;

/**
 * A managed server started with -dasurl gets the domain's configuration from the running admin
 * server, here from another installation, as on another machine, before it starts.
 */
class ConfigurationDownloadTest {
	@Test
	void managedServerTakesTheAdminServersConfiguration() throws Exception {
		try (TrialDomain admin = new TrialDomain(); TrialDomain managed = new TrialDomain()) {
			assertEquals(0, admin.startAdmin(), admin.launchLog(TrialDomain.ADMIN));
			Path adminDomainXml = admin.config().resolve("domain.xml");
			Path managedDomainXml = managed.config().resolve("domain.xml");
			assertFalse(Files.readString(managedDomainXml).equals(Files.readString(adminDomainXml)));

			List<String> command = managed.java("jeus.launcher.LicensedLaunch$Managed", "-domain", TrialDomain.DOMAIN, "-server",
					TrialDomain.SERVER, "-u", TrialDomain.USER, "-p", TrialDomain.PASSWORD, "-dasurl",
					"127.0.0.1:" + admin.adminPort);
			// this installation's host is not the admin server's
			command.add(1, "-Djeus.net.localHost=127.0.0.2");
			File log = managed.home.resolve("launch-" + TrialDomain.SERVER + ".log").toFile();
			Process launcher = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
			assertTrue(launcher.waitFor(3, TimeUnit.MINUTES));
			assertEquals(0, launcher.exitValue(), managed.launchLog(TrialDomain.SERVER));
			assertEquals(Files.readString(adminDomainXml), Files.readString(managedDomainXml));
		}
	}
}
