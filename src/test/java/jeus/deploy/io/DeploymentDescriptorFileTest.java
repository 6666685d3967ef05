package jeus.deploy.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.SessionBeanType;

/**
 * Standard deployment descriptors read from module archives the way deployment reads them: the
 * archive opened by ArchiveHelper, the descriptor file classes binding META-INF/*.xml.
 */
class DeploymentDescriptorFileTest {
    private static final String EJB_JAR = "<ejb-jar xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.2\">"
            + "<enterprise-beans><session><ejb-name>Hello</ejb-name><ejb-class>x.HelloBean</ejb-class>"
            + "<session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>";

    private static final String EJB_20_DOCTYPE = "<?xml version=\"1.0\"?>\n<!DOCTYPE ejb-jar PUBLIC "
            + "\"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">\n";

    @TempDir
    Path dir;

    /**
     * Arguments come in name/content pairs, so an odd count fails at i + 1. Contents are written
     * as ISO-8859-1, which maps each char to exactly one byte, so binary content passed in as a
     * String lands unchanged.
     */
    private static byte[] jar(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new JarEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private Path write(String name, byte[] content) throws IOException {
        Path path = dir.resolve(name);
        // Names may carry subdirectories such as "app/hello.jar" or
        // "old/META-INF/application.xml", and their parents must exist before the write.
        Files.createDirectories(path.getParent());
        Files.write(path, content);
        return path;
    }

    @Test
    void readsApplicationAndEjbDescriptorsFromAnEar() throws Exception {
        // The nested jar is carried as a String only to fit jar(). ISO-8859-1 maps every byte
        // 0-255 to one char and back, so the inner archive is copied byte for byte; UTF-8 would
        // corrupt it.
        String ejbJar = new String(jar("META-INF/ejb-jar.xml", EJB_JAR), StandardCharsets.ISO_8859_1);
        Path ear = write("app.ear", jar("META-INF/application.xml",
                "<application xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"7\">"
                        + "<application-name>app</application-name><module><ejb>hello.jar</ejb></module></application>",
                "hello.jar", ejbJar));

        AbstractArchive earArchive = ArchiveHelper.openArchive(ear.toString());
        try {
            ApplicationType application = (ApplicationType) new ApplicationDeploymentDescriptorFile()
                    .getDeploymentDescriptor(earArchive);
            assertEquals("app", application.getApplicationName().getValue());
            String module = application.getModule().get(0).getEjb().getValue();
            assertEquals("hello.jar", module);

            // The module URI from application.xml opens the jar nested inside the ear, without
            // unpacking it by hand.
            AbstractArchive ejbArchive = earArchive.getEmbeddedArchive(module);
            EjbDeploymentDescriptorFile ejbFile = new EjbDeploymentDescriptorFile();
            assertTrue(ejbFile.existsDescriptorFile(ejbArchive));
            EjbJarType ejb = (EjbJarType) ejbFile.getDeploymentDescriptor(ejbArchive);
            SessionBeanType bean = (SessionBeanType) ejb.getEnterpriseBeans().getSessionOrEntityOrMessageDriven().get(0);
            assertEquals("Hello", bean.getEjbName().getValue());
            assertEquals("Stateless", bean.getSessionType().getValue());
            ejbArchive.close();
        } finally {
            earArchive.close();
        }
    }

    @Test
    void explodedEarUnpacksItsModuleJar() throws Exception {
        write("app/hello.jar", jar("META-INF/ejb-jar.xml", EJB_JAR));
        FileArchive earArchive = (FileArchive) ArchiveHelper.openArchive(dir.resolve("app").toString());

        AbstractArchive ejbArchive = earArchive.getEmbeddedArchive("hello.jar");
        // For a directory archive, the nested jar is expected to be unpacked beside it into a
        // directory whose name has '.' replaced by '_'.
        assertEquals(dir.resolve("app/hello_jar").toFile().getAbsolutePath(), ejbArchive.getArchiveUri());
        EjbJarType ejb = (EjbJarType) new EjbDeploymentDescriptorFile().getDeploymentDescriptor(ejbArchive);
        assertEquals(1, ejb.getEnterpriseBeans().getSessionOrEntityOrMessageDriven().size());

        // no application.xml in this archive
        ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
        // A missing descriptor shows as false here but as FileNotFoundException from
        // getDeploymentDescriptor, not as null.
        assertFalse(file.existsDescriptorFile(earArchive));
        assertThrows(FileNotFoundException.class, () -> file.getDeploymentDescriptor(earArchive));
    }

    @Test
    void olderNamespaceIsReadAndTheDescriptorWrittenBack() throws Exception {
        write("old/META-INF/application.xml", ("<application xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"6\">"
                + "<module><web><web-uri>web.war</web-uri><context-root>/w</context-root></web></module></application>")
                .getBytes(StandardCharsets.UTF_8));
        FileArchive archive = (FileArchive) ArchiveHelper.openArchive(dir.resolve("old").toString());
        ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
        ApplicationType application = (ApplicationType) file.getDeploymentDescriptor(archive);
        assertEquals("/w", application.getModule().get(0).getWeb().getContextRoot().getValue());

        // The target directory is not created here; serializeDescriptor is expected to write the
        // descriptor into it so that the next line can read it back.
        FileArchive copy = new FileArchive(dir.resolve("copy").toFile());
        file.serializeDescriptor(application, copy);
        ApplicationType reread = (ApplicationType) file.getDeploymentDescriptor(copy);
        assertEquals("web.war", reread.getModule().get(0).getWeb().getWebUri().getValue());
        // A descriptor read in the older java.sun.com namespace is written back in the current
        // one.
        assertTrue(file.getDescriptorString(copy).contains("http://xmlns.jcp.org/xml/ns/javaee"));
    }

    @Test
    void oldDtdDescriptorIsReadAsTheCurrentSchema() throws Exception {
        write("ejb/META-INF/ejb-jar.xml", (EJB_20_DOCTYPE + "<ejb-jar><enterprise-beans><entity><ejb-name>Account</ejb-name>"
                + "<ejb-class>x.AccountBean</ejb-class><persistence-type>Container</persistence-type>"
                + "<cmp-version>2.x</cmp-version><abstract-schema-name>Account</abstract-schema-name>"
                + "</entity></enterprise-beans></ejb-jar>").getBytes(StandardCharsets.UTF_8));
        AbstractArchive archive = ArchiveHelper.openArchive(dir.resolve("ejb").toString());

        EjbJarType ejb = (EjbJarType) new EjbDeploymentDescriptorFile().getDeploymentDescriptor(archive);
        EntityBeanType bean = (EntityBeanType) ejb.getEnterpriseBeans().getSessionOrEntityOrMessageDriven().get(0);
        assertEquals("Account", bean.getEjbName().getValue());
        // A DTD-declared EJB 2.0 file binds to the same EjbJarType as a namespaced one.
        assertEquals("2.x", bean.getCmpVersion().getValue());

        // an EJB 1.1 entity bean, which has no cmp-version, is CMP 1.x
        write("ejb11/META-INF/ejb-jar.xml", ("<?xml version=\"1.0\"?>\n<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc."
                + "//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">\n<ejb-jar>"
                + "<enterprise-beans><entity><ejb-name>Old</ejb-name><ejb-class>x.OldBean</ejb-class>"
                + "<persistence-type>Container</persistence-type></entity></enterprise-beans></ejb-jar>")
                .getBytes(StandardCharsets.UTF_8));
        ejb = (EjbJarType) new EjbDeploymentDescriptorFile().getDeploymentDescriptor(
                ArchiveHelper.openArchive(dir.resolve("ejb11").toString()));
        bean = (EntityBeanType) ejb.getEnterpriseBeans().getSessionOrEntityOrMessageDriven().get(0);
        // When an entity has no cmp-version, as in EJB 1.1, the value reads back as "1.x".
        assertEquals("1.x", bean.getCmpVersion().getValue());
    }

    @Test
    void refusesCmp1WithQueriesAndDuplicateSchemaNames() throws Exception {
        // The placeholders are the bean name, the cmp-version, and any extra elements such as a
        // query. Every entity built from this template has the abstract schema name "Same".
        String entity = "<entity><ejb-name>%s</ejb-name><ejb-class>x.Bean</ejb-class><persistence-type>Container"
                + "</persistence-type><cmp-version>%s</cmp-version><abstract-schema-name>Same</abstract-schema-name>%s</entity>";
        String query = "<query><query-method><method-name>findAll</method-name><method-params/></query-method>"
                + "<ejb-ql>SELECT OBJECT(a) FROM Same a</ejb-ql></query>";
        EjbDeploymentDescriptorFile file = new EjbDeploymentDescriptorFile();

        write("cmp1/META-INF/ejb-jar.xml", (EJB_20_DOCTYPE + "<ejb-jar><enterprise-beans>"
                + String.format(entity, "A", "1.x", query) + "</enterprise-beans></ejb-jar>").getBytes(StandardCharsets.UTF_8));
        // A CMP 1.x entity that declares an EJB QL query is refused while binding, with a
        // JAXBException that names CMP 1.x.
        JAXBException e = assertThrows(JAXBException.class,
                () -> file.getDeploymentDescriptor(ArchiveHelper.openArchive(dir.resolve("cmp1").toString())));
        assertTrue(e.getMessage().contains("CMP 1.x"), e.getMessage());

        // Two 2.x entities A and B that share the schema name "Same" are refused, with a message
        // about uniqueness.
        write("dup/META-INF/ejb-jar.xml", (EJB_20_DOCTYPE + "<ejb-jar><enterprise-beans>"
                + String.format(entity, "A", "2.x", "") + String.format(entity, "B", "2.x", "")
                + "</enterprise-beans></ejb-jar>").getBytes(StandardCharsets.UTF_8));
        e = assertThrows(JAXBException.class,
                () -> file.getDeploymentDescriptor(ArchiveHelper.openArchive(dir.resolve("dup").toString())));
        assertTrue(e.getMessage().contains("unique"), e.getMessage());
    }
}
