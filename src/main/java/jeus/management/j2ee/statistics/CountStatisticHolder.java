package jeus.management.j2ee.statistics;

import java.util.concurrent.atomic.AtomicLong;

import jeus.util.StringUtil;

/**
 * Holder of a CountStatistic.
 * This has count value
 * <p>
 * This is internal class. Do not use in application.
 *
 */

public class CountStatisticHolder extends StatisticHolder {
    /**
     * AtomicLong lets several threads count at once without locking. There is no overflow guard:
     * past Long.MAX_VALUE the count wraps to a negative number.
     */
    private AtomicLong count = new AtomicLong();

    /**
     * Constructs a CountStatisticHolder with the specified attributes.
     *
     * @param pName The name of the Statistic this object is for.
     * @param pUnit The unit of measurement.
     * @param pDesc The description of the Statistic this object is for.
     */
    public CountStatisticHolder(String pName, String pUnit, String pDesc) {
        super(pName, pUnit, pDesc);
    }

    /**
     * Constructs a CountStatisticHolder with the specified attributes.
     *
     * @param sName The statShortName.
     * @param pName The name of the Statistic this object is for.
     * @param pUnit The unit of measurement.
     * @param pDesc The description of the Statistic this object is for.
     */
    public CountStatisticHolder(String sName, String pName, String pUnit, String pDesc) {
        super(sName, pName, pUnit, pDesc);
    }

    /**
     * Constructs a CountStatisticHolder with the specified
     * attributes.
     *
     * @param sName          The statShortName.
     * @param pName          The name of the Statistic this object is for.
     * @param pUnit          The unit of measurement.
     * @param pDesc          The description of the Statistic this object is
     *                       for.
     * @param startTime      The start time for the Statistic this object
     *                       is for.
     * @param lastSampleTime The last sample time for the Statistic this object
     *                       is for.
     * @param count          The count value for the Statistic this object is for.
     */
    public CountStatisticHolder(String sName, String pName, String pUnit, String pDesc,
                                   long startTime, long lastSampleTime,
                                   long count) {
        super(sName, pName, pUnit, pDesc, startTime, lastSampleTime);
        // Restores the count without calling sampled(), so lastSampleTime stays exactly as passed
        // in.
        this.count.set(count);
    }

    /**
     * Retrieve the current count value for this statistic.
     *
     * @return The count value.
     */
    public long getCount() {
        return count.get();
    }

    /**
     * Every mutator below calls sampled() after changing the count, so the last sample time moves
     * forward with each change.
     */
    public void increase() {
        count.incrementAndGet();
        sampled();
    }

    /**
     * Returns the value just produced by this call. Reading getCount() afterwards could instead
     * see another thread's increment.
     */
    public long incrementAndGet() {
        final long value = count.incrementAndGet();
        sampled();
        return value;
    }

    /**
     * A negative value lowers the count, since nothing here rejects it.
     */
    public void increase(final long value) {
        count.addAndGet(value);
        sampled();
    }

    /**
     * Nothing stops the count from going below zero, for example when decrease() is called on a
     * fresh holder.
     */
    public void decrease() {
        count.decrementAndGet();
        sampled();
    }

    public void setValue(final long value) {
        count.set(value);
        sampled();
    }

    /**
     * Sets the count back to 0 and records it as a fresh sample. startTime is left as it was.
     */
    public void reset() {
        count.set(0l);
        sampled();
    }

    /**
     * Copies the count from the other holder and takes no sample, so the times come only from
     * super.update.
     */
    public void update(final CountStatisticHolder stats) {
        super.update(stats);
        count.set(stats.getCount());
    }

    /**
     * Retreive short version of statistics value string.
     *
     * @return short value string
     */
    public String getShortStats() {
        // Compact form. For example, a count of 42 gives "C:42".
        return "C:" + getCount();
    }

    public String getStatisticName() {
        return "CountStatistic";
    }

    public String toString() {
        final String stat = super.toString();
        final StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
        buffer.append('\t').append("count : ").append(getCount()).append(StringUtil.lineSeparator);
        return buffer.toString();
    }

    /**
     * Takes a snapshot for clients. getCount() is read once, so the value object holds a single
     * consistent count.
     */
    public CountStatisticImpl toValueObject() {
        return new CountStatisticImpl(shortName, name, unit, desc, startTime, lastSampleTime, getCount());
    }
}
