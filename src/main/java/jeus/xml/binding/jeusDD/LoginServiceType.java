/*
 * Binds the login-serviceType schema type, which has two optional children: a JAAS login
 * configuration and a custom login service. Each public operation visits the children in schema
 * order and forwards to the child's own method. fillDefault only recurses into children that are
 * already present, while cleanDefault first checks _defaultFillMap and drops a child marked as
 * default-made. Printing uses the shared tab-depth scheme of strip, and cloning goes through
 * ObjectFactory before cloneType deep-copies both children and the JeusBinding state.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "login-serviceType", propOrder = {
    "jaasLoginConfig",
    "customLoginService"
})
public class LoginServiceType
    implements Serializable, JeusBindingInterface
{

    // Both children may be null; the isSet methods are simply null checks, and every other method
    // tests them before use.
    @XmlElement(name = "jaas-login-config")
    protected JaasLoginConfigType jaasLoginConfig;
    @XmlElement(name = "custom-login-service")
    protected SecurityServiceType customLoginService;

    public JaasLoginConfigType getJaasLoginConfig() {
        return jaasLoginConfig;
    }

    public void setJaasLoginConfig(JaasLoginConfigType value) {
        this.jaasLoginConfig = value;
    }

    public boolean isSetJaasLoginConfig() {
        return(this.jaasLoginConfig!= null);
    }

    public SecurityServiceType getCustomLoginService() {
        return customLoginService;
    }

    public void setCustomLoginService(SecurityServiceType value) {
        this.customLoginService = value;
    }

    public boolean isSetCustomLoginService() {
        return(this.customLoginService!= null);
    }

    // Shared by all instances; it maps the two capitalized property names to element id strings
    // and is filled once when the class loads.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    // Holds markers keyed by element name (jaas-login-config, custom-login-service) that tell
    // cleanDefault a child was added as a default. It is package-visible, excluded from XML by
    // @XmlTransient, and copied by cloneType.
    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();

    // Instance-owned binding data used for info maps, comments and DOM element creation; never
    // shared between a clone and its source.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap.put("JaasLoginConfig", "661");
        _elementIdMap.put("CustomLoginService", "669");
    }

    public void fillDefault()
        throws JAXBException
    {
        // Creates no missing child here and puts nothing into _defaultFillMap; only children that
        // already exist get their defaults filled.
        if (isSetJaasLoginConfig()) {
            getJaasLoginConfig().fillDefault();
        }
        if (isSetCustomLoginService()) {
            getCustomLoginService().fillDefault();
        }
    }

    public void cleanDefault() {
        // A child is removed only when it is both marked and present. Either way the marker goes,
        // or the child is left in place and cleaned recursively. The two children are handled
        // independently, so one can be dropped while the other is kept.
        if ((_defaultFillMap.get("jaas-login-config")!= null)&&isSetJaasLoginConfig()) {
            setJaasLoginConfig(null);
            _defaultFillMap.remove("jaas-login-config");
        } else {
            if (isSetJaasLoginConfig()) {
                getJaasLoginConfig().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("custom-login-service")!= null)&&isSetCustomLoginService()) {
            setCustomLoginService(null);
            _defaultFillMap.remove("custom-login-service");
        } else {
            if (isSetCustomLoginService()) {
                getCustomLoginService().cleanDefault();
            }
        }
    }

    // Writes one line at the given depth: a self-closing tag when value is null, otherwise open
    // tag, text and close tag.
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
        strip("login-serviceType", 0, out);
    }

    // Returns the dump as a string instead of printing it. The PrintStream writes into a byte
    // buffer that is decoded with the platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("login-serviceType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String elementName, int tabs, PrintStream out) {
        // Opens at the caller's depth and prints the children one tab deeper. A child that is
        // absent prints nothing, not an empty tag, so the output always keeps the
        // jaas-login-config before custom-login-service order.
        beginElement((tabs ++), elementName, null, out);
        if (isSetJaasLoginConfig()) {
            getJaasLoginConfig().strip("jaas-login-config", tabs, out);
        }
        if (isSetCustomLoginService()) {
            getCustomLoginService().strip("custom-login-service", tabs, out);
        }
        // tabs was raised by the post-increment above, so tabs - 1 closes at the same depth the
        // element opened at.
        endElement((tabs -1), elementName, null, out);
    }

    public LoginServiceType cloneLoginServiceType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        LoginServiceType instance = null;
        // The plain factory method is used only for this exact class name; any subclass gets a
        // name built from its runtime class.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.LoginServiceType")) {
            instance = objFact.createLoginServiceType();
        } else {
            // Every '$'-separated piece loses its last four characters, so createLoginServiceType
            // would become createLoginService. A nested name such as AType$BType becomes createAB.
            String methodName = ("create"+ getClass().getName().substring("jeus.xml.binding.jeusDD.".length()));
            StringTokenizer stk = new StringTokenizer(methodName,"$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, (token.length()-4));
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((LoginServiceType) createMethod.invoke(objFact));
            } catch (Exception e) {
                // Reflection failures, including a factory result that is not a LoginServiceType,
                // surface as an unchecked RuntimeException wrapping the cause.
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws JAXBException
    {
        return cloneLoginServiceType();
    }

    // Expects a fresh instance from the factory. Present children are deep-cloned through their
    // typed clone methods, so changes to the copy never reach this object's children.
    public LoginServiceType cloneType(LoginServiceType instance)
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetJaasLoginConfig()) {
            instance.setJaasLoginConfig(this.getJaasLoginConfig().cloneJaasLoginConfigType());
        }
        if (isSetCustomLoginService()) {
            instance.setCustomLoginService(this.getCustomLoginService().cloneSecurityServiceType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // Returns a fixed root element name and ignores the argument.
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

    // Looks up the converted name in the static map and returns null when it has no entry.
    public  String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, java.util.HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Value equality and hashing both come from JeusBindingInterface helpers and must be
    // overridden as a pair.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
