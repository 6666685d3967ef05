package jeus.server.jbatch;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.deploy.DeploymentResult;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;

/**
 * JSR 352 jobs of an EJB module deployed to server1, started from this process through a bean of
 * the module: the batch service's runtime runs them on the module's batch executor and keeps
 * their executions in the job repository of domain.xml, the data source jdbc/batch.
 */
class BatchJobTest {
    /**
     * Each job file appends its id, the closing quote and its body to this.
     */
    private static final String JOB = "<job xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"1.0\" id=\"";
    private static TrialDomain domain;
    private static JMXConnector admin;
    private static Path module;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        // server1 names the data source batch, which the resources part defines as a Derby
        // database; replaceFirst, since only server1's element is to change.
        domain.editDomainXml(xml -> xml
                .replaceFirst("<name>server1</name>", "<name>server1</name><data-sources><data-source>batch</data-source></data-sources>")
                .replace("</servers>", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("batch", "batch")
                        + "</data-source></resources>"));
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        // Numbers reads 1 to 5, then null, which ends the step; Squares squares each item; Total,
        // with item-count 2, writes [1, 4], [9, 16], [25], and its running total 5, 30, 55 becomes
        // the step's exit status. The refs in the job files are full class names.
        module = TrialApplications.jar(Files.createTempDirectory("trial").resolve("batch.jar"), Map.of(
                "batch.Jobs", "package batch; @javax.ejb.Remote public interface Jobs { long start(String job); String execution(long id); }",
                "batch.JobsBean", "package batch; import javax.batch.runtime.*; @javax.ejb.Stateless public class JobsBean implements Jobs {"
                        + " public long start(String job) { return BatchRuntime.getJobOperator().start(job, new java.util.Properties()); }"
                        + " public String execution(long id) { JobExecution job = BatchRuntime.getJobOperator().getJobExecution(id);"
                        + " String text = job.getJobName() + \" \" + job.getBatchStatus();"
                        + " for (StepExecution step : BatchRuntime.getJobOperator().getStepExecutions(id)) {"
                        + " text += \" \" + step.getStepName() + \":\" + step.getBatchStatus() + \":\" + step.getExitStatus();"
                        + " for (Metric metric : step.getMetrics()) if (metric.getType() == Metric.MetricType.WRITE_COUNT) text += \":\" + metric.getValue(); }"
                        + " return text; } }",
                "batch.Numbers", "package batch; public class Numbers extends javax.batch.api.chunk.AbstractItemReader {"
                        + " int n; public Object readItem() { return n < 5 ? ++n : null; } }",
                "batch.Squares", "package batch; public class Squares implements javax.batch.api.chunk.ItemProcessor {"
                        + " public Object processItem(Object item) { return (Integer) item * (Integer) item; } }",
                "batch.Total", "package batch; public class Total extends javax.batch.api.chunk.AbstractItemWriter {"
                        + " @javax.inject.Inject javax.batch.runtime.context.StepContext step; int total;"
                        + " public void writeItems(java.util.List<Object> items) { for (Object item : items) total += (Integer) item;"
                        + " step.setExitStatus(\"\" + total); } }",
                "batch.Done", "package batch; public class Done extends javax.batch.api.AbstractBatchlet { public String process() { return \"done\"; } }",
                "batch.Fails", "package batch; public class Fails extends javax.batch.api.AbstractBatchlet {"
                        + " public String process() { throw new IllegalStateException(\"the step fails\"); } }"),
                Map.of("META-INF/beans.xml", "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\" version=\"1.1\"/>",
                        "META-INF/batch-jobs/numbers.xml", JOB + "numbers\"><step id=\"squares\" next=\"done\"><chunk item-count=\"2\">"
                                + "<reader ref=\"batch.Numbers\"/><processor ref=\"batch.Squares\"/><writer ref=\"batch.Total\"/></chunk></step>"
                                + "<step id=\"done\"><batchlet ref=\"batch.Done\"/></step></job>",
                        "META-INF/batch-jobs/fails.xml", JOB + "fails\"><step id=\"throws\"><batchlet ref=\"batch.Fails\"/></step></job>"));
        // The module is installed first and then deployed to server1; either failing ends the
        // class's setup.
        admin = TrialApplications.admin(domain);
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        succeeds(TrialApplications.install(connection, "batch", module));
        succeeds(TrialApplications.deploy(connection, "batch", TrialDomain.SERVER));
    }

    @AfterAll
    static void stop() throws Exception {
        // Either may be null when start failed part way.
        if (admin != null)
            admin.close();
        if (domain != null)
            domain.close();
    }

    private static void succeeds(DeploymentResult result) {
        // The per-target messages and exceptions show which server failed.
        assertTrue(result.isSuccessful(), result.getMessage() + " " + result.getTargetMessageTable() + " " + result.getTargetExceptionTable());
    }

    /** Starts the job through the module's bean and reads its execution back once it has ended. */
    private static String run(String job) throws Exception {
        // The bean's remote interface is a class of the module, found through the context class
        // loader; the previous loader is restored in finally.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader classes = TrialApplications.classes(module)) {
            Thread.currentThread().setContextClassLoader(classes);
            Object jobs = TrialApplications.naming(domain.serverPort).lookup("java:global/batch/JobsBean");
            // Called by reflection, since batch.Jobs is not on this test's class path.
            long id = (Long) jobs.getClass().getMethod("start", String.class).invoke(jobs, job);
            String execution = "";
            // Polls every 100 ms, at most 100 times, about 10 s; the pattern matches only the
            // job's own status, which follows a space, while step statuses follow a colon. An
            // execution that has not ended by then is returned as it is and fails the assertion.
            for (int i = 0; i < 100 && !execution.matches(".* (COMPLETED|FAILED)( .*|$)"); i++) {
                Thread.sleep(100);
                execution = (String) jobs.getClass().getMethod("execution", long.class).invoke(jobs, id);
            }
            return execution;
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    void jobRunsItsChunkStepAndBatchletAndCompletes() throws Exception {
        // 1 + 4 + 9 + 16 + 25 = 55 is the squares step's exit status, with 5 items written; the
        // done step's exit status is the batchlet's "done", with 0 written.
        assertEquals("numbers COMPLETED squares:COMPLETED:55:5 done:COMPLETED:done:0", run("numbers"));
    }

    @Test
    void jobWhoseStepThrowsFails() throws Exception {
        // The thrown exception fails the step and the job; with no exit status set, the step's is
        // its batch status, FAILED.
        assertEquals("fails FAILED throws:FAILED:FAILED:0", run("fails"));
    }
}
