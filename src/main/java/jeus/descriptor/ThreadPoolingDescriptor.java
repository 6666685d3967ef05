package jeus.descriptor;

import java.io.Serializable;

import jeus.util.pool.StuckThreadHandlingActionType;

/**
 * The thread pool a service runs its work in: either a number of threads reserved in the shared
 * system thread pool, or a dedicated pool with its own sizes, queue and stuck-thread handling.
 * Made through its Builder.
 */
public class ThreadPoolingDescriptor implements Serializable {
    private static final long serialVersionUID = 8356230916458712234L;

    private final boolean shared;
    private final int reservedThreadNum;
    private final int minSize;
    private final int maxSize;
    private final long keepAliveTime;
    private final int queueSize;
    private final long maxStuckThreadTime;
    private final long stuckThreadCheckPeriod;
    private final StuckThreadHandlingActionType stuckActionType;

    /**
     * Only copies the builder's fields. Nothing is checked here; validate rejects bad sizes and
     * times.
     */
    private ThreadPoolingDescriptor(Builder builder) {
        this.shared = builder.shared;
        this.reservedThreadNum = builder.reservedThreadNum;
        this.minSize = builder.minSize;
        this.maxSize = builder.maxSize;
        this.keepAliveTime = builder.keepAliveTime;
        this.queueSize = builder.queueSize;
        this.maxStuckThreadTime = builder.maxStuckThreadTime;
        this.stuckThreadCheckPeriod = builder.stuckThreadCheckPeriod;
        this.stuckActionType = builder.stuckActionType;
    }

    public boolean isShared() {
        return shared;
    }

    public int getReservedThreadNum() {
        return reservedThreadNum;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public long getKeepAliveTime() {
        return keepAliveTime;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public long getMaxStuckThreadTime() {
        return maxStuckThreadTime;
    }

    public long getStuckThreadCheckPeriod() {
        return stuckThreadCheckPeriod;
    }

    public StuckThreadHandlingActionType getStuckActionType() {
        return stuckActionType;
    }

    /**
     * A dedicated pool needs a maximum of at least one thread and no more than it may have; a
     * negative size or time is refused.
     */
    public void validate() throws DomainDescriptorException {
        // A shared pool checks only its reservation. The sizes and times of a shared descriptor
        // are never validated.
        if (shared) {
            if (reservedThreadNum < 0) {
                throw new DomainDescriptorException("The reserved thread number must not be negative: " + reservedThreadNum);
            }
            return;
        }
        // E.g. min 0 with max 1 passes, while min 5 with max 3, or any max of 0, fails. A max
        // never set on the builder is 0, so a dedicated pool without one fails.
        if (minSize < 0 || maxSize < 1 || minSize > maxSize) {
            throw new DomainDescriptorException("Invalid thread pool size: min " + minSize + ", max " + maxSize);
        }
        // Zero passes for every time.
        if (keepAliveTime < 0 || maxStuckThreadTime < 0 || stuckThreadCheckPeriod < 0) {
            throw new DomainDescriptorException("Thread pool times must not be negative.");
        }
    }

    @Override
    public String toString() {
        // The shared form shows only the reservation, since the sizes do not apply to it.
        if (shared) {
            return "ThreadPooling[shared, reserved=" + reservedThreadNum + "]";
        }
        return "ThreadPooling[dedicated, min=" + minSize + ", max=" + maxSize + ", keepAlive=" + keepAliveTime
                + ", queue=" + queueSize + ", maxStuck=" + maxStuckThreadTime + ", action=" + stuckActionType + "]";
    }

    public static class Builder {
        /**
         * Only shared is fixed at construction; every other field is optional.
         */
        private final boolean shared;
        private int reservedThreadNum;
        private int minSize;
        private int maxSize;
        private long keepAliveTime;
        private int queueSize;
        private long maxStuckThreadTime;
        private long stuckThreadCheckPeriod;
        /**
         * Defaults to no action when never set. Passing null to stuckActionType replaces this
         * default with null.
         */
        private StuckThreadHandlingActionType stuckActionType = StuckThreadHandlingActionType.ACTION_NONE;

        public Builder(boolean shared) {
            this.shared = shared;
        }

        /**
         * The setters take boxed values so that null becomes 0 instead of failing on unboxing.
         */
        public Builder reservedThreadNum(Integer reservedThreadNum) {
            this.reservedThreadNum = reservedThreadNum == null ? 0 : reservedThreadNum;
            return this;
        }

        public Builder minSize(Integer minSize) {
            this.minSize = minSize == null ? 0 : minSize;
            return this;
        }

        public Builder maxSize(Integer maxSize) {
            this.maxSize = maxSize == null ? 0 : maxSize;
            return this;
        }

        public Builder keepAliveTime(Long keepAliveTime) {
            this.keepAliveTime = keepAliveTime == null ? 0 : keepAliveTime;
            return this;
        }

        public Builder queueSize(Integer queueSize) {
            this.queueSize = queueSize == null ? 0 : queueSize;
            return this;
        }

        public Builder maxStuckThreadTime(Long maxStuckThreadTime) {
            this.maxStuckThreadTime = maxStuckThreadTime == null ? 0 : maxStuckThreadTime;
            return this;
        }

        public Builder setStuckThreadCheckPeriod(Long stuckThreadCheckPeriod) {
            this.stuckThreadCheckPeriod = stuckThreadCheckPeriod == null ? 0 : stuckThreadCheckPeriod;
            return this;
        }

        public Builder stuckActionType(StuckThreadHandlingActionType stuckActionType) {
            this.stuckActionType = stuckActionType;
            return this;
        }

        public ThreadPoolingDescriptor build() {
            return new ThreadPoolingDescriptor(this);
        }
    }
}
