package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webservicesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webservicesType", propOrder = {
    "webserviceDescription"
})
public class WebservicesType
    implements Serializable
{

    @XmlElement(name = "webservice-description")
    protected java.util.List<WebserviceDescriptionType> webserviceDescription;

    // Never returns null. The list is created empty on first call and returned live, so additions
    // go straight into this object.
    public java.util.List<WebserviceDescriptionType> getWebserviceDescription() {
        if (webserviceDescription == null) {
            webserviceDescription = new java.util.ArrayList<WebserviceDescriptionType>();
        }
        return this.webserviceDescription;
    }
}
