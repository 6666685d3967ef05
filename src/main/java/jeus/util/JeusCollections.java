package jeus.util;

import java.util.Collections;
import java.util.Enumeration;

/**
 * Holds one empty enumeration shared by all callers. It is raw, so it fits an Enumeration of any
 * element type.
 */
public class JeusCollections {
	/**
	 * An enumeration without elements.
	 */
	@SuppressWarnings("rawtypes")
	public static final Enumeration dummyEnumeration = Collections.emptyEnumeration();
}
