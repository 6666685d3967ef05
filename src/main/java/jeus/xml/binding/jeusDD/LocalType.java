/*
 * Binds the localType schema type, which holds one optional pooling child, and adds default
 * handling, text dumping and deep copying on top of the JAXB field. fillDefault creates a pooling
 * child when none exists and records that in _defaultFillMap; cleanDefault reads that record so it
 * removes only what fillDefault added, and otherwise passes the call down to the child. The strip
 * methods print an indented tag tree. cloneLocalType picks an ObjectFactory method for the runtime
 * class, then cloneType copies the child, the default markers and the JeusBinding state into the
 * new object.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localType", propOrder = {
    "pooling"
})
public class LocalType
    implements Serializable, JeusBindingInterface
{

    protected PoolingType pooling;

    public PoolingType getPooling() {
        return pooling;
    }

    public void setPooling(PoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return(this.pooling!= null);
    }

    // Static, so one map serves every instance. Keys are capitalized property names and values are
    // element id strings, all put once by the static block below.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    // Marks children that fillDefault created, keyed by element name, so cleanDefault can undo
    // just those. @XmlTransient keeps it out of marshalled XML, and cloneType copies it into
    // clones.
    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();

    // Per-instance binding data behind getInfoMap, getComments and createElement; cloneType copies
    // it into the clone's own JeusBinding.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap.put("Pooling", "590");
    }

    public void fillDefault()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        // An existing pooling child is kept and only has its own defaults filled; otherwise a new
        // one is created and flagged as default-made.
        if (isSetPooling()) {
            getPooling().fillDefault();
        } else {
            PoolingType type = objFact.createPoolingType();
            // The marker is set before type.fillDefault runs. If that call throws, pooling stays
            // null, and cleanDefault then ignores the stale marker because it also checks
            // isSetPooling.
            _defaultFillMap.put("pooling", Boolean.TRUE);
            type.fillDefault();
            setPooling(type);
        }
    }

    public void cleanDefault() {
        // Only a pooling child that fillDefault created is dropped, so fillDefault followed by
        // cleanDefault returns an object that began without pooling to that state. A child that
        // came from the input is kept and cleaned recursively instead.
        if ((_defaultFillMap.get("pooling")!= null)&&isSetPooling()) {
            setPooling(null);
            _defaultFillMap.remove("pooling");
        } else {
            if (isSetPooling()) {
                getPooling().cleanDefault();
            }
        }
    }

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
        strip("localType", 0, out);
    }

    // Runs the same dump into an in-memory buffer and returns it as a string, decoded with the
    // platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("localType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String elementName, int tabs, PrintStream out) {
        // tabs++ hands the old depth to beginElement and then raises it, so children print one tab
        // deeper; tabs - 1 restores the old depth for the closing tag. With tabs 0, <localType>
        // and </localType> get no tab and the pooling tags get one.
        beginElement((tabs ++), elementName, null, out);
        if (isSetPooling()) {
            getPooling().strip("pooling", tabs, out);
        }
        endElement((tabs -1), elementName, null, out);
    }

    public LocalType cloneLocalType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        LocalType instance = null;
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.LocalType")) {
            instance = objFact.createLocalType();
        } else {
            // The package prefix is cut off, the rest is split on '$', and four characters are
            // dropped from the end of every piece. For a class named XType$YType, the pieces
            // createXType and YType give createXY. A piece shorter than four characters throws
            // StringIndexOutOfBoundsException here, outside the try.
            String methodName = ("create"+ getClass().getName().substring("jeus.xml.binding.jeusDD.".length()));
            StringTokenizer stk = new StringTokenizer(methodName,"$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, (token.length()-4));
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((LocalType) createMethod.invoke(objFact));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws JAXBException
    {
        return cloneLocalType();
    }

    // Fills a caller-supplied, freshly created instance: default markers are merged with putAll,
    // and the pooling child is deep-cloned rather than shared.
    public LocalType cloneType(LocalType instance)
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPooling()) {
            instance.setPooling(this.getPooling().clonePoolingType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    public String getRootName(String dummy) {
        return "jeus-system";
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

    // The name passes through JavaNamer.convert before lookup, so it must convert to a map key
    // such as Pooling; otherwise the result is null.
    public  String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, java.util.HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // equals and hashCode both delegate to JeusBindingInterface helpers; change them together so
    // that equal objects keep equal hash codes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
