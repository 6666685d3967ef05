/*
 * Set helpers that filter a set by runtime type and test whether two sets share an element.
 */
package jeus.security.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SetUtil {
	/**
	 * Builds a new HashSet of the non-null elements whose class is type or a subtype of it,
	 * leaving the input set unchanged.
	 */
	public static Set getMembers(Class type, Set set)
	{
		Set result = new HashSet();
		
		for (Iterator iter = set.iterator(); iter.hasNext();)
		{
			Object obj = iter.next();
			if (obj != null && type.isAssignableFrom(obj.getClass()))
			{
				result.add(obj);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true at the first element of contained found in container. An empty contained set
	 * gives false.
	 */
	public static boolean containsOne(Set container, Set contained) {
		for (Iterator iterator = contained.iterator(); iterator.hasNext(); )
		{
			if (container.contains(iterator.next()))
				return true;
		}
		
		return false;
	}
	
}
