/*
 * Holds one host entry made of a required name and a required virtual-name, both schema tokens,
 * and is the element type of the host list kept by VirtualHostsType. JAXB fills the two fields
 * directly. The rest of the class follows the same protocol as its parent: fillDefault and
 * cleanDefault recursion, a tab-indented text dump through strip, deep copying through
 * cloneVirtualNodeType and cloneType, and element ids and DOM creation handed to a per-instance
 * JeusBinding. Equality and hashing go through JeusBindingInterface, as they do in
 * VirtualHostsType.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for virtual-nodeType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="virtual-nodeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="name"/>
 *         &lt;element ref="virtual-name"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtual-nodeType", propOrder = { "name", "virtualName" })
public class VirtualNodeType implements Serializable, JeusBindingInterface {

    // CollapsedStringAdapter trims the text and collapses each run of whitespace to one space when
    // XML is read, so "  web   01 " is held as "web 01".
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    @XmlElement(name = "virtual-name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String virtualName;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    /**
     * Gets the value of the virtualName property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getVirtualName() {
        return virtualName;
    }

    /**
     * Sets the value of the virtualName property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setVirtualName(String value) {
        this.virtualName = value;
    }

    public boolean isSetVirtualName() {
        return (this.virtualName != null);
    }

    // A static id table shared by all instances. getElementId looks a name up here after JavaNamer
    // conversion, and a name with no entry gives null.
    private static HashMap _elementIdMap = new HashMap();

    static {
        _elementIdMap.put("Name", "4");
        _elementIdMap.put("VirtualName", "5");
    }
    // Not marshalled. fillDefault sets nothing here, so this map stays empty unless code in the
    // package adds entries, yet cloneType still copies it to the target.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Created by the instance initializer below, so every instance, including one made by
    // ObjectFactory, has a binding before cloneType reads it from the target.
    @XmlTransient
    private JeusBinding __jeusBinding;

    {
        __jeusBinding = new JeusBinding();
    }

    // Neither field has a schema default, so there is nothing to fill or clear. The bodies are
    // empty, but VirtualHostsType still calls both methods for each host.
    public void fillDefault()
        throws JAXBException
    {
    }

    public void cleanDefault() {
    }

    // Writes one leaf line. With value "a" and tabs 2 it prints two tabs and then <name>a</name>,
    // and a null value prints <name/> instead.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        if ((value == null)) {
            out.println((("<"+ name)+"/>"));
        } else {
            out.println((((("<"+ name)+">")+ value)+(("</"+ name)+">")));
        }
    }

    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println((("<"+ name)+">"));
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println((("</"+ name)+">"));
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("virtual-nodeType", 0, out);
    }

    // The autoflushing PrintStream collects the dump in memory, and toString decodes the bytes
    // with the platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("virtual-nodeType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String elementName, int tabs, PrintStream out) {
        // The post-increment prints the opening tag at the caller's depth and puts children one
        // tab deeper. With tabs 0 the output is <host>, then a tab and <name>a</name>, then a tab
        // and <virtual-name>b</virtual-name>, then </host>. Unset fields are left out rather than
        // printed empty.
        beginElement(tabs++, elementName, null, out);
        if (isSetName()) {
            writeElement(tabs, "name", ("" + getName()), out);
        }
        if (isSetVirtualName()) {
            writeElement(tabs, "virtual-name", ("" + getVirtualName()), out);
        }
        // tabs was raised by one above, so tabs - 1 puts the closing tag at the same depth as the
        // opening tag.
        endElement((tabs -1), elementName, null, out);
    }

    public VirtualNodeType cloneVirtualNodeType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        VirtualNodeType instance = null;
        // An exact class match uses the factory directly. A subclass goes through reflection, so
        // the copy keeps the subclass type.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.VirtualNodeType")) {
            instance = objFact.createVirtualNodeType();
        } else {
            // Each '$'-separated token loses its last four characters. For example, the subclass
            // jeus.xml.binding.jeusDD.HostType$EntryType gives createHostType$EntryType, then the
            // tokens createHostType and EntryType, and finally the method name createHostEntry.
            String methodName = ("create"+ getClass().getName().substring("jeus.xml.binding.jeusDD.".length()));
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName = (methodName+ token.substring(0,(token.length() -4)));
            }
            // A missing method, a failed invocation, or a factory result that is not a
            // VirtualNodeType all surface as an unchecked RuntimeException wrapping the cause.
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((VirtualNodeType) createMethod.invoke(objFact));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws JAXBException
    {
        return cloneVirtualNodeType();
    }

    // Copies onto a target the caller supplies. Fields unset here keep whatever the target already
    // holds, and the two strings are shared because String is immutable.
    public VirtualNodeType cloneType(VirtualNodeType instance)
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetVirtualName()) {
            instance.setVirtualName(getVirtualName());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // The argument is ignored, and the result is the same root name that VirtualHostsType returns.
    public String getRootName(String dummy) {
        return "virtual-hosts";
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

    // The name is converted by JavaNamer before lookup, so only names that convert to Name or
    // VirtualName yield "4" or "5". The ids 1 to 3 live in VirtualHostsType's own table.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName,true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // equals and hashCode both delegate to JeusBindingInterface and must change together, so that
    // equal instances keep equal hashes in hash-based collections.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
