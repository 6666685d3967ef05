/*
 * Holds the RAC placement of one component data source (database unique name, service, instance
 * and host) plus percent and flag values that are set later through setters. Equality and the hash
 * look only at the four placement strings. Two objects with different data source IDs, percent or
 * flag values therefore compare equal when their placement matches, so they act as one key in
 * hash-based collections.
 */
package jeus.jdbc.ons;

public class ComponentDataSourceRACInfo {

	private String dbUniqueName;

	private String serviceName;

	private String instanceName;

	private String hostName;

	private final String dsID;

	private int percent;

	private int flag;

	/**
	 * Holds the hash once it has been computed, with 0 meaning not yet computed, so a hash that
	 * really comes out as 0 is recomputed on each call.
	 */
	private volatile int cachedHashCode;

	public ComponentDataSourceRACInfo() {
		// Objects built this way carry the fixed ID "ignore" and have all placement fields null.
		// Since equals ignores the ID, such an object equals any other whose four placement fields
		// are also null.
		dsID = "ignore";
	}

	public ComponentDataSourceRACInfo(String dsID, String dbUniqueName,
			String serviceName, String instanceName, String hostName) {
		this.dsID = dsID;
		this.dbUniqueName = dbUniqueName;
		this.serviceName = serviceName;
		this.instanceName = instanceName;
		this.hostName = hostName;
	}

	public String getDbUniqueName() {
		return dbUniqueName;
	}

	public void setDbUniqueName(String dbUniqueName) {
		this.dbUniqueName = dbUniqueName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getDataSourceID() {
		return dsID;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof ComponentDataSourceRACInfo) {
			ComponentDataSourceRACInfo other = (ComponentDataSourceRACInfo) obj;
			return isEqual(dbUniqueName, other.dbUniqueName)
					&& isEqual(serviceName, other.serviceName)
					&& isEqual(instanceName, other.instanceName)
					&& isEqual(hostName, other.hostName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = cachedHashCode;

		if (result == 0) {
			result = 17;
			result = 31 * result + (dbUniqueName != null ? dbUniqueName.hashCode() : 0);
			result = 31 * result + (serviceName != null ? serviceName.hashCode() : 0);
			result = 31 * result + (instanceName != null ? instanceName.hashCode() : 0);
			result = 31 * result + (hostName != null ? hostName.hashCode() : 0);

			cachedHashCode = result;
		}
		return result;
	}

	/**
	 * Null-safe comparison: two nulls are equal, and a null and a non-null are not.
	 */
	private boolean isEqual(Object o1, Object o2) {
		if (o1 == null)
			return o2 == null;
		return o1.equals(o2);
	}
}
