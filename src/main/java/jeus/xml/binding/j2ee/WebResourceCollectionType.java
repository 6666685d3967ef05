package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for web-resource-collectionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-resource-collectionType", propOrder = {
    "urlPattern",
    "httpMethod",
    "httpMethodOmission"
})
public class WebResourceCollectionType
    implements Serializable
{

    @XmlElement(name = "url-pattern")
    protected java.util.List<UrlPatternType> urlPattern;
    // http-method values are plain java.lang.String with no adapter, so any whitespace is kept.
    @XmlElement(name = "http-method")
    protected java.util.List<java.lang.String> httpMethod;
    @XmlElement(name = "http-method-omission")
    protected java.util.List<java.lang.String> httpMethodOmission;

    // Never returns null; an absent list is created empty, and url-pattern has no isSet method.
    public java.util.List<UrlPatternType> getUrlPattern() {
        if (urlPattern == null) {
            urlPattern = new java.util.ArrayList<UrlPatternType>();
        }
        return this.urlPattern;
    }

    public java.util.List<java.lang.String> getHttpMethod() {
        if (httpMethod == null) {
            httpMethod = new java.util.ArrayList<java.lang.String>();
        }
        return this.httpMethod;
    }

    // An absent list and an empty list both give false.
    public boolean isSetHttpMethod() {
        return ((this.httpMethod!= null)&&(!this.httpMethod.isEmpty()));
    }

    public java.util.List<java.lang.String> getHttpMethodOmission() {
        if (httpMethodOmission == null) {
            httpMethodOmission = new java.util.ArrayList<java.lang.String>();
        }
        return this.httpMethodOmission;
    }

    // Same null-or-empty test as isSetHttpMethod.
    public boolean isSetHttpMethodOmission() {
        return ((this.httpMethodOmission!= null)&&(!this.httpMethodOmission.isEmpty()));
    }
}
