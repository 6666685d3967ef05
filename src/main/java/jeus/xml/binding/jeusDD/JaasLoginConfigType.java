package jeus.xml.binding.jeusDD;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for jaas-login-configType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaas-login-configType", propOrder = {"callbackHandlerClassname", "loginModule"})
public class JaasLoginConfigType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "callback-handler-classname")
    protected String callbackHandlerClassname;
    // Null and empty both count as unset; see isSetLoginModule.
    @XmlElement(name = "login-module")
    protected List<LoginModuleType> loginModule;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getCallbackHandlerClassname() {
        return callbackHandlerClassname;
    }

    public void setCallbackHandlerClassname(String value) {
        this.callbackHandlerClassname = value;
    }

    public boolean isSetCallbackHandlerClassname() {
        return (this.callbackHandlerClassname != null);
    }

    /**
     * Gets the value of the loginModule property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LoginModuleType> getLoginModule() {
        if (loginModule == null) {
            loginModule = new ArrayList<LoginModuleType>();
        }
        return this.loginModule;
    }

    // An empty list reports false, so fillDefault, cloneType and strip treat an empty list like an
    // absent one.
    public boolean isSetLoginModule() {
        return ((this.loginModule != null) && (!this.loginModule.isEmpty()));
    }

    // Drops the list; a list returned earlier by getLoginModule is detached and no longer changes
    // this object.
    public void unsetLoginModule() {
        this.loginModule = null;
    }

    public void fillDefault() throws JAXBException {
        // The guard keeps getLoginModule from creating an empty list as a side effect.
        if (isSetLoginModule()) {
            for (LoginModuleType item : getLoginModule()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetLoginModule()) {
            for (LoginModuleType item : getLoginModule()) {
                item.cleanDefault();
            }
        }
    }

    public JaasLoginConfigType cloneJaasLoginConfigType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JaasLoginConfigType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJaasLoginConfigType();
    }

    public JaasLoginConfigType cloneType(JaasLoginConfigType instance) throws JAXBException {
        // The map's entries are copied first; the copy's values are shared with this object.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCallbackHandlerClassname()) {
            instance.setCallbackHandlerClassname(getCallbackHandlerClassname());
        }
        // Each item is deep-copied and appended; items already in the target list are kept. The
        // target list is not created when the source has no items.
        if (isSetLoginModule()) {
            List<LoginModuleType> dest = instance.getLoginModule();
            for (LoginModuleType item : getLoginModule()) {
                dest.add(item.cloneLoginModuleType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "jaas-login-config";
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
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + name + ">" + value + "</" + name + ">");
    }

    /**
     * Prints the set properties as XML elements, in schema order, one tab deeper than the
     * element itself. Values are not escaped.
     */
    public void strip(String elementName, int tabs, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + elementName + ">");
        // Children go one level deeper, and the closing tag uses tabs - 1 to return to the opening
        // depth. With tabs = 1, the open tag gets one tab, children two, the close tag one.
        tabs++;
        if (isSetCallbackHandlerClassname()) {
            // The guard means the value is never null here; concatenation with "" turns it into a
            // String.
            writeElement(tabs, "callback-handler-classname", "" + getCallbackHandlerClassname(), out);
        }
        if (isSetLoginModule()) {
            for (LoginModuleType item : getLoginModule()) {
                item.strip("login-module", tabs, out);
            }
        }
        for (int i = 0; i < tabs - 1; i++) {
            out.print("\t");
        }
        out.println("</" + elementName + ">");
    }

    // equals and hashCode must use the same helper pair so that equal objects hash alike.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
