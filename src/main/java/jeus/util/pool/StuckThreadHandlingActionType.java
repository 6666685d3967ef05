package jeus.util.pool;

/**
 * What a pool does with a thread that runs one work longer than the stuck thread time.
 */
public enum StuckThreadHandlingActionType {
	/** only logs it */
	ACTION_NONE,
	/** logs it and tells the pool's Warning */
	ACTION_WARNING,
	/** interrupts the thread */
	ACTION_INTERRUPT,
	/** leaves the thread and lets the pool make another in its place */
	ACTION_IGNORE_AND_REPLACE
}
