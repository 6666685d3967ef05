package jeus.transaction;

import static jeus.util.message.JeusMessage_TM3.*;

import java.util.List;

import jeus.transaction.client.TMClient;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ManagedThreadPool;

/**
 * The service class in charge of transaction manager service startup, shutdown, and data source binding.
 */
public final class TMService extends TMCommonService {
  private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

  /** single dummy transaction object. */
  public static final TransactionImpl nullTransaction = new TransactionImpl(null, null);

  /**
   * Starts the transaction manager server.
   *
   * @param descriptor the descriptor for tm
   * @param domainName the name of this tm
   * @param localPort the port of this tm, must be positive
   * @param vPort the virtual port, must not be negative
   */
  public static void initTMServer(TransactionManagerDescriptor descriptor, String domainName, int localPort,
          int vPort) throws TMException {
    if (logger.isLoggable(_5701_LEVEL))
      logger.logp(_5701_LEVEL, "TMService", "init", _5701);

    // A non-positive local port or a negative virtual port fails before TMServer is touched.
    if (localPort <= 0)
      throw new TMException();
    if (vPort < 0)
      throw new TMException();

    TMServer.initForServer(descriptor, domainName, localPort, vPort);

    if (logger.isLoggable(_5702_LEVEL))
      logger.logp(_5702_LEVEL, "TMService", "init", _5702);
  }

  /**
   * Starts the transaction manager server inside a client and starts recovery.
   *
   * @param descriptor the descriptor for tm
   * @param domainName the name of this tm
   * @param localPort the port of this tm
   * @param vPort the start port
   */
  public static void initTMServerInClient(TransactionManagerDescriptor descriptor, String domainName, int localPort,
        int vPort) throws TMException {
    if (logger.isLoggable(_5701_LEVEL))
      logger.logp(_5701_LEVEL, "TMService", "init", _5701);

    // Unlike server startup, this is rejected only when both ports are non-positive. One usable
    // port is enough, e.g. localPort 0 with a positive vPort passes.
    if (localPort <= 0 && vPort <= 0)
      throw new TMException();

    // Recovery runs only after the client-side server has been initialized, and only if
    // initialization did not throw.
    TMServer.initForClient(descriptor, domainName, localPort, vPort);

    // start recovery
    startRecovery();

    if (logger.isLoggable(_5702_LEVEL))
      logger.logp(_5702_LEVEL, "TMService", "init", _5702);
  }

  /**
   * Starts the TM client.
   */
  public static void initTMClient(TransactionManagerDescriptor descriptor, int localPort, int vPort)
          throws TMException {
    if (logger.isLoggable(_5701_LEVEL))
      logger.logp(_5701_LEVEL, "TMService", "init", _5701);

    if (localPort <= 0 && vPort <= 0)
      throw new TMException();

    TMClient.init(descriptor, localPort, vPort);

    if (logger.isLoggable(_5702_LEVEL))
      logger.logp(_5702_LEVEL, "TMService", "init", _5702);
  }

  /**
   * Stops transaction manager.
   */
  public static void destroyTMServer() {
    if (logger.isLoggable(_5703_LEVEL))
      logger.logp(_5703_LEVEL, "TMService", "shutdown", _5703);

    // Any Throwable from shutdown is swallowed, so the completion message is still logged and the
    // caller never sees a failure.
    try {
      TMServer.shutdown();
    } catch (Throwable t) {
    }

    if (logger.isLoggable(_5704_LEVEL))
      logger.logp(_5704_LEVEL, "TMService", "shutdown", _5704, _5704_LEVEL);
  }

  /**
   * Stops the TM client.
   */
  public static void destroyTMClient() {
    if (logger.isLoggable(_5703_LEVEL))
      logger.logp(_5703_LEVEL, "TMService", "shutdown", _5703);

    try {
      TMClient.shutdown();
    } catch (Throwable t) {
    }

    if (logger.isLoggable(_5704_LEVEL))
      logger.logp(_5704_LEVEL, "TMService", "shutdown", _5704, _5704_LEVEL);
  }

  /**
   * Associates the local transaction with the current thread.
   *
   * @param jeusLocalTx the local transaction
   */
  public static void enlistLocalTransaction(JeusLocalTransaction jeusLocalTx) {
    if (logger.isLoggable(_5713_LEVEL))
      logger.logp(_5713_LEVEL, "TMService", "enlistLocalTransaction", _5713, jeusLocalTx);

    ThreadContexts.associateLocalTransaction(jeusLocalTx);
  }

  /**
   * Dissociates the local transaction from the current thread.
   *
   * @param jeusLocalTx the local transaction
   */
  public static void delistLocalTransaction(JeusLocalTransaction jeusLocalTx) {
    if (logger.isLoggable(_5712_LEVEL))
      logger.logp(_5712_LEVEL, "TMService", "delistLocalTransaction", _5712, jeusLocalTx);

    ThreadContexts.dissociateLocalTransaction(jeusLocalTx);
  }

  /**
   * Rolls back and removes the thread's local transactions above the recorded stack height.
   */
  public static void clearLocalTx(int recordedStackHeight) throws TMException {
    if (logger.isLoggable(_5541_LEVEL))
      logger.logp(_5541_LEVEL, "TMServer", "clearLocalTx", _5541, Thread.currentThread());

    // A null list means the thread has no local transactions, so there is nothing to roll back.
    List<JeusLocalTransaction> list = ThreadContexts.getAssociatedLocalTransactions();
    if (list == null)
      return;

    int currentHeight = list.size();

    // The recorded height is a list size taken earlier. Only entries above it are cleared; an
    // equal or greater height leaves the list unchanged.
    if (currentHeight > recordedStackHeight) {
      if (logger.isLoggable(_5542_LEVEL))
        logger.logp(_5542_LEVEL, "TMServer", "clearLocalTx", _5542, new Object[] {
                String.valueOf(currentHeight - recordedStackHeight), Thread.currentThread() });

      // The loop runs from the top of the stack down, so removing by index never shifts an entry
      // not yet visited, and the newest local transaction is rolled back first. For example, size
      // 5 with recorded height 2 removes indices 4, 3 and 2. If a rollback throws, the loop stops
      // with that entry already removed.
      for (int i = currentHeight - 1; i >= recordedStackHeight; i--) {
        JeusLocalTransaction localTx = list.remove(i);
        localTx.rollback();
      }
    }

    if (logger.isLoggable(_5716_LEVEL))
      logger.logp(_5716_LEVEL, "TMService", "clearLocalTx", _5716);
  }

  /**
   * Registers xa resource factory reference to this transaction manager.
   *
   * @param xaResourceFactory the XAResourceFactory object
   * @param exportName export name of xa resource factory
   */
  public static void registerXAResource(XAResourceFactory xaResourceFactory, String exportName) {
    // A null factory is ignored without logging or registering anything.
    if (xaResourceFactory == null)
      return;

    if (logger.isLoggable(_5705_LEVEL))
      logger.logp(_5705_LEVEL, "TMService", "registerDataSource", _5705,
              new String[] { exportName, xaResourceFactory.toString() });

    TMServer.registerXAResourceReference(xaResourceFactory, exportName);

    if (logger.isLoggable(_5706_LEVEL))
      logger.logp(_5706_LEVEL, "TMService", "registerDataSource", _5706);
  }

  /**
   * Performs the recovery.
   */
  public static boolean startRecovery() throws TMException {
    return TMServer.startRecovery();
  }

  /**
   * Starts a daemon recovery thread for the given XA resource factory.
   *
   * @param xaResourceFactory object for recovery
   * @return recovery thread, or null if the factory is null
   */
  public static Thread startRecoveryWithXaResourceFactory(XAResourceFactory xaResourceFactory) {
    if (xaResourceFactory == null)
      return null;

    RecoveryThread recThread = new RecoveryThread(xaResourceFactory);
    // The thread is a daemon, so an unfinished recovery does not keep the JVM alive. The caller
    // can join the returned thread to wait for it.
    recThread.setDaemon(true);
    recThread.start();

    return recThread;
  }

  /**
   * Starts a daemon recovery thread for the resource with the given export name.
   *
   * @param exportName export name of the resource to recover
   * @return recovery thread, or null if the export name is null
   */
  public static Thread startRecoveryWithExportName(String exportName) {
    // A null export name returns null without starting a thread.
    if (exportName == null)
      return null;

    RecoveryThread recThread = new RecoveryThread(exportName);
    recThread.setDaemon(true);
    recThread.start();

    return recThread;
  }

  public static ManagedThreadPool getTMThreadPool() {
    return TMServer.getTMThreadPool();
  }
}
