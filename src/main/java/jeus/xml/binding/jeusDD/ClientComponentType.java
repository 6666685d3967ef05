/*
 * Holds a client component's uri and an optional nested deployment target as a JAXB-bound bean in
 * which null marks an absent element. It has no defaults of its own: fillDefault and cleanDefault
 * pass through to the deployment target, and cleanDefault drops the whole target only when
 * _defaultFillMap has an entry for it. strip prints the uri and then lets the target print itself
 * one tab deeper. Cloning gets a new instance from ObjectFactory and deep-copies the target with
 * cloneDeploymentTargetType.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Java content class for client-componentType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "client-componentType", propOrder = {
        "uri",
        "deploymentTarget"
})
public class ClientComponentType
        extends Object
        implements Serializable, JeusBindingInterface {


    // Without @XmlElement, JAXB field access binds this to an element named uri; the
    // collapsed-string adapter trims and collapses whitespace when reading, matching the token
    // schema type.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uri;
    // Nested bean; fillDefault, cleanDefault, strip and cloneType each recurse into it when it is
    // set.
    @XmlElement(name = "deployment-target")
    protected DeploymentTargetType deploymentTarget;

    /**
     * Gets the value of the uri property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUri() {
        return uri;
    }

    /**
     * Sets the value of the uri property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUri(String value) {
        this.uri = value;
    }

    /**
     * Detects if the uri property is set.
     *
     * @return true if property is set, false otherwise.
     */
    public boolean isSetUri() {
        return this.uri != null;
    }


    /**
     * Gets the value of the deploymentTarget property.
     *
     * @return possible object is
     * {@link DeploymentTargetType }
     */
    public DeploymentTargetType getDeploymentTarget() {
        return deploymentTarget;
    }

    /**
     * Sets the value of the deploymentTarget property.
     *
     * @param value allowed object is
     *              {@link DeploymentTargetType }
     */
    public void setDeploymentTarget(DeploymentTargetType value) {
        this.deploymentTarget = value;
    }

    /**
     * Detects if the deploymentTarget property is set.
     *
     * @return true if property is set, false otherwise.
     */
    public boolean isSetDeploymentTarget() {
        return this.deploymentTarget != null;
    }


    // Static map shared by every instance, from capitalised property name to element id string; a
    // lookup of any other name returns null.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    static {
        _elementIdMap.put("Uri", "882");
        _elementIdMap.put("DeploymentTarget", "883");
    }

    // This class's fillDefault adds nothing here, so an entry comes from other code in the
    // package, or from cloneType copying another instance's map.
    @javax.xml.bind.annotation.XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();
    @javax.xml.bind.annotation.XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // Defaults live only inside the deployment target, so an absent target stays null and is not
    // created here.
    public void fillDefault() throws JAXBException {
        if (isSetDeploymentTarget()) {
            getDeploymentTarget().fillDefault();
        }
    }

    public void cleanDefault() {
        // A recorded target counts as wholly default and is removed along with its record;
        // otherwise only the target's own defaults are cleaned and the element is kept.
        if (_defaultFillMap.get("deployment-target") != null && isSetDeploymentTarget()) {
            setDeploymentTarget(null);
            _defaultFillMap.remove("deployment-target");
        } else if (isSetDeploymentTarget()) {
            getDeploymentTarget().cleanDefault();
        }
    }

    private void writeElement(int i, String name, String s, PrintStream out) {
        for (int j = 0; j < i; j++)
            out.print("\t");
        if (s == null) {
            out.println("<" + name + "/>");
        } else {
            out.println("<" + name + ">" + s + "</" + name + ">");
        }
    }

    private void beginElement(int i, String name, String s, PrintStream out) {
        for (int j = 0; j < i; j++)
            out.print("\t");
        out.println("<" + name + ">");
    }

    private void endElement(int i, String name, String s, PrintStream out) {
        for (int j = 0; j < i; j++)
            out.print("\t");
        out.println("</" + name + ">");
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String name, int i) {
        strip(name, i, System.err);
    }

    public void strip(PrintStream out) {
        this.strip("client-componentType", 0, out);
    }

    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("client-componentType", 0, out);
        out.flush();
        return bout.toString();
    }


    public void strip(String name, int i, PrintStream out) {
        // Example with i = 1: the opening tag gets one tab, the uri line two tabs, the target's
        // strip is called with depth 2, and the closing tag is back at one tab.
        beginElement(i++, name, null, out);
        if (isSetUri()) {
            writeElement(i, "uri", "" + getUri(), out);
        }
        if (isSetDeploymentTarget()) {
            getDeploymentTarget().strip("deployment-target", i, out);
        }
        endElement(i - 1, name, null, out);
    }

    public ClientComponentType cloneClientComponentType() throws javax.xml.bind.JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        ClientComponentType instance = null;
        // For a subclass in this package named MyClientType, the tokenising below would turn
        // createMyClientType into createMyClient and invoke that factory method.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.ClientComponentType")) {
            instance = objFact.createClientComponentType();
        } else {

            String methodName = "create" +
                    getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName, new Class[0]);
                instance = (ClientComponentType) createMethod.invoke(objFact, new Object[0]);
            } catch (Exception e) {

                // Any reflection failure, or a returned object of the wrong class, is rethrown
                // unchecked with its cause.
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws javax.xml.bind.JAXBException {

        return cloneClientComponentType();
    }

    public ClientComponentType cloneType(ClientComponentType instance)
            throws javax.xml.bind.JAXBException {
        new ObjectFactory();

        // The copied fill record matches the deep copy below, so cleanDefault on the clone drops
        // the target in the same cases.
        instance._defaultFillMap.putAll(this._defaultFillMap);

        if (isSetUri()) {
            instance.setUri(getUri());
        }
        if (isSetDeploymentTarget()) {
            // The target is deep-copied, so changes to the clone's target do not reach this one;
            // the immutable uri String is shared as it is.
            instance.setDeploymentTarget(getDeploymentTarget().cloneDeploymentTargetType());
        }

        this.__jeusBinding.cloneType(instance.getJeusBinding());

        return instance;
    }

    protected String _getElementId(String eleName) {
        return (String) _elementIdMap.get(eleName);
    }

    // Ignores path and always answers with the same root name.
    public String getRootName(String path) {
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

    // Converts the name with JavaNamer.convert(…, true) before the map lookup, so the map keys
    // must match that converted form.
    public String getElementId(String revision) {
        return _getElementId(JavaNamer.convert(revision, true));
    }


    public org.w3c.dom.Element createElement(org.w3c.dom.Document document, final String s,
                                             final java.util.HashMap elements) {
        return __jeusBinding.createElement(document, s, elements, this);
    }

    @Override
    public boolean equals(Object object) {
        // equals and hashCode both delegate to JeusBindingInterface helpers and must stay paired.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
