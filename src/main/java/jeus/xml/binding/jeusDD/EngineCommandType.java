/*
 * Binds an engine command element with a required engine type, a required name and an optional
 * nested system-logging section. It also publishes the allowed type strings as a shared static
 * list. A field counts as present only when non-null; fillDefault and cleanDefault pass down into
 * the logging section, and strip prints the set fields as indented XML text.
 * cloneEngineCommandType makes an empty instance through ObjectFactory, copies the type and name
 * references and deep-copies the logging section.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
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
@XmlType(name = "engine-commandType", propOrder = { "type", "name", "systemLogging" })
public class EngineCommandType implements Serializable, JeusBindingInterface {

    // Marked required for the XML binding. The setter still accepts null, and isSetType then
    // reports it absent.
    @XmlElement(required = true)
    protected EngineTypeType type;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    // The only nested type, so it is the only field that fillDefault, cleanDefault and deep
    // cloning reach.
    @XmlElement(name = "system-logging")
    protected SystemLoggingType systemLogging;

    public EngineTypeType getType() {
        return type;
    }

    public void setType(EngineTypeType value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public SystemLoggingType getSystemLogging() {
        return systemLogging;
    }

    public void setSystemLogging(SystemLoggingType value) {
        this.systemLogging = value;
    }

    public boolean isSetSystemLogging() {
        return (this.systemLogging != null);
    }

    // Shared by all instances and filled once at class load with four type strings.
    private static final List typeEnumeration = new ArrayList();
    /* For Enumeration */
    static {
        typeEnumeration.add(new String("ejb"));
        typeEnumeration.add(new String("servlet"));
        typeEnumeration.add(new String("jms"));
        typeEnumeration.add(new String("ws"));
    }

    // Returns the static list itself, so any change a caller makes is seen by every instance.
    public List getTypeEnumeration() {
        return typeEnumeration;
    }

    /* For JeusBindingInterface */
    private static HashMap _elementIdMap = new HashMap();

    static {
        // Capitalised field names mapped to ids as strings; getElementId returns null for any
        // other name.
        _elementIdMap.put("Type", "25");
        _elementIdMap.put("Name", "26");
        _elementIdMap.put("SystemLogging", "27");
    }

    // A system-logging key here marks that section as a default that cleanDefault may remove.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    // Only the logging section fills its own defaults; type and name get none.
    public void fillDefault() throws JAXBException {
        if (isSetSystemLogging()) {
            getSystemLogging().fillDefault();
        }
    }

    // If the logging section was recorded as a default, it is nulled and its mark removed.
    // Otherwise a present section cleans its own defaults and is kept.
    public void cleanDefault() {
        if (_defaultFillMap.get("system-logging") != null && isSetSystemLogging()) {
            setSystemLogging(null);
            _defaultFillMap.remove("system-logging");
        } else if (isSetSystemLogging())
            getSystemLogging().cleanDefault();
    }

    // A null value gives a self-closing tag, and strip never passes null because it concatenates
    // with "".
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++)
            out.print("\t");
        if (value == null)
            out.println("<" + name + "/>");
        else
            out.println("<" + name + ">" + value + "</" + name + ">");
    }

    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++)
            out.print("\t");
        out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++)
            out.print("\t");
        out.println("</" + name + ">");
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("engine-commandType", 0, out);
    }

    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("engine-commandType", 0, out);
        out.flush();
        return (bout.toString());
    }

    // The post-increment puts children one level below the opening tag, and tabs - 1 closes at the
    // opening level. Example: type set, name "e1", no logging and tabs 0 gives
    // <engine-commandType>, two tab-indented lines for type and e1, then the closing tag.
    public void strip(String elementName, int tabs, PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetType()) {
            // String concatenation uses EngineTypeType's toString for the printed value.
            writeElement(tabs, "type", "" + getType(), out);
        }
        if (isSetName()) {
            writeElement(tabs, "name", "" + getName(), out);
        }
        if (isSetSystemLogging()) {
            getSystemLogging().strip("system-logging", tabs, out);
        }
        endElement(tabs - 1, elementName, null, out);
    }

    public Object cloneType() throws JAXBException {
        return cloneEngineCommandType();
    }

    // A subclass is created through a factory method named from its class name: package dropped,
    // split on $, four characters cut from each part, parts joined. Failures are rethrown inside a
    // RuntimeException.
    public EngineCommandType cloneEngineCommandType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        EngineCommandType instance = null;
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.EngineCommandType")) {
            instance = objFact.createEngineCommandType();
        } else {
            String methodName = "create" + getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (EngineCommandType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    // Type and name are shared references, the logging section is deep-copied, and default marks
    // and binding-helper state move to the target.
    public EngineCommandType cloneType(EngineCommandType instance) throws JAXBException {
        new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetType()) {
            instance.setType(getType());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetSystemLogging()) {
            instance.setSystemLogging(getSystemLogging().cloneSystemLoggingType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "jeus-system";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Equality and the hash both come from the same value-based helpers, which keeps them
    // consistent.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
