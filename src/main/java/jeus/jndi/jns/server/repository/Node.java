package jeus.jndi.jns.server.repository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

import jeus.jndi.jns.common.Environment;

/**
 * <tt>Node</tt> represents a node in the hierarchical JNS naming system. Such nodes may be classified into
 * two types depending on whether or not they have any children.  One type, known as a <em>composite</em>
 * node, can have child nodes and is represented by a {@link Composite <tt>Composite</tt>}.
 * The other type is known as an <em>atomic</em> node and can not have any child nodes. It is represented by an
 * {@link Atom <tt>Atom</tt>}.
 * </br>
 * Each <tt>Node</tt> can maintain a table of <em>listeners</em> for receiving naming and
 * subtree-level <em>events</em> from subtrees under that <tt>Node</tt>. Listeners are represented by
 * <tt>ListenerProxy</tt> instances.
 *
 */
public abstract class Node {
    /** This node's parent.      */
    Composite parent;

    /** The atomic name of this node.    */
    String name;

    /** The stored value for this node.  */
    Object value;

    /** The environment information for this node.   */
    Environment env;

    /** Attributes associated with this node.    */
    Attributes attrs;

    /**
     * Checked only on the node where an event starts. When false, nothing is sent to this node's
     * listeners or to any ancestor's listeners, whatever the ancestors' flags are.
     */
    private boolean existListener;

    /**
     * The listener table stores each <tt>ListenerProxy</tt> in this <tt>Node</tt>.
     * Here, each <tt>ListenerProxy</tt> is a mapping from listener ID to proxy instance.
     */
    private Map<String, ListenerProxy> listenerTable;

    /**
     * Creates a <tt>Node</tt> instance with the specified parent, name, value, environment and
     * attributes, and registers it as a child of the parent, if any.
     * Subclasses can access this constructor.
     * @param _parent   the <tt>Composite</tt> that is to be the Node's parent
     * @param _name     the atomic name of this Node
     * @param _value   the value of this Node
     * @param _env     the environment information for this Node
     * @param _attrs  the attributes associated with this Node
     */
    protected Node(Composite _parent, String _name, Object _value, Environment _env, Attributes _attrs) {
        // The child is added to the parent once these fields are set, before any subclass
        // constructor body has run.
        parent = _parent;
        name = _name;
        value = _value;
        env = _env;
        attrs = _attrs;
        if(parent != null) {
            parent.addChild(this);
        }
    }

    /**
     * Gets the parent of this node.
     * 
     * @return Parent. If null, there is no parent.
     */
    public Composite getParent() {
        return parent;
    }

    /**
     * Retrieve the atomic name of this node. This name must not include any separator.
     * 
     * @return the atomic name of the object associated with this node
     */
    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    /**
     * Get the object associated with this node.
     * Its value is null if there is no object.
     * 
     * @return the object associated with this node
     */
    public Object getValue() {
        return value;
    }

    /** Returns the environment of this node. */
    public Environment getEnv() {
        return env;
    }

    /**
     * Get the attributes associated with this node object.
     * @return the attribute set associated with this node object (can be null)
     */
    public Attributes getAttrs() {
        return attrs;
    }

    /**
     * Retrieve the specified attribute from node object's attributes.
     * 
     * @param _attrId
     *   attribute ID to retrieve
     * @return the attribute (can be null)
     */
    public Attribute getAttr(String _attrId) {
        // Requires attrs to be non-null; a node created without attributes needs acquireAttrs
        // first.
        return attrs.get(_attrId);
    }

    /**
     * Creates an empty attribute set on first use and returns that same instance afterwards, so
     * callers can add attributes to it directly.
     */
    public Attributes acquireAttrs() {
        if(attrs == null) {
            attrs = new BasicAttributes();
        }
        return attrs;
    }

    /**
     * Returns whether the node is a composite object.
     */
    public abstract boolean isComposite();

    /**
     * Sets whether listeners exist for this node.
     * 
     * @param existListener
     */
    public void setExistListener(boolean existListener) {
        this.existListener = existListener;
    }

    /**
     * Extracts the first segment name from the specified name.
     */
    public static String getChildName(String _name) {
        // First component only: "a/b/c" gives "a", "a" gives "a", "/a" gives "".
        int contextSeperatorIndex = _name.indexOf('/');
        if(contextSeperatorIndex == -1) {
            return _name;
        }
        return _name.substring(0, contextSeperatorIndex);
    }

    /**
     * Extracts the sub-name from the specified name.
     */
    final String getSubName(String _name) {
        // Everything after the first separator: "a/b/c" gives "b/c". A name with no separator
        // gives "".
        int contextSeperatorIndex = _name.indexOf('/');
        if(contextSeperatorIndex == -1) {
            return "";
        }
        return _name.substring(contextSeperatorIndex + 1);
    }

    /**
     * Extracts the parent name from the specified name.
     */
    final String getParentName(String _name) {
        // Everything before the last separator: "a/b/c" gives "a/b". A name with no separator
        // gives "".
        int contextSeperatorIndex = _name.lastIndexOf('/');
        if(contextSeperatorIndex == -1) {
            return "";
        }
        return _name.substring(0, contextSeperatorIndex);
    }

    /**
     * Extracts node name without parent's name
     */
    final String getName(String _name) {
        // Last component only: "a/b/c" gives "c". A name with no separator is returned unchanged.
        int contextSeperatorIndex = _name.lastIndexOf('/');
        if(contextSeperatorIndex == -1) {
            return _name;
        }
        return _name.substring(contextSeperatorIndex + 1);
    }

    /**
     * Unconditionally get subtree rooted from this node.
     */
    public abstract Node find(String _name);

    /**
     * Unbinds this instance from its parent node.
     */
    public void remove() {
        // The parent removes the child by name, so the node's current name must match the key it
        // was added under. This node's parent field is left as it is.
        if(parent != null) {
            parent.removeChild(name);
        }
    }

    /**
     * Returns the array of entities under this node (and only under this node) matching the specified search query template.
     */
    public abstract List search(List _result, Attributes _filterAttrs, String[] _targetIds, int _scope) throws Exception;

    /**
     * Returns the array of entities under this node (and only under this node) matching the specified search query templates.
     */
    public abstract List search(List _result, SearchFilter _filter, SearchControls _scons) throws Exception;

    /**
     * Adds the specified <tt>ListenerProxy</tt> to the listener table for this node.
     * 
     * @param listener the <tt>ListenerProxy</tt> to be added to the listener table.
     */
    public void addListener(ListenerProxy listener) {
        // The table is created on first use. A proxy with an ID already present replaces the
        // earlier one.
        if(this.listenerTable == null) {
            this.listenerTable = new ConcurrentHashMap<String, ListenerProxy>();
        }
        this.listenerTable.put(listener.getID(), listener);
    }

    /**
     * Removes the specified <tt>ListenerProxy</tt> from the listener table for this <tt>Node</tt>.
     * 
     * @param listener the listener to be removed.
     */
    public void removeListener(ListenerProxy listener) {
        // A missing table means no listener was ever added, so there is nothing to remove.
        if(this.listenerTable == null) {
            return;
        }
        this.listenerTable.remove(listener.getID());
    }

    /**
     * Notifies the event to this <tt>Node</tt>'s listeners.
     * 
     * @param newBd binding
     * @param oldBd old binding
     */
    public void notify(int type, Binding newBd, Binding oldBd) throws Exception {
        if(!this.existListener) {
            return;
        }

        // current->parent 노드들의 리스너들에게 이벤트를 전달한다.
        // 전달시, 발생된 노드 정보도 함께 전달한다.
        this.innerNotify(type, newBd, oldBd, this);
    }

    /**
     * Delivers to this node's listeners first and then to each ancestor up to the root. The
     * originating node is passed unchanged so every listener can tell where the event started, for
     * example through distance. An exception from any listener stops delivery to the remaining
     * listeners and ancestors.
     */
    void innerNotify(int type, Binding newBd, Binding oldBd, Node node) throws Exception {
        if(this.listenerTable != null) {
            for (Map.Entry<String, ListenerProxy> entry : this.listenerTable.entrySet()) {
                ListenerProxy listener = entry.getValue();
                listener.notify(type, newBd, oldBd, node);
            }
        }
        if(this.parent != null) {
            this.parent.innerNotify(type, newBd, oldBd, node);
        }
    }

    /**
     * Returns the difference between the number of name components of the specified
     * node's name and of this <tt>Node</tt>'s name.
     * 
     * @param _node the node whose name will be used for distance calculation.
     */
    public int distance(Node _node) throws Exception {
        // Counts components with CompositeName: "x/y" against "x" gives 2 - 1 = 1. The result is
        // negative when the given node's name has fewer components.
        return new CompositeName(_node.getName()).size() - new CompositeName(this.name).size();
    }

    /**
     * Prints the attributes of this node to standard output.
     */
    public void print(String tab) {
        // Nothing is printed when the node has no attributes. A NamingException is printed and
        // ends the listing early.
        if(this.attrs == null) {
            return;
        }

        try {
            NamingEnumeration ae = this.attrs.getAll();
            while(ae != null && ae.hasMoreElements()) {
                Attribute attr = (Attribute) ae.next();
                System.out.println(tab + "  attribute: " + attr.getID());
                NamingEnumeration e = attr.getAll();
                while(e.hasMoreElements()) {
                    System.out.println(tab + "      value: " + e.nextElement());
                }
            }
        } catch(NamingException e) {
            e.printStackTrace();
        }
    }
}
