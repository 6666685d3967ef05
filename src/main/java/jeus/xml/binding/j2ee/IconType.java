package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for iconType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "iconType", propOrder = {
    "smallIcon",
    "largeIcon"
})
public class IconType
    implements Serializable
{

    @XmlElement(name = "small-icon")
    protected PathType smallIcon;
    @XmlElement(name = "large-icon")
    protected PathType largeIcon;

    public PathType getSmallIcon() {
        return smallIcon;
    }

    // False when small-icon is absent; the two icons are optional and independent of each other.
    public boolean isSetSmallIcon() {
        return (this.smallIcon!= null);
    }

    public PathType getLargeIcon() {
        return largeIcon;
    }

    // Same rule for large-icon.
    public boolean isSetLargeIcon() {
        return (this.largeIcon!= null);
    }
}
