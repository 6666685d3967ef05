package jeus.util.xmlrule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The namespace prefixes of a variable's document, for its XPath expressions; the prefix "" is
 * the default namespace.
 */
public class NamespaceMap implements NamespaceContext {
	private final Map<String, String> prefixToUri = new HashMap<String, String>();

	public void put(String prefix, String uri) {
		prefixToUri.put(prefix, uri);
	}

	/**
	 * Unlike getNamespaceURI, this returns null for an unknown prefix.
	 */
	public String getUriByPrefix(String prefix) {
		return prefixToUri.get(prefix);
	}

	public String getNamespaceURI(String prefix) {
		String uri = prefixToUri.get(prefix);
		// An unknown prefix, or a null one, maps to no namespace rather than null.
		return uri != null ? uri : XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		for (Map.Entry<String, String> entry : prefixToUri.entrySet()) {
			// When several prefixes share a URI, the one returned follows HashMap order and is not
			// fixed.
			if (entry.getValue().equals(namespaceURI))
				return entry.getKey();
		}
		return null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		// At most one prefix is reported per URI, even when several map to it.
		return prefix == null ? Collections.<String> emptyIterator() : Collections.singletonList(prefix).iterator();
	}
}
