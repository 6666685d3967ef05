package jeus.ejb.schema.ejbql;

/**
 * Where a path of an EJB QL query leads: the navigation from its identification variable, such as
 * "o.customer", and the table of the bean reached. Two paths with the same navigation to the same
 * table share one table reference in the generated SQL; the join table of a many-to-many step is
 * noted on the side.
 */
public class NavigationInfo {

	private final String navigation;
	private final String targetTableName;
	/**
	 * Left out of equals and hashCode, so setting it never splits or merges table references; null
	 * until set.
	 */
	private String targetJoinTableName;

	public NavigationInfo(String navigation, String targetTableName) {
		this.navigation = navigation;
		this.targetTableName = targetTableName;
	}

	public String getTargetTableName() {
		return targetTableName;
	}

	public String getTargetJoinTableName() {
		return targetJoinTableName;
	}

	public void setTargetJoinTableName(String targetJoinTableName) {
		this.targetJoinTableName = targetJoinTableName;
	}

	/**
	 * Equal only when both the navigation and the target table match.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof NavigationInfo))
			return false;
		NavigationInfo that = (NavigationInfo) obj;
		return equal(navigation, that.navigation) && equal(targetTableName, that.targetTableName);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		return (navigation == null ? 0 : navigation.hashCode()) * 31
				+ (targetTableName == null ? 0 : targetTableName.hashCode());
	}

	/**
	 * Only the navigation, without the table.
	 */
	public String toString() {
		return navigation;
	}
}
