/*
 * Central session server manager that keeps sessions in the inherited sessions map and can mirror
 * every change to a backup server. export0 first recovers sessions from the backup server by
 * retrying doRecovery. It then binds the bind name in JNDI under the server name and, when a
 * backup name is configured, starts a BackupThread; unexport0 flushes and closes that thread. The
 * add and remove methods do nothing until the ready flag is set. Otherwise they update the map and
 * the statistics and, while buffering is on, queue each change in backupList and wake the backup
 * thread when the buffered count reaches the trigger.
 */
package jeus.sessionmanager.central;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session2;

public class SessionManagerImpl extends SessionManager {

    public SessionManagerImpl(SessionServerDescriptor desc) throws SessionServerException{
        super(desc);
    }

    @Override
    protected void export0(String bindName) throws SessionServerException {
        // Read once here; a null or empty value later decides whether a backup thread is started
        // and buffering enabled.
        String backupName = desc.getBackupName();

        // Recovery runs only while the inherited recovered flag is still false; doRecovery sets it
        // on success or when there is nothing to recover.
        if (!recovered) {
            if (logger.isLoggable(JeusMessage_Session2._21307_LEVEL))
                logger.log(JeusMessage_Session2._21307_LEVEL, JeusMessage_Session2._21307, desc.getServerName());

            // 최대 시도회수 동안 복구에 성공 할때까지, 복구 시도 간에 1 초 쉰다.
            int tryCount = CentralConstants.RECOVERY_TRY_COUNT;
            // count lives outside both loops, so attempts made before an interrupted sleep still
            // count toward the limit; with a limit of 3, three unsuccessful doRecovery passes end
            // the inner loop even if a sleep was interrupted in between.
            int count = 0;
            while (true) {
                try {
                    while (true) {
                        doRecovery(null);
                        if (recovered || ++count >= tryCount) break;
                        Thread.sleep(1000);
                    }
                } catch (Throwable th) {
                    // an interrupted wait resumes the retries
                    continue;
                }
                // ready is set once the retry loop ends, whether recovery succeeded or the
                // attempts ran out, which lets addSession, addNewSession and removeSession act.
                ready = true;
                break;
            }
        }

        try {
            // A failure to bind is wrapped with message 21008 and the server name, so export stops
            // before any backup thread is created.
            InitialContext ctx = new InitialContext();
            ctx.rebind(desc.getServerName(), bindName);
        } catch (Throwable ex) {
            throw new SessionServerException(JeusMessage_Session2._21008, desc.getServerName(), ex);
        }

        // The backup list and thread exist before buffering is switched on and the thread started,
        // so changes queued by addSession and removeSession always have a list; without a backup
        // name, buffering off keeps those methods away from backupList.
        if (backupName != null && !backupName.equals("")){
            try {
                backupThread = new BackupThread(this, null, backupName, checkTo, connectionTimeout, replyWaitTimeout);
                backupTrigger = desc.getBackupTrigger();
                backupList = new BackupList();
                buffering = true;
                backupThread.start();
            } catch (Throwable t) {
                throw new SessionServerException(JeusMessage_Session2._21007, t);
            }
        } else {
            buffering = false;
            backupThread = null;
        }

        if (logger.isLoggable(JeusMessage_Session2._21006_LEVEL))
            logger.log(JeusMessage_Session2._21006_LEVEL, JeusMessage_Session2._21006, bindName);
    }

    /**
     * Pulls sessions from the backup server into this manager through SessionManagerClient. Mode
     * none, or a null or blank backup name, marks the manager recovered without any connection. A
     * null argument makes it open its own client; if initialize or alive fails, that client is
     * destroyed and recovery is skipped, leaving recovered false so export0 tries again. Failures
     * during the recovery calls are logged with message 21309 and not rethrown.
     */
    @Override
    public void doRecovery(SessionManagerClient backupClient) {

        int recoveryMode = desc.getRecoveryModeInt();

        // no recovery
        if (recoveryMode == SessionServerDescriptor.RECOVERY_MODE_NONE_INT) {
            if (logger.isLoggable(JeusMessage_Session2._21308_LEVEL)) {
                logger.log(JeusMessage_Session2._21308_LEVEL, JeusMessage_Session2._21308,
                        new Object[] { desc.getServerName(), "0" });
            }
            recovered = true;
            return;
        }

        String backupName = desc.getBackupName();

        if (backupName == null || (backupName.trim().length() == 0)) {
            // no backup server, so there is nothing to recover
            recovered = true;
            return;
        }

        try {
            // make a backup client.
            if (backupClient == null) {
                backupClient = new SessionManagerClient(backupName, connectionTimeout, replyWaitTimeout);
                try {
                    backupClient.initialize();
                    backupClient.alive();
                }
                catch (Throwable th0) {
                    // release connection.
                    backupClient.destroy();
                    backupClient = null;
                }
            }

            if (backupClient != null) {
                int size = 0;
                // Mode all also restores passivated sessions before the active ones; any other
                // mode that reaches here restores only active sessions.
                if (recoveryMode == SessionServerDescriptor.RECOVERY_MODE_ALL_INT) {
                    // recovery passivated session.
                    backupClient.doPassivatedSessionRecovery(this);
                }

                // recovery active session.
                backupClient.doActiveSessionRecovery(this);

                // Set only after both recovery calls return; an exception from either skips it and
                // goes to the 21309 log.
                recovered = true;

                if (logger.isLoggable(JeusMessage_Session2._21308_LEVEL)) {
                    logger.log(JeusMessage_Session2._21308_LEVEL, JeusMessage_Session2._21308,
                            new Object[] { desc.getServerName(), String.valueOf(size) });
                }
            }
        } catch (Throwable th2) {
            if (logger.isLoggable(JeusMessage_Session2._21309_LEVEL))
                logger.log(JeusMessage_Session2._21309_LEVEL, JeusMessage_Session2._21309, desc.getServerName(), th2);

            backupClient = null;
        }
    }

    /**
     * blockingBackup runs before close so the pending flush happens while the thread still exists;
     * clearing the field makes a second call do nothing.
     */
    @Override
    protected void unexport0() throws SessionServerException {
        try {
            // blocking request.
            if (backupThread != null){
                backupThread.blockingBackup();
                backupThread.close();
                backupThread = null;
            }
        } catch (Throwable ex) {
            throw new SessionServerException(JeusMessage_Session2._21009, desc.getServerName(), ex);
        }
    }


    /**
     * Stores the value under key with the current time, replacing any earlier entry.
     * checkSessionMemory runs before the put; if it or the put throws, the failure is logged with
     * message 21010 and nothing is queued for backup. The replaced entry goes to gather, so
     * statistics count only the net change: an old size of 300 and a new size of 500 raise the
     * total by 200.
     */
    @Override
    public void addSession(Object key, byte[] value) {
        if ( !ready )
            return;

        Entry entry;
        try {
            entry = new Entry( key, value, System.currentTimeMillis() );
            checkSessionMemory();

            Entry oldEntry = (Entry)sessions.put(key, entry);

            if ( sessionStat != null )
                sessionStat.gather(oldEntry, entry);
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_Session2._21010_LEVEL)) {
                logger.log(JeusMessage_Session2._21010_LEVEL, JeusMessage_Session2._21010,
                        new String[] {desc.getServerName(), key.toString()}, ex );
            }
            return;
        }

        // queue for backup to the other engine, backing up once the trigger count is reached
        if ( buffering == true ) {
            try {
                // don't make copy such as ( new Entry( (Entry) entry ) )
                backupList.add(entry.key, entry);
                synchronized( countSync ) {
                    buffered++;
                    // The backup call happens only when the count equals backupTrigger exactly,
                    // and this method never resets the count.
                    if ( buffered == backupTrigger && backupThread != null ) {
                        backupThread.backup();
                    } // threshold backup
                } // synchronized
            } // backup try
            catch( Exception ex ) {
                ex.printStackTrace();
            } // backup try catch
        } // buffering
    } // addSession

    // verify new session
    @Override
    public void addNewSession(Object key, byte[] value) {
        if ( !ready )
            return;

        // An existing entry is never overwritten: the clash is logged with message 21337, the
        // SessionServerException is only the logged cause, and nothing is thrown.
        if ( sessions.get(key) != null ) {
            if (logger.isLoggable(JeusMessage_Session2._21337_LEVEL))
                logger.log(JeusMessage_Session2._21337_LEVEL,
                        ErrorMsgManager.getLocalizedString( JeusMessage_Session2._21337,
                            new String[] {desc.getServerName(), key.toString()}),
                        new SessionServerException("The session ID is inconsistent."));
        }
        else {
            addSession( key, value );
        }
    } // addNewSession

    /**
     * Removal from the map, the statistics update and removal from storage all happen inside one
     * block synchronized on sessions. A key that is absent from the map gives a null entry to
     * gather, which then changes nothing. A missing storage entry is only logged with message
     * 21311.
     */
    @Override
    public void removeSession(Object key) {
        if ( !ready )
            return;

        Entry entry = null;
        try {
            synchronized( sessions ) {
                Entry removeEntry = (Entry)sessions.remove(key);

                if ( sessionStat != null )
                    sessionStat.gather(removeEntry, null);

                // Probe entry with just the key, a null value and time 0; the same object is what
                // gets queued below to record the removal for the backup server.
                entry = new Entry( key, null, 0 );
                if ( storage.remove( entry ) == false ) {
                    if ( logger.isLoggable( JeusMessage_Session2._21311_LEVEL ) )
                        logger.log( JeusMessage_Session2._21311_LEVEL, JeusMessage_Session2._21311, entry );
                }
            }
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_Session2._21312_LEVEL)) {
                logger.log(JeusMessage_Session2._21312_LEVEL, JeusMessage_Session2._21312, key, ex);
            }
            return;
        }

        // queue for backup to the other engine, backing up once the trigger count is reached
        if (buffering == true) {
            if (entry == null) {
                entry = new Entry( key, null, 0 );
            }

            // don't make copy such as ( new Entry( entry ) )
            backupList.add(entry.key, entry);
            synchronized (countSync) {
                buffered++;
                if (buffered == backupTrigger && backupThread != null) {
                    backupThread.backup();
                } // threshold backup
            } // synchronized
        } // buffering
    } // removeSession

}
