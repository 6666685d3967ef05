/*
 * Named permission whose actions are a comma-separated list, matched by name with an optional
 * trailing wildcard. The constructor validates the wildcard and splits the action string. implies
 * first checks names through nameImplies, then requires the actions to be "*" or a superset of the
 * other's actions.
 */
package jeus.security.resource;

import java.security.Permission;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ResourcePermission extends java.security.Permission {
	private ArrayList actions;
	private String stringActions = "";

	public ResourcePermission(String name) {
		this(name, "");
	}

	public ResourcePermission(String name, String actions) {
		super(name);
		if(name != null) {
			// A star may appear only once, and may lead only when the name is exactly "*". So "*"
			// and "a.*" pass, while "*a" and "a.*.*" fail.
			if((name.startsWith("*") && name.length() > 1) || (name.contains("*") && name.indexOf("*") != name.lastIndexOf("*"))) {
				throw new IllegalArgumentException("Resource name [" + name + "] is invalid. \"*\" can only be the end of resource name.");
			}
			if(name.startsWith(".*")) {
				throw new IllegalArgumentException("Resource name [" + name + "] is invalid.");
			}
		}
		
		this.actions = new ArrayList();
		// A null action string becomes one empty action and leaves getActions returning "".
		if (actions == null) {
			this.actions.add("");
		} else {
			stringActions = actions.trim();
			// Splitting happens only when a comma follows the first character: "read, write" gives
			// [read, write], while a single action is kept untrimmed.
			if (stringActions.indexOf(',') > 0) {
				this.actions = new ArrayList();
				StringTokenizer st = new StringTokenizer(stringActions, ",");
				while (st.hasMoreTokens())
					this.actions.add(st.nextToken().trim());
			} else
				this.actions.add(actions);
		}
	}

	public boolean equals(Object anotherObject) {
		if (anotherObject == null) {
			return false;
		}
		if (anotherObject == this) {
			return true;
		}

		if (anotherObject instanceof ResourcePermission) {
			ResourcePermission resPerm = (ResourcePermission) anotherObject;
			return getName().equals(resPerm.getName()) && actions.equals(resPerm.actions);
		}
		return false;
	}

	public String getActions() {
		return stringActions;
	}

	public int hashCode() {
		if (actions == null) {
			return getName().hashCode();
		} else {
			return getName().hashCode() + actions.hashCode();
		}
	}

	public boolean implies(Permission anotherPermission) {
		if (anotherPermission == null)
			return false;

		if (anotherPermission == this)
			return true;

		if (anotherPermission instanceof ResourcePermission) {
			ResourcePermission otherRP = (ResourcePermission) anotherPermission;
			if (nameImplies(getName(), otherRP.getName())) {
				// The "*" test uses the trimmed string, so "*" grants every action of a matching
				// name.
				if (getActions().equals("*"))
					return true;
				else
					return actions.containsAll(otherRP.actions);
			}
		}
		return false;
	}

	private boolean nameImplies(String myName, String otherName) {
		// Without a star, only exact names match; with one, the text before it must be a prefix of
		// the other name.
		if (myName.equals("*"))
			return true;
		int starIndex = myName.indexOf("*");
		if (starIndex < 0)
			return otherName.equals(myName);
		else {
			String noStar = myName.substring(0, starIndex);
			// "a.b.*" matches "a.b" itself and the names below it, not "a.bc".
			if (noStar.endsWith(".") && otherName.equals(noStar.substring(0, noStar.length() - 1)))
				return true;
			return otherName.startsWith(noStar);
		}
	}
}
