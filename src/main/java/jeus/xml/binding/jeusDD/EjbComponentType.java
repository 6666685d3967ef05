/*
 * Holds one EJB component entry as a JAXB-bound bean whose seven optional fields map, in
 * propOrder, to child elements. Each field has a getter, a setter and an isSet check that is true
 * only when the field is non-null, and every other routine here goes through those checks.
 * fillDefault and cleanDefault pass down into the two nested types. strip prints the set fields as
 * indented XML text, and cloneEjbComponentType makes an empty object through ObjectFactory and
 * deep-copies into it. Element ids, comments and DOM creation are handed to the per-instance
 * JeusBinding helper.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-componentType", propOrder = { "uri", "deploymentTarget", "clientViewPath", "keepGenerated", "ejbJar", "jeusEjbDd", "javaSecurityPermission" })
public class EjbComponentType implements Serializable, JeusBindingInterface {

    // With no XmlElement, FIELD access binds this to an element named after the field. The
    // collapsed-string adapter trims the value and folds its inner whitespace, as the token schema
    // type requires.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uri;
    @XmlElement(name = "deployment-target")
    protected DeploymentTargetType deploymentTarget;
    @XmlElement(name = "client-view-path")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String clientViewPath;
    // Boxed so that an absent value (null) stays distinct from false; isSetKeepGenerated and strip
    // rely on that difference.
    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;
    @XmlElement(name = "ejb-jar")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String ejbJar;
    @XmlElement(name = "jeus-ejb-dd")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String jeusEjbDd;
    @XmlElement(name = "java-security-permission")
    protected SecurityPermissionType javaSecurityPermission;

    public String getUri() {
        return uri;
    }

    public void setUri(String value) {
        this.uri = value;
    }

    public boolean isSetUri() {
        return (this.uri != null);
    }

    public DeploymentTargetType getDeploymentTarget() {
        return deploymentTarget;
    }

    public void setDeploymentTarget(DeploymentTargetType value) {
        this.deploymentTarget = value;
    }

    public boolean isSetDeploymentTarget() {
        return (this.deploymentTarget != null);
    }

    public String getClientViewPath() {
        return clientViewPath;
    }

    public void setClientViewPath(String value) {
        this.clientViewPath = value;
    }

    public boolean isSetClientViewPath() {
        return (this.clientViewPath != null);
    }

    public Boolean isKeepGenerated() {
        return keepGenerated;
    }

    public void setKeepGenerated(Boolean value) {
        this.keepGenerated = value;
    }

    public boolean isSetKeepGenerated() {
        return (this.keepGenerated != null);
    }

    public String getEjbJar() {
        return ejbJar;
    }

    public void setEjbJar(String value) {
        this.ejbJar = value;
    }

    public boolean isSetEjbJar() {
        return (this.ejbJar != null);
    }

    public String getJeusEjbDd() {
        return jeusEjbDd;
    }

    public void setJeusEjbDd(String value) {
        this.jeusEjbDd = value;
    }

    public boolean isSetJeusEjbDd() {
        return (this.jeusEjbDd != null);
    }

    public SecurityPermissionType getJavaSecurityPermission() {
        return javaSecurityPermission;
    }

    public void setJavaSecurityPermission(SecurityPermissionType value) {
        this.javaSecurityPermission = value;
    }

    public boolean isSetJavaSecurityPermission() {
        return (this.javaSecurityPermission != null);
    }

    /* For JeusBindingInterface */
    private static HashMap _elementIdMap = new HashMap();

    static {
        // Keys are capitalised field names, the form getElementId looks up after
        // JavaNamer.convert; the values are ids returned as strings.
        _elementIdMap.put("Uri", "897");
        _elementIdMap.put("DeploymentTarget", "898");
        _elementIdMap.put("ClientViewPath", "909");
        _elementIdMap.put("KeepGenerated", "910");
        _elementIdMap.put("EjbJar", "911");
        _elementIdMap.put("JeusEjbDd", "912");
        _elementIdMap.put("JavaSecurityPermission", "913");
    }

    // Marks nested elements that were filled in as defaults. cleanDefault drops a child whose
    // element name is a key here, and cloneType copies the entries into the copy.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    // Only recurses, so unset children stay null and are never created here.
    public void fillDefault() throws JAXBException {
        if (isSetDeploymentTarget()) {
            getDeploymentTarget().fillDefault();
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().fillDefault();
        }
    }

    // For each nested child, a key in _defaultFillMap means the child itself was a default, so it
    // is nulled and the key removed. Otherwise a set child is kept and asked to clean its own
    // defaults.
    public void cleanDefault() {
        if (_defaultFillMap.get("deployment-target") != null && isSetDeploymentTarget()) {
            setDeploymentTarget(null);
            _defaultFillMap.remove("deployment-target");
        } else if (isSetDeploymentTarget())
            getDeploymentTarget().cleanDefault();
        if (_defaultFillMap.get("java-security-permission") != null && isSetJavaSecurityPermission()) {
            setJavaSecurityPermission(null);
            _defaultFillMap.remove("java-security-permission");
        } else if (isSetJavaSecurityPermission())
            getJavaSecurityPermission().cleanDefault();
    }

    // Writes one tab per indent level, then a self-closing tag for a null value or an open/close
    // pair around the value, which is written as is.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++)
            out.print("\t");
        if (value == null)
            out.println("<" + name + "/>");
        else
            out.println("<" + name + ">" + value + "</" + name + ">");
    }

    // The value argument is ignored; only the opening tag is printed.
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

    // Prints to standard error, with the type name as the root element at indent zero.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("ejb-componentType", 0, out);
    }

    // Captures the same text in memory; ByteArrayOutputStream.toString decodes it with the
    // platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("ejb-componentType", 0, out);
        out.flush();
        return bout.toString();
    }

    // The post-increment opens the element at tabs and puts children one level deeper, and tabs -
    // 1 brings the closing tag back to the opening level. Example: only uri "a.jar" set and tabs 0
    // gives <ejb-componentType>, a tab then <uri>a.jar</uri>, then </ejb-componentType>, one per
    // line.
    public void strip(String elementName, int tabs, PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetUri()) {
            writeElement(tabs, "uri", "" + getUri(), out);
        }
        if (isSetDeploymentTarget()) {
            getDeploymentTarget().strip("deployment-target", tabs, out);
        }
        if (isSetClientViewPath()) {
            writeElement(tabs, "client-view-path", "" + getClientViewPath(), out);
        }
        if (isSetKeepGenerated()) {
            writeElement(tabs, "keep-generated", "" + isKeepGenerated(), out);
        }
        if (isSetEjbJar()) {
            writeElement(tabs, "ejb-jar", "" + getEjbJar(), out);
        }
        if (isSetJeusEjbDd()) {
            writeElement(tabs, "jeus-ejb-dd", "" + getJeusEjbDd(), out);
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().strip("java-security-permission", tabs, out);
        }
        endElement(tabs - 1, elementName, null, out);
    }

    public Object cloneType() throws JAXBException {
        return cloneEjbComponentType();
    }

    // A subclass gets a factory name built from its class name: drop the package, split on $, cut
    // four characters from the end of each part and join. For example, OuterType$InnerType gives
    // createOuter plus Inner, that is createOuterInner. A failed lookup, invoke or cast is
    // rethrown inside a RuntimeException.
    public EjbComponentType cloneEjbComponentType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        EjbComponentType instance = null;
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.EjbComponentType")) {
            instance = objFact.createEjbComponentType();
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
                instance = (EjbComponentType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    // Strings and the Boolean are shared with the copy, and both nested types are deep-copied
    // through their own clone methods. Unset fields leave the target's values as they were. The
    // binding helper's cloneType then receives the target's helper.
    public EjbComponentType cloneType(EjbComponentType instance) throws JAXBException {
        new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetUri()) {
            instance.setUri(getUri());
        }
        if (isSetDeploymentTarget()) {
            instance.setDeploymentTarget(getDeploymentTarget().cloneDeploymentTargetType());
        }
        if (isSetClientViewPath()) {
            instance.setClientViewPath(getClientViewPath());
        }
        if (isSetKeepGenerated()) {
            instance.setKeepGenerated(isKeepGenerated());
        }
        if (isSetEjbJar()) {
            instance.setEjbJar(getEjbJar());
        }
        if (isSetJeusEjbDd()) {
            instance.setJeusEjbDd(getJeusEjbDd());
        }
        if (isSetJavaSecurityPermission()) {
            instance.setJavaSecurityPermission(getJavaSecurityPermission().cloneSecurityPermissionType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Returns null for a name with no entry.
    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // The argument is ignored.
    public String getRootName(String dummy) {
        return "jeus-system";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    // Per-instance helper kept out of XML binding; it supplies the info map and comments and
    // builds DOM elements for this object.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    // The XML element name goes through JavaNamer.convert before the lookup, so callers pass
    // element names, not map keys.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Both equality and the hash are value-based through the JeusBindingInterface helpers, so they
    // stay consistent with each other.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
