package jeus.management.j2ee;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.JTAStatsHolder;
import jeus.transaction.JTAStatisticsProvider;
import jeus.transaction.TMConfig;
import jeus.transaction.TMException;
import jeus.transaction.TMServer;
import jeus.transaction.TMService;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.info.XAResourceInfo;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.ReferenceInfo;
import jeus.transaction.logging.TransactionLog;
import jeus.transaction.root.RootCoordinator;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

/**
 * The JTA resource of the server: the timeouts of the transaction manager, the recovery of the
 * registered XA resources, the transactions left incomplete in the transaction log, and the
 * manual completion of the transactions prepared for an external transaction manager.
 */
public class JTAResource extends J2EEResource implements JTAResourceMBean {

	/**
	 * Registers the JTA resource of the server under J2EE_TYPE.
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent)
			throws InstanceAlreadyExistsException {
		JTAResource jtaResource = new JTAResource(parent);
		return jtaResource.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}

	private final JTAStatsHolder stat = new JTAStatsHolder();

	/**
	 * Its value is not counted here; getstats overwrites it from JTAStatisticsProvider on each
	 * call.
	 */
	private final CountStatisticHolder incompleteCommitCount = new CountStatisticHolder("IncompleteCommitCount",
			JeusMessageBundles.getMessage(JeusMessage_JMX._279), JeusMessageBundles.getMessage(JeusMessage_JMX._283));

	public JTAResource(ObjectName parent) {
		super(parent);
		// Attached to the holder once; getstats only updates its value afterwards.
		stat.setStatistic(incompleteCommitCount);
	}

	@Override
	protected String initPermissionName() {
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class, false);
		// The permission name extends the parent's with the type and this object's name.
		return parent.getPermissionName() + "." + J2EE_TYPE + myNameString;
	}

	public Stats getstats() {
		// Read at call time, so each snapshot carries the current count.
		incompleteCommitCount.setValue(JTAStatisticsProvider.getIncompleteCommitCount());
		return stat.toValueObject();
	}

	public long getactiveTimeout() {
		return TMConfig.activeTO;
	}

	/**
	 * Writes the static TMConfig field, so the change applies to the whole transaction manager,
	 * not just this MBean. No range check is made here or in the other setters.
	 */
	public void setactiveTimeout(long activeTimeout) {
		TMConfig.activeTO = activeTimeout;
	}

	public long getprepareTimeout() {
		return TMConfig.prepareTO;
	}

	public void setprepareTimeout(long prepareTimeout) {
		TMConfig.prepareTO = prepareTimeout;
	}

	public long getpreparedTimeout() {
		return TMConfig.preparedTO;
	}

	public void setpreparedTimeout(long preparedTimeout) {
		TMConfig.preparedTO = preparedTimeout;
	}

	public long getcommitTimeout() {
		return TMConfig.commitTO;
	}

	public void setcommitTimeout(long commitTimeout) {
		TMConfig.commitTO = commitTimeout;
	}

	public long getrecoveryTimeout() {
		return TMConfig.recoveryTO;
	}

	public void setrecoveryTimeout(long recoveryTimeout) {
		TMConfig.recoveryTO = recoveryTimeout;
	}

	public long getincompleteTimeout() {
		return TMConfig.incompleteTO;
	}

	public void setincompleteTimeout(long incompleteTimeout) {
		TMConfig.incompleteTO = incompleteTimeout;
	}

	/**
	 * Recovers the XA resource registered under the export name (a data source or a JMS
	 * resource).
	 */
	public void resyncXAResource(int type, String exportName) throws RemoteException {
		// The type is not used; the recovery is chosen by export name alone.
		TMService.startRecoveryWithExportName(exportName);
	}

	/**
	 * Recovers the XA resource of a connector; it is registered under its export name.
	 */
	public void resyncXAResource(int type, String exportName, String moduleName) throws RemoteException {
		// The type and module name are not used; only the export name selects the resource.
		TMService.startRecoveryWithExportName(exportName);
	}

	public void commit(Xid xid) throws XAException {
		complete(xid, true);
	}

	public void rollback(Xid xid) throws XAException {
		complete(xid, false);
	}

	private static void complete(Xid xid, boolean commit) throws XAException {
		// An Xid that is not an incomplete external transaction is answered with XAER_NOTA, the XA
		// code for an unknown branch.
		if (!TMServer.checkExternalXidIncompleted(xid))
			throw new XAException(XAException.XAER_NOTA);
		try {
			TMServer.setGlobalDecisionForIncompleteExternalTransaction(xid, commit);
		} catch (TMException e) {
			// A transaction manager failure becomes XAER_RMERR, with the TMException kept as its
			// cause.
			XAException xae = new XAException(XAException.XAER_RMERR);
			xae.initCause(e);
			throw xae;
		}
	}

	/**
	 * Returns the Xids of the transactions prepared for an external transaction manager that wait
	 * for its decision. A scan returns them all at its start (TMSTARTRSCAN) and nothing after.
	 */
	public Xid[] recover(int flag) throws XAException {
		// Any bit besides the scan start and end flags is rejected; TMNOFLAGS (0) passes this
		// check.
		if ((flag & ~(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) != 0)
			throw new XAException(XAException.XAER_INVAL);
		// Without TMSTARTRSCAN everything was already returned, so the answer is empty. Example:
		// TMSTARTRSCAN|TMENDRSCAN returns all Xids, TMENDRSCAN alone returns none.
		if ((flag & XAResource.TMSTARTRSCAN) == 0)
			return new Xid[0];
		return TMServer.getIncompleteExternalXids();
	}

	public void forget(Xid xid) throws XAException {
		// Same check as commit and rollback: only incomplete external Xids can be forgotten.
		if (!TMServer.checkExternalXidIncompleted(xid))
			throw new XAException(XAException.XAER_NOTA);
		try {
			TMServer.forgetIncompleteTx(xid);
		} catch (TMException e) {
			XAException xae = new XAException(XAException.XAER_RMERR);
			xae.initCause(e);
			throw xae;
		}
	}

	private static List<IncompletedTx> incompleteTxs() {
		TransactionLog log = TMServer.getTransactionLog();
		// Before the transaction log exists there are no incomplete transactions, so callers get
		// an empty list instead of null.
		return log == null ? Collections.<IncompletedTx>emptyList() : log.getIncompleteTxs();
	}

	/**
	 * Returns the resources of the branches that the incomplete transactions still wait for.
	 */
	public ReferenceInfo[] getRecoveredXAResourceInfo() {
		List<ReferenceInfo> references = new ArrayList<ReferenceInfo>();
		// A resource pending in several transactions appears once for each of them.
		for (IncompletedTx tx : incompleteTxs())
			references.addAll(tx.getPendingReferences());
		return references.toArray(new ReferenceInfo[references.size()]);
	}

	/**
	 * Returns the XA resources registered for recovery.
	 */
	public ReferenceInfo[] getCurrentXAResourceInfo() {
		List<ReferenceInfo> references = new ArrayList<ReferenceInfo>();
		for (Map.Entry<String, XAResourceFactory> entry : TMServer.getXAResourceFactories().entrySet())
			references.add(new ReferenceInfo(entry.getKey(), entry.getValue()));
		return references.toArray(new ReferenceInfo[references.size()]);
	}

	/**
	 * No longer used: the registered resources are kept by the transaction manager.
	 */
	public void removeXAResourceInfo(ReferenceInfo refInfo) throws TMException {
	}

	public IncompletedTx[] getAllIncompletedTx() {
		List<IncompletedTx> txs = incompleteTxs();
		return txs.toArray(new IncompletedTx[txs.size()]);
	}

	/**
	 * The running transactions of this transaction manager: id, status and time left.
	 */
	public TransactionInfo[] getTransactionInfos() {
		List<TransactionInfo> infos = new ArrayList<TransactionInfo>();
		for (RootCoordinator coord : ThreadContexts.getCoordinators())
			infos.add(new TransactionInfo(String.valueOf(coord.getGTID()), TxStatus.getState(coord.getStatus()),
					coord.getRemainingTimeout()));
		return infos.toArray(new TransactionInfo[infos.size()]);
	}

	public IncompletedTransactionInfo[] getIncompletedTransactionInfos() {
		List<IncompletedTx> txs = incompleteTxs();
		// The result keeps the order of the incomplete transaction list, one entry per
		// transaction.
		IncompletedTransactionInfo[] infos = new IncompletedTransactionInfo[txs.size()];
		for (int i = 0; i < infos.length; i++) {
			IncompletedTx tx = txs.get(i);
			List<ReferenceInfo> pending = tx.getPendingReferences();
			String[] names = new String[pending.size()];
			for (int j = 0; j < names.length; j++)
				names[j] = pending.get(j).getName();
			// A decision other than COMMIT or PREPARED is shown as its number.
			String decision = tx.getDecision() == IncompletedTx.COMMIT ? "COMMIT"
					: tx.getDecision() == IncompletedTx.PREPARED ? "PREPARED" : String.valueOf(tx.getDecision());
			infos[i] = new IncompletedTransactionInfo(String.valueOf(tx.getGTID()), decision, names);
		}
		return infos;
	}

	/**
	 * Returns, per resource, the number of branches of incomplete transactions that the recovery
	 * still tries to complete.
	 */
	public XAResourceInfo[] getRetryingXAResourceInfos() {
		// LinkedHashMap keeps resources in the order first seen. Example: two transactions pending
		// on A and one on B give A=2, B=1.
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (IncompletedTx tx : incompleteTxs()) {
			for (ReferenceInfo reference : tx.getPendingReferences()) {
				Integer count = counts.get(reference.getName());
				counts.put(reference.getName(), count == null ? 1 : count + 1);
			}
		}
		XAResourceInfo[] infos = new XAResourceInfo[counts.size()];
		int i = 0;
		for (Map.Entry<String, Integer> entry : counts.entrySet())
			infos[i++] = new XAResourceInfo(entry.getKey(), entry.getValue());
		return infos;
	}
}
