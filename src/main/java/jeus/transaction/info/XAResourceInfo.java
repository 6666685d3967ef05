package jeus.transaction.info;

import java.io.Serializable;

/**
 * Monitoring view of a resource whose branches recovery is still retrying.
 */
public class XAResourceInfo implements Serializable {
	private static final long serialVersionUID = -1387470693364233120L;

	private final String name;
	private final int pendingBranches;

	/**
	 * pendingBranches is the count when the view is built; later recovery passes do not update it.
	 */
	public XAResourceInfo(String name, int pendingBranches) {
		this.name = name;
		this.pendingBranches = pendingBranches;
	}

	public String getName() {
		return name;
	}

	public int getPendingBranches() {
		return pendingBranches;
	}
}
