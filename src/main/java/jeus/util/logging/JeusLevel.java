package jeus.util.logging;

import java.util.Locale;
import java.util.logging.Level;

/**
 * The levels of the server's logs: those of java.util.logging and FATAL (above SEVERE), NOTICE
 * (between WARNING and INFO), INFORMATION (between INFO and CONFIG) and DEBUG (between FINE and
 * FINER).
 */
public class JeusLevel extends Level {
	private static final long serialVersionUID = 1L;

	/**
	 * The values fall between the standard ones: SEVERE 1000, WARNING 900, INFO 800, CONFIG 700,
	 * FINE 500, FINER 400. Making them registers the names, so Level.parse knows "FATAL" only once
	 * this class is loaded.
	 */
	public static final Level FATAL = new JeusLevel("FATAL", 1100);
	public static final Level NOTICE = new JeusLevel("NOTICE", 850);
	public static final Level INFORMATION = new JeusLevel("INFORMATION", 750);
	public static final Level DEBUG = new JeusLevel("DEBUG", 450);

	protected JeusLevel(String name, int value) {
		super(name, value);
	}

	/**
	 * The level of the name (in any case) or number.
	 */
	public static Level parse(String name) {
		// "debug " gives DEBUG, and a number such as "450" parses too. An unknown name throws
		// IllegalArgumentException.
		return Level.parse(name.trim().toUpperCase(Locale.ENGLISH));
	}
}
