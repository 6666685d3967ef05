package jeus.transaction;

import java.io.Serializable;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.JeusException;

/**
 * The transaction manager settings of a server (tm-config): the timeouts in milliseconds, the
 * automatic recovery switch, the daemon thread pool and the transaction log directory.
 */
public final class TransactionManagerDescriptor implements Serializable {
	private static final long serialVersionUID = -1751536377683596546L;

	private final long tmActiveTO;
	private final long tmPrepareTO;
	private final long tmPreparedTO;
	private final long tmCommitTO;
	private final long tmRecoveryTO;
	private final long tmIncompleteTO;
	private final boolean automaticRecovery;
	private final ThreadPoolingDescriptor threadPoolingDescriptor;
	/**
	 * Not final and not set by the Builder: it stays null until setTxLogDir is called on the built
	 * descriptor.
	 */
	private String txLogDir;

	/**
	 * Copies the Builder's fields, so later calls on the Builder do not change a descriptor
	 * already built.
	 */
	private TransactionManagerDescriptor(Builder b) {
		this.tmActiveTO = b.tmActiveTO;
		this.tmPrepareTO = b.tmPrepareTO;
		this.tmPreparedTO = b.tmPreparedTO;
		this.tmCommitTO = b.tmCommitTO;
		this.tmRecoveryTO = b.tmRecoveryTO;
		this.tmIncompleteTO = b.tmIncompleteTO;
		this.automaticRecovery = b.automaticRecovery;
		this.threadPoolingDescriptor = b.threadPoolingDescriptor;
	}

	public long getTMActiveTO() {
		return tmActiveTO;
	}

	public long getTMPrepareTO() {
		return tmPrepareTO;
	}

	public long getTMPreparedTO() {
		return tmPreparedTO;
	}

	public long getTMCommitTO() {
		return tmCommitTO;
	}

	public long getTMRecoveryTO() {
		return tmRecoveryTO;
	}

	public long getTMIncompleteTO() {
		return tmIncompleteTO;
	}

	public boolean isAutomaticRecovery() {
		return automaticRecovery;
	}

	public ThreadPoolingDescriptor getThreadPoolingDescriptor() {
		return threadPoolingDescriptor;
	}

	public String getTxLogDir() {
		return txLogDir;
	}

	public void setTxLogDir(String txLogDir) {
		this.txLogDir = txLogDir;
	}

	/**
	 * Checks that no timeout is negative.
	 */
	public void validate() throws JeusException {
		// Names and values are paired by index, so a new timeout must go into both arrays at the
		// same position. Zero passes; only negative values are rejected. automaticRecovery, the
		// thread pool and txLogDir are not checked.
		String[] names = { "active-timeout", "prepare-timeout", "prepared-timeout", "commit-timeout",
				"recovery-timeout", "incomplete-timeout" };
		long[] values = { tmActiveTO, tmPrepareTO, tmPreparedTO, tmCommitTO, tmRecoveryTO, tmIncompleteTO };
		for (int i = 0; i < names.length; i++)
			if (values[i] < 0)
				throw new JeusException("tm-config " + names[i] + " must not be negative : " + values[i]);
	}

	/**
	 * Every field left unset stays 0, false or null, and build does not call validate, so callers
	 * must validate the result themselves.
	 */
	public static final class Builder {
		private long tmActiveTO;
		private long tmPrepareTO;
		private long tmPreparedTO;
		private long tmCommitTO;
		private long tmRecoveryTO;
		private long tmIncompleteTO;
		private boolean automaticRecovery;
		private ThreadPoolingDescriptor threadPoolingDescriptor;

		public Builder tmActiveTO(long v) {
			tmActiveTO = v;
			return this;
		}

		public Builder tmPrepareTO(long v) {
			tmPrepareTO = v;
			return this;
		}

		public Builder tmPreparedTO(long v) {
			tmPreparedTO = v;
			return this;
		}

		public Builder tmCommitTO(long v) {
			tmCommitTO = v;
			return this;
		}

		public Builder tmRecoveryTO(long v) {
			tmRecoveryTO = v;
			return this;
		}

		public Builder tmIncompleteTO(long v) {
			tmIncompleteTO = v;
			return this;
		}

		public Builder automaticRecovery(boolean v) {
			automaticRecovery = v;
			return this;
		}

		public Builder threadPoolingDescriptor(ThreadPoolingDescriptor v) {
			threadPoolingDescriptor = v;
			return this;
		}

		public TransactionManagerDescriptor build() {
			return new TransactionManagerDescriptor(this);
		}
	}
}
