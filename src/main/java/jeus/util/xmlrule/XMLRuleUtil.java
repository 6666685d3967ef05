package jeus.util.xmlrule;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLRuleUtil {
	/**
	 * A node list of one node.
	 */
	public static class SingleNodeList implements NodeList {
		private final Node node;

		public SingleNodeList(Node node) {
			this.node = node;
		}

		public Node item(int index) {
			// Any other index, negative included, gives null, as NodeList requires. The length
			// stays 1 even when node is null.
			return index == 0 ? node : null;
		}

		public int getLength() {
			return 1;
		}
	}
}
