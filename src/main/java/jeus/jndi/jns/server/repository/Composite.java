/*
 * Holds a naming-tree node that can own children, keyed by child name, and answers lookups,
 * listings and attribute searches by walking that tree. Lookups resolve one name component here
 * and hand the remainder to the matching child. Searches visit children before testing the node
 * itself, so descendant entries precede this node's own entry in the shared results list.
 * Additions resolve the parent path first and fail when it does not resolve.
 */
package jeus.jndi.jns.server.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.util.CopyOnWriteMap;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JNDI;

/**
  * A Composite class represents a non leaf node.
  *
  *
  */
public class Composite extends Node {

	/**
	 * Created lazily; every access in this class goes through getChildren(), so it is never read
	 * while null.
	 */
	private CopyOnWriteMap<String, Node> children;

	/**
	* A constructor sets attributes of this node.
	*/
	public Composite(Composite _parent, String _name, Object _value, Environment _env, Attributes _attrs) {
		super(_parent, _name, _value, _env, _attrs);
	}

	/**
	 * Returns true if this node is a composite node
	 * @return true if this node is a composite node, otherwise false.
	 */
	public boolean isComposite() {
		return true;
	}

	/**
	 * Double-checked creation under this node's monitor, so concurrent first callers end up
	 * sharing one map.
	 */
	private Map<String, Node> getChildren() {
		if (children == null) {
			synchronized (this) {
				if (children == null) {
					children = new CopyOnWriteMap<String, Node>();
				}
			}
		}

		return children;
	}

	/**
	 * Returns the corresponding node for the target name.
	 * @param _target the target name
	 * @return the corresponding node for the target name
	 */
	public Node find(String _target) {
		if(_target.equals(""))
			return this;
		
		// An unknown child ends the walk with null rather than an exception; an empty target has
		// already returned this node.
		Node child = getChildren().get(getChildName(_target));
		if(child == null)
			return null;
		return child.find(getSubName(_target));
	}

	/**
	* Removes this node and all of its subordinates.
	*/
	public void remove() {
		// Runs the superclass removal for this node first, then asks each child to remove itself,
		// which recurses through the whole subtree.
		super.remove();

		for (Map.Entry<String, Node> entry : getChildren().entrySet()) {
			entry.getValue().remove();
		}

	}

	public Node addComposite(String _target, Object _value, Environment _env, Attributes _attrs) throws NamingException {
		// The parent path must resolve to a Composite; when nothing is found, a NamingException
		// naming that parent is thrown.
		String parentName = getParentName(_target);
		Composite pNode = (Composite) find(parentName);
		if(pNode == null)
			throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._532, parentName));

		// When a composite already exists at the target nothing is created and null is returned; a
		// leaf at that name does not block creation.
		if(find(_target) instanceof Composite)
			return null;
		return new Composite(pNode, getName(_target), _value, _env, _attrs);
	}

	public Node addLeaf(String _target, Object _value, Environment _env, Attributes _attrs) throws NamingException {
		String parentName = getParentName(_target);
		Composite pNode = (Composite) find(parentName);
		if(pNode == null)
			throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._532, parentName));
		return new Leaf(pNode, getName(_target), _value, _env, _attrs);
	}

	protected void addChild(Node _child) {
		String name = _child.getName();
		getChildren().put(name, _child);
	}

	protected void removeChild(String child) {
		getChildren().remove(child);
	}

	public List<JeusNameClassPair> list() {
		List<JeusNameClassPair> list;

		// Holds the map's monitor while copying entries into a fresh list, so the caller gets a
		// snapshot it can use after the lock is released.
		synchronized (getChildren()) {
			Map.Entry entry;
			list = new ArrayList<JeusNameClassPair>();
			for (Map.Entry entry1 : getChildren().entrySet()) {
				entry = entry1;
				String key = (String) entry.getKey();
				Node node = (Node) entry.getValue();
				Object obj = node.getValue();
				// A child with a null value is listed under the class name
				// javax.naming.directory.DirContext instead of a value's class.
				list.add(new JeusNameClassPair(key,
						obj != null ? obj.getClass().getName() : "javax.naming.directory.DirContext", obj,
						false));
			}
		}
		return list;
	}

	/**
	 * Flattens the subtree: composites are expanded recursively and only leaves are listed, each
	 * under the prefix plus its slash-joined path; e.g. prefix "" with composite a holding leaf b
	 * yields "/a/b".
	 */
	public List<JeusNameClassPair> list(String prefix) {
		List<JeusNameClassPair> list;

		synchronized (getChildren()) {
			Map.Entry entry;
			list = new ArrayList<JeusNameClassPair>();
			for (Map.Entry entry1 : getChildren().entrySet()) {
				entry = entry1;
				String key = (String) entry.getKey();
				Node node = (Node) entry.getValue();
				if (node.isComposite()) {
					list.addAll(((Composite) node).list(prefix + "/" + key));
				} else {
					Object obj = node.getValue();
					list.add(new JeusNameClassPair(prefix + "/" + key, obj.getClass().getName(), obj, false));
				}
			}
		}
		return list;
	}

	public List<Binding> listBindings() {
		List<Binding> list;

		synchronized (getChildren()) {
			Map.Entry entry;
			list = new ArrayList<Binding>();
			for (Map.Entry entry1 : getChildren().entrySet()) {
				entry = entry1;
				String key = (String) entry.getKey();
				Node node = (Node) entry.getValue();
				Object obj = node.getValue();
				list.add(new Binding(key, obj, false));
			}
		}

		return list;
	}

	/**
	 * Children are searched with level - 1 before this node is tested, so level 0 tests only this
	 * node and level 1 adds its direct children.
	 */
	public List search(List results, Attributes matchings, String[] attrIds, int level) throws Exception {
		if(level > 0) {
			for (Map.Entry<String, Node> entry : getChildren().entrySet()) {
				entry.getValue().search(results, matchings, attrIds, level - 1);
			}
		}

		// This node joins the results only if its attributes pass AttrFilter.check; a null
		// matchings set lets every node through.
		boolean flag = AttrFilter.check(attrs, matchings);
		if(! flag)
			return results;


		if(attrIds == null) {
			// Stores an empty set into this node's attrs field, so later calls on this node see a
			// non-null attribute set.
			if(attrs == null) attrs = new BasicAttributes(); //the name itself must be returned.

			if(value != null) {
				results.add(new SearchResult(name, value.getClass().getName(), value, attrs));
			} else {
				results.add(new SearchResult(name, "javax.naming.directory.DirContext", value, attrs));
			}
			return results;
		}

		Attributes returnAttrs = new BasicAttributes();

		// Copies only the requested attributes this node actually has; a node with no attributes
		// gets an empty set.
		for(int i = 0; attrs != null && i < attrIds.length; i++) {
			Attribute attr = attrs.get(attrIds[i]);
			if(attr != null) returnAttrs.put(attr);
		}

		if(value != null) {
			results.add(new SearchResult(name, value.getClass().getName(), value, returnAttrs));
		} else {
			results.add(new SearchResult(name, "javax.naming.directory.DirContext", value, returnAttrs));
		}

		return results;
	}


	public List search(List results,  SearchFilter filter, SearchControls cons) throws Exception {
		if(cons.getSearchScope() == cons.OBJECT_SCOPE) 
			; //Does nothing
		else {
			// Switching the shared controls to OBJECT_SCOPE makes each child test only itself and
			// not descend; e.g. ONELEVEL on node a checks a's children, then a. The change remains
			// in cons after the call.
			if(cons.getSearchScope() == cons.ONELEVEL_SCOPE)
				cons.setSearchScope(cons.OBJECT_SCOPE);

			for (Map.Entry<String, Node> entry : getChildren().entrySet()) {
				entry.getValue().search(results, filter, cons);
			}
		}
		
		// Once the results reach the count limit this node is skipped; a limit of 0 means no
		// limit.
		if(cons.getCountLimit() != 0 && cons.getCountLimit() <= results.size())
			return results;

		boolean flag = filter.check(attrs);

		if(! flag) {
			return results;
		}

		String[] attrIds = cons.getReturningAttributes();
		if(attrIds == null) {
			if(attrs == null) attrs = new BasicAttributes(); //returning name itself is needed.

			if(value != null) {
				results.add(new SearchResult(name, value.getClass().getName(), value, attrs));
			} else {
				results.add(new SearchResult(name, "javax.naming.directory.DirContext", value, attrs));
			}

			return results;
		}

		Attributes returnAttrs = new BasicAttributes();
		for(int i = 0; i < attrIds.length; i++) {
			Attribute attr = attrs.get(attrIds[i]);
			if(attr != null) returnAttrs.put(attr);
		}

		// With the returning-object flag off, the entry keeps name, class name and selected
		// attributes but carries a null object.
		flag = cons.getReturningObjFlag();
		if(flag) {
			if(value != null) {
				results.add(new SearchResult(name, value.getClass().getName(), value, returnAttrs));
			} else {
				results.add(new SearchResult(name, "javax.naming.directory.DirContext", value, returnAttrs));
			}
		} else {
			if(value != null) {
				results.add(new SearchResult(name, value.getClass().getName(), null, returnAttrs));
			} else {
				results.add(new SearchResult(name, "javax.naming.directory.DirContext", (Object)null, returnAttrs));
			}
		}

		return results;


	}


	/**
	* Prints a node tree.
	*/
	public void print() {
		print("");
	}

	/**
	* Prints a node tree with indentation.
	*/
	public void print(String _tab) {
		System.out.print(_tab + "[" + name + "]\n");
		super.print(_tab);
		for (Map.Entry<String, Node> entry : getChildren().entrySet()) {
			entry.getValue().print(_tab + "    ");
		}
	}

	/**
	 * Only rekeys the map entry; the child node keeps whatever name it already holds.
	 */
	public void renameChild(String oldName, String newName) {
		Node child = getChildren().remove(oldName);
		getChildren().put(newName, child);
	}
}
