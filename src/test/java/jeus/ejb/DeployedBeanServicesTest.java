package jeus.ejb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.HomeHandle;
import javax.ejb.ObjectNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.naming.Context;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.deploy.DeploymentResult;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;
import jeus.util.cnet.classftp.Handler;

/**
 * Services of the containers for the beans of modules deployed to server1 of a running
 * full-profile domain, called from this process as a user's client: CDI injection, JPA, timers,
 * container-managed persistence, the class-ftp download of the jar a stub's codebase names and
 * the home handle.
 */
class DeployedBeanServicesTest {
    static TrialDomain domain;
    static JMXConnector admin;
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        domain.editDomainXml(xml -> xml
                .replaceFirst("<name>server1</name>", "<name>server1</name><class-ftp>true</class-ftp><data-sources><data-source>ds</data-source></data-sources>")
                .replace("</servers>", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("ds", "beans")
                        + "</data-source></resources>"));
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        admin = TrialApplications.admin(domain);
        dir = Files.createTempDirectory("modules");
    }

    @AfterAll
    static void stop() throws Exception {
        if (admin != null)
            admin.close();
        domain.close();
    }

    static void deploy(String id, Path module) throws Exception {
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        DeploymentResult result = TrialApplications.install(connection, id, module);
        assertTrue(result.isSuccessful(), result.getMessage());
        result = TrialApplications.deploy(connection, id, TrialDomain.SERVER);
        assertTrue(result.isSuccessful(), result.getMessage() + " " + result.getTargetMessageTable());
    }

    /**
     * Looks the bean up on server1 as a client with the module's classes and calls it.
     */
    static Object call(Path module, String name, String method, Object... args) throws Exception {
        return call(TrialApplications.classes(module), name, method, args);
    }

    static Object call(ClassLoader classes, String name, String method, Object... args) throws Exception {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(classes);
        try {
            return invoke(TrialApplications.naming(domain.serverPort).lookup(name), method, args);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    static Object invoke(Object bean, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bean.getClass().getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(bean, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        throw new NoSuchMethodException(method);
    }

    static Path cdiModule(String name, String word) throws Exception {
        String pkg = name;
        return TrialApplications.jar(dir.resolve(name + ".jar"), Map.of(
                pkg + ".Greeter", "package " + pkg + "; @javax.ejb.Remote public interface Greeter { String greet(String name); }",
                pkg + ".Salutation", "package " + pkg + "; public class Salutation { public String word() { return \"" + word + "\"; } }",
                pkg + ".GreeterBean", "package " + pkg + "; @javax.ejb.Stateless public class GreeterBean implements Greeter {"
                        + " @javax.inject.Inject Salutation salutation;"
                        + " public String greet(String name) { return salutation.word() + ' ' + name; } }"),
                Map.of("META-INF/beans.xml", "<beans bean-discovery-mode=\"all\"/>"));
    }

    /**
     * Each application's beans find their own CDI container through Weld's interceptor, also after
     * another application came and went.
     */
    @Test
    void beansOfDeployedModulesAreInjectedByTheirApplicationsContainer() throws Exception {
        Path first = cdiModule("cdione", "Hello");
        deploy("cdione", first);
        String name = "java:global/cdione/GreeterBean!cdione.Greeter";
        assertEquals("Hello you", call(first, name, "greet", "you"));
        Path second = cdiModule("cditwo", "Hi");
        deploy("cditwo", second);
        assertEquals("Hi me", call(second, "java:global/cditwo/GreeterBean!cditwo.Greeter", "greet", "me"));
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        assertTrue(TrialApplications.undeploy(connection, "cditwo", TrialDomain.SERVER).isSuccessful());
        for (int i = 0; i < 20; i++)
            assertEquals("Hello you", call(first, name, "greet", "you"));
    }

    /** A CDI interceptor bound to a session bean, its around-invoke declared below a plain base class. */
    @Test
    void interceptorBoundThroughCDIWrapsTheBeansCalls() throws Exception {
        Path module = TrialApplications.jar(dir.resolve("loud.jar"), Map.of(
                "loud.Greeter", "package loud; @javax.ejb.Remote public interface Greeter { String greet(String name); }",
                "loud.Loud", "package loud; @javax.interceptor.InterceptorBinding @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)"
                        + " public @interface Loud {}",
                "loud.Base", "package loud; public class Base {}",
                "loud.LoudInterceptor", "package loud; @javax.interceptor.Interceptor @Loud public class LoudInterceptor extends Base {"
                        + " @javax.interceptor.AroundInvoke public Object up(javax.interceptor.InvocationContext c) throws Exception {"
                        + " return ((String) c.proceed()).toUpperCase(); } }",
                "loud.GreeterBean", "package loud; @javax.ejb.Stateless @Loud public class GreeterBean implements Greeter {"
                        + " public String greet(String name) { return \"hello \" + name; } }"),
                Map.of("META-INF/beans.xml", "<beans bean-discovery-mode=\"all\"><interceptors><class>loud.LoudInterceptor</class></interceptors></beans>"));
        deploy("loud", module);
        assertEquals("HELLO YOU", call(module, "java:global/loud/GreeterBean!loud.Greeter", "greet", "you"));
    }

    /**
     * A persistence unit of a deployed module, with the provider the server names: an entity
     * persisted through the injected EntityManager in one call is found in the next; a call whose
     * commit fails at the provider's flush (a duplicate key) throws to the client and stores nothing,
     * while one whose bean set rollback-only returns normally and stores nothing.
     */
    @Test
    void entityPersistedThroughTheInjectedEntityManagerIsFoundInTheNextCall() throws Exception {
        Path module = TrialApplications.jar(dir.resolve("jpa.jar"), Map.of(
                "jpa.Note", "package jpa; @javax.persistence.Entity public class Note { @javax.persistence.Id public long id;"
                        + " public String text; }",
                "jpa.Notes", "package jpa; @javax.ejb.Remote public interface Notes { void add(long id, String text);"
                        + " void addBoth(long first, long second, String text); void addUndone(long id, String text); String find(long id); }",
                "jpa.NotesBean", "package jpa; @javax.ejb.Stateless public class NotesBean implements Notes {"
                        + " @javax.persistence.PersistenceContext javax.persistence.EntityManager em;"
                        + " @javax.annotation.Resource javax.ejb.SessionContext context;"
                        + " public void add(long id, String text) { Note n = new Note(); n.id = id; n.text = text; em.persist(n); }"
                        + " public void addBoth(long first, long second, String text) { add(first, text); add(second, text); }"
                        + " public void addUndone(long id, String text) { add(id, text); context.setRollbackOnly(); }"
                        + " public String find(long id) { Note n = em.find(Note.class, id); return n == null ? null : n.text; } }"),
                Map.of("META-INF/persistence.xml", "<persistence xmlns=\"http://xmlns.jcp.org/xml/ns/persistence\" version=\"2.1\">"
                        + "<persistence-unit name=\"notes\"><jta-data-source>jdbc/ds</jta-data-source><class>jpa.Note</class><shared-cache-mode>NONE</shared-cache-mode>"
                        + "<properties><property name=\"javax.persistence.schema-generation.database.action\" value=\"create\"/>"
                        + "</properties></persistence-unit></persistence>"));
        deploy("jpa", module);
        String name = "java:global/jpa/NotesBean!jpa.Notes";
        call(module, name, "add", 7L, "seven");
        assertEquals("seven", call(module, name, "find", 7L));
        assertNull(call(module, name, "find", 8L));
        assertThrows(javax.ejb.EJBException.class, () -> call(module, name, "addBoth", 8L, 7L, "eight"));
        assertNull(call(module, name, "find", 8L));
        assertEquals("seven", call(module, name, "find", 7L));
        call(module, name, "addUndone", 9L, "nine");
        assertNull(call(module, name, "find", 9L));
    }

    /**
     * The timer service of server1: a programmatic timer and a persistent @Schedule timer of a
     * deployed bean fire, the persistent one kept in the timer database of the timer service's
     * settings (none in domain.xml: the embedded database in the server's workspace).
     */
    @Test
    void programmaticAndPersistentScheduledTimersFire() throws Exception {
        Path module = TrialApplications.jar(dir.resolve("timers.jar"), Map.of(
                "timers.Clock", "package timers; @javax.ejb.Remote public interface Clock { void after(long ms);"
                        + " java.util.List<String> fired(); }",
                "timers.ClockBean", "package timers; import javax.ejb.*; @Singleton public class ClockBean implements Clock {"
                        + " static final java.util.List<String> FIRED = new java.util.concurrent.CopyOnWriteArrayList<String>();"
                        + " @javax.annotation.Resource TimerService timers;"
                        + " public void after(long ms) { timers.createSingleActionTimer(ms, new TimerConfig(\"single\", false)); }"
                        + " @Timeout void timeout(Timer timer) { FIRED.add(String.valueOf(timer.getInfo())); }"
                        + " @Schedule(second = \"*\", minute = \"*\", hour = \"*\", info = \"scheduled\") void tick(Timer timer) {"
                        + " FIRED.add(timer.getInfo() + \" \" + timer.isPersistent()); }"
                        + " public java.util.List<String> fired() { return new java.util.ArrayList<String>(FIRED); } }"),
                Map.of());
        deploy("timers", module);
        String name = "java:global/timers/ClockBean!timers.Clock";
        call(module, name, "after", 300L);
        List<?> fired = null;
        for (int i = 0; i < 50; i++) {
            fired = (List<?>) call(module, name, "fired");
            if (fired.contains("single") && fired.contains("scheduled true"))
                break;
            Thread.sleep(200);
        }
        assertTrue(fired.contains("single") && fired.contains("scheduled true"), String.valueOf(fired));
        assertTrue(Files.isDirectory(domain.home.resolve("domains/domain1/servers/server1/.workspace/ejbtimerdb")));
    }

    /**
     * A CMP 2.x entity bean on the data source of domain.xml: created, found through its EJB QL
     * finder and by its key, removed.
     */
    @Test
    void containerManagedEntityIsCreatedFoundThroughItsFinderAndRemoved() throws Exception {
        Path module = TrialApplications.jar(dir.resolve("cmp.jar"), Map.of(
                "cmp.Account", "package cmp; public interface Account extends javax.ejb.EJBObject {"
                        + " int getBalance() throws java.rmi.RemoteException; }",
                "cmp.AccountHome", "package cmp; public interface AccountHome extends javax.ejb.EJBHome {"
                        + " Account create(String id, int balance) throws javax.ejb.CreateException, java.rmi.RemoteException;"
                        + " Account findByPrimaryKey(String id) throws javax.ejb.FinderException, java.rmi.RemoteException;"
                        + " java.util.Collection findRich(int min) throws javax.ejb.FinderException, java.rmi.RemoteException; }",
                "cmp.AccountBean", "package cmp; public abstract class AccountBean implements javax.ejb.EntityBean {"
                        + " public abstract String getId(); public abstract void setId(String id);"
                        + " public abstract int getBalance(); public abstract void setBalance(int balance);"
                        + " public String ejbCreate(String id, int balance) { setId(id); setBalance(balance); return null; }"
                        + " public void ejbPostCreate(String id, int balance) {}"
                        + " public void setEntityContext(javax.ejb.EntityContext c) {} public void unsetEntityContext() {}"
                        + " public void ejbActivate() {} public void ejbPassivate() {} public void ejbLoad() {}"
                        + " public void ejbStore() {} public void ejbRemove() {} }"),
                Map.of("META-INF/ejb-jar.xml", "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\">"
                        + "<enterprise-beans><entity><ejb-name>Account</ejb-name><home>cmp.AccountHome</home>"
                        + "<remote>cmp.Account</remote><ejb-class>cmp.AccountBean</ejb-class>"
                        + "<persistence-type>Container</persistence-type><prim-key-class>java.lang.String</prim-key-class>"
                        + "<reentrant>false</reentrant><cmp-version>2.x</cmp-version><abstract-schema-name>Account</abstract-schema-name>"
                        + "<cmp-field><field-name>id</field-name></cmp-field><cmp-field><field-name>balance</field-name></cmp-field>"
                        + "<primkey-field>id</primkey-field><query><query-method><method-name>findRich</method-name>"
                        + "<method-params><method-param>int</method-param></method-params></query-method>"
                        + "<ejb-ql>SELECT OBJECT(a) FROM Account a WHERE a.balance &gt; ?1</ejb-ql></query>"
                        + "</entity></enterprise-beans></ejb-jar>",
                        "META-INF/jeus-ejb-dd.xml", "<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist><jeus-bean>"
                        + "<cm-persistence-optimize><fetch-size>10</fetch-size><init-caching>false</init-caching><subengine-type>write-locking</subengine-type>"
                        + "</cm-persistence-optimize><database-insert-delay>ejbCreate</database-insert-delay><ejb-name>Account</ejb-name><export-name>cmpAccount</export-name>"
                        + "<persistence-optimize><engine-type>EXCLUSIVE_ACCESS</engine-type><entity-cache-size>100</entity-cache-size>"
                        + "<include-update>false</include-update><update-delay-till-tx>true</update-delay-till-tx></persistence-optimize><schema-info>"
                        + "<creating-table><use-existing-table/></creating-table><data-source-name>jdbc/ds</data-source-name>"
                        + "<db-vendor>cloudscape</db-vendor><deleting-table>false</deleting-table><table-name>ACCOUNT</table-name></schema-info></jeus-bean></beanlist>"
                        + "<module-info><use-dynamic-proxy-for-ejb2>true</use-dynamic-proxy-for-ejb2></module-info></jeus-ejb-dd>"));
        deploy("cmp", module);
        // the client view: the module's interfaces and the home's stub that server1 generated
        ClassLoader client = new java.net.URLClassLoader(new java.net.URL[] { module.toUri().toURL(), domain.home.resolve(
                "domains/domain1/servers/server1/.workspace/deployed/_generated_/cmp/classes").toUri().toURL() }, getClass().getClassLoader());
        call(client, "cmpAccount", "create", "poor", 10);
        call(client, "cmpAccount", "create", "rich", 500);
        Object[] found = ((java.util.Collection<?>) call(client, "cmpAccount", "findRich", 100)).toArray();
        assertEquals(1, found.length);
        assertEquals("rich", ((EJBObject) found[0]).getPrimaryKey());
        assertEquals(500, invoke(found[0], "getBalance"));
        ((EJBObject) call(client, "cmpAccount", "findByPrimaryKey", "poor")).remove();
        assertThrows(ObjectNotFoundException.class, () -> call(client, "cmpAccount", "findByPrimaryKey", "poor"));
        assertEquals(1, ((java.util.Collection<?>) call(client, "cmpAccount", "findRich", 0)).size());
    }

    /**
     * The home stub of an EJB 2 entity bean that a client looks up carries the codebase of its
     * class: the jar that class-ftp hands out for the module's generated classes
     * (AbstractArchive.getClassFtpUri: the client view jar beside them, named after the module),
     * under "/JeusEJBApp/" on the server's base port plus 3. After the lookup server1 hands that
     * jar out.
     */
    @Test
    void jarThatALookedUpStubsCodebaseNamesIsHandedOutOverClassFtp() throws Exception {
        Path module = TrialApplications.jar(dir.resolve("tag.jar"), Map.of(
                "tag.Tag", "package tag; public interface Tag extends javax.ejb.EJBObject {"
                        + " String text() throws java.rmi.RemoteException; }",
                "tag.TagHome", "package tag; public interface TagHome extends javax.ejb.EJBHome {"
                        + " Tag create(String text) throws javax.ejb.CreateException, java.rmi.RemoteException;"
                        + " Tag findByPrimaryKey(String text) throws javax.ejb.FinderException, java.rmi.RemoteException; }",
                "tag.TagBean", "package tag; public class TagBean implements javax.ejb.EntityBean {"
                        + " javax.ejb.EntityContext context;"
                        + " public String text() { return (String) context.getPrimaryKey(); }"
                        + " public String ejbCreate(String text) { return text; } public void ejbPostCreate(String text) {}"
                        + " public String ejbFindByPrimaryKey(String text) { return text; }"
                        + " public void setEntityContext(javax.ejb.EntityContext c) { context = c; } public void unsetEntityContext() {}"
                        + " public void ejbActivate() {} public void ejbPassivate() {} public void ejbLoad() {}"
                        + " public void ejbStore() {} public void ejbRemove() {} }"),
                Map.of("META-INF/ejb-jar.xml", "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\">"
                        + "<enterprise-beans><entity><ejb-name>Tag</ejb-name><home>tag.TagHome</home><remote>tag.Tag</remote>"
                        + "<ejb-class>tag.TagBean</ejb-class><persistence-type>Bean</persistence-type>"
                        + "<prim-key-class>java.lang.String</prim-key-class><reentrant>false</reentrant></entity></enterprise-beans></ejb-jar>",
                        "META-INF/jeus-ejb-dd.xml", "<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist><jeus-bean>"
                        + "<ejb-name>Tag</ejb-name><export-name>tag</export-name>"
                        + "<persistence-optimize><engine-type>EXCLUSIVE_ACCESS</engine-type><entity-cache-size>100</entity-cache-size>"
                        + "<include-update>false</include-update><update-delay-till-tx>true</update-delay-till-tx></persistence-optimize></jeus-bean></beanlist>"
                        + "<module-info><use-dynamic-proxy-for-ejb2>true</use-dynamic-proxy-for-ejb2></module-info></jeus-ejb-dd>"));
        deploy("tag", module);
        Path generated = domain.home.resolve("domains/domain1/servers/server1/.workspace/deployed/_generated_/tag");
        ClassLoader client = new java.net.URLClassLoader(new URL[] { module.toUri().toURL(),
                generated.resolve("classes").toUri().toURL() }, getClass().getClassLoader());
        assertEquals("red", invoke(call(client, "tag", "create", "red"), "text"));
        Path jar = generated.resolve("tag.jar");
        byte[] expected = Files.readAllBytes(jar);
        URL codebase = new URL(null, "jeuscftp://localhost:" + (domain.serverPort + 3) + "/JeusEJBApp/" + jar, new Handler());
        try (InputStream in = codebase.openStream()) {
            assertArrayEquals(expected, in.readNBytes(expected.length));
        }
    }

    /**
     * The home handle of an EJB 2 view that a client gets from server1 finds its home again on
     * server1 there.
     */
    @Test
    void homeHandleThatAClientGetsFindsItsHomeOnTheServer() throws Exception {
        Path module = TrialApplications.jar(dir.resolve("hh.jar"), Map.of(
                "hh.Key", "package hh; public interface Key extends javax.ejb.EJBObject { String key() throws java.rmi.RemoteException; }",
                "hh.KeyHome", "package hh; public interface KeyHome extends javax.ejb.EJBHome {"
                        + " Key create(String key) throws javax.ejb.CreateException, java.rmi.RemoteException;"
                        + " Key findByPrimaryKey(String key) throws javax.ejb.FinderException, java.rmi.RemoteException; }",
                "hh.KeyBean", "package hh; public class KeyBean implements javax.ejb.EntityBean { javax.ejb.EntityContext context;"
                        + " public String key() { return (String) context.getPrimaryKey(); }"
                        + " public String ejbCreate(String key) { return key; } public void ejbPostCreate(String key) {}"
                        + " public String ejbFindByPrimaryKey(String key) { return key; }"
                        + " public void setEntityContext(javax.ejb.EntityContext c) { context = c; } public void unsetEntityContext() {}"
                        + " public void ejbActivate() {} public void ejbPassivate() {} public void ejbLoad() {} public void ejbStore() {} public void ejbRemove() {} }"),
                Map.of("META-INF/ejb-jar.xml", "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans><entity>"
                        + "<ejb-name>Key</ejb-name><home>hh.KeyHome</home><remote>hh.Key</remote><ejb-class>hh.KeyBean</ejb-class><persistence-type>Bean</persistence-type>"
                        + "<prim-key-class>java.lang.String</prim-key-class><reentrant>false</reentrant></entity></enterprise-beans></ejb-jar>",
                        "META-INF/jeus-ejb-dd.xml", "<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist><jeus-bean><ejb-name>Key</ejb-name>"
                        + "<export-name>hh</export-name><persistence-optimize><engine-type>EXCLUSIVE_ACCESS</engine-type><entity-cache-size>100</entity-cache-size>"
                        + "<include-update>false</include-update><update-delay-till-tx>true</update-delay-till-tx></persistence-optimize></jeus-bean></beanlist>"
                        + "<module-info><use-dynamic-proxy-for-ejb2>true</use-dynamic-proxy-for-ejb2></module-info></jeus-ejb-dd>"));
        deploy("hh", module);
        // the client runs in a process of its own, where no other test's server or login lingers
        List<String> command = domain.java(HandleClient.class.getName(), String.valueOf(domain.serverPort));
        int classPath = command.indexOf("-classpath") + 1;
        command.set(classPath, command.get(classPath) + java.io.File.pathSeparator + module + java.io.File.pathSeparator
                + domain.home.resolve("domains/domain1/servers/server1/.workspace/deployed/_generated_/hh/classes"));
        Path log = dir.resolve("hh.log");
        Process client = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            assertTrue(client.waitFor(1, java.util.concurrent.TimeUnit.MINUTES), Files.readString(log));
        } finally {
            client.destroyForcibly();
        }
        assertTrue(Files.readString(log).contains("key red"), Files.readString(log));
    }

    /** The client: gets the home handle of hh from server1 and creates a bean through the home the handle finds. */
    public static class HandleClient {
        public static void main(String[] args) throws Exception {
            // the user logs in on this thread, for the handle's lookup too
            HomeHandle handle = ((EJBHome) TrialApplications.naming(Integer.parseInt(args[0]), TrialDomain.USER,
                    TrialDomain.PASSWORD, true).lookup("hh")).getHomeHandle();
            System.out.println("key " + invoke(invoke(handle.getEJBHome(), "create", "red"), "key"));
            System.exit(0);
        }
    }
}
