package jeus.util.logging;

import java.util.Locale;
import java.util.logging.Level;

/**
 * The log levels by name, in any case.
 */
public class JeusLevel {
	public static Level parse(String name) {
		return Level.parse(name.trim().toUpperCase(Locale.ENGLISH));
	}
}
