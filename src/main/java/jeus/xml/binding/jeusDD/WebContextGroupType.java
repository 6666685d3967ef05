/*
 * Holds a web context group entry, a required name plus any number of virtual host names, as a
 * JAXB-bound value that is read from and written to XML through its fields. Besides the plain
 * accessors, it offers an indented text dump (strip and strip2), lookups of per-element ids from a
 * static table, and a copy in two steps: cloneWebContextGroupType first gets an empty instance
 * from ObjectFactory, then cloneType copies the set fields into it. Per-instance binding data such
 * as info maps and comments lives in a JeusBinding object, which the copy also carries over.
 * Neither field has a schema default, so fillDefault and cleanDefault leave the object unchanged.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-context-groupType", propOrder = {
    "name",
    "virtualHostName"
})
public class WebContextGroupType
    implements Serializable, JeusBindingInterface
{
    // Required element; CollapsedStringAdapter trims the value and collapses runs of whitespace
    // when unmarshalling, as the token schema type expects.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    // Repeated element that stays null until getVirtualHostName creates it; null and empty both
    // count as unset.
    @XmlElement(name = "virtual-host-name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> virtualHostName;
    public WebContextGroupType () {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Only null counts as unset, so an empty string is still printed by strip and copied by
    // cloneType.
    public boolean isSetName() {
        return (this.name!= null);
    }

    // Creates the list on first use and returns the live instance, so callers add or remove host
    // names directly on it; there is no setter.
    public List<String> getVirtualHostName() {
        if (virtualHostName == null) {
            virtualHostName = new ArrayList<String>();
        }
        return this.virtualHostName;
    }

    // An empty list is treated like no list at all, so strip and cloneType skip it.
    public boolean isSetVirtualHostName() {
        return ((this.virtualHostName != null) && (!this.virtualHostName.isEmpty()));
    }

    public void unsetVirtualHostName() {
        this.virtualHostName = null;
    }
        // Shared by all instances; maps capitalized property names to id strings and is filled
        // once by the static block below, so any other key yields null.
        private static HashMap _elementIdMap = new HashMap();


    // Records which elements fillDefault filled in; nothing is ever added here because fillDefault
    // is empty, but cloneType still copies the entries.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

        @XmlTransient
        private JeusBinding __jeusBinding = new JeusBinding();

        static {
            WebContextGroupType._elementIdMap.put("Name", "886");
        WebContextGroupType._elementIdMap.put("VirtualHostName", "887");
        }

        public void fillDefault()
        throws JAXBException
    {
            return ;
        }

        public void cleanDefault() {
            return ;
        }

        // Prints one indented line; a null value gives a self-closing tag such as <name/> instead
        // of an empty pair.
        private void writeElement(int tabs, String name, String value, PrintStream out) {
            for (int i = 0; i < tabs; ++i) {
                out.print(("\t"));
            }
            if (value == null) {
                out.println(((("<" + name) + "/>")));
            } else {
                out.println(((((("<" + name) + ">") + value) + "</") + name) + ">");
            }
        }

        private void beginElement(int tabs, String name, String value, PrintStream out) {
            for (int i = 0; i < tabs; ++i) {
                out.print(("\t"));
            }
            out.println(("<" + name + ">"));
        }

        private void endElement(int tabs, String name, String value, PrintStream out) {
            for (int i = 0; i < tabs; ++i) {
                out.print(("\t"));
            }
            out.println(("</" + name + ">"));
        }

        public void strip() {
            this.strip(System.err);
        }

        public void strip(String elementName, int tabs) {
            this.strip(elementName, tabs, System.err);
        }

        public void strip(PrintStream out) {
            this.strip("web-context-groupType", 0, out);
        }

        // Produces the same dump as strip(PrintStream) in memory and returns it, decoded with the
        // platform default charset.
        public String strip2() {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(bout, true);
            this.strip("web-context-groupType", 0, out);
            out.flush();
            return bout.toString();
        }

        // The start tag is printed at the caller's depth and tabs is then incremented, so children
        // sit one tab deeper and the end tag uses tabs - 1 to line up with the start; with tabs 0
        // the outer tags start at column 0 and each virtual-host-name line follows one tab.
        public void strip(String elementName, int tabs, PrintStream out) {

            this.beginElement((tabs++), elementName, null, out);
            if (this.isSetName()) {
                this.writeElement(tabs, "name", ("" + this.getName()), out);
            }
            if (this.isSetVirtualHostName()) {
                List list = this.getVirtualHostName();
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    this.writeElement(tabs, "virtual-host-name", (iter.next().toString()), out);
                }
            }

            this.endElement((tabs -1), elementName, null, out);
        }

        // Chooses the factory method from the runtime class name so that a subclass gets an
        // instance of its own type; any reflection failure is rethrown unchecked.
        public WebContextGroupType cloneWebContextGroupType()
        throws JAXBException
    {

            ObjectFactory objFact = new ObjectFactory();
            WebContextGroupType instance = null;

            if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.WebContextGroupType")) {
                instance = objFact.createWebContextGroupType();
            } else {
                // The name after the package prefix is split at '$', and each piece loses its last
                // four characters before the pieces are joined; for example OuterType$InnerType
                // becomes createOuter plus Inner, which gives createOuterInner.
                String methodName = ("create" + this.getClass().getName().substring(("jeus.xml.binding.jeusDD.").length()));
                StringTokenizer stk = new StringTokenizer(methodName, "$");
                methodName = "";
                while (stk.hasMoreTokens()) {
                    String token = stk.nextToken();
                    methodName += token.substring(0, (token.length() - 4));
                }
                try
                {
                    Method createMethod = objFact.getClass().getMethod(methodName);
                    instance = ((WebContextGroupType) createMethod.invoke(objFact));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            return this.cloneType(instance);
        }

        public Object cloneType()
        throws JAXBException
    {

            return this.cloneWebContextGroupType();
        }

        // Fills a caller-supplied instance: set fields overwrite the target, host names are
        // appended to whatever list the target already holds, and the binding data is copied last
        // through JeusBinding.cloneType.
        public WebContextGroupType cloneType(WebContextGroupType instance)
        throws JAXBException
    {

            ObjectFactory objFact = new ObjectFactory();
            instance._defaultFillMap.putAll(this._defaultFillMap);
            if (this.isSetName()) {
                instance.setName(this.getName());
            }
            if (this.isSetVirtualHostName()) {
                List srcVirtualHostNameList = this.getVirtualHostName();
                List destVirtualHostNameList = instance.getVirtualHostName();
                Iterator srcVirtualHostNameIterator = srcVirtualHostNameList.iterator();
                while (srcVirtualHostNameIterator.hasNext()) {
                    destVirtualHostNameList.add(srcVirtualHostNameIterator.next());
                }
            }

            this.__jeusBinding.cloneType(instance.getJeusBinding());

            return instance;
        }

        protected String _getElementId(String elementName) {
            return (String) WebContextGroupType._elementIdMap.get(elementName);
        }

        // Ignores its argument and returns the same root element name on every call.
        public String getRootName(String dummy) {
            return "jeus-system";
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

        // The table keys use the capitalized property form such as VirtualHostName, so the XML
        // name is passed through JavaNamer before the lookup; a name with no entry gives null.
        public String getElementId(String elementName) {
            return _getElementId(JavaNamer.convert(elementName, true));
        }

        public Element createElement(Document doc, String tagName, HashMap bindingMap) {
            return __jeusBinding.createElement(doc, tagName, bindingMap, this);
        }

    // Equality and hashing both go through the JeusBindingInterface helpers, which keeps the two
    // consistent with each other.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
