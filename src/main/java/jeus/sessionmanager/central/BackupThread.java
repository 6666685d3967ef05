/*
 * Runs a loop that pushes pending session data from the manager to a backup session server. Each
 * round waits on backupSyn for up to checkTO ms, reconnects if alive() fails, pulls data with
 * getBackupData, runs the manager's recovery until it reports recovered, and sends any non-empty
 * list with dumpBackup. backup() cuts the wait short by interrupting the thread, blockingBackup()
 * does so and waits for the round to end, and close() sets closed before interrupting so run
 * returns. backup() and close() use the thread captured at the start of run.
 */
package jeus.sessionmanager.central;

import java.io.IOException;
import java.util.Vector;

import jeus.sessionmanager.Constants;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;

public class BackupThread extends Thread {

    private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

    private SessionManager manager;

    /**
     * Checked when the wait is interrupted, to tell a close apart from a wake-up requested by
     * backup().
     */
    private boolean closed = false;

    private Thread thread;

    private SessionManagerClient backup = null;
    private String backupName;
    private final Object backupSyn = new Object();
    /**
     * Set once backup() has interrupted the sleeping thread and cleared by run, so repeated calls
     * during one wait send a single interrupt.
     */
    private boolean isInterrupted = false;
    /**
     * True only while run is inside the timed wait, so backup() interrupts nothing while a round
     * is in progress.
     */
    private boolean isSleeping = false;
    private boolean isBlockingBackup = false;
    private final Object blockingBackupSyn = new Object();
    /**
     * Upper bound in ms on how long blockingBackup waits for a round to finish.
     */
    private static int BLOCKING_BACKUP_MAX_WAIT_TIME = 10000;
    // 10 secs

    private long checkTO;
    private long connectionTimeout;
    private long replyWaitTimeout;

    public BackupThread(SessionManager manager, SessionManagerClient backup, String backupName, long checkTO, long connectionTimeout, long replyWaitTimeout) {
        super("jeus.server.session.BackupThread");
        this.manager = manager;
        this.backup = backup;
        this.backupName = backupName;
        this.checkTO = checkTO;
        this.connectionTimeout = connectionTimeout;
        this.replyWaitTimeout = replyWaitTimeout;
    }

    /**
     * If the thread is not waiting, the request is dropped and the data goes out in the next
     * round; the check is repeated under backupSyn, which run also holds when it changes these
     * flags.
     */
    public void backup() {
        if (isSleeping && !isInterrupted) {
            synchronized(backupSyn) {
                if (isSleeping && !isInterrupted) {
                    thread.interrupt();
                    isInterrupted = true;
                }
            }
        }
    }

    public void setCheckTO(long i) {
        synchronized(backupSyn) {
            checkTO = i;
        }
    }

    public long getCheckTO() {
        return checkTO;
    }

    public String getBackupServerName() {
        return backupName;
    }

    public boolean isBackupConnected() {
        if (backup == null) {
            return false;
        }

        try {
            backup.alive();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * closed is set first and the client destroyed before the interrupt, so the interrupted wait
     * in run sees closed and returns instead of looping.
     */
    public void close() {
        closed = true;
        if (backup != null) {
            backup.destroy();
            backup = null;
        }
        thread.interrupt();
    }

    public void run() {
        thread = Thread.currentThread();
        boolean errorLoggingDone = false;
        Vector list;
        while (true) {
            synchronized(backupSyn) {
                try {
                    isSleeping = true;
                    // Interrupting the thread throws out of this wait into the catch below; a
                    // timeout simply starts the next round.
                    backupSyn.wait(checkTO);
                    isSleeping = false;
                } catch (Throwable ex) {
                    if (closed) {
                        return;
                    } else {
                        // Not closing: the flags are reset so backup() can interrupt the next
                        // wait, and the interrupt status is cleared so that wait is not cut short.
                        isInterrupted = false;
                        isSleeping = false;
                        Thread.interrupted();
                    }
                }
            }

            if (isBackupConnected() == false) {
                backup = new SessionManagerClient(backupName, connectionTimeout, replyWaitTimeout);
                try {
                    backup.initialize();

                    backup.alive();
                } catch (Throwable ex) {
                    // Only the first of a series of failed reconnects is logged; the flag is reset
                    // after a failed dump.
                    if (errorLoggingDone == false) {
                        if (logger.isLoggable(JeusMessage_Session2._21002_LEVEL)) {
                            logger.log(JeusMessage_Session2._21002_LEVEL,
                                    JeusMessage_Session2._21002,
                                    new String[] { manager.getServerName(),
                                                   backupName },
                                    ex);
                        }
                        errorLoggingDone = true;
                    }
                    // On a failed connect the client is dropped, the manager is told the backup is
                    // dead, a blocked caller is released, and the loop waits again.
                    backup.destroy();
                    backup = null;
                    manager.backupDead();
                    if (isBlockingBackup == true) {
                        synchronized (blockingBackupSyn) {
                            if (isBlockingBackup == true) {
                                blockingBackupSyn.notify();
                                isBlockingBackup = false;
                            }
                        }
                    }
                    continue;
                }

                if (logger.isLoggable(JeusMessage_Session2._21003_LEVEL)) {
                    logger.log(JeusMessage_Session2._21003_LEVEL,
                            JeusMessage_Session2._21003,
                            new String[] { manager.getServerName(),
                                           backupName });
                }

                // After a fresh connection the manager is asked with true, when reusing a live
                // client with false.
                list = manager.getBackupData(true);
            } else {
                list = manager.getBackupData(false);
            }

            // Reached only with a live client, since a failed connect continues the loop; recovery
            // is retried each round until the manager reports recovered.
            if (manager.recovered == false) {
                manager.doRecovery(backup);
            }
            if (list.size() != 0 && backup != null) {
                try {
                    backup.dumpBackup(list);

                    if (logger.isLoggable(JeusMessage_Session2._21303_LEVEL)) {
                        logger.log(JeusMessage_Session2._21303_LEVEL,
                                JeusMessage_Session2._21303,
                                new String[] { manager.getServerName(),
                                               backupName });
                    }
                } catch (Throwable ex) {
                    // An IOException is logged with the same message as a connection failure; any
                    // other error uses a localized message carrying the server name.
                    if (ex instanceof IOException) {
                        if (logger.isLoggable(JeusMessage_Session2._21002_LEVEL)) {
                            logger.log(JeusMessage_Session2._21002_LEVEL,
                                    JeusMessage_Session2._21002,
                                    new String[] { manager.getServerName(),
                                                   backupName },
                                    ex);
                        }
                    } else {
                        if (logger.isLoggable(JeusMessage_Session2._21320_LEVEL)) {
                            logger.log(JeusMessage_Session2._21320_LEVEL,
                                    ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21320,
                                                                       manager.getServerName()),
                                    ex);
                        }
                    }
                    if (backup != null) {
                        backup.destroy();
                        backup = null;
                    }
                    manager.backupDead();
                    errorLoggingDone = false;

                    if (isBlockingBackup == true) {
                        synchronized (blockingBackupSyn) {
                            if (isBlockingBackup == true) {
                                blockingBackupSyn.notify();
                                isBlockingBackup = false;
                            }
                        }
                    }
                    continue;
                }
            }
            // Every round that gets here releases a blockingBackup caller, whether or not a list
            // was sent.
            if (isBlockingBackup == true) {
                synchronized (blockingBackupSyn) {
                    if (isBlockingBackup == true) {
                        blockingBackupSyn.notify();
                        isBlockingBackup = false;
                    }
                }
            }
        }
    }

    /**
     * Returns at once if a blocking backup is already pending. Otherwise the flag is set and the
     * thread woken while holding blockingBackupSyn, which run must take to notify, so the notify
     * cannot come before this wait starts; the wait ends after at most 10 s or on an interrupt.
     */
    public void blockingBackup() {
        if (isBlockingBackup == false) {
            synchronized (blockingBackupSyn) {
                if (isBlockingBackup == false) {
                    isBlockingBackup = true;
                    backup();
                }
                try {
                    blockingBackupSyn.wait(BLOCKING_BACKUP_MAX_WAIT_TIME);
                } catch (InterruptedException ex) {
                    // Don't care
                }
            }
        }
    }
}
