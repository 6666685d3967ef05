/*
 * Three helpers for batch support. The first reads a job XML file as text. The second decides
 * whether an archive holds batch content: a batch.xml file, or a batch-jobs directory with at
 * least one XML file that parses as a job model. Both locations are checked at the archive root
 * and under WEB-INF/classes. The third builds a daemon-thread BatchThreadPoolExecutor sized from a
 * DedicatedPoolType.
 */
package jeus.server.jbatch;

import com.ibm.jbatch.container.exception.BatchContainerServiceException;
import com.ibm.jbatch.container.jsl.ModelResolverFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.util.ExecutionContext;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JBatch;
import jeus.xml.binding.jeusDD.DedicatedPoolType;

public class JeusBatchHelper {
  private static JeusLogger logger = JeusLogger.getLogger("jeus.batch");
  
  /**
   * Decodes the bytes as UTF-8, four KiB of characters at a time.
   */
  public static String XMLFileToString(String filePath) throws FileNotFoundException
  {
    File file = new File(filePath);

    // A missing file is reported up front as FileNotFoundException, while read failures that occur
    // later are wrapped in the unchecked BatchContainerServiceException.
    if (!file.exists()) {
      throw new FileNotFoundException();
    }
    InputStream stream = null;
    StringBuffer out = new StringBuffer();
    try {
      stream = new FileInputStream(file);
      Reader reader = new InputStreamReader(stream, "UTF-8");
      char[] b = new char[4096];
      int i;
      while ((i = reader.read(b)) != -1) {
        out.append(b, 0, i);
      }
    } catch (FileNotFoundException e) {
      throw new BatchContainerServiceException(e);
    } catch (IOException e) {
      throw new BatchContainerServiceException(e);
    } finally {
      // Closing the underlying stream also releases the file held by the reader. A failure while
      // closing is only printed, so the text already read is still returned.
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return out.toString();
  }
  
  private static final String WEB_BATCH_JOB_PATH  = "WEB-INF/classes";
  private static final String BATCH_JOB_PATH = "META-INF/batch-jobs";
  private static final String BATCH_XML_PATH = "META-INF/batch.xml";
  private static final String XML_FORMAT = ".xml";
  
  public static boolean containsJBatchXML(FileArchive fileRootArchive) {
    //batch.xml = default batch properties xml file.
    if (fileRootArchive == null) {
      return false;
    }
    
    File batchJobsFile = fileRootArchive.getFile(BATCH_XML_PATH);
    if (batchJobsFile != null) {
      return true;
    }
    // The web path is joined with the platform separator, for example
    // "WEB-INF/classes/META-INF/batch.xml" on Unix.
    File webBatchJobsFile = fileRootArchive.getFile(WEB_BATCH_JOB_PATH + File.separator + BATCH_XML_PATH);
    if (webBatchJobsFile != null) {
      return true;
    }
    
    //batch-jobs directory.
    File batchJobPathFile = fileRootArchive.getFile(BATCH_JOB_PATH);
    File webBatchJobPathFile = fileRootArchive.getFile(WEB_BATCH_JOB_PATH + File.separator + BATCH_JOB_PATH);
    File[] listOfFiles = null;
    // When the root batch-jobs directory exists, the one under WEB-INF/classes is not scanned.
    if (batchJobPathFile != null) {
      listOfFiles = batchJobPathFile.listFiles();
    } else if (webBatchJobPathFile != null) {
      listOfFiles = webBatchJobPathFile.listFiles();
    } else {
      return false;
    }
    
    // listFiles returns null for a path that is not a readable directory, and an empty directory
    // also falls through to false.
    if (listOfFiles != null) {
      if (listOfFiles.length > 0) {
        return checkBatchJobsDirectory(listOfFiles);
      }
    }
    
    return false;
  }
  
  private static boolean checkBatchJobsDirectory(File[] files) {
    for (File file : files ) {
      // The extension check ignores case, so "Job.XML" qualifies.
      if (file.getName().toLowerCase().endsWith(XML_FORMAT)) {
        if (file.exists()) {
          try {
            String jobXML = null;
            try {
              jobXML = XMLFileToString(file.getAbsolutePath());
            } catch (FileNotFoundException e1) {
              // A file that disappears between listing and reading is skipped.
              continue;
            }
            // A successful parse is the test. The first job file that resolves returns true, and
            // any Throwable from a bad file is logged so the scan can move on to the next file.
            ModelResolverFactory.createJobResolver().resolveModel(jobXML);
            return true;
          } catch (Throwable e1) {
            if (logger.isLoggable(JeusMessage_JBatch._101_LEVEL)) {
              logger.log(JeusMessage_JBatch._101_LEVEL, JeusMessage_JBatch._101, file.getAbsolutePath());
            }
          }
        }
      }
    }
    return false;
  }
  
  public static ExecutorService createBatchExecutorService(DedicatedPoolType threadPoolType, String poolName, ModuleDeployer moduleDeployer)
  {
    // A missing pool configuration is replaced by a new object, so the defaulting step and the
    // getters below always have one to work on.
    if (threadPoolType == null) {
      threadPoolType = new DedicatedPoolType();
    }
    XmlUtils.fillDefault(threadPoolType);

    int min = threadPoolType.getMin();
    int max = threadPoolType.getMax();
    long keepAliveTime = threadPoolType.getKeepAliveTime();
    int queueSize = threadPoolType.getQueueSize();
    BlockingQueue<Runnable> queue;
    // A queue size of 0 gives an unbounded queue, and a positive size caps it; for example, 100
    // rejects new work once 100 tasks are waiting.
    if (queueSize == 0)
      queue = new LinkedBlockingQueue<Runnable>();
    else {
      queue = new LinkedBlockingQueue<Runnable>(queueSize);
    }

    String prifix = null;
    // Example: pool name "jobs" gives the prefix "BatchExecutor-jobs", while a null name gives
    // "DefaultBatchExecutor-".
    if (poolName == null) {
      prifix = "DefaultBatchExecutor-";
    }
    else {
      prifix = "BatchExecutor-" + poolName;
    }

    BatchThreadPoolThreadFactory factory = new BatchThreadPoolThreadFactory(prifix, true);

    // The keep-alive value is read as milliseconds. The factory was created with daemon set to
    // true, so these threads do not keep the JVM alive.
    return new BatchThreadPoolExecutor(min, max, keepAliveTime, TimeUnit.MILLISECONDS, queue, factory,
                                       ExecutionContext.getExecutionContext(), moduleDeployer);
  }
}
