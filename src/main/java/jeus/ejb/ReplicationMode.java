package jeus.ejb;

/**
 * How a stateful session is replicated after an invocation: not at all, before the call returns, or in the background.
 */
public enum ReplicationMode {
	NONE, SYNC, ASYNC;
}
