/*
 * Holds the two optional auto-deploy settings, a check-absolute-path flag and a check interval, as
 * a JAXB-bound bean in which a null field means its element was absent. fillDefault puts the
 * schema defaults into unset fields and records each filled element name in _defaultFillMap.
 * cleanDefault nulls again only the recorded fields, so a fillDefault then cleanDefault pair
 * leaves untouched fields as they were. The strip methods print the set fields as tab-indented
 * XML. cloneAutoDeployType gets a new instance from ObjectFactory, and cloneType then copies the
 * fields, the fill record and the JeusBinding state into it.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Java content class for auto-deployType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auto-deployType", propOrder = {
        "checkAbsolutePath",
        "autoDeployCheckInterval"
})
public class AutoDeployType
        extends Object
        implements Serializable, JeusBindingInterface {


    // Null means the element was absent; the defaultValue here equals what
    // getDefaultCheckAbsolutePath returns to fillDefault, so the two must change together.
    @XmlElement(name = "check-absolute-path", defaultValue = "false")
    protected Boolean checkAbsolutePath;
    // Null when absent; the default of 10000 must stay equal to getDefaultAutoDeployCheckInterval.
    @XmlElement(name = "auto-deploy-check-interval", defaultValue = "10000")
    protected Long autoDeployCheckInterval;

    /**
     * Gets the value of the property checkAbsolutePath.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isCheckAbsolutePath() {
        return checkAbsolutePath;
    }

    /**
     * Sets the value of the property checkAbsolutePath.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setCheckAbsolutePath(Boolean value) {
        this.checkAbsolutePath = value;
    }

    /**
     * Detects if the property checkAbsolutePath is set.
     *
     * @return true if property is set, false otherwise.
     */
    public boolean isSetCheckAbsolutePath() {
        // Null is the only unset state, so an explicit false still counts as set: fillDefault does
        // not overwrite it and strip still prints it.
        return this.checkAbsolutePath != null;
    }


    /**
     * Gets the value of the property autoDeployCheckInterval.
     *
     * @return possible object is
     * {@link Long }
     */
    public Long getAutoDeployCheckInterval() {
        return autoDeployCheckInterval;
    }

    /**
     * Sets the value of the property autoDeployCheckInterval.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setAutoDeployCheckInterval(Long value) {
        this.autoDeployCheckInterval = value;
    }

    /**
     * Detects if the property autoDeployCheckInterval is set.
     *
     * @return true if property is set, false otherwise.
     */
    public boolean isSetAutoDeployCheckInterval() {
        return this.autoDeployCheckInterval != null;
    }


    // Static map shared by every instance, from capitalised property name to element id string,
    // read by _getElementId; a name with no entry yields null.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    static {
        _elementIdMap.put("CheckAbsolutePath", "970");
        _elementIdMap.put("AutoDeployCheckInterval", "971");
    }

    // Records which element names fillDefault filled in, so cleanDefault can undo just those;
    // @XmlTransient keeps it out of binding, and cloneType copies it to the clone.
    @javax.xml.bind.annotation.XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();
    // Per-instance helper that supplies the info map and comments and builds DOM elements;
    // cloneType copies its state into the clone's own helper.
    @javax.xml.bind.annotation.XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the default value of the property checkAbsolutePath.
     */
    public boolean getDefaultCheckAbsolutePath() {
        return false;
    }

    /**
     * Gets the default value of the property autoDeployCheckInterval.
     */
    public long getDefaultAutoDeployCheckInterval() {
        return (long) 10000;
    }

    // Example: on a fresh instance both fields are null, so after this call isCheckAbsolutePath()
    // is FALSE, the interval is 10000L and the map holds both element names; a field already set,
    // even to false or 0, is kept and not recorded.
    public void fillDefault() throws JAXBException {
        if (!isSetCheckAbsolutePath()) {
            setCheckAbsolutePath(getDefaultCheckAbsolutePath());
            _defaultFillMap.put("check-absolute-path", java.lang.Boolean.TRUE);
        }
        if (!isSetAutoDeployCheckInterval()) {
            setAutoDeployCheckInterval(getDefaultAutoDeployCheckInterval());
            _defaultFillMap.put("auto-deploy-check-interval", java.lang.Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        // Only the record and non-null are checked, not the value, so a value a caller set after
        // fillDefault is still cleared here; if the field was nulled in between, the record is
        // left in place.
        if (_defaultFillMap.get("check-absolute-path") != null && isSetCheckAbsolutePath()) {
            setCheckAbsolutePath(null);
            _defaultFillMap.remove("check-absolute-path");
        }
        if (_defaultFillMap.get("auto-deploy-check-interval") != null && isSetAutoDeployCheckInterval()) {
            setAutoDeployCheckInterval(null);
            _defaultFillMap.remove("auto-deploy-check-interval");
        }
    }

    // Indents with i tabs and writes the element on one line; a null s would give an empty
    // element, but strip in this class passes a concatenated string, which is never null.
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
        this.strip("auto-deployType", 0, out);
    }

    // Produces the same dump as strip, captured in a memory buffer and decoded with the platform
    // default charset; the flush makes sure every byte is in the buffer first.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("auto-deployType", 0, out);
        out.flush();
        return bout.toString();
    }


    public void strip(String name, int i, PrintStream out) {
        // The post-increment opens at depth i and indents children at i + 1, and endElement gets i
        // - 1 to close at the opening depth. Example with i = 0 and only the interval set:
        // <auto-deployType>, then a tab and
        // <auto-deploy-check-interval>10000</auto-deploy-check-interval>, then </auto-deployType>.
        beginElement(i++, name, null, out);
        if (isSetCheckAbsolutePath()) {
            writeElement(i, "check-absolute-path", "" + isCheckAbsolutePath(), out);
        }
        if (isSetAutoDeployCheckInterval()) {
            writeElement(i, "auto-deploy-check-interval", "" + getAutoDeployCheckInterval(), out);
        }
        endElement(i - 1, name, null, out);
    }

    public AutoDeployType cloneAutoDeployType() throws javax.xml.bind.JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        AutoDeployType instance = null;
        // The exact class takes the factory method directly; any other runtime class looks up its
        // own create method by reflection, so the clone keeps the runtime type.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.AutoDeployType")) {
            instance = objFact.createAutoDeployType();
        } else {

            // Takes the class name after the package prefix and its ".", splits it
            // on "$" for nested classes, and drops the last four characters of each token. The
            // resulting name must be a no-arg method on ObjectFactory.
            String methodName = "create" +
                    getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            // Example: for a nested class OuterType$InnerType the name is
            // createOuterType$InnerType, its tokens createOuterType and InnerType shrink to
            // createOuter and Inner, and getMethod looks up createOuterInner.
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName, new Class[0]);
                instance = (AutoDeployType) createMethod.invoke(objFact, new Object[0]);
            } catch (Exception e) {

                // A missing method, a failed call or a returned object that is not an
                // AutoDeployType all surface here unchecked, with the cause attached.
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws javax.xml.bind.JAXBException {

        return cloneAutoDeployType();
    }

    public AutoDeployType cloneType(AutoDeployType instance)
            throws javax.xml.bind.JAXBException {
        new ObjectFactory();

        // Copying the fill record lets cleanDefault on the clone remove the same defaults; entries
        // already in the target map are kept or overwritten.
        instance._defaultFillMap.putAll(this._defaultFillMap);

        // Boolean and Long are immutable, so the clone shares the same objects; fields unset here
        // are left as the target had them.
        if (isSetCheckAbsolutePath()) {
            instance.setCheckAbsolutePath(isCheckAbsolutePath());
        }
        if (isSetAutoDeployCheckInterval()) {
            instance.setAutoDeployCheckInterval(getAutoDeployCheckInterval());
        }

        this.__jeusBinding.cloneType(instance.getJeusBinding());

        return instance;
    }

    protected String _getElementId(String eleName) {
        return (String) _elementIdMap.get(eleName);
    }

    // The path argument is ignored; every call names the same root.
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

    // Converts the given name with JavaNamer.convert(…, true) and looks the result up in the
    // static map; a name with no entry gives null.
    public String getElementId(String revision) {
        return _getElementId(JavaNamer.convert(revision, true));
    }


    public org.w3c.dom.Element createElement(org.w3c.dom.Document document, final String s,
                                             final java.util.HashMap elements) {
        return __jeusBinding.createElement(document, s, elements, this);
    }

    @Override
    public boolean equals(Object object) {
        // equals and hashCode both go through JeusBindingInterface helpers, so they must be
        // changed together to keep the equals and hashCode contract.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
