package jeus.launcher;

import jeus.util.console.ServerOptionParser;

/**
 * The command line of a launcher, which takes the options of the server it starts and hands
 * them on.
 */
public class LauncherOptionParser extends ServerOptionParser {
	private String[] arguments = new String[0];

	@Override
	public void checkArgumentsAndSetValues(String[] args) {
		super.checkArgumentsAndSetValues(args);
		// Kept exactly as given, so the server process receives the very same options. A null
		// array becomes an empty one.
		arguments = args == null ? new String[0] : args.clone();
	}

	/**
	 * The arguments as given, for the server process.
	 */
	public String[] getArguments() {
		// Returns a copy, so callers cannot change the stored arguments.
		return arguments.clone();
	}
}
