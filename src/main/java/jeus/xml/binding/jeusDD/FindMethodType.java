package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for find-methodType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "find-methodType", propOrder = {"includeUpdates", "queryMethod", "sql"})
public class FindMethodType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "include-updates")
    protected Boolean includeUpdates;
    @XmlElement(name = "query-method")
    protected MethodParamType queryMethod;
    // sql and include-updates have no default; only the nested query method takes part in filling
    // and cleaning.
    protected String sql;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // Returns null when the element is absent; unboxing it to boolean throws NullPointerException.
    public Boolean getIncludeUpdates() {
        return includeUpdates;
    }

    public void setIncludeUpdates(Boolean value) {
        this.includeUpdates = value;
    }

    public boolean isSetIncludeUpdates() {
        return (this.includeUpdates != null);
    }

    public MethodParamType getQueryMethod() {
        return queryMethod;
    }

    public void setQueryMethod(MethodParamType value) {
        this.queryMethod = value;
    }

    public boolean isSetQueryMethod() {
        return (this.queryMethod != null);
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String value) {
        this.sql = value;
    }

    public boolean isSetSql() {
        return (this.sql != null);
    }

    // An absent query method is left null rather than created, so no defaults appear for it.
    public void fillDefault() throws JAXBException {
        if (isSetQueryMethod()) {
            getQueryMethod().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetQueryMethod()) {
            getQueryMethod().cleanDefault();
        }
    }

    public FindMethodType cloneFindMethodType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        FindMethodType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneFindMethodType();
    }

    // The query method is deep-copied; the Boolean and String fields are immutable and shared.
    // Unset fields leave the instance's values unchanged.
    public FindMethodType cloneType(FindMethodType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetIncludeUpdates()) {
            instance.setIncludeUpdates(getIncludeUpdates());
        }
        if (isSetQueryMethod()) {
            instance.setQueryMethod(getQueryMethod().cloneMethodParamType());
        }
        if (isSetSql()) {
            instance.setSql(getSql());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "find-method".
    public String getRootName(String dummy) {
        return "find-method";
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

    // Delegates to JeusBindingInterface, as hashCode does, so equal objects keep equal hash codes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
