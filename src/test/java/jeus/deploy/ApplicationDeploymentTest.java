package jeus.deploy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Hashtable;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.ejb.Stateless;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionClientManager2;
import jeus.security.base.Subject;
import jeus.server.TrialDomain;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.util.HostInfo;

/**
 * Deployment administration as a user does it: an EJB jar built here is installed on the admin
 * server and deployed to the managed server through the domain application management service
 * (the admin server's MBean), and its stateless bean is called from this process through JNDI.
 * The managed server uses the EJB engine, which it gets behind the engine's licence check.
 */
class ApplicationDeploymentTest {
    @TempDir
    Path dir;

    private File ejbJar() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/hello"));
        Files.writeString(src.resolve("Hello.java"),
                "package hello; @javax.ejb.Remote public interface Hello { String hello(String name); }");
        Files.writeString(src.resolve("HelloBean.java"), "package hello; @javax.ejb.Stateless public class HelloBean"
                + " implements Hello { public String hello(String name) { return \"hello \" + name; } }");
        Path classes = Files.createDirectories(dir.resolve("classes"));
        String api = new File(Stateless.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
                api, "-d", classes.toString(), src.resolve("Hello.java").toString(), src.resolve("HelloBean.java").toString()));
        File jar = dir.resolve("hello.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] { "hello/Hello.class", "hello/HelloBean.class" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(classes.resolve(name)));
            }
        }
        return jar;
    }

    /** The managed server of the copy uses the EJB engine, created on demand. */
    private static void useEjbEngine(TrialDomain domain) throws Exception {
        Path domainXml = domain.config().resolve("domain.xml");
        String xml = new String(Files.readAllBytes(domainXml), StandardCharsets.UTF_8);
        int server = xml.indexOf("<name>" + TrialDomain.SERVER + "</name>");
        xml = xml.substring(0, server) + xml.substring(server).replaceFirst("<use-ejb-engine>false</use-ejb-engine>",
                "<use-ejb-engine>true</use-ejb-engine><engine-init-on-startup>false</engine-init-on-startup>");
        Files.write(domainXml, xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @Disabled("without a licence the domain is a web profile (DomainContext.isWebProfile): the admin server refuses an EJB jar;"
            + " a JMX client does not reach the admin server yet")
    void deployEjbJarToManagedServerAndCallItsBeanFromAnotherProcess() throws Exception {
        File jar = ejbJar();
        try (TrialDomain domain = new TrialDomain()) {
            useEjbEngine(domain);
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            assertEquals(0, domain.startServer(), domain.launchLog(TrialDomain.SERVER));

            MBeanServerConnection admin = MBeanServerConnectionClientManager2.getInstance().get(
                    new HostInfo("localhost", domain.adminPort), Subject.makeSubject(TrialDomain.USER, TrialDomain.PASSWORD));
            DomainApplicationManagementServiceMBean applications = JMX.newMBeanProxy(admin,
                    JMXUtility.queryDomainDeploymentService(admin), DomainApplicationManagementServiceMBean.class);
            DeploymentResult result = applications.install("hello", jar.getPath(), false, true);
            assertTrue(result.isSuccessful(), result.getMessage());
            ApplicationDeploymentDescription target = new ApplicationDeploymentDescription();
            target.setApplicationId("hello");
            target.setServerNames(Collections.singleton(TrialDomain.SERVER));
            result = applications.deploy("hello", target);
            assertTrue(result.isSuccessful(), result.getMessage() + result.getTargetMessageTable());

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            env.put(Context.PROVIDER_URL, "localhost:" + domain.serverPort);
            try (URLClassLoader client = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
                Object bean = new InitialContext(env).lookup("java:global/hello/HelloBean!hello.Hello");
                Method hello = client.loadClass("hello.Hello").getMethod("hello", String.class);
                assertEquals("hello duke", hello.invoke(bean, "duke"));
            }
        }
    }
}
