/*
 * Binds the MbeanType schema type: a required j2ee-type token, an optional jeus-type token, and
 * two repeating lists of PropertyType, property and constraint. The lists are created lazily by
 * their getters and count as set only when non-empty, a rule that fillDefault, cleanDefault, strip
 * and cloneType all use to decide whether to visit them. Default handling only recurses into list
 * items, because this type itself has no defaults. Printing writes the tokens as text elements and
 * then each list item under its element name, and cloning deep-copies every list item into a new
 * instance made through ObjectFactory.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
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
@XmlType(name = "MbeanType", propOrder = {
    "j2EeType",
    "jeusType",
    "property",
    "constraint"
})
public class MbeanType
    implements Serializable, JeusBindingInterface
{

    // CollapsedStringAdapter collapses runs of whitespace and trims the ends when unmarshalling,
    // matching the token schema type; required only shapes the schema, since nothing here rejects
    // a null value.
    @XmlElement(name = "j2ee-type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String j2EeType;
    @XmlElement(name = "jeus-type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String jeusType;
    // Stays null until a getter or unmarshalling creates it; the isSet and unset methods treat
    // null and empty the same way.
    protected List<PropertyType> property;
    protected List<PropertyType> constraint;

    public String getJ2EeType() {
        return j2EeType;
    }

    public void setJ2EeType(String value) {
        this.j2EeType = value;
    }

    public boolean isSetJ2EeType() {
        return(this.j2EeType!= null);
    }

    public String getJeusType() {
        return jeusType;
    }

    public void setJeusType(String value) {
        this.jeusType = value;
    }

    public boolean isSetJeusType() {
        return(this.jeusType!= null);
    }

    // Returns the live list, so callers add or remove items by changing it directly. Calling this
    // on a fresh object creates an empty list, but isSetProperty still reports false.
    public List<PropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

    // A list that exists but is empty counts as unset, so strip prints no property elements for it
    // and cloneType copies nothing.
    public boolean isSetProperty() {
        return((this.property!= null)&&(!this.property.isEmpty()));
    }

    // Sets the list to null; the next getProperty call starts a new empty list.
    public void unsetProperty() {
        this.property = null;
    }

    // Lazily creates the constraint list like getProperty and returns the live list.
    public List<PropertyType> getConstraint() {
        if (constraint == null) {
            constraint = new ArrayList<PropertyType>();
        }
        return this.constraint;
    }

    public boolean isSetConstraint() {
        return((this.constraint!= null)&&(!this.constraint.isEmpty()));
    }

    public void unsetConstraint() {
        this.constraint = null;
    }

    // One static table for all instances, mapping the four capitalized property names to element
    // id strings.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    // Package-visible and excluded from XML. Nothing in this class adds entries, but cloneType
    // still copies whatever it holds into the clone.
    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap.put("J2EeType", "3");
        _elementIdMap.put("JeusType", "4");
        _elementIdMap.put("Property", "5");
        _elementIdMap.put("Constraint", "8");
    }

    // Only list items are visited; the two token fields have no default handling here. Raw
    // Iterator use works because every element is cast to PropertyType.
    public void fillDefault()
        throws JAXBException
    {
        if (isSetProperty()) {
            // getProperty cannot create a list here, because the isSet guard already proved the
            // list exists and is non-empty.
            List list = getProperty();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                PropertyType type = ((PropertyType) iter.next());
                type.fillDefault();
            }
        }
        if (isSetConstraint()) {
            List list = getConstraint();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                PropertyType type = ((PropertyType) iter.next());
                type.fillDefault();
            }
        }
    }

    // Items are cleaned in place and never removed, so both lists keep their sizes and order.
    public void cleanDefault() {
        if (isSetProperty()) {
            List list = getProperty();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                PropertyType type = ((PropertyType) iter.next());
                type.cleanDefault();
            }
        }
        if (isSetConstraint()) {
            List list = getConstraint();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                PropertyType type = ((PropertyType) iter.next());
                type.cleanDefault();
            }
        }
    }

    // Value, when given, is printed as is between the open and close tags on one line, after tabs
    // tab characters.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        if (value == null) {
            out.println(("<"+ name)+"/>");
        } else {
            out.println(((((("<"+ name)+">")+ value)+"</")+ name)+">");
        }
    }

    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println(("<"+ name)+">");
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println(("</"+ name)+">");
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("MbeanType", 0, out);
    }

    // Captures the dump as a string through an in-memory PrintStream, decoded with the platform
    // default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("MbeanType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String elementName, int tabs, PrintStream out) {
        // Output order follows the schema: j2ee-type, jeus-type, all property items, then all
        // constraint items. Children print one tab deeper than the element because tabs is
        // post-incremented.
        beginElement((tabs ++), elementName, null, out);
        if (isSetJ2EeType()) {
            // The isSet guard means the value is non-null here, so the concatenation never yields
            // the text "null" and the element is printed with content.
            writeElement(tabs, "j2ee-type", ("")+ getJ2EeType(), out);
        }
        if (isSetJeusType()) {
            writeElement(tabs, "jeus-type", ("")+ getJeusType(), out);
        }
        if (isSetProperty()) {
            List list = getProperty();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                PropertyType type = ((PropertyType) iter.next());
                // Each list item prints itself under the list's element name, so n items produce n
                // sibling property elements.
                type.strip("property", tabs, out);
            }
        }
        if (isSetConstraint()) {
            List list = getConstraint();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                PropertyType type = ((PropertyType) iter.next());
                type.strip("constraint", tabs, out);
            }
        }
        // tabs - 1 is the depth the element opened at, so the opening and closing tags line up.
        endElement((tabs -1), elementName, null, out);
    }

    public MbeanType cloneMbeanType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        MbeanType instance = null;
        // The exact class uses createMbeanType; a subclass needs a factory name derived from its
        // class name below.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.MbeanType")) {
            instance = objFact.createMbeanType();
        } else {
            // After the package prefix is removed, the name is split on '$' and every piece loses
            // four characters from its end. For example, XType$YType gives createXType and YType,
            // which join to createXY; a piece shorter than four characters throws before the try.
            String methodName = ("create"+ getClass().getName().substring("jeus.xml.binding.jeusDD.".length()));
            StringTokenizer stk = new StringTokenizer(methodName,"$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, (token.length()-4));
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((MbeanType) createMethod.invoke(objFact));
            } catch (Exception e) {
                // Missing method, invocation failure and a wrong return type all end here, wrapped
                // as a RuntimeException.
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws JAXBException
    {
        return cloneMbeanType();
    }

    // The strings are copied by reference, which is safe to share because String is immutable.
    // List items, by contrast, are cloned one by one.
    public MbeanType cloneType(MbeanType instance)
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetJ2EeType()) {
            instance.setJ2EeType(this.getJ2EeType());
        }
        if (isSetJeusType()) {
            instance.setJeusType(this.getJeusType());
        }
        if (isSetProperty()) {
            List ll = this.getProperty();
            // instance.getProperty() creates the target list if needed, and clones are appended
            // after any items it already holds. A fresh instance therefore ends with the same
            // order and count as this list.
            List rl = instance.getProperty();
            Iterator iter = ll.iterator();
            while (iter.hasNext()) {
                PropertyType item = ((PropertyType) iter.next());
                rl.add(item.clonePropertyType());
            }
        }
        if (isSetConstraint()) {
            List ll = this.getConstraint();
            // Constraint items are copied the same way, each item cloned rather than shared.
            List rl = instance.getConstraint();
            Iterator iter = ll.iterator();
            while (iter.hasNext()) {
                PropertyType item = ((PropertyType) iter.next());
                rl.add(item.clonePropertyType());
            }
        }
        // Copies this object's binding data into the clone's own JeusBinding rather than sharing
        // the field.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // Unlike the other types in this package, this one reports trouble-monitor as its root name;
    // the argument is ignored.
    public String getRootName(String dummy) {
        return "trouble-monitor";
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

    // The name is converted with JavaNamer.convert before lookup, and a name whose converted form
    // has no entry in the map returns null.
    public  String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, java.util.HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Equality and hashing are both delegated to the same JeusBindingInterface helpers; keep the
    // two overrides together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
