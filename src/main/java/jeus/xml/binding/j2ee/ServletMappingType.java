package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for servlet-mappingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servlet-mappingType", propOrder = {
    "servletName",
    "urlPattern"
})
public class ServletMappingType
    implements Serializable
{

    @XmlElement(name = "servlet-name")
    protected ServletNameType servletName;
    // One servlet-name may map many url-pattern elements, kept in document order.
    @XmlElement(name = "url-pattern")
    protected java.util.List<UrlPatternType> urlPattern;

    public ServletNameType getServletName() {
        return servletName;
    }

    // Never returns null: an absent list is created empty on first call. The live list is
    // returned, so changes to it change this mapping.
    public java.util.List<UrlPatternType> getUrlPattern() {
        if (urlPattern == null) {
            urlPattern = new java.util.ArrayList<UrlPatternType>();
        }
        return this.urlPattern;
    }
}
