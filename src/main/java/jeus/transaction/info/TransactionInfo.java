package jeus.transaction.info;

import java.io.Serializable;

/**
 * Monitoring view of a live transaction: its id, status and the milliseconds left before it
 * times out.
 */
public class TransactionInfo implements Serializable {
	private static final long serialVersionUID = -4254317566787236410L;

	private final String gtid;
	private final String status;
	private final long remainingTimeout;

	/**
	 * A snapshot: the values are fixed when the view is built and do not follow the transaction
	 * afterwards.
	 */
	public TransactionInfo(String gtid, String status, long remainingTimeout) {
		this.gtid = gtid;
		this.status = status;
		this.remainingTimeout = remainingTimeout;
	}

	public String getGtid() {
		return gtid;
	}

	public String getStatus() {
		return status;
	}

	public long getRemainingTimeout() {
		return remainingTimeout;
	}
}
