package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for queryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryType", propOrder = {
    "queryMethod",
    "resultTypeMapping",
    "ejbQl"
})
public class QueryType
    implements Serializable
{

    // Each field returns null when its element was absent. This class has no isSet methods to
    // distinguish that case.
    @XmlElement(name = "query-method")
    protected QueryMethodType queryMethod;
    @XmlElement(name = "result-type-mapping")
    protected ResultTypeMappingType resultTypeMapping;
    @XmlElement(name = "ejb-ql")
    protected XsdStringType ejbQl;

    public QueryMethodType getQueryMethod() {
        return queryMethod;
    }

    public ResultTypeMappingType getResultTypeMapping() {
        return resultTypeMapping;
    }

    public XsdStringType getEjbQl() {
        return ejbQl;
    }
}
