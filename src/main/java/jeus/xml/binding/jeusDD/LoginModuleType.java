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
 * <p>Java class for login-moduleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "login-moduleType", propOrder = {"controlFlag", "loginModuleClassname", "option"})
public class LoginModuleType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "control-flag")
    protected ControlFlagType controlFlag;
    @XmlElement(name = "login-module-classname")
    protected String loginModuleClassname;
    // With no @XmlElement, the element name is the field name, option.
    protected List<OptionType> option;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ControlFlagType getControlFlag() {
        return controlFlag;
    }

    public void setControlFlag(ControlFlagType value) {
        this.controlFlag = value;
    }

    public boolean isSetControlFlag() {
        return (this.controlFlag != null);
    }

    public String getLoginModuleClassname() {
        return loginModuleClassname;
    }

    public void setLoginModuleClassname(String value) {
        this.loginModuleClassname = value;
    }

    public boolean isSetLoginModuleClassname() {
        return (this.loginModuleClassname != null);
    }

    /**
     * Gets the value of the option property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<OptionType> getOption() {
        if (option == null) {
            option = new ArrayList<OptionType>();
        }
        return this.option;
    }

    public boolean isSetOption() {
        return ((this.option != null) && (!this.option.isEmpty()));
    }

    public void unsetOption() {
        this.option = null;
    }

    public void fillDefault() throws JAXBException {
        if (isSetOption()) {
            for (OptionType item : getOption()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetOption()) {
            for (OptionType item : getOption()) {
                item.cleanDefault();
            }
        }
    }

    public LoginModuleType cloneLoginModuleType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LoginModuleType instance;
        try {
            // The runtime class needs a no-argument constructor, or the failure comes out as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneLoginModuleType();
    }

    public LoginModuleType cloneType(LoginModuleType instance) throws JAXBException {
        // Markers are copied first. The control flag and class name are copied by reference;
        // options are deep-copied and appended to any the instance already holds.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetControlFlag()) {
            instance.setControlFlag(getControlFlag());
        }
        if (isSetLoginModuleClassname()) {
            instance.setLoginModuleClassname(getLoginModuleClassname());
        }
        if (isSetOption()) {
            List<OptionType> dest = instance.getOption();
            for (OptionType item : getOption()) {
                dest.add(item.cloneOptionType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "login-module";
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

    // Writes one element on one line, tabs deep. The value goes out as given, with no escaping of
    // <, & or quotes.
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
        // Example with tabs = 1: the open tag gets one tab, each child element two, and the close
        // tag one again. Unset properties are left out, so an object with nothing set prints only
        // the open and close tags.
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + elementName + ">");
        tabs++;
        if (isSetControlFlag()) {
            // The flag is written by string concatenation, so its toString() decides the text.
            writeElement(tabs, "control-flag", "" + getControlFlag(), out);
        }
        if (isSetLoginModuleClassname()) {
            writeElement(tabs, "login-module-classname", "" + getLoginModuleClassname(), out);
        }
        // An empty or missing list writes nothing. Each option prints its own tag at the child
        // depth.
        if (isSetOption()) {
            for (OptionType item : getOption()) {
                item.strip("option", tabs, out);
            }
        }
        // tabs was raised for the children; tabs - 1 puts the close tag back at the open tag's
        // depth.
        for (int i = 0; i < tabs - 1; i++) {
            out.print("\t");
        }
        out.println("</" + elementName + ">");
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
