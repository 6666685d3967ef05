package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for nodesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nodesType", propOrder = {"node"})
public class NodesType implements Serializable, JeusBindingInterface {

    protected List<NodeType> node;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the node property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<NodeType> getNode() {
        if (node == null) {
            node = new ArrayList<NodeType>();
        }
        return this.node;
    }

    public boolean isSetNode() {
        return ((this.node != null) && (!this.node.isEmpty()));
    }

    public void unsetNode() {
        // Lists handed out earlier stay detached from this object. The next getNode call creates a
        // new empty list.
        this.node = null;
    }

    public void fillDefault() throws JAXBException {
        // The isSetNode guard keeps getNode from creating an empty list as a side effect. With no
        // nodes there is nothing to fill.
        if (isSetNode()) {
            for (NodeType item : getNode()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetNode()) {
            for (NodeType item : getNode()) {
                item.cleanDefault();
            }
        }
    }

    public NodesType cloneNodesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        NodesType instance;
        try {
            // This needs an accessible no-argument constructor on the runtime class. A failure
            // surfaces as an unchecked RuntimeException, not as JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneNodesType();
    }

    public NodesType cloneType(NodesType instance) throws JAXBException {
        // Only the map's entries are copied. The keys and values themselves are shared with this
        // object.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // An empty list counts as unset, so the copy keeps a null list instead of an empty one.
        if (isSetNode()) {
            List<NodeType> dest = instance.getNode();
            for (NodeType item : getNode()) {
                dest.add(item.cloneNodeType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        // The argument is ignored. The name matches the nodes element declared in ObjectFactory.
        return "nodes";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
