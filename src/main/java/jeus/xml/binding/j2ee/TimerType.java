package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for timerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timerType", propOrder = {
    "persistent"
})
public class TimerType
    implements Serializable
{

    protected TrueFalseType persistent;

    public TrueFalseType getPersistent() {
        return persistent;
    }

    public boolean isSetPersistent() {
        return (this.persistent!= null);
    }
}
