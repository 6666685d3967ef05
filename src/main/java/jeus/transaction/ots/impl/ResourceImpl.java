package jeus.transaction.ots.impl;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.TMException;
import jeus.transaction.TMXAResource;
import jeus.transaction.ots.Configuration;
import jeus.transaction.ots.OtsDecisionWaitingTimer;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;

import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.ResourceHelper;
import org.omg.CosTransactions.ResourcePOA;
import org.omg.CosTransactions.Vote;
import org.omg.PortableServer.POA;

/**
 * The OTS Resource that this server registers with the coordinator of a transaction imported from
 * another OTS transaction manager; the operations of that coordinator complete the local part of
 * the transaction through TMXAResource. Once prepared, a timer asks the recovery coordinator for
 * the outcome if no decision arrives.
 */
public class ResourceImpl extends ResourcePOA {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	/**
	 * First byte of the object id of a resource; the rest is the ASCII GTID key (see object()).
	 */
	static final byte RESOURCE_OID = 'R';

	private static final ConcurrentHashMap<String, ResourceImpl> cache = new ConcurrentHashMap<String, ResourceImpl>();

	private final Xid xid;
	private RecoveryCoordinator recoveryCoordinator;
	private Resource reference;
	private OtsDecisionWaitingTimer decisionTimer;

	public ResourceImpl(Xid xid) {
		this.xid = xid;
	}

	private static String key(Xid xid) {
		return XidToString.getGtidStringFromXid(xid);
	}

	public static ResourceImpl getCachedResource(Xid xid) {
		return cache.get(key(xid));
	}

	public static void putCachedResource(Xid xid, ResourceImpl resource) {
		cache.put(key(xid), resource);
	}

	/**
	 * The cached resource of an object id key (see object()).
	 */
	public static ResourceImpl getCachedResourceByKey(String key) {
		return cache.get(key);
	}

	private void uncache() {
		// Removes only if the key still maps to this instance, so a newer resource for the same
		// transaction stays cached.
		cache.remove(key(xid), this);
	}

	public void setRecoveryCoordinator(RecoveryCoordinator recoveryCoordinator) {
		this.recoveryCoordinator = recoveryCoordinator;
	}

	public RecoveryCoordinator getRecoveryCoordinator() {
		return recoveryCoordinator;
	}

	/**
	 * The object reference of this resource.
	 */
	public synchronized Resource object() {
		if (reference == null) {
			POA poa = Configuration.getPOA(Configuration.COORDINATOR_POA);
			// Object id layout: 'R' then the key bytes, e.g. a 20-byte key gives a 21-byte id.
			byte[] k = key(xid).getBytes(StandardCharsets.US_ASCII);
			byte[] oid = new byte[k.length + 1];
			oid[0] = RESOURCE_OID;
			System.arraycopy(k, 0, oid, 1, k.length);
			reference = ResourceHelper.narrow(poa.create_reference_with_id(oid, ResourceHelper.id()));
		}
		return reference;
	}

	synchronized void startDecisionTimer() {
		decisionTimer = new OtsDecisionWaitingTimer();
		decisionTimer.startOtsDecisionWaitingTimer(this);
	}

	private synchronized void cancelDecisionTimer() {
		if (decisionTimer != null) {
			decisionTimer.cancelOtsDecisionWaitingTimer();
			decisionTimer = null;
		}
	}

	private static TMXAResource manager() {
		return TMXAResource.getTMXAResource();
	}

	public Vote prepare() {
		try {
			int result = manager().prepare(xid, this);
			// A read-only branch gets no second phase, so it leaves the cache and no decision
			// timer is started.
			if (result == XAResource.XA_RDONLY) {
				uncache();
				return Vote.VoteReadOnly;
			}
			// Prepared and in doubt: the timer asks the recovery coordinator if neither commit nor
			// rollback arrives.
			startDecisionTimer();
			return Vote.VoteCommit;
		} catch (XAException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "prepare of " + xid + " failed", e);
			uncache();
			return Vote.VoteRollback;
		}
	}

	public void rollback() throws HeuristicHazard {
		cancelDecisionTimer();
		try {
			manager().rollback(xid);
		} catch (XAException e) {
			// XAER_NOTA means the branch is unknown here and counts as rolled back; any other
			// failure leaves the outcome uncertain.
			if (e.errorCode != XAException.XAER_NOTA)
				throw new HeuristicHazard();
		} finally {
			uncache();
		}
	}

	public void commit() throws HeuristicHazard {
		cancelDecisionTimer();
		try {
			manager().commit(xid, false);
		} catch (XAException e) {
			// Any commit failure after prepare leaves the outcome unknown, reported as a hazard.
			throw new HeuristicHazard();
		} finally {
			uncache();
		}
	}

	public void commit_one_phase() throws HeuristicHazard {
		try {
			manager().commit(xid);
		} catch (TMException e) {
			throw new HeuristicHazard();
		} catch (XAException e) {
			throw new HeuristicHazard();
		} finally {
			uncache();
		}
	}

	/**
	 * A failed forget is only logged; the coordinator gets no error.
	 */
	public void forget() {
		try {
			manager().forget(xid);
		} catch (XAException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "forget of " + xid + " failed", e);
		}
	}

	public String toString() {
		return "ResourceImpl[" + xid + "]";
	}
}
