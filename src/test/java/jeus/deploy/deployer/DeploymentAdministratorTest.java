package jeus.deploy.deployer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.RegisteredFileNotFoundException;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * How a server settles what it was asked to distribute: the application's archive on disk, its
 * name, and the options of the deploy.properties it carries, with the caller's options first.
 */
class DeploymentAdministratorTest {
    @TempDir
    Path dir;

    private final DeploymentAdministrator administrator = DeploymentAdministrator.getInstance();

    @AfterEach
    void endOfDistribution() {
        // Ends each test's distribution and frees its names; both tests that claim hello expect it
        // free when they start.
        administrator.postDistribute();
    }

    private ApplicationDeploymentDescription war(String folder, String id, String deployProperties) throws Exception {
        // Every war is hello.war; only the folder and the id tell two of them apart.
        File war = Files.createDirectories(dir.resolve(folder)).resolve("hello.war").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(war))) {
            out.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
            out.write("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"/>"
                    .getBytes(StandardCharsets.UTF_8));
            if (deployProperties != null) {
                out.putNextEntry(new ZipEntry(DeploymentAdministrator.DEPLOY_PROPERTIES_FILE_NAME));
                out.write(deployProperties.getBytes(StandardCharsets.UTF_8));
            }
        }
        ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
        description.setApplicationId(id);
        description.setApplicationPath(war.getPath());
        description.setApplicationType(JeusModuleType.WAR);
        return description;
    }

    @Test
    void deployPropertiesFillTheOptionsTheCallerLeftUnset() throws Exception {
        String properties = "keep-generated=true\nclassloading=isolated\nfast-deploy=true\n"
                + "auto-deploy-check-interval=30\nsecurity-domain-name=SD1\n";
        ApplicationDeploymentDescription d = administrator.determineApplicationDeploymentDescription(
                war("a", "hello", properties), false);
        // The name is the archive's file name without .war.
        assertEquals("hello", d.getApplicationName());
        assertTrue(d.isKeepGenerated());
        assertEquals(ClassLoading.ISOLATED, d.getClassLoading());
        assertTrue(d.isFastDeploy());
        // auto-deploy-check-interval becomes the auto-redeploy interval, here 30.
        assertEquals(30, d.getAutoRedeployInterval());
        assertEquals("SD1", d.getSecurityDomainName());
        // A packed archive file, not a directory.
        assertFalse(d.isDirectoryMode());

        // options the caller set stay; a value that is no number is left out
        ApplicationDeploymentDescription own = war("b", "hello2", "classloading=ISOLATED\nauto-deploy-check-interval=soon\n");
        // Set by the caller, so the ISOLATED of deploy.properties is ignored.
        own.setClassLoading(ClassLoading.SHARED);
        d = administrator.determineApplicationDeploymentDescription(own, true);
        assertEquals(ClassLoading.SHARED, d.getClassLoading());
        // soon is no number, so the interval keeps its default 0.
        assertEquals(0, d.getAutoRedeployInterval());
    }

    @Test
    void aNameInUseFallsBackToTheFolderThenTheId() throws Exception {
        // Worked order: hello is free and taken; b/hello adds the folder; a second war in b adds
        // the id, three/b/hello; the same again has no fallback left and the error names it.
        assertEquals("hello", administrator.determineApplicationDeploymentDescription(war("a", "one", null), false)
                .getApplicationName());
        assertEquals("b/hello", administrator.determineApplicationDeploymentDescription(war("b", "two", null), false)
                .getApplicationName());
        assertEquals("three/b/hello", administrator.determineApplicationDeploymentDescription(war("b", "three", null), false)
                .getApplicationName());
        JeusDeploymentException e = assertThrows(JeusDeploymentException.class,
                () -> administrator.determineApplicationDeploymentDescription(war("b", "three", null), false));
        assertTrue(e.getMessage().contains("three/b/hello"), e.getMessage());
    }

    @Test
    void refusesAMissingArchiveOrPath() throws Exception {
        ApplicationDeploymentDescription gone = war("a", "gone", null);
        // A path to nothing is the file-not-found error; no path at all, below, is a plain
        // JeusDeploymentException.
        gone.setApplicationPath(dir.resolve("nothing.war").toString());
        assertThrows(RegisteredFileNotFoundException.class,
                () -> administrator.determineApplicationDeploymentDescription(gone, false));
        ApplicationDeploymentDescription none = new ApplicationDeploymentDescription();
        none.setApplicationId("none");
        JeusDeploymentException e = assertThrows(JeusDeploymentException.class,
                () -> administrator.determineApplicationDeploymentDescription(none, false));
        assertFalse(e instanceof RegisteredFileNotFoundException);
    }
}
