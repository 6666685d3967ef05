package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for timer-scheduleType complex type.
 *
 * The calendar expression of a timer; an element left out takes its default in
 * javax.ejb.ScheduleExpression.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timer-scheduleType", propOrder = {
    "second",
    "minute",
    "hour",
    "dayOfMonth",
    "month",
    "dayOfWeek",
    "year"
})
public class TimerScheduleType
    implements Serializable
{

    // Each field is this package's String, so its text is read as a collapsed token; null means
    // the element was absent.
    protected String second;
    protected String minute;
    protected String hour;
    // Only the hyphenated names need XmlElement; the other fields bind by their own name.
    @XmlElement(name = "day-of-month")
    protected String dayOfMonth;
    protected String month;
    @XmlElement(name = "day-of-week")
    protected String dayOfWeek;
    protected String year;

    public String getSecond() {
        return second;
    }

    public String getMinute() {
        return minute;
    }

    public String getHour() {
        return hour;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getYear() {
        return year;
    }
}
