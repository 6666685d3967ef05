package jeus.connector.work;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkAdapter;
import javax.resource.spi.work.WorkCompletedException;
import javax.resource.spi.work.WorkEvent;
import javax.transaction.Status;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.management.j2ee.statistics.JCAWorkManagerStatsHolder;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.transaction.TxHelper;

/**
 * The work manager a resource adapter gets at its start (as ResourceAdapterModuleDeployer makes
 * it): work run now, started or scheduled, a failing work reported to the adapter, and work that
 * brings in the adapter's transaction, completed through the work manager's XATerminator.
 */
class ConnectorWorkManagerTest {
    @TempDir
    Path logDir;

    private ConnectorWorkManager wm;

    @BeforeEach
    void start() throws Exception {
        TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000).build();
        desc.setTxLogDir(logDir.toString());
        // Each test gets its own transaction manager, logging to a fresh temporary directory; the
        // imported transaction needs it running.
        TMService.initTMServer(desc, "wm-test", 1, 0);
        wm = new ConnectorWorkManager(new WorkerPoolMetadata(null), new JCAWorkManagerStatsHolder(), "rar1",
                getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        wm.shutdown();
        TMService.destroyTMServer();
    }

    private static Work work(Runnable body) {
        return new Work() {
            public void run() {
                body.run();
            }

            public void release() {
            }
        };
    }

    @Test
    void runsWorkAndReportsItsEnd() throws Exception {
        // Synchronized because the scheduled work adds from a worker thread while this thread
        // reads.
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        wm.doWork(work(() -> done.add("do")));
        assertEquals(Collections.singletonList("do"), done);

        CountDownLatch completed = new CountDownLatch(1);
        wm.scheduleWork(work(() -> done.add("scheduled")), 0, null, new WorkAdapter() {
            @Override
            public void workCompleted(WorkEvent e) {
                completed.countDown();
            }
        });
        // scheduleWork returns before the work runs; the completion event is the only signal, and
        // the wait is bounded so a lost event fails instead of hanging.
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertTrue(done.contains("scheduled"));

        // An exception thrown by the work reaches the caller of doWork as WorkCompletedException.
        assertThrows(WorkCompletedException.class, () -> wm.doWork(work(() -> {
            throw new IllegalStateException("adapter work failed");
        })));
    }

    @Test
    void workRunsInTheImportedTransactionThatTheAdapterCommits() throws Exception {
        Xid xid = new Xid() {
            public int getFormatId() {
                return 77;
            }

            public byte[] getGlobalTransactionId() {
                return new byte[] { 1, 2, 3 };
            }

            public byte[] getBranchQualifier() {
                return new byte[] { 4 };
            }
        };
        ExecutionContext context = new ExecutionContext();
        context.setXid(xid);
        // An array so the lambda, run by the work manager, can hand the status back.
        int[] status = new int[1];
        wm.doWork(work(() -> {
            try {
                status[0] = TxHelper.getTransactionManager().getStatus();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }), 0, context, null);
        // The status read inside the work shows the imported Xid was active on the thread that ran
        // it.
        assertEquals(Status.STATUS_ACTIVE, status[0]);
        // The work enlisted no resource, so preparing the same Xid votes read-only and no commit
        // follows.
        assertEquals(XAResource.XA_RDONLY, wm.getXaResource().prepare(xid));
    }
}
