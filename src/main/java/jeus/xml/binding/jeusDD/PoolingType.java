package jeus.xml.binding.jeusDD;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for poolingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "poolingType", propOrder = {"max", "min", "period"})
public class PoolingType implements Serializable, JeusBindingInterface {

    // Element names default to the field names max, min and period. Null means the element is
    // absent and is skipped by cloneType and strip.
    protected Integer max;
    protected Integer min;
    protected Long period;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max != null);
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public boolean isSetMin() {
        return (this.min != null);
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
    }

    // There is nothing to fill, so unset values stay null.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public PoolingType clonePoolingType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PoolingType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePoolingType();
    }

    public PoolingType cloneType(PoolingType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetMax()) {
            instance.setMax(getMax());
        }
        if (isSetMin()) {
            instance.setMin(getMin());
        }
        if (isSetPeriod()) {
            instance.setPeriod(getPeriod());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "pooling";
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

    // One tab is printed per level. A tabs value of zero or less prints no indent.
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
        // Children go one level deeper. The closing loop counts to tabs - 1, so the end tag lines
        // up with the start tag. For example, with tabs 1 the start and end tags get one tab and
        // each child gets two.
        tabs++;
        // An unset property prints no line. With none set, only the start and end tags are
        // written.
        if (isSetMax()) {
            // String concatenation turns the Integer or Long into decimal text. For example, max
            // 10 is written as <max>10</max>.
            writeElement(tabs, "max", "" + getMax(), out);
        }
        if (isSetMin()) {
            writeElement(tabs, "min", "" + getMin(), out);
        }
        if (isSetPeriod()) {
            writeElement(tabs, "period", "" + getPeriod(), out);
        }
        for (int i = 0; i < tabs - 1; i++) {
            out.print("\t");
        }
        out.println("</" + elementName + ">");
    }

    // Equality and hashCode both go through JeusBindingInterface. Keep the two in step.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
