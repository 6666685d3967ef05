package jeus.security.container.web;

import java.util.Iterator;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebUserDataPermission;

/************************************************************************
 * <PRE>
 *      %CLASS%
 *      URLPattern defines patterns for a wildcard specification
 *      that can be used to protect specific web resource or a web resource collection.
 *
 *      There are various wildcard specification patterns.
 *      Here is a list of all possible patterns
 *      that can be used to protect web resources.
 *
 *      / path1/
 *      / path1/ path2/...  /pathN/*
 *      / path1/ path2/...  /pathN   (exact pattern)
 *      * .extension
 *      / (default pattern)
 *
 *
 * </PRE>
 ************************************************************************/

public class URLPattern {

	/**
	 * May be null; the four kind checks then all report false.
	 */
	private final String thePattern;

	public URLPattern(String pattern) {
		this.thePattern = pattern;
	}

	/**
	 * Only extension and default patterns gain qualifiers here; path-prefix and exact patterns, or
	 * a null iterator, return the bare pattern.
	 */
	public String getQualifiedPattern(Iterator patts, String action, boolean isWebResourcePermission,
			boolean isWebUserDataPermission) {
		StringBuilder buf = new StringBuilder();
		buf.append(getCompletePattern());
		if (patts != null && !isExactPattern()) {
			if (isExtensionPattern()) {
				while (patts.hasNext()) {
					URLPattern pattern = (URLPattern) patts.next();
					if (pattern != null
							&& (pattern.isPathPrefixPattern() || (pattern
									.isExactPattern() && this
									.matches(pattern)))
							&& !impliesMyPattern(pattern.thePattern, action, isWebResourcePermission,
									isWebUserDataPermission)) {
						buf.append(":");
						buf.append(pattern.getCompletePattern());
					}
				}
			} else if (isDefaultPattern()) {
				while (patts.hasNext()) {
					URLPattern pattern = (URLPattern) patts.next();
					// The default pattern takes every non-null, non-default candidate that passes
					// the implies check.
					if (pattern != null && !pattern.isDefaultPattern()
							&& !impliesMyPattern(pattern.thePattern, action, isWebResourcePermission,
									isWebUserDataPermission)) {
						buf.append(":");
						buf.append(pattern.getCompletePattern());
					}
				}
			}
		}
		return buf.toString();

	}

	public String getQualifiedPattern(Iterator patts) {
		StringBuffer buf = new StringBuffer();
		buf.append(getCompletePattern());
		if (patts != null && !isExactPattern()) {
			if (isPathPrefixPattern()) {
				while (patts.hasNext()) {
					URLPattern pattern = (URLPattern) patts.next();
					if (pattern != null
							&& (((pattern.isPathPrefixPattern()) && (!this
									.equals(pattern)) && this.matches(pattern))
									|| (pattern.isExactPattern()) && (this
											.matches(pattern)))) {
						buf.append(":");
						buf.append(pattern.getCompletePattern());
					}
				}
			} else if (isExtensionPattern()) {
				while (patts.hasNext()) {
					URLPattern pattern = (URLPattern) patts.next();
					if (pattern != null
							&& (((pattern.isPathPrefixPattern()) && (!pattern
									.matches(this))) || (pattern
									.isExactPattern()) && (this.matches(pattern)))) {
						buf.append(":");
						buf.append(pattern.getCompletePattern());
					}
				}
			} else if (isDefaultPattern()) {
				while (patts.hasNext()) {
					URLPattern pattern = (URLPattern) patts.next();
					if (pattern != null && !pattern.isDefaultPattern()) {
						buf.append(":");
						buf.append(pattern.getCompletePattern());
					}
				}
			}
		}
		return buf.toString();

	}

	/**
	 * Checks whether a permission for the given pattern implies the same
	 * permission for this pattern.
	 * 
	 * @param pattern
	 *            pattern of Chain of qualified constraints.
	 */
	private boolean impliesMyPattern(String pattern, String action, boolean isWebResourcePermission, boolean isWebUserDataPermission) {
		boolean result = false;
		if (isWebResourcePermission) {
			WebResourcePermission thisWebResourcePermission = new WebResourcePermission(thePattern, action);
			WebResourcePermission thatWebResourcePermission = new WebResourcePermission(pattern, action);
			result = thatWebResourcePermission.implies(thisWebResourcePermission);
		}
		if (!result) {
			if (isWebUserDataPermission) {
				WebUserDataPermission thisWebUserDataPermission = new WebUserDataPermission(thePattern, action);
				WebUserDataPermission thatWebUserDataPermission = new WebUserDataPermission(pattern, action);
				result = thatWebUserDataPermission.implies(thisWebUserDataPermission);
			}
		}
		return result;
	}

	public String getCompletePattern() {
		return thePattern;
	}

	public String getTrimmedPattern() {
		if (isPathPrefixPattern())
			return thePattern.substring(0, thePattern.length() - 2);
		else if (isExtensionPattern())
			return thePattern.substring(1);
		else
			return thePattern;
	}

	public boolean isPathPrefixPattern() {
		return ((thePattern != null) && thePattern.endsWith("/*"));
	}

	/**
	 * A pattern such as "/a/" or "abc" fits none of the four kinds.
	 */
	public boolean isExactPattern() {
		return ((thePattern != null) && !isPathPrefixPattern()
				&& !isExtensionPattern() && !isDefaultPattern()
				&& thePattern.startsWith("/") && !thePattern.endsWith("/"));
	}

	public boolean isExtensionPattern() {
		return ((thePattern != null) && thePattern.startsWith("*."));
	}

	public boolean isDefaultPattern() {
		return ((thePattern != null) && thePattern.equals("/"));
	}

	public boolean matches(URLPattern otherPattern) {
		if ((otherPattern == null) && (thePattern == null)) {
			return true;
		}

		if ((otherPattern != null) && (thePattern != null)) {
			if (this.equals(otherPattern)) {
				return true;
			} else if (thePattern.equals("/*") || isDefaultPattern()) {
				return true;
			} else {
				try {
					if (isPathPrefixPattern()) {
						if (otherPattern.thePattern.startsWith(getTrimmedPattern())) {
							// match
							int plainLength = getTrimmedPattern().length();
							// Check to see if the other pattern is longer than
							// the trimmed pattern
							if (otherPattern.thePattern.length() <= plainLength) {
								return true;
							}
							// direct instance, return true
							else if (otherPattern.thePattern.charAt(plainLength) == '/') {
								return true;
							}
						} 
					}
				} catch (IndexOutOfBoundsException ioobe) {
				}
				if (isExtensionPattern()) {
					// A suffix test, so "*.jsp" matches "/x/y.jsp".
					if (otherPattern.thePattern.endsWith(getTrimmedPattern())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean equals(Object anotherObject) {
		if (this == anotherObject)
			return true;
		if (anotherObject == null)
			return false;
		if (anotherObject instanceof URLPattern)
			return thePattern.equals(((URLPattern) anotherObject).thePattern);
		else
			return false;
	}

	public int hashCode() {
		return thePattern.hashCode();
	}

	public String toString() {
		return thePattern;
	}

}
