package jeus.util.xmlrule;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

/**
 * The state of a running rule set: its variables (documents, values), for each variable a stack
 * of cursors (the nodes the next commands work on) and its namespace map.
 */
public class RuleContext {
	private final Map<String, Object> variables = new HashMap<String, Object>();
	/**
	 * Cursors are only read here. peekCursor gives null both for a variable with no stack and for
	 * an empty stack.
	 */
	private final Map<String, Deque<Object>> cursors = new HashMap<String, Deque<Object>>();
	private final Map<String, NamespaceMap> namespaceMaps = new HashMap<String, NamespaceMap>();

	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	/**
	 * The current cursor of the variable, or null.
	 */
	public Object peekCursor(String varName) {
		Deque<Object> stack = cursors.get(varName);
		// Deque.peek returns null on an empty stack instead of throwing.
		return stack == null ? null : stack.peek();
	}

	public NamespaceMap getNamespaceMap(String varName) {
		return namespaceMaps.get(varName);
	}

	public void setNamespaceMap(String varName, NamespaceMap namespaceMap) {
		namespaceMaps.put(varName, namespaceMap);
	}

	/**
	 * An XPath that knows the variable's namespace prefixes.
	 */
	public XPath getXPath(String varName) {
		// Each call creates a new XPath, so a namespace context set on it is not shared with other
		// callers.
		XPath xpath = XPathFactory.newInstance().newXPath();
		NamespaceMap namespaceMap = namespaceMaps.get(varName);
		// With no map, an expression that uses a prefix cannot resolve it.
		if (namespaceMap != null)
			xpath.setNamespaceContext(namespaceMap);
		return xpath;
	}
}
