package jeus.util.console;

/**
 * Reads the command line of a server start:
 * <pre>
 * -domain &lt;domain name&gt; -server &lt;server name&gt; [-u &lt;user&gt;] [-p &lt;password&gt;]
 * [-dasurl &lt;host:port&gt;] [-standby] [-force] [-verbose] [-independent] [-rollingpatch]
 * </pre>
 * Option names are matched without regard to case. An unknown option or an option without its
 * value stops the start with the usage.
 */
public class ServerOptionParser {
	private String domainName;
	private String serverName;
	private String username;
	private String password;
	private String dasUrl;
	private boolean standby;
	private boolean startForce;
	private boolean verbose;
	private boolean independentServerMode;
	private boolean rollingPatch;

	public void checkArgumentsAndSetValues(String[] args) {
		try {
			parse(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.err.println(getUsage());
			// Exits the VM with status 1; parse alone throws instead.
			System.exit(1);
		}
	}

	/**
	 * Sets the values from the arguments; throws IllegalArgumentException for an argument it
	 * does not know or a missing value.
	 */
	public void parse(String[] args) {
		if (args == null) {
			// Null arguments set nothing. No option is required, so an absent domain or server
			// stays null.
			return;
		}
		for (int i = 0; i < args.length; i++) {
			// Only the option name is lowercased for matching; values keep their case. A repeated
			// option keeps its last value.
			String option = args[i].toLowerCase();
			if (option.equals("-domain")) {
				// ++i consumes the value, so the loop does not read it as an option.
				domainName = value(args, ++i, option);
			} else if (option.equals("-server")) {
				serverName = value(args, ++i, option);
			} else if (option.equals("-u")) {
				username = value(args, ++i, option);
			} else if (option.equals("-p")) {
				password = value(args, ++i, option);
			} else if (option.equals("-dasurl")) {
				dasUrl = value(args, ++i, option);
			} else if (option.equals("-standby")) {
				standby = true;
			} else if (option.equals("-force")) {
				startForce = true;
			} else if (option.equals("-verbose")) {
				verbose = true;
			} else if (option.equals("-independent")) {
				independentServerMode = true;
			} else if (option.equals("-rollingpatch")) {
				rollingPatch = true;
			} else {
				throw new IllegalArgumentException("Unknown option: " + args[i]);
			}
		}
	}

	private static String value(String[] args, int index, String option) {
		// A following argument that starts with '-' is taken as the next option. So a value such
		// as a password beginning with '-' is refused as missing.
		if (index >= args.length || args[index].startsWith("-")) {
			throw new IllegalArgumentException("The option " + option + " needs a value.");
		}
		return args[index];
	}

	public static String getUsage() {
		return "usage: -domain <domain name> -server <server name> [-u <user>] [-p <password>] "
				+ "[-dasurl <host:port>] [-standby] [-force] [-verbose] [-independent] [-rollingpatch]";
	}

	public String getDomainName() {
		return domainName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDasUrl() {
		return dasUrl;
	}

	public boolean isStandby() {
		return standby;
	}

	public boolean isStartForce() {
		return startForce;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public boolean isIndependentServerMode() {
		return independentServerMode;
	}

	public boolean isRollingPatch() {
		return rollingPatch;
	}
}
