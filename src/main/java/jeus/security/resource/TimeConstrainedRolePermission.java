/*
 * Role permission that holds only within a daily time window and set of weekdays, written as
 * "HH:MM-HH:MM;day,day", or "*" for no limit. The constructor parses the constraint once into
 * minutes since midnight and Calendar day constants. implies reads the current local time and day
 * of week, and defers to RolePermission.implies only when both fall inside.
 */
package jeus.security.resource;

import java.security.Permission;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class TimeConstrainedRolePermission extends RolePermission {
	private String timeConstraint = "*";

	/**
	 * Minutes since midnight, inclusive; the extreme defaults leave a side unbounded when its
	 * HH:MM part is absent.
	 */
	private int startTime = Integer.MIN_VALUE;
	private int endTime = Integer.MAX_VALUE;
	private Set<Integer> includedDays = new HashSet<Integer>();
	
	public TimeConstrainedRolePermission(String roleName) {
		this(roleName, "*");
	}
	
	public TimeConstrainedRolePermission(String roleName, String constraint) {
		super(roleName);
		// Null and "*" leave timeConstraint as "*", so implies skips the time check entirely.
		if (constraint == null || constraint.equals("*")) {
			return;
		}
		timeConstraint = constraint;
		parseTimeConstraint();
	}
	
	private void parseTimeConstraint() {
		// "09:00-18:30;mon,fri" gives startTime 540, endTime 1110 and the days Monday and Friday.
		// A non-numeric hour or minute throws NumberFormatException out of the constructor.
		StringTokenizer st = new StringTokenizer(timeConstraint, ";");
		// StringTokenizer skips empty tokens, so ";mon" reads mon as the time part, ignores it,
		// and then finds no day part.
		if (st.hasMoreTokens()) {
			String time = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(time, "-");
			if (st1.countTokens() == 2) {
				String startTime = st1.nextToken();
				String endTime = st1.nextToken();
				StringTokenizer st2 = new StringTokenizer(startTime, ":");
				if (st2.countTokens() == 2) {
					String startHours = st2.nextToken();
					String startMinutes = st2.nextToken();
					int startH = Integer.parseInt(startHours);
					int startM = Integer.parseInt(startMinutes);
					this.startTime = startH * 60 + startM;
				}
				st2 = new StringTokenizer(endTime, ":");
				if (st2.countTokens() == 2) {
					String endHours = st2.nextToken();
					String endMinutes = st2.nextToken();
					int endH = Integer.parseInt(endHours);
					int endM = Integer.parseInt(endMinutes);
					this.endTime = endH * 60 + endM;
				}
			}
		}
		if (st.hasMoreTokens()) {
			String days = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(days, ",");
			while (st1.hasMoreTokens()) {
				// Unrecognized names are ignored; if none is recognized, the set stays empty and
				// implies returns false at every time.
				String day = st1.nextToken();
				if (day.equalsIgnoreCase("mon") || day.equalsIgnoreCase("monday")) {
					includedDays.add(Calendar.MONDAY);
				} else if (day.equalsIgnoreCase("tue") || day.equalsIgnoreCase("tuesday")) {
					includedDays.add(Calendar.TUESDAY);
				} else if (day.equalsIgnoreCase("wed") || day.equalsIgnoreCase("wednesday")) {
					includedDays.add(Calendar.WEDNESDAY);
				} else if (day.equalsIgnoreCase("thu") || day.equalsIgnoreCase("thursday")) {
					includedDays.add(Calendar.THURSDAY);
				} else if (day.equalsIgnoreCase("fri") || day.equalsIgnoreCase("friday")) {
					includedDays.add(Calendar.FRIDAY);
				} else if (day.equalsIgnoreCase("sat") || day.equalsIgnoreCase("saturday")) {
					includedDays.add(Calendar.SATURDAY);
				} else if (day.equalsIgnoreCase("sun") || day.equalsIgnoreCase("sunday")) {
					includedDays.add(Calendar.SUNDAY);
				}
			}
		} else {
			// No day part means every day of the week.
			includedDays.add(Calendar.MONDAY);
			includedDays.add(Calendar.TUESDAY);
			includedDays.add(Calendar.WEDNESDAY);
			includedDays.add(Calendar.THURSDAY);
			includedDays.add(Calendar.FRIDAY);
			includedDays.add(Calendar.SATURDAY);
			includedDays.add(Calendar.SUNDAY);
			
		}
	}
    public boolean equals(Object anotherObject) {
		if (anotherObject == null) {
			return false;
		}
		if (anotherObject == this) {
			return true;
		}

		if (anotherObject instanceof TimeConstrainedRolePermission) {
			TimeConstrainedRolePermission rolePerm = (TimeConstrainedRolePermission) anotherObject;
			// The included days are compared as well, so constraints that differ only in days are
			// not equal.
			return super.equals(rolePerm) && startTime == rolePerm.startTime && endTime == rolePerm.endTime
					&& includedDays.equals(rolePerm.includedDays);
		}
		return false;
	}

	public int hashCode() {
		return getName().hashCode() + timeConstraint.hashCode();
	}

	/**
	 * Returns the raw constraint text, not the parsed form.
	 */
	public String getActions() {
		return timeConstraint;
	}

	public boolean implies(Permission anotherPermission) {
		if (timeConstraint.equals("*")) {
			return super.implies(anotherPermission);
		}
		Calendar cal = Calendar.getInstance();

		int curHour = cal.get(Calendar.HOUR_OF_DAY);
		int curMinute = cal.get(Calendar.MINUTE);

		int now = curHour * 60 + curMinute;
		Integer dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Both ends are inclusive, and the window does not wrap past midnight, so with 22:00-06:00
		// no minute passes both tests.
		if (now < startTime || now > endTime) {
			return false;
		}
		if (!includedDays.contains(dayOfWeek)) {
			return false;
		}
		
		return super.implies(anotherPermission);
	}
}
