/*
 * Identifies a group of physical connections by user and password, with null-safe equality over
 * both fields and a lazily cached hash code.
 */
package jeus.jdbc.connectionpool;

import jeus.connector.pool.PhysicalConnectionGroupInfo;

/**
 * Encapsulate the information of JDBC physical connections.
 */
public class JDBCPhysicalConnectionGroupInfo implements PhysicalConnectionGroupInfo {
	private final String user;
	private final String password;

	private volatile int cachedHashCode;

	public JDBCPhysicalConnectionGroupInfo(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof JDBCPhysicalConnectionGroupInfo) {
			JDBCPhysicalConnectionGroupInfo other = (JDBCPhysicalConnectionGroupInfo) obj;
			// Two instances are equal only when both user and password match, and two nulls count
			// as equal.
			return isEqual(this.user, other.user)
					&& isEqual(this.password, other.password);
		} else {
			return false;
		}
	}

	// The hash code is cached. Computing it is idempotent, so no synchronization is used.
	public int hashCode() {
		int result = cachedHashCode;
		// Zero marks a hash not yet computed; if the computed result is itself 0, it is recomputed
		// on each call.
		if (result == 0) {
			result = 17;
			// A null field adds nothing, so both null gives 17, and user "a" with a null password
			// hashes as 31*17 + "a".hashCode() = 527 + 97 = 624.
			if (user != null && password == null) {
				result = 31 * result + user.hashCode();
			} else if (user == null && password != null) {
				result = 31 * result + password.hashCode();
			} else if (user != null && password != null) {
				result = 31 * result + user.hashCode();
				result = 31 * result + password.hashCode();
			}

			cachedHashCode = result;
		}
		return result;
	}

	private boolean isEqual(Object o1, Object o2) {
		if (o1 == null) {
			return (o2 == null) ? true : false;
		} else {
			return o1.equals(o2);
		}
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
