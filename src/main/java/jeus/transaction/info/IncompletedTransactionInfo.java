package jeus.transaction.info;

import java.io.Serializable;

/**
 * Monitoring view of a transaction left incomplete in the transaction log: its id, its decision
 * and the resources whose branches are not finished.
 */
public class IncompletedTransactionInfo implements Serializable {
	private static final long serialVersionUID = 8419934452262040612L;

	private final String gtid;
	private final String decision;
	private final String[] pendingResources;

	public IncompletedTransactionInfo(String gtid, String decision, String[] pendingResources) {
		this.gtid = gtid;
		this.decision = decision;
		// The array is stored and returned as given, not copied, so later changes to it show
		// through this view.
		this.pendingResources = pendingResources;
	}

	public String getGtid() {
		return gtid;
	}

	public String getDecision() {
		return decision;
	}

	public String[] getPendingResources() {
		return pendingResources;
	}
}
