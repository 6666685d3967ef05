/*
 * Binds the node-specification XML element to an object that holds a list of WebadminNodeType
 * children, and adds default handling, text dumping and copying on top of the JAXB mapping.
 * fillDefault and cleanDefault pass straight down to each child node, and strip walks the same
 * list to print an indented tag tree. Copying starts in cloneNodeSpecificationType, which gets an
 * empty instance from ObjectFactory; cloneType then fills it with the fill map, a clone of every
 * child and the binding data. Element ids, info maps, comments and DOM element creation go to the
 * static id map or to the per-object JeusBinding.
 */
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "node-specificationType", propOrder = {
    "node"
})
public class NodeSpecificationType
    implements Serializable, JeusBindingInterface
{

    // Created lazily by getNode; isSetNode treats a null list and an empty list alike as unset.
    @XmlElement(required = true)
    protected List<WebadminNodeType> node;

    /**
     * Gets the value of the node property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the node property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WebadminNodeType }
     * 
     * 
     */
    public List<WebadminNodeType> getNode() {
        // Lazy creation means the result is never null, but calling this alone does not make
        // isSetNode true until an element is added.
        if (node == null) {
            node = new ArrayList<WebadminNodeType>();
        }
        return this.node;
    }

    /**
     * Returns true if node is set.
     * 
     */
    public boolean isSetNode() {
        return ((this.node!= null)&&(!this.node.isEmpty()));
    }

    /**
     * Unsets the node property.
     * 
     */
    public void unsetNode() {
        // The list is dropped rather than cleared, so a list obtained earlier from getNode keeps
        // its contents but is no longer attached to this object.
        this.node = null;
    }

    // Static and shared by all instances; filled once in the static block below, keyed by
    // capitalized element names.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();
    // In this class the map is written only by cloneType, which copies it into the new instance;
    // this type fills no defaults of its own.
    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap.put("NodeSpecification", "1");
        _elementIdMap.put("Node", "2");
    }

    // There is nothing to default at this level, so the call only goes down to each node; an unset
    // or empty list makes it a no-op.
    public void fillDefault()throws javax.xml.bind.JAXBException {
        if (isSetNode()) {
            List list = getNode();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                WebadminNodeType type = (WebadminNodeType)iter.next();
                type.fillDefault();
            }
        }
    }

    // Mirror of fillDefault: each child node is asked to remove the defaults it filled.
    public void cleanDefault() {
        if (isSetNode()) {
            List list = getNode();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                WebadminNodeType type = (WebadminNodeType)iter.next();
                type.cleanDefault();
            }
        }
    }

    // Writes one leaf on its own line after the given number of tab characters; a null value gives
    // a self-closing tag, otherwise the value text goes between the tags exactly as given.
    private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i < tabs; i++) {
            out.print("	");
        }
        if (value == null) {
            out.println("<"+name+"/>");
        } else {
            out.println("<"+name+">"+value+"</"+name+">");
        }
    }

    private void beginElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i < tabs; i++) {
            out.print("	");
        }
        out.println("<"+name+">");
    }

    private void endElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i < tabs; i++) {
            out.print("	");
        }
        out.println("</"+name+">");
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(java.io.PrintStream out) {
        strip("node-specificationType", 0, out);
    }

    // Gives the same output as strip, but captured in memory; the PrintStream autoflushes, and the
    // bytes become text in the platform default charset.
    public String strip2() {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("node-specificationType", 0, out);
        out.flush();
        return bout.toString();
    }

    // The post-increment gives the opening tag the caller's depth and each child one level deeper,
    // so endElement uses tabs-1 to line the closing tag up with the opening one; with tabs 0 the
    // root tags get no indent and each node starts one tab in.
    public void strip(String elementName, int tabs, java.io.PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetNode()) {
            List list = getNode();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                WebadminNodeType type = (WebadminNodeType)iter.next();
                type.strip("node", tabs, out);
            }
        }
        endElement(tabs-1, elementName, null, out);
    }

    public jeus.xml.binding.jeusDD.NodeSpecificationType cloneNodeSpecificationType()
        throws javax.xml.bind.JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        NodeSpecificationType instance = null;
// plain JAXB (non-nested) class
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.NodeSpecificationType")) {
            instance = objFact.createNodeSpecificationType();
        } else {
            // Used only when the runtime class is not NodeSpecificationType itself. The class name
            // is split on '$' and the last four characters are cut from every part, so a simple
            // name "AType$BType" gives "createAType" and "BType", cut to "createA" and "B", and
            // the method createAB is looked up. A part shorter than four characters makes
            // substring throw before the try block.
            String methodName = "create"+getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName = methodName + token.substring(0,token.length()-4);
            }
            try {
                // A missing method, a failed invocation or a result of another type all surface as
                // a RuntimeException that wraps the cause.
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (jeus.xml.binding.jeusDD.NodeSpecificationType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // The new instance is still empty at this point; cloneType fills it.
        return cloneType(instance);
    }

    public Object cloneType()
        throws javax.xml.bind.JAXBException
    {
        return cloneNodeSpecificationType();
    }

    // Fills a caller-supplied instance and returns it. The node list is appended to, not replaced,
    // so nodes already in the target stay ahead of the copies, and each node is copied through its
    // own cloneWebadminNodeType instead of being shared by reference.
    public jeus.xml.binding.jeusDD.NodeSpecificationType cloneType(jeus.xml.binding.jeusDD.NodeSpecificationType instance)
        throws javax.xml.bind.JAXBException
    {
        new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetNode()) {
            List srcNodeList = getNode();
            List destNodeList = instance.getNode();
            for (Iterator srcNodeIterator = srcNodeList.iterator(); srcNodeIterator.hasNext(); ) {
                WebadminNodeType type = (WebadminNodeType) srcNodeIterator.next();
                destNodeList.add(type.cloneWebadminNodeType());
            }
        }
        // Binding data is handled last, by passing the target's own JeusBinding to this object's
        // binding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

        protected String _getElementId(String elementName) {
            // Absent names give null; for example "Node" gives "2".
            return (String)_elementIdMap.get(elementName);           
        }


        // The argument is ignored; the root name is fixed.
        public String getRootName(String dummy) {
            return "node-specification";
        }

    public java.util.HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        // The name goes through JavaNamer.convert before lookup, so an id comes back only when the
        // converted form equals a key such as "NodeSpecification".
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        // equals and hashCode both use JeusBindingInterface helpers, so the pair stays consistent
        // for hash-based collections.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
