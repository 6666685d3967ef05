package jeus.tool.console.executor;

/**
 * The server's entry of the console tool's command execution, started with the managed server's
 * services. The tree holds no console commands that run through it, so it is started and does
 * nothing more.
 */
public class ConsoleExecutor {
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final ConsoleExecutor instance = new ConsoleExecutor();

	public static ConsoleExecutor getInstance() {
		return instance;
	}
}
