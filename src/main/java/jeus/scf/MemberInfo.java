package jeus.scf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jeus.net.SocketID;

/**
 * What a member tells the others about itself: its name, where it is reached, its process, the
 * sub groups it is in and the attributes its services publish. The version grows with each
 * update, so that the others can tell a changed member.
 */
public class MemberInfo implements Serializable {
	private static final long serialVersionUID = 2953116601587212003L;

	private final String name;
	private final SocketID address;
	private final long processID;
	private final MemberType memberType;
	/**
	 * The sub groups and attributes are guarded by this object's lock. Readers get copies, so
	 * callers never share the live set.
	 */
	private Set<String> subGroups = new LinkedHashSet<String>();
	private Map<Object, Object> attributes = new HashMap<Object, Object>();
	private long version;

	public MemberInfo(String name, SocketID address, long processID, MemberType memberType) {
		this.name = name;
		this.address = address;
		this.processID = processID;
		this.memberType = memberType;
	}

	public String getName() {
		return name;
	}

	public SocketID getAddress() {
		return address;
	}

	public long getProcessID() {
		return processID;
	}

	public synchronized Set<String> getSubGroups() {
		return new LinkedHashSet<String>(subGroups);
	}

	synchronized void setSubGroups(Set<String> subGroups) {
		// The set is copied, so later changes to the caller's set do not reach this info.
		this.subGroups = new LinkedHashSet<String>(subGroups);
	}

	public synchronized boolean isInSubGroup(String subGroup) {
		return subGroups.contains(subGroup);
	}

	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public synchronized void setAttribute(Object key, Object value) {
		// A null value removes the key, so the map never holds nulls, and getAttribute returns
		// null both for an unset key and a removed one.
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public synchronized long getVersion() {
		return version;
	}

	/**
	 * Set by SCFBase.updateMyInfo to the previous version plus one.
	 */
	synchronized void setVersion(long version) {
		this.version = version;
	}

	/**
	 * A copy to change and hand to updateMyInfo.
	 */
	public synchronized Object getClone() {
		// The set and map are copied so that changing the clone leaves this info unchanged for
		// those reading it. The attribute values themselves are shared.
		MemberInfo clone = new MemberInfo(name, address, processID, memberType);
		clone.subGroups = new LinkedHashSet<String>(subGroups);
		clone.attributes = new HashMap<Object, Object>(attributes);
		clone.version = version;
		return clone;
	}

	@Override
	public int hashCode() {
		// Equality and hash use only the name, so two versions of one member's info are equal.
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MemberInfo && name.equals(((MemberInfo) obj).name);
	}

	@Override
	public String toString() {
		return "MemberInfo[" + name + ", " + address + ", pid=" + processID + ", " + memberType + ", " + subGroups + "]";
	}
}
