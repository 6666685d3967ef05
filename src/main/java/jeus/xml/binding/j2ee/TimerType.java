package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for timerType complex type.
 *
 * A timer of a bean. Besides persistent, its members are read where the EJB descriptor
 * processing creates the schedule timer (processScheduleMethod).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timerType", propOrder = {
    "schedule",
    "start",
    "end",
    "timeoutMethod",
    "persistent",
    "timezone",
    "info"
})
public class TimerType
    implements Serializable
{

    // No isSet method; null means schedule was absent.
    protected TimerScheduleType schedule;
    // start and end are read as XMLGregorianCalendar values, each null when absent.
    protected javax.xml.datatype.XMLGregorianCalendar start;
    protected javax.xml.datatype.XMLGregorianCalendar end;
    @XmlElement(name = "timeout-method")
    protected NamedMethodType timeoutMethod;
    // isSetPersistent tells an absent persistent element apart from one that is present.
    protected TrueFalseType persistent;
    // timezone and info are this package's String, so their whitespace is collapsed on unmarshal.
    protected String timezone;
    protected String info;

    public TimerScheduleType getSchedule() {
        return schedule;
    }

    public javax.xml.datatype.XMLGregorianCalendar getStart() {
        return start;
    }

    public javax.xml.datatype.XMLGregorianCalendar getEnd() {
        return end;
    }

    public NamedMethodType getTimeoutMethod() {
        return timeoutMethod;
    }

    public TrueFalseType getPersistent() {
        return persistent;
    }

    public boolean isSetPersistent() {
        return (this.persistent!= null);
    }

    public String getTimezone() {
        return timezone;
    }

    public String getInfo() {
        return info;
    }
}
