/*
 * Holds one security permission entry: a permission spec string plus a set of description texts
 * that is created on first use. Equality and hash code depend only on the permission spec, so two
 * entries with the same spec but different descriptions count as one element in a hash set.
 */
package jeus.connector.metadata;

import java.util.HashSet;
import java.util.Set;

public class SecurityPermissionMetadata
{
	private Set<String> descriptionList;
	private String permissionSpec;

	public Set<String> getDescriptionList()
	{
		// Created lazily so the getter and addDescription share one set; adding the same
		// description twice keeps one copy.
		if (descriptionList == null)
		{
			descriptionList = new HashSet<String>();
		}
		return descriptionList;
	}

	public void addDescription(String description)
	{
		getDescriptionList().add(description);
	}

	public String getPermissionSpec()
	{
		return permissionSpec;
	}

	public void setPermissionSpec(String permissionSpec)
	{
		this.permissionSpec = permissionSpec;
	}

	@Override public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		SecurityPermissionMetadata that = (SecurityPermissionMetadata) o;

		if (permissionSpec != null ? !permissionSpec.equals(that.permissionSpec) : that.permissionSpec != null)
		{
			return false;
		}

		return true;
	}

	@Override public int hashCode()
	{
		return permissionSpec != null ? permissionSpec.hashCode() : 0;
	}
}
