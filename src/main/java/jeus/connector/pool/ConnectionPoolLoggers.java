package jeus.connector.pool;

/**
 * Logger category names, each a dotted suffix of one base name; ONS nests under JDBC and
 * NO_CATEGORY is the base itself.
 */
public class ConnectionPoolLoggers
{
	private static final String BASE = "jeus.connectionpool";
	public static final String TRANSACTION = BASE + ".transaction";

	public static final String NO_CATEGORY = BASE;
	public static final String JCA = BASE + ".jca";
	public static final String JDBC = BASE + ".jdbc";

	public static final String ONS = JDBC + ".ons";
}
