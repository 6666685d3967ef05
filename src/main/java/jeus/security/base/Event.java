package jeus.security.base;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import jeus.security.spi.SecurityInstaller;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;
import jeus.util.security.SecurityConstants;

/**
 * An Event represents something that has happened within the engine or server.
 */
public class Event extends Hashtable implements Map {

	private static final String NEWLINE = SecurityConstants.NEWLINE;

	/**
	 * Lower numbers mean higher priority. FATAL takes the minimum int and DEBUG the maximum, so
	 * every custom level sorts between or at these bounds.
	 */
	public static final Level FATAL = new Level(Integer.MIN_VALUE, JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5081));
	public static final Level SERIOUS = new Level(-1073741824, JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5082));
	public static final Level WARNING = new Level(0, JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5083));
	public static final Level INFORMATION = new Level(1073741823, JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5084));
	public static final Level DEBUG = new Level(Integer.MAX_VALUE, JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5085));

	public static final EventTimeComparator EVENT_TIME_COMPARATOR = new EventTimeComparator();

	/**
	 * This counter is shared and incremented while holding the Event class lock, so events
	 * created concurrently get distinct ids. Ids restart at 0 when the class is loaded again.
	 */
	private static int idCounter = 0;

	private long timeStamp = 0;
	private String message = "";
	private Level level = Event.DEBUG;
	private String type = "";
	private Throwable throwable = null;
	private String source = null;
	private String domain = "";
	private String id = null;

	private Environment config = null;

	/**
	 * Creates an event object.
	 * @param message A String representing the message of the event.
	 * @param type A String representing the type of the event.
	 * @param level The level of importance.
	 * @param throwable The exception defined if any.
	 * @param source the source representation of where the event came from
	 */
	public Event(String message, String type, Level level, Throwable throwable, String source) {
		this.type = type;
		this.timeStamp = System.currentTimeMillis();

		// Equality and hashCode rely only on this id, so two events count as equal when their ids
		// match, whatever their contents.
		synchronized (Event.class) {
			id = "" + idCounter++;
		}
		config = SecurityInstaller.getEnvironment();

		this.level = level;
		this.type = type;
		this.message = message;
		this.source = source;
		this.throwable = throwable;
		
		try {
			// When no current domain can be determined, a localized placeholder is stored instead
			// of failing construction.
			this.domain = Domain.getCurrentDomain().getName();
		} catch (ServiceException e) {
			this.domain = JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5030);
		}
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 *
	 * @param other the reference object with which to compare.
	 * @return true if this object is the same as the obj argument; false
	 *         otherwise.
	 */
	public boolean equals(Object other) {
		if (other == null)
			return false;
		if (other == this)
			return true;
		if (other instanceof Event) {
			Event e = (Event) other;
			return this.getId().equals(e.getId());
		}
		return false;
	}

	/**
	 * Returns a hash code value for the object.
	 *
	 * @return a hash code value for the object.
	 */
	public int hashCode() {
		return this.getId().hashCode();
	}

	/**
	 * Returns the Environment used to create this event.
	 * @return the Environment used to create this event.
	 */
	public Environment getEnvironment() {
		return this.config;
	}

	/**
	 * Returns the message of this event.
	 * @return the message of this event.
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Returns the importance level of this event.
	 * @return the importance level of this event.
	 */
	public Level getLevel() {
		return this.level;
	}

	/**
	 * Returns the type of this event.
	 * @return the type of this event.
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Returns the trowable thrown by this event.
	 * @return the trowable thrown by this event.
	 */
	public Throwable getTrowable() {
		return this.throwable;
	}

	/**
	 * Returns the source om this event.
	 * @return the source om this event.
	 */
	public String getSource() {
		return this.source;
	}

	/**
	 * Returns the time of the event.
	 * @return the time of the event.
	 */
	public long getTimeStamp() {
		return this.timeStamp;
	}

	/**
	 * Returns the id of this event.
	 * @return the id of this event.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Returns the domain of this event.
	 * @return the domain of this event.
	 */
	public String getDomain() {
		return this.domain;
	}

	/**
	 * Returns the string representation of this event.
	 * @return the string representation of this event.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5031));
		buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5002)); 	buf.append(this.getId());
		buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5032)); 	buf.append(this.getDomain());
		buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5033)); 	buf.append(new Date(this.getTimeStamp()));
		buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5034)); 	buf.append(this.getMessage());
		buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5035)); 	buf.append(this.getType());
		buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5036)); 	buf.append(this.getLevel().getName());
		buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5037)); 	buf.append(this.getSource());
		if (this.getTrowable() != null) {
			buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5038)); 	buf.append(this.getTrowable());
		}
		// Extra attributes stored through the Hashtable map are printed after the fixed fields.
		// Every key must be a String, or the cast fails, and a null value cannot occur because
		// Hashtable rejects null values.
		for (Enumeration en = keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			Object o = get(key);
			buf.append(NEWLINE + JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5039) + key + ": "); 	buf.append(o.toString());
		}
		buf.append(NEWLINE);
		buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5040));
		buf.append(NEWLINE);

		return buf.toString();
	}

	/**
	 * The Level of importance of an event.  It is an arbitrary integer of importance and a human-readable name.
	 */
	public static class Level implements Serializable {
		static final long serialVersionUID = -4097065647387709042L;
		
		private String name = "";
		private int level = 0;

		/**
		 * Creates a Level object for a particular log category.
		 * @param name The name of the level.  If the name doesn't correspond to a well-known category, the level of importance will be Integer.MAX_VALUE, the lowest priority.
		 */
		public Level(String name) {
			this.name = name;
			if (name != null) {
				// Names are matched case-insensitively against the localized names of the built-in
				// levels. A null name keeps level 0, which equals WARNING, while an unknown
				// non-null name gets Integer.MAX_VALUE.
				if (name.equalsIgnoreCase(FATAL.getName()))
					this.level = FATAL.level;
				else if (name.equalsIgnoreCase(SERIOUS.getName()))
					this.level = SERIOUS.level;
				else if (name.equalsIgnoreCase(WARNING.getName()))
					this.level = WARNING.level;
				else if (name.equalsIgnoreCase(INFORMATION.getName()))
					this.level = INFORMATION.level;
				else if (name.equalsIgnoreCase(DEBUG.getName()))
					this.level = DEBUG.level;
				else
					this.level = Integer.MAX_VALUE; // unknown names get the lowest priority
			}
		}

		/**
		 * Creates a Level object for a particular log category.
		 * @param level integer representing priority of event
		 * @param name The name of the level
		 */
		public Level(int level, String name) {
			this.level = level;
			this.name = name;
		}

		/**
		 * Returns the importance of the event.
		 * @return the importance of the event.
		 */
		public int getLevel() {
			return this.level;
		}

		/**
		 * Returns the Name of the Level.
		 * @return the Name of the Level.
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * Two levels are equal when their numbers match, even if their names differ; hashCode
		 * follows the same rule.
		 */
		public boolean equals(Object other) {
			if (this == other)
				return true;
			if (other != null && other instanceof Level) {
				Level l = (Level) other;
				return this.level == l.level;
			}
			return false;
		}

		public int hashCode() {
			return this.level;
		}

		public boolean hasHigherPriorityThan(Level l) {
			// A smaller number means a higher priority. For example, FATAL (Integer.MIN_VALUE) is
			// higher than WARNING (0).
			return this.level < l.level;
		}

		public boolean hasSamePriorityAs(Level l) {
			return this.level == l.level;
		}

		public boolean hasHigherOrSamePriorityAs(Level l) {
			return hasHigherPriorityThan(l) || hasSamePriorityAs(l);
		}

	}


	private static class EventTimeComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Event e1 = (Event) o1;
			Event e2 = (Event) o2;
			// The difference is reduced to -1, 0 or 1 instead of being cast to int, so large time
			// gaps cannot be truncated to a wrong sign.
			long result = e1.getTimeStamp() - e2.getTimeStamp();
			if (result == 0)
				return 0;
			else if (result < 0)
				return -1;
			else
				return 1;
		}
	}

}
