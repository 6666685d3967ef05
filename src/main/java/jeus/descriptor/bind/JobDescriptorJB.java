/*
 * Turns a JAXB job element into a JobDescriptor through JobDescriptor.Builder, converting the
 * schedule interval to milliseconds and filling a missing count.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.jeusserver.JobDescriptor;
import jeus.util.XmlUtils;
import jeus.xml.binding.jeusDD.JobType;

public class JobDescriptorJB implements Serializable {

    /**
     * Static synchronized, so concurrent calls are serialized on the JobDescriptorJB class; a
     * missing description becomes an empty string, and begin and end times are passed only when
     * set.
     */
    public synchronized static JobDescriptor getJobDescriptor(JobType jobType) {
        JobDescriptor.Builder builder = new JobDescriptor.Builder();

        builder.name(jobType.getName());
        builder.className(jobType.getClassName());

        if (jobType.isSetDescription()) {
            builder.descriptor(jobType.getDescription());
        } else {
            builder.descriptor("");
        }

        if (jobType.isSetBeginTime()) {
            builder.beginTime(jobType.getBeginTime().toGregorianCalendar());
        }

        if (jobType.isSetEndTime()) {
            builder.endTime(jobType.getEndTime().toGregorianCalendar());
        }

        if (jobType.isSetInterval()) {
            // Only the first set unit counts, checked in the order millisecond, minutely, hourly,
            // daily. The long factors widen the int before multiplying, e.g. hourly 2 gives 2 *
            // 3,600,000 = 7,200,000 ms. An interval with no unit throws.
            if (jobType.getInterval().isSetMillisecond()) {
                builder.interval(jobType.getInterval().getMillisecond());
            } else if (jobType.getInterval().isSetMinutely()) {
                builder.interval(jobType.getInterval().getMinutely().intValue() * 60L * 1000L);
            } else if (jobType.getInterval().isSetHourly()) {
                builder.interval(jobType.getInterval().getHourly().intValue() * 60L * 60L * 1000L);
            } else if (jobType.getInterval().isSetDaily()) {
                builder.interval(jobType.getInterval().getDaily().intValue() * 24L * 60L * 60L * 1000L);
            } else {
                throw new IllegalArgumentException("unknown interval type");
            }
        }

        // The default count is written into the passed jobType, so the caller's element is
        // changed.
        if (!jobType.isSetCount()) {
            jobType.setCount(XmlUtils.getDefaultValue(jobType.getClass(), "count", Long.class));
        }

        builder.count(jobType.getCount());

        return builder.build();
    }
}
