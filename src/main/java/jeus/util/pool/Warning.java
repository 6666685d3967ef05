package jeus.util.pool;

/**
 * A user class, named in the configuration, that is told of stuck threads of the system thread
 * pool whose action is ACTION_WARNING. It needs a public constructor without arguments.
 */
public interface Warning {
	/**
	 * The argument describes one stuck thread of the pool.
	 */
	void warn(ThreadInfo stuckThread);
}
