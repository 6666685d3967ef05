/*
 * Converts a bound scheduler element into a SchedulerDescriptor, filling unset values with
 * defaults and writing them back into that element. When the enabled flag is absent it comes from
 * the schema default. A pooling element with no pool kind gets a dedicated pool before
 * ThreadPoolingDescriptorJaxbHelper turns it into a descriptor. Each listed job is converted by
 * JobDescriptorJB.
 */
package jeus.descriptor.bind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.descriptor.jeusserver.JobDescriptor;
import jeus.descriptor.jeusserver.SchedulerDescriptor;
import jeus.util.XmlUtils;
import jeus.xml.binding.jeusDD.DedicatedPoolType;
import jeus.xml.binding.jeusDD.JobListType;
import jeus.xml.binding.jeusDD.JobType;
import jeus.xml.binding.jeusDD.SchedulerType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class SchedulerDescriptorJB implements Serializable {
    private static final int DEFAULT_POOL_MIN = 1;
    private static final int DEFAULT_POOL_MAX = 4;
    private static final long DEFAULT_POOL_KEEPALIVE = 3600000;

    public static SchedulerDescriptor getSchedulerDescriptor(SchedulerType schedulerType) {
        SchedulerDescriptor.Builder builder = new SchedulerDescriptor.Builder();

        // The default is stored in schedulerType itself, so the caller's element afterwards reads
        // as explicitly enabled or disabled.
        if (!schedulerType.isSetEnabled())
            schedulerType.setEnabled(XmlUtils.getDefaultValue(schedulerType.getClass(), "enabled", Boolean.class));
        builder.enabled(schedulerType.getEnabled());

        ThreadPoolingType poolingType = schedulerType.getPooling();
        /*For this type, if the pooling configuration information is not set, set the default value.*/
        if (poolingType != null && !poolingType.isSetShared() && !poolingType.isSetDedicated()) {
            DedicatedPoolType dedicatedPoolType = new DedicatedPoolType();
            dedicatedPoolType.setMin(DEFAULT_POOL_MIN);
            dedicatedPoolType.setMax(DEFAULT_POOL_MAX);
            dedicatedPoolType.setKeepAliveTime(DEFAULT_POOL_KEEPALIVE);
            dedicatedPoolType.setQueueSize(XmlUtils.getDefaultValue(dedicatedPoolType.getClass(), "queueSize", Integer.class));
            poolingType.setDedicated(dedicatedPoolType);
            schedulerType.setPooling(poolingType);
        }
        ThreadPoolingDescriptor threadPoolDescrioptor = ThreadPoolingDescriptorJaxbHelper.getThreadPoolingDescriptor(poolingType);
        builder.threadPoolingDescriptor(threadPoolDescrioptor);

        // Jobs keep their list order; with no job list the builder's job descriptors are not set
        // at all.
        if (schedulerType.isSetJobList()) {
            JobListType jobListType = schedulerType.getJobList();
            List<JobDescriptor> jobDescList = new ArrayList<JobDescriptor>();
            for (JobType jobType : jobListType.getJob()) {
                JobDescriptor jobDesc = JobDescriptorJB.getJobDescriptor(jobType);
                jobDescList.add(jobDesc);
            }
            builder.jobDescriptor(jobDescList);
        }
        return builder.build();
    }
}
