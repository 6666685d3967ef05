package jeus.transaction.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import jeus.transaction.RecoveryThread;
import jeus.transaction.TMConfig;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.XAResourceFactory;
import jeus.util.logging.JeusLogger;

/**
 * Recovers the transactions of a failed cluster member from here: its transaction log (in the
 * directory it published) is read, and its in-doubt branches in the resources registered here
 * are committed or rolled back, pass after pass, until nothing is left or the member returns.
 */
public final class AutomatedHowlLogManager {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private static final Map<TMInfo, Recovery> running = new ConcurrentHashMap<TMInfo, Recovery>();

	private AutomatedHowlLogManager() {
	}

	/**
	 * Starts the recovery of the failed member unless one is already running for it.
	 */
	public static synchronized void startAutomatedTransactionRecovery(String memberName, TMInfo failedTMInfo,
			String txLogDir) {
		// Synchronized with this check, so two calls cannot start two threads for the same member.
		if (running.containsKey(failedTMInfo))
			return;
		TransactionLog log;
		try {
			// No log file means nothing to recover, and no thread is started.
			if (!TransactionLog.getLogFile(txLogDir, memberName).exists())
				return;
			log = new TransactionLog(new File(txLogDir), memberName);
		} catch (Exception e) {
			logger.log(Level.WARNING, "cannot read the transaction log of " + memberName + " in " + txLogDir, e);
			return;
		}
		Recovery recovery = new Recovery(memberName, failedTMInfo, log);
		// Registered before start, so the remove(owner, this) in the thread's finally always finds
		// its own entry.
		running.put(failedTMInfo, recovery);
		recovery.start();
	}

	public static boolean isAutomatedTransactionRecoveryRunning(TMInfo failedTMInfo) {
		return running.containsKey(failedTMInfo);
	}

	public static void stopAutomatedTransactionRecovery(TMInfo failedTMInfo) {
		Recovery recovery = running.remove(failedTMInfo);
		if (recovery != null)
			recovery.shutdown();
	}

	private static final class Recovery extends Thread {
		private final TMInfo owner;
		private final TransactionLog log;
		private volatile boolean stopped;

		Recovery(String memberName, TMInfo owner, TransactionLog log) {
			super("TM-AutomatedRecovery-" + memberName);
			// Daemon, so a pass that never finishes does not keep the JVM alive.
			setDaemon(true);
			this.owner = owner;
			this.log = log;
		}

		void shutdown() {
			stopped = true;
			// The interrupt wakes the sleep between passes. The flag stops the loop when the stop
			// comes during a pass.
			interrupt();
		}

		public void run() {
			try {
				while (!stopped) {
					boolean clean = true;
					// Each factory is recovered at most once per pass, compared with equals.
					List<XAResourceFactory> done = new ArrayList<XAResourceFactory>();
					for (Map.Entry<String, XAResourceFactory> e : TMServer.getXAResourceFactories().entrySet()) {
						clean &= RecoveryThread.recover(e.getValue(), e.getKey(), log, owner, false);
						done.add(e.getValue());
					}
					// The factories written in the log cover resources not registered on this
					// server.
					for (IncompletedTx tx : log.getIncompleteTxs()) {
						for (ReferenceInfo ref : tx.getPendingReferences()) {
							XAResourceFactory f = ref.getXAResourceFactory();
							if (f != null && !done.contains(f)) {
								clean &= RecoveryThread.recover(f, ref.getName(), log, owner, false);
								done.add(f);
							}
						}
					}
					// Stops only when every recover call in the pass returned true and the log
					// holds no incomplete transaction.
					if (clean && log.getIncompleteTxs().isEmpty())
						break;
					// Waits at least one second between passes, even when recoveryTO is zero or
					// smaller.
					Thread.sleep(Math.max(TMConfig.recoveryTO, 1000));
				}
			} catch (InterruptedException e) {
				// stopped
			} finally {
				log.close();
				// Two-argument remove, so a newer Recovery registered for the same member is left
				// in place.
				running.remove(owner, this);
			}
		}
	}
}
