package jeus.deploy.plan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The namespace prefixes that the xpath expressions of a deployment plan use, collected from
 * the descriptor they apply to. An unbound prefix has no namespace (null), so that a caller can
 * tell whether a prefix was put yet.
 */
public class NamespaceContextImpl implements NamespaceContext {
	private final Map<String, String> namespaces = new HashMap<String, String>();

	public void putNamespace(String prefix, String namespaceURI) {
		namespaces.put(prefix, namespaceURI);
	}

	public void clear() {
		namespaces.clear();
	}

	@Override
	public String getNamespaceURI(String prefix) {
		// Null throws, as the NamespaceContext contract requires. The two reserved prefixes always
		// resolve to their fixed URIs, whatever putNamespace was given.
		if (prefix == null) {
			throw new IllegalArgumentException("null prefix");
		}
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		}
		return namespaces.get(prefix);
	}

	@Override
	public String getPrefix(String namespaceURI) {
		// HashMap order is unspecified, so when several prefixes share a URI, any one of them may
		// be returned.
		for (Map.Entry<String, String> entry : namespaces.entrySet()) {
			if (entry.getValue() != null && entry.getValue().equals(namespaceURI)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		List<String> prefixes = new ArrayList<String>();
		for (Map.Entry<String, String> entry : namespaces.entrySet()) {
			// Entries put with a null URI never match, not even a null argument.
			if (entry.getValue() != null && entry.getValue().equals(namespaceURI)) {
				prefixes.add(entry.getKey());
			}
		}
		return prefixes.iterator();
	}
}
