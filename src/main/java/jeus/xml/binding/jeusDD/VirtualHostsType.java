package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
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

/**
 * <p>Java class for virtual-hostsType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="virtual-hostsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="enable" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element ref="host" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtual-hostsType", propOrder = { "enable", "host" })
public class VirtualHostsType implements Serializable, JeusBindingInterface {

    @XmlElement(defaultValue = "false")
    protected Boolean enable;
    protected List<VirtualNodeType> host;

    /**
     * Gets the value of the enable property.
     *
     * @return possible object is
     *         {@link Boolean }
     *
     */
    public Boolean isEnable() {
        return enable;
    }

    /**
     * Sets the value of the enable property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     *
     */
    public void setEnable(Boolean value) {
        this.enable = value;
    }

    public boolean isSetEnable() {
        return (this.enable != null);
    }

    /**
     * Gets the value of the host property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the host property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getHost().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link jeus.xml.binding.jeusDD.VirtualNodeType }
     *
     *
     */
    public List<VirtualNodeType> getHost() {
        // The list is created lazily, so a caller adding to the returned list always changes this
        // object. After unsetHost the next call returns a new empty list.
        if (host == null) {
            host = new ArrayList<VirtualNodeType>();
        }
        return this.host;
    }

    public boolean isSetHost() {
        // An empty list counts as unset, so strip and cloneType skip it just like a null list.
        return ((this.host != null) && (!this.host.isEmpty()));
    }

    public void unsetHost() {
        this.host = null;
    }

    // Keys are the converted element names produced by getElementId. An unknown name gives null.
    private static HashMap _elementIdMap = new HashMap();

    static {
        _elementIdMap.put("VirtualHosts", "1");
        _elementIdMap.put("Enable", "2");
        _elementIdMap.put("Host", "3");
    }
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding;

    {
        __jeusBinding = new JeusBinding();
    }

    public boolean getDefaultEnable() {
        return false;
    }

    public void fillDefault()
        throws JAXBException
    {
        // Only a missing value is filled, and the map records it. An explicit false from the
        // document is left unmarked, so cleanDefault keeps it.
        if (!isSetEnable()) {
            setEnable(getDefaultEnable());
            _defaultFillMap.put("enable", Boolean.TRUE);
        }
        // Children are filled whether or not this element was; an empty or null host list is
        // skipped.
        if (isSetHost()) {
            List list = getHost();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                VirtualNodeType type = ((VirtualNodeType) iter.next());
                type.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        // Only a value that fillDefault itself supplied is reset to null. Values set by the caller
        // or read from the document survive a fill/clean round trip.
        if (((_defaultFillMap.get("enable")) != null)) {
            if (isSetEnable()) {
                setEnable(null);
                _defaultFillMap.remove("enable");
            }
        }
        if (isSetHost()) {
            List list = getHost();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                VirtualNodeType type = ((VirtualNodeType) iter.next());
                type.cleanDefault();
            }
        }
    }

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
        strip("virtual-hostsType", 0, out);
    }

    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Autoflush plus the explicit flush ensure every line is in the buffer before it is read.
        // The string is decoded with the platform default charset.
        PrintStream out = new PrintStream(bout, true);
        strip("virtual-hostsType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String elementName, int tabs, PrintStream out) {
        // The post-increment indents children one tab deeper, and the closing tag subtracts one to
        // line up with the opening tag. Values are not escaped, so markup characters in them
        // appear literally.
        beginElement(tabs++, elementName, null, out);
        if (isSetEnable()) {
            writeElement(tabs, "enable", ("" + isEnable()), out);
        }
        if (isSetHost()) {
            List list = getHost();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                VirtualNodeType type = ((VirtualNodeType) iter.next());
                type.strip("host", tabs, out);
            }
        }
        endElement((tabs -1), elementName, null, out);
    }

    public VirtualHostsType cloneVirtualHostsType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        VirtualHostsType instance = null;
        // A subclass takes the reflective path below, so the copy keeps the caller's runtime type
        // rather than dropping to the base class.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.VirtualHostsType")) {
            instance = objFact.createVirtualHostsType();
        } else {
            // For a nested class, the name after the package and its dot keeps its '$'
            // separators, and each '$'-separated token loses its last four characters before being
            // joined. The factory method named by the result must exist, or the call below fails.
            String methodName = ("create"+ getClass().getName().substring("jeus.xml.binding.jeusDD.".length()));
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName = (methodName+ token.substring(0,(token.length() -4)));
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((VirtualHostsType) createMethod.invoke(objFact));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws JAXBException
    {
        return cloneVirtualHostsType();
    }

    public VirtualHostsType cloneType(VirtualHostsType instance)
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        // Copies the record of which fields were default-filled, so cleanDefault on the copy
        // removes the same defaults as on the original.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEnable()) {
            instance.setEnable(isEnable());
        }
        if (isSetHost()) {
            List srcHostList = getHost();
            List destHostList = instance.getHost();
            for (Iterator srcHostIterator = srcHostList.iterator(); srcHostIterator.hasNext(); ) {
                VirtualNodeType type = ((VirtualNodeType) srcHostIterator.next());
                // Each host is deep-copied, and the copies are appended to whatever the target
                // list already holds. The list is not cleared first.
                destHostList.add(type.cloneVirtualNodeType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // The argument is ignored. The same root name is always returned.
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

    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName,true));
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
