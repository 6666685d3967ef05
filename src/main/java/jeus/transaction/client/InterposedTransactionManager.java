/*
 * Lets an outside transaction manager drive transactions run through a JEUS server by acting as
 * one XAResource for them. start creates a RemoteGTID through TMClient and records it in
 * XID_MAPPER under the xid's string from XidToString. prepare, commit and rollback then send
 * remote XA requests over a TMLink and wait on that gtid's collector for the reply byte. recover
 * asks every JTAResource MBean reached over a JMX connection for in-doubt xids and records which
 * MBean reported each one in XID_TABLE, so later commit, rollback and forget for those xids go to
 * that MBean instead. The three maps are static and shared by every instance, and the expected
 * order of calls per xid is start, end, prepare, then commit or rollback.
 */
package jeus.transaction.client;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.management.enterprise.agent.MBeanServerConnectionClientManager2;
import jeus.management.j2ee.JTAResourceMBean;
import jeus.transaction.TMConfig;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.transaction.TxStatus;
import jeus.transaction.comm.TMLink;
import jeus.transaction.util.XidToString;
import jeus.util.EnvironmentCall;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.properties.JeusTMProperties;

public final class InterposedTransactionManager implements XAResource {
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    private static final int START_PORT = 19736;

    static {
        // Runs once when the class loads, before any instance exists; a TMException is rethrown as
        // a RuntimeException, so class initialization fails and the class cannot be used at all.
        try {
            TMService.initTMClient(null, JeusTMProperties.CLIENT_SPECIFIED_PORT, START_PORT);
        } catch (TMException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps an xid string to the RemoteGTID made in start; entries are removed by read-only or
     * failed prepare, by commit, by rollback and by end with TMFAIL, so a missing entry means
     * never started or already finished.
     */
    private static final ConcurrentHashMap XID_MAPPER = new ConcurrentHashMap();
    /**
     * Maps an xid string to the JTAResourceMBean that reported it during recover; it is rebuilt on
     * each recover, and an entry here routes commit, rollback and forget to that MBean.
     */
    private static final ConcurrentHashMap XID_TABLE = new ConcurrentHashMap();
    /**
     * Holds the xids whose prepare got XA_OK, keyed by xid string; recover adds them to its
     * result, forget refuses them and a repeated prepare of one answers XA_RDONLY.
     */
    private static final ConcurrentHashMap PREPARED_XIDS = new ConcurrentHashMap();

    /**
     * Kept in milliseconds, starting from TMConfig.activeTO; start hands it to TMClient.create, so
     * a change only affects xids started afterwards.
     */
    private long timeout = TMConfig.activeTO;
    private Hashtable<String, Object> env = null;
    /**
     * Opened on the first recover and then reused by this instance for every later MBean query.
     */
    private MBeanServerConnection mbsc;

    public InterposedTransactionManager(Hashtable<String, Object> env) {
        this.env = setupEnv(env);
    }

    private Hashtable<String, Object> setupEnv(Hashtable<String, Object> env) {
        if (env == null) {
            env = new Hashtable<String, Object>();
        }

        String host = (String) env.get(Context.PROVIDER_URL);
        if (host == null) {
            final String sHost = System.getProperty(Context.PROVIDER_URL);
            if (sHost != null) {
                host = sHost;
            } else {
                host = "127.0.0.1";
            }
            env.put(Context.PROVIDER_URL, host);
        }
        // Always stored, overwriting any value the caller put under this key.
        env.put("USE_SECURITY_FOR_MEJB_UTILITY", Boolean.TRUE);

        String user = (String) env.get(Context.SECURITY_PRINCIPAL);
        if (user == null) {
            user = System.getProperty(Context.SECURITY_PRINCIPAL);
            if (user != null) {
                env.put(Context.SECURITY_PRINCIPAL, user);
            }
        }

        String password = (String) env.get(Context.SECURITY_CREDENTIALS);
        if (password == null) {
            password = System.getProperty(Context.SECURITY_CREDENTIALS);
            if (password != null) {
                env.put(Context.SECURITY_CREDENTIALS, password);
            }
        }

        return env;
    }

    /**
     * Turns milliseconds into whole seconds by integer division, dropping the remainder and
     * capping at Integer.MAX_VALUE; for example 90500 ms gives 90.
     */
    public final int getTransactionTimeout() throws XAException {
        long seconds = timeout / 1000;

        if (seconds > Integer.MAX_VALUE) {
            seconds = Integer.MAX_VALUE;
        }
        return (int) seconds;
    }

    /**
     * A negative value returns false and leaves the timeout unchanged; zero is accepted and stored
     * as 0 ms.
     */
    public final boolean setTransactionTimeout(int seconds) {
        if (seconds < 0) {
            return false;
        }
        timeout = seconds * 1000;
        return true;
    }

    /**
     * Two instances are the same resource manager only when both are this class and their provider
     * URL entries are equal; setupEnv makes sure that entry is always present.
     */
    public final boolean isSameRM(XAResource xaResource) throws XAException {
        return ((xaResource instanceof InterposedTransactionManager) && env.get(Context.PROVIDER_URL)
                .equals(((InterposedTransactionManager) xaResource).env.get(Context.PROVIDER_URL)));
    }

    /**
     * Asks every JTAResource MBean for its in-doubt xids with the same flag, remembers which MBean
     * gave each one, and then adds the xids prepared through this class. Failures to reach or name
     * the MBeans become XAER_RMERR.
     */
    public final Xid[] recover(int flag) throws XAException {
        JTAResourceMBean[] mbeans;
        try {
            mbeans = this.getJTAResourceMBeans();
        } catch (IOException e) {
            e.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        } catch (javax.management.MalformedObjectNameException e) {
            e.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        }

        ArrayList recoverXids = new ArrayList();

        // XID_TABLE is cleared and refilled under its own lock so that two concurrent recover
        // calls do not mix their entries; mappings from an earlier recover are dropped.
        synchronized (XID_TABLE) {
            XID_TABLE.clear();

            for (int j = 0; j < mbeans.length; j++) {
                JTAResourceMBean mbean = mbeans[j];
                Xid xids[] = mbean.recover(flag);

                for (int i = 0; i < xids.length; i++) {
                    XID_TABLE.put(XidToString.getGtidStringFromXid(xids[i]), mbean);
                    recoverXids.add(xids[i]);
                }
            }
        }

        // Prepared xids are added after all MBean results, and the result is not checked for
        // duplicates.
        if (PREPARED_XIDS.size() > 0) {
            recoverXids.addAll(PREPARED_XIDS.values());
        }

        return (Xid[]) recoverXids.toArray(new Xid[recoverXids.size()]);
    }

    /**
     * Builds the pattern name JEUS:j2eeType=JTAResource,* and wraps each matching name in a
     * JTAResourceMBean proxy over the cached connection. The provider URL and the JEUS base port
     * together give the host to connect to.
     */
    private JTAResourceMBean[] getJTAResourceMBeans() throws IOException, MalformedObjectNameException {
        if (mbsc == null) {
            final HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo((String) env.get(Context.PROVIDER_URL),
                    EnvironmentCall.getJeusBasePort());

            mbsc = MBeanServerConnectionClientManager2.getInstance().get(hostInfo, env);
        }

        final Hashtable<String, String> keyMap = new Hashtable<String, String>();

        keyMap.put("j2eeType", "JTAResource");

        ObjectName objName = new ObjectName("JEUS", keyMap);
        // Parsing the name again with ",*" added turns it into a pattern that also matches names
        // carrying extra keys.
        objName = new ObjectName(objName.toString() + ",*");

        // The null query means no extra filter; when no name matches, the arrays are empty and
        // recover returns only the prepared xids.
        final Set nameSet = mbsc.queryNames(objName, null);

        final ObjectName[] queryNames = (ObjectName[]) nameSet.toArray(new ObjectName[nameSet.size()]);
        final JTAResourceMBean[] jtaResourceMBeans = (JTAResourceMBean[]) Array.newInstance(JTAResourceMBean.class,
                queryNames.length);

        for (int i = 0; i < queryNames.length; i++) {
            jtaResourceMBeans[i] = MBeanServerInvocationHandler.newProxyInstance(mbsc, queryNames[i],
                    JTAResourceMBean.class, false);
        }

        return jtaResourceMBeans;
    }

    /**
     * Sends a remote prepare for the xid's gtid and turns the reply into an XA vote. On any
     * failure the gtid is invalidated and unmapped before the exception leaves.
     */
    public final int prepare(Xid xid) throws XAException {
        String xidString = XidToString.getGtidStringFromXid(xid);

        try {
            RemoteGTID rgtid = (RemoteGTID) XID_MAPPER.get(xidString);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "prepare called for the xid : " + xid + ", jeus gtid : " + rgtid);
            }
            // An xid that is already prepared, or that was never started, is answered read-only
            // without a remote call.
            if (PREPARED_XIDS.containsKey(xidString) || rgtid == null) {
                return XAResource.XA_RDONLY;
            }

            // Passing false means a valid gtid is not invalidated here; an invalid one throws
            // XAER_NOTA, which the cleanup handler below catches.
            checkGTID(rgtid, xid, false);

            // No JEUS resource joined this gtid, so there is nothing to prepare remotely; the
            // mapping is dropped and a read-only vote is returned.
            if (rgtid.isUnspecified()) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "start was called but no JEUS resource has been used for this xid : " + xid);
                }
                XID_MAPPER.remove(xidString);
                rgtid.invalidate();
                XID_TABLE.remove(xidString);
                return XAResource.XA_RDONLY;
            }

            byte response;

            try {
                // The gtid is registered in responseCollector before the request is sent, so that
                // the reply can be matched to it. The finally removes that registration on every
                // path, and a TMException is reported as XA_RBTIMEOUT.
                final TMLink link = TMClient.linkManager.getLink(rgtid.getTMInfo());
                TMClient.responseCollector.put(rgtid, rgtid);
                link.remoteXAPrepare(rgtid.getLTID());
                response = rgtid.collector.waiting(TMConfig.commitTO);
            } catch (TMException ex) {
                ex.printStackTrace();
                throw new XAException(XAException.XA_RBTIMEOUT);
            } finally {
                TMClient.responseCollector.remove(rgtid);
            }
            // A reply of XA_OK means prepared and XA_RDONLY means read-only. Any other byte is passed
            // on as the XAException error code.
            switch (response) {
                case XAResource.XA_OK: {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "return XA_OK for this xid : " + xid);
                    }
                    // Only an XA_OK reply keeps the XID_MAPPER entry, so a later commit or
                    // rollback can still find the gtid.
                    PREPARED_XIDS.put(xidString, xid);
                    return XAResource.XA_OK;
                }

                case XAResource.XA_RDONLY: {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "return XA_RONLY for this xid : " + xid);
                    }
                    XID_MAPPER.remove(xidString);
                    rgtid.invalidate();
                    XID_TABLE.remove(xidString);
                    return XAResource.XA_RDONLY;
                }

                default:
                    throw new XAException(response);
            }
        } catch (XAException ex) {
            // Every error drops the mapping and invalidates the gtid before rethrowing, so this
            // xid cannot be prepared or committed through the gtid again.
            RemoteGTID rgtid = (RemoteGTID) XID_MAPPER.remove(xidString);
            rgtid.invalidate();
            XID_TABLE.remove(xidString);
            throw ex;
        } catch (Throwable t) {
            // Any other throwable gets the same cleanup and is reported as XAER_RMERR.
            RemoteGTID rgtid = (RemoteGTID) XID_MAPPER.remove(xidString);
            rgtid.invalidate();
            XID_TABLE.remove(xidString);
            t.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        }
    }

    /**
     * A prepared xid cannot be forgotten. Otherwise, only an xid recorded by recover is passed to
     * its MBean, and any other xid returns without effect.
     */
    public final void forget(Xid xid) throws XAException {
        String xidString = XidToString.getGtidStringFromXid(xid);
        Xid preparedXid = (Xid) PREPARED_XIDS.get(xidString);
        if (preparedXid != null) {
            throw new XAException("cannot forget a prepared transaction");
        }

        JTAResourceMBean mbean = (JTAResourceMBean) XID_TABLE.get(xidString);

        // Only transactions found by recover() are known to a server MBean.
        if (mbean != null) {
            try {
                mbean.forget(xid);
            } catch (XAException e) {
                throw e;
            }
        }
    }

    /**
     * Recovered xids are rolled back by their MBean, and their local state is cleared even when
     * the MBean throws. All other xids are rolled back through the gtid recorded by start.
     */
    public final void rollback(Xid xid) throws XAException {
        String xidString = XidToString.getGtidStringFromXid(xid);
        JTAResourceMBean mbean = (JTAResourceMBean) XID_TABLE.get(xidString);

        // Only transactions found by recover() are known to a server MBean.
        if (mbean != null) {
            try {
                mbean.rollback(xid);
            } catch (XAException e) {
                throw e;
            } finally {
                RemoteGTID rgtid = (RemoteGTID) XID_MAPPER.remove(xidString);
                if (rgtid != null) {
                    rgtid.invalidate();
                }
                XID_TABLE.remove(xidString);
                PREPARED_XIDS.remove(xidString);
            }

            return;
        }

        RemoteGTID rgtid = null;
        try {
            // The mapping is removed before the remote call, so a second rollback of the same xid
            // finds no gtid and fails with XAER_NOTA.
            rgtid = (RemoteGTID) XID_MAPPER.remove(xidString);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "rollback called for the xid : " + xid + ", jeus gtid : " + rgtid);
            }
            rollback(rgtid, xid);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        } finally {
            if (rgtid != null) {
                rgtid.invalidate();
            }
            PREPARED_XIDS.remove(xidString);
        }
    }

    /**
     * Passing true makes checkGTID invalidate the gtid first, and the remote rollback then still
     * uses its TM info and LTID. An unspecified gtid returns without contacting the server.
     */
    private void rollback(RemoteGTID rgtid, Xid xid) throws XAException {
        checkGTID(rgtid, xid, true);

        if (rgtid.isUnspecified()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "start was called but no JEUS resource has been used for this xid : " + xid);
            }
            return;
        }

        try {
            final TMLink link = TMClient.linkManager.getLink(rgtid.getTMInfo());
            TMClient.responseCollector.put(rgtid, rgtid);
            // The rollback is sent as remoteXACommit with false. Only a heuristic-mixed reply,
            // which is HEURISTIC, is reported.
            link.remoteXACommit(rgtid.getLTID(), false);
            byte response = rgtid.collector.waiting(TMConfig.commitTO);
            switch (response) {
                case TxStatus.HEURISTIC:
                    throw new XAException(XAException.XA_HEURMIX);
                default:
            }
        } catch (TMException ex) {
            ex.printStackTrace();
            throw new XAException(XAException.XA_RBTIMEOUT);
        } catch (Throwable t) {
            t.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        } finally {
            TMClient.responseCollector.remove(rgtid);
        }
    }

    /**
     * Only TMFAIL has an effect: it drops the mapping, then rolls back a specified gtid or just
     * invalidates an unspecified one. Any other flag returns at once and keeps the mapping for
     * prepare or commit.
     */
    public final void end(Xid xid, int flags) throws XAException {
        String xidString = XidToString.getGtidStringFromXid(xid);

        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "end called for the xid : " + xid + ", and flag " + flags + ", rgtid : "
                        + XID_MAPPER.get(xidString));
            }
            if (flags == XAResource.TMFAIL) {
                RemoteGTID rgtid = (RemoteGTID) XID_MAPPER.remove(xidString);
                if (rgtid != null) {
                    if (!rgtid.isUnspecified()) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "end called with TMFail for the xid : " + xid + ", rollback JEUS transaction");
                        }
                        rollback(rgtid, xid);
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "end called with TMFail for the xid : " + xid + ", invalidate JEUS gtid");
                        }
                        rgtid.invalidate();
                    }
                }
            }
            return;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        }
    }

    /**
     * A gtid is created only on the first start of an xid string. A later start with the same
     * string, whatever its flag, reuses the existing gtid. The new gtid is read from
     * TMClient.contexts right after TMClient.create. Runtime and NotSupportedException failures
     * become XAER_RMERR.
     */
    public final void start(Xid xid, int flag) throws XAException {

        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "start called for the xid : " + xid + ", and flag " + flag + ", gtid : "
                        + Utility.getDump(xid.getGlobalTransactionId()) + ", bq : " + Utility.getDump(xid.getBranchQualifier()) + ", format ID : "
                        + xid.getFormatId());
            }
            String xidString = XidToString.getGtidStringFromXid(xid);

            if (!XID_MAPPER.containsKey(xidString)) {
                TMClient.create(xid, timeout);
                RemoteGTID gtid = (RemoteGTID) TMClient.contexts.get();
                XID_MAPPER.put(xidString, gtid);
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Jeus GTID for the xid : " + xid + " is " + gtid);
                }
            } else if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "the xid is already started, just return : " + xid);
            }
            return;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        } catch (NotSupportedException e) {
            e.printStackTrace();
            throw new XAException(XAException.XAER_RMERR);
        }
    }

    /**
     * Recovered xids are committed by their MBean, and onePhaseCommit is ignored on that route.
     * Other xids are committed through the gtid recorded by start.
     */
    public final void commit(Xid xid, boolean onePhaseCommit) throws XAException {
        String xidString = XidToString.getGtidStringFromXid(xid);
        JTAResourceMBean mbean = (JTAResourceMBean) XID_TABLE.get(xidString);

        // Only transactions found by recover() are known to a server MBean.
        if (mbean != null) {
            try {
                mbean.commit(xid);
            } catch (XAException e) {
                throw e;
            } finally {
                RemoteGTID rgtid = (RemoteGTID) XID_MAPPER.remove(xidString);
                if (rgtid != null) {
                    rgtid.invalidate();
                }
                XID_TABLE.remove(xidString);
                PREPARED_XIDS.remove(xidString);
            }
            return;
        }

        RemoteGTID rgtid = null;

        try {
            // The mapping is removed up front; the finally then invalidates the gtid and drops any
            // prepared entry, whatever the outcome.
            rgtid = (RemoteGTID) XID_MAPPER.remove(xidString);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "commit called for xid " + xid + " with onePhaseCommit " + onePhaseCommit + ", jeus gtid : " + rgtid);
            }

            // A null or invalid gtid, for example one that was never started or has already
            // finished, fails here with XAER_NOTA before isUnspecified is checked.
            checkGTID(rgtid, xid, false);
            if (rgtid.isUnspecified()) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "start was called but no JEUS resource has been used for this xid : " + xid);
                }
                return;
            }

            // One-phase commit runs through TMClient.commit, and its rollback, heuristic-mixed and
            // system exceptions become XA_RBROLLBACK, XA_HEURMIX and XAER_RMERR. Two-phase commit
            // sends remoteXACommit with true and waits up to TMConfig.commitTO.
            if (onePhaseCommit) {
                try {
                    TMClient.commit(rgtid);
                } catch (RollbackException e) {
                    e.printStackTrace();
                    throw new XAException(XAException.XA_RBROLLBACK);
                } catch (HeuristicMixedException e) {
                    e.printStackTrace();
                    throw new XAException(XAException.XA_HEURMIX);
                } catch (SystemException e) {
                    e.printStackTrace();
                    throw new XAException(XAException.XAER_RMERR);
                }
            } else {
                byte response;
                try {
                    final TMLink link = TMClient.linkManager.getLink(rgtid.getTMInfo());
                    TMClient.responseCollector.put(rgtid, rgtid);
                    link.remoteXACommit(rgtid.getLTID(), true);
                    response = rgtid.collector.waiting(TMConfig.commitTO);
                } catch (TMException ex) {
                    ex.printStackTrace();
                    throw new XAException(XAException.XA_RBTIMEOUT);
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new XAException(XAException.XAER_RMERR);
                } finally {
                    TMClient.responseCollector.remove(rgtid);
                }

                // A reply of COMMIT means committed, ROLLBACK means heuristically rolled back and
                // HEURISTIC means heuristic mixed. Any other reply returns normally, the same as a
                // success.
                switch (response) {
                    case TxStatus.COMMIT:
                        return;
                    case TxStatus.ROLLBACK:
                        throw new XAException(XAException.XA_HEURRB);
                    case TxStatus.HEURISTIC:
                        throw new XAException(XAException.XA_HEURMIX);
                }
            }
        } finally {
            if (rgtid != null) {
                rgtid.invalidate();
            }
            PREPARED_XIDS.remove(xidString);
        }
    }

    /**
     * Shared by prepare, commit and rollback: a null or already invalidated gtid throws XAER_NOTA.
     * The gtid is invalidated only when the caller asks for it.
     */
    private void checkGTID(RemoteGTID rgtid, Xid xid, boolean invalidateGTID) throws XAException {
        if (rgtid == null || rgtid.isInvalid()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "start is not called for this xid : " + xid);
            }
            throw new XAException(XAException.XAER_NOTA);
        }

        if (invalidateGTID) {
            rgtid.invalidate();
        }
    }
}
