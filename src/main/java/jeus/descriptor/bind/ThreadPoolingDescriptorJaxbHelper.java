/*
 * Translates a bound thread-pooling element into a ThreadPoolingDescriptor, first completing the
 * element in place so the values read later are present. A missing pool kind and missing dedicated
 * stuck-thread settings are created empty, and XmlUtils.fillDefault then fills schema defaults.
 * The builder is then set up either as a shared pool or as a dedicated pool, and
 * getStuckActionType maps the stuck-thread action enum in the dedicated case.
 */
package jeus.descriptor.bind;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.XmlUtils;
import jeus.util.pool.StuckThreadHandlingActionType;
import jeus.xml.binding.jeusDD.ActionOnStuckThreadType;
import jeus.xml.binding.jeusDD.DedicatedPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.StuckThreadHandlingType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class ThreadPoolingDescriptorJaxbHelper {
    public static ThreadPoolingDescriptor getThreadPoolingDescriptor(ThreadPoolingType runtimeThreadPoolType) throws IllegalArgumentException {

        if(runtimeThreadPoolType == null) {
            return null;
        }

        // With neither shared nor dedicated set, an empty shared pool is added, as the callers do
        // for a missing pooling element.
        if (!runtimeThreadPoolType.isSetShared() && !runtimeThreadPoolType.isSetDedicated()) {
            runtimeThreadPoolType.setShared(new ObjectFactory().createSharedPoolType());
        }

        if (runtimeThreadPoolType.isSetDedicated()) {
            // This gives fillDefault an element to fill, so the stuck-thread values read in the
            // dedicated branch are present.
            if (!runtimeThreadPoolType.getDedicated().isSetStuckThreadHandling()) {
                ObjectFactory objectFactory= new ObjectFactory();
                runtimeThreadPoolType.getDedicated().setStuckThreadHandling(objectFactory.createStuckThreadHandlingType());
            }
        }

        // Defaults are applied after the empty elements are added, so a newly created shared pool
        // or stuck-thread element also receives its schema values.
        XmlUtils.fillDefault(runtimeThreadPoolType);

        ThreadPoolingDescriptor.Builder builder = null;
        // Shared wins when both kinds are set; because the fallback above guarantees that one kind
        // is set, one branch always runs and builder is not null at build().
        if( runtimeThreadPoolType.isSetShared() ) {
            builder = new ThreadPoolingDescriptor.Builder(true);
            builder.reservedThreadNum(runtimeThreadPoolType.getShared().getReservedThreadNum());
        } else if (runtimeThreadPoolType.isSetDedicated()) {
            builder = new ThreadPoolingDescriptor.Builder(false);
                DedicatedPoolType runtimeDedicatedType = runtimeThreadPoolType.getDedicated();
                builder.minSize(runtimeDedicatedType.getMin());
                builder.maxSize(runtimeDedicatedType.getMax());
                builder.keepAliveTime(runtimeDedicatedType.getKeepAliveTime());
                builder.queueSize(runtimeDedicatedType.getQueueSize());

                StuckThreadHandlingType runtimeStuckThreadHandlingType = runtimeDedicatedType.getStuckThreadHandling();
                builder.maxStuckThreadTime(runtimeStuckThreadHandlingType.getMaxStuckThreadTime());
                builder.setStuckThreadCheckPeriod(runtimeStuckThreadHandlingType.getStuckThreadCheckPeriod());
                builder.stuckActionType(getStuckActionType(runtimeStuckThreadHandlingType.getActionOnStuckThread()));
        }
        return builder.build();
    }

    /**
     * Maps each of the four listed bound action values to its counterpart; null or any other value
     * falls through to ACTION_NONE, so for example a missing action yields ACTION_NONE rather than
     * an exception.
     */
    public static StuckThreadHandlingActionType getStuckActionType(ActionOnStuckThreadType stuckThreadActionType) {
        StuckThreadHandlingActionType stuckActionType;
        if (stuckThreadActionType == ActionOnStuckThreadType.NONE) {
            stuckActionType = StuckThreadHandlingActionType.ACTION_NONE;
        } else if (stuckThreadActionType == ActionOnStuckThreadType.INTERRUPT) {
            stuckActionType = StuckThreadHandlingActionType.ACTION_INTERRUPT;
        } else if (stuckThreadActionType == ActionOnStuckThreadType.IGNORE_AND_REPLACE) {
            stuckActionType = StuckThreadHandlingActionType.ACTION_IGNORE_AND_REPLACE;
        } else if (stuckThreadActionType == ActionOnStuckThreadType.WARNING) {
            stuckActionType = StuckThreadHandlingActionType.ACTION_WARNING;
        } else {
            stuckActionType = StuckThreadHandlingActionType.ACTION_NONE;
        }

        return stuckActionType;
    }
}
