package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.jndi.JNSContextFactory;
import jeus.management.RemoteMBeanServerFactory;
import jeus.schedule.ScheduleController;
import jeus.schedule.ScheduleListener;
import jeus.schedule.Scheduler;
import jeus.util.UserLogger;
import jeus.util.cnet.classftp.Handler;
import jeus.util.logging.JeusLogger;

/**
 * The services of the running admin server of the shipped home, with class-ftp on, a job in the
 * scheduler of domain.xml and a user-logging: ClassFTP refuses the server's files outside the
 * archives its codebases name, the job runs on its period and writes to the user log, a remote
 * client registers and cancels a job (also while the server collects garbage),
 * J2EEServer reads the server log back and the log service names the user log's handler.
 */
class ServerServicesTest {
    /** The job of the scheduler in domain.xml. The user log of domain.xml is unbuffered. */
    public static class UserLogJob implements ScheduleListener {
        public void onTime() {
            JeusLogger.getLogger(UserLogger.USER_LOGGER_NAME).info("user log job ran");
        }
    }

    /** The job a remote client registers. */
    public static class RemoteJob implements ScheduleListener {
        public void onTime() {
            JeusLogger.getLogger(UserLogger.USER_LOGGER_NAME).info("remote job ran");
        }
    }

    /** A job that keeps the server collecting garbage. */
    public static class CollectJob implements ScheduleListener {
        public void onTime() {
            System.gc();
        }
    }

    private static TrialDomain domain;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain();
        domain.editDomainXml(xml -> xml.replace("<name>adminServer</name>", "<name>adminServer</name>\n<class-ftp>true</class-ftp>\n"
                + "<scheduler><job-list><job><name>userLog</name><class-name>" + UserLogJob.class.getName()
                + "</class-name><interval><millisecond>200</millisecond></interval></job></job-list></scheduler>\n"
                + "<user-logging><handler><file-handler><name>userFile</name><buffer-size>0</buffer-size></file-handler></handler></user-logging>"));
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
    }

    @AfterAll
    static void stop() {
        if (domain != null)
            domain.close();
    }

    private URL classFtp(Path file) throws IOException {
        return new URL(null, "classftp://localhost:" + (domain.adminPort + 3) + "/app" + file.toAbsolutePath(), new Handler());
    }

    @Test
    void classFtpRefusesAFileOutsideTheCodebasesAndAMissingOne() throws Exception {
        Path file = domain.config().resolve("domain.xml");
        assertTrue(Files.isReadable(file));
        IOException outside = assertThrows(IOException.class, () -> classFtp(file).openStream());
        assertTrue(outside.getMessage().contains("invalid response code"), outside.getMessage());
        IOException refused = assertThrows(IOException.class, () -> classFtp(file.resolveSibling("absent.class")).openStream());
        assertTrue(refused.getMessage().contains("invalid response code"), refused.getMessage());
    }

    private static Path logs() {
        return domain.home.resolve("domains/domain1/servers/adminServer/logs");
    }

    /** How often the user log holds the text. */
    private static int inUserLog(String text) throws IOException {
        Path userLog = logs().resolve("jeus.systemuser.log");
        return Files.exists(userLog) ? new String(Files.readAllBytes(userLog), StandardCharsets.UTF_8).split(text, -1).length - 1 : 0;
    }

    private static int awaitInUserLog(String text, int count) throws Exception {
        for (int i = 0; i < 100 && inUserLog(text) < count; i++)
            Thread.sleep(100);
        return inUserLog(text);
    }

    private static Hashtable<String, Object> environment() {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, "localhost:" + domain.adminPort);
        env.put(Context.SECURITY_PRINCIPAL, TrialDomain.USER);
        env.put(Context.SECURITY_CREDENTIALS, TrialDomain.PASSWORD);
        return env;
    }

    @Test
    void schedulerOfDomainXmlRunsItsJobIntoTheUserLog() throws Exception {
        int runs = awaitInUserLog("user log job ran", 2);
        assertTrue(runs >= 2, "runs of the job in the user log: " + runs);
    }

    @Test
    void remoteSchedulerClientRegistersAndCancelsAJob() throws Exception {
        Scheduler scheduler = (Scheduler) new InitialContext(environment()).lookup("jeus_service/Scheduler");
        ScheduleController controller = scheduler.registerSchedule(RemoteJob.class.getName(), 0L, 100L, null, -1L, false);
        assertTrue(awaitInUserLog("remote job ran", 2) >= 2);
        controller.cancel();
        Thread.sleep(300);
        int runs = inUserLog("remote job ran");
        Thread.sleep(500);
        assertEquals(runs, inUserLog("remote job ran"), "runs after the cancel");
    }

    @Test
    void remoteControllersLiveThroughCollectionsInTheServer() throws Exception {
        Scheduler scheduler = (Scheduler) new InitialContext(environment()).lookup("jeus_service/Scheduler");
        ScheduleController collections = scheduler.registerSchedule(CollectJob.class.getName(), 0L, 1L, null, -1L, false);
        try {
            for (int i = 0; i < 15; i++) {
                ScheduleController controller = scheduler.registerSchedule(RemoteJob.class.getName(), 60000L, 1000L + i, null, -1L, false);
                assertEquals(1000L + i, controller.getPeriod());
                controller.cancel();
            }
        } finally {
            collections.cancel();
        }
    }

    @Test
    void serverLogIsReadBackThroughJ2EEServer() throws Exception {
        MBeanServerConnection server = RemoteMBeanServerFactory.getMBeanServer(environment());
        ObjectName j2eeServer = server.queryNames(new ObjectName("*:j2eeType=J2EEServer,name=adminServer,*"), null).iterator().next();
        String[] signature = { String.class.getName(), String.class.getName(), int.class.getName() };
        String extract = (String) server.invoke(j2eeServer, "getServerLog", new Object[] { null, null, 5 }, signature);
        String text = new String(Files.readAllBytes(Path.of(extract)), StandardCharsets.UTF_8);
        assertFalse(text.trim().isEmpty());
        String log = new String(Files.readAllBytes(logs().resolve("JeusServer.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains(text.trim()));
        assertEquals(Boolean.TRUE, server.invoke(j2eeServer, "removeTempServerLog", new Object[] { extract }, new String[] { String.class.getName() }));
        // from the time of the log's last record on: the first line of that time
        String lastTime = log.substring(log.lastIndexOf("\n[") + 2).substring(0, 19);
        String fromTime = (String) server.invoke(j2eeServer, "getServerLog", new Object[] { lastTime, null, 1 }, signature);
        String first = new String(Files.readAllBytes(Path.of(fromTime)), StandardCharsets.UTF_8);
        assertTrue(first.startsWith("[" + lastTime), first);
        ObjectName logService = server.queryNames(new ObjectName("*:jeusType=JeusLogService,J2EEServer=adminServer,*"), null).iterator().next();
        assertArrayEquals(new String[] { "userFile" }, (String[]) server.invoke(logService, "getHandlerList",
                new Object[] { UserLogger.USER_LOGGER_NAME }, new String[] { String.class.getName() }));
    }
}
