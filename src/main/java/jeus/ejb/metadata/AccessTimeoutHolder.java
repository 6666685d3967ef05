/*
 * Holds an access timeout and its unit, returning Long.MAX_VALUE when the stored timeout is -1 and
 * milliseconds when the stored unit is null.
 */
package jeus.ejb.metadata;

import java.util.concurrent.TimeUnit;

public class AccessTimeoutHolder {
    long timeout;
    TimeUnit unit;

    public AccessTimeoutHolder(long timeout, TimeUnit unit) {
        this.timeout = timeout;
        this.unit = unit;
    }

    public long getTimeout() {
        if (timeout != -1) {
            return timeout;
        }

        // -1 is mapped to the largest possible timeout.
        return Long.MAX_VALUE;
    }

    public TimeUnit getTimeUnit() {
        if (unit != null) {
            return unit;
        }

        return TimeUnit.MILLISECONDS;
    }
}
