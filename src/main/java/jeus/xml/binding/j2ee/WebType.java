package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webType", propOrder = {
    "webUri",
    "contextRoot"
})
public class WebType
    implements Serializable
{

    // FIELD access means JAXB reads and writes this field directly, not through the accessors
    // below.
    @XmlElement(name = "web-uri")
    protected PathType webUri;
    // Null when the context-root element is absent; no default is supplied here.
    @XmlElement(name = "context-root")
    protected String contextRoot;

    public PathType getWebUri() {
        return webUri;
    }

    public void setWebUri(PathType value) {
        this.webUri = value;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public void setContextRoot(String value) {
        this.contextRoot = value;
    }
}
