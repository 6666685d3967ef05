package jeus.management.j2ee.statistics;

import jeus.util.StringUtil;

/**
 * Holder of a BoundedRangeStatistic.
 * This has high, low, current value and the bounds of Statistic.
 * <p>
 * This is internal class. Do not use in application.
 *
 */

public class BoundedRangeStatisticHolder extends RangeStatisticHolder {
    /**
     * The bounds are fixed at construction and never change. Only high, low and current move,
     * through the inherited range values.
     */
    private final long upperBound;
    private final long lowerBound;

    /**
     * The short name defaults to null here. The value objects built later carry that null through
     * unchanged.
     */
    public BoundedRangeStatisticHolder(String pName, String pUnit, String pDesc, long pUpperbound, long pLowerBound) {
        this(null, pName, pUnit, pDesc, pUpperbound, pLowerBound);
    }

    public BoundedRangeStatisticHolder(String sName, String pName, String pUnit, String pDesc, long pUpperbound, long pLowerBound) {
        super(sName, pName, pUnit, pDesc);

        this.upperBound = pUpperbound;
        this.lowerBound = pLowerBound;
    }

    /**
     * Restores a holder with full state, for example to rebuild one from saved values. The bounds
     * are stored as given, with no check that lowerBound <= upperBound.
     */
    public BoundedRangeStatisticHolder(String sName, String pName, String pUnit, String pDesc, long startTime,
                                          long lastSampleTime, long high, long low, long current, long upperBound, long lowerBound) {
        super(sName, pName, pUnit, pDesc, startTime, lastSampleTime, high, low, current);

        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
    }

    /**
     * Returns the upper bound of this statistic.
     *
     * @return The upper bound.
     */
    public long getUpperBound() {
        return upperBound;
    }

    /**
     * Returns the lower bound of this statistic.
     *
     * @return The lower bound.
     */
    public long getLowerBound() {
        return lowerBound;
    }

    /**
     * Type label matching BoundedRangeStatisticImpl, so a holder and its value object report the
     * same statistic type.
     */
    public String getStatisticName() {
        return "BoundedRangeStatistic";
    }


    /**
     * Appends the bounds to the range output, each on its own tab-indented line.
     */
    public String toString() {
        final String stat = super.toString();
        final StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
        // upper bound
        buffer.append('\t').append("UpperBound : ").append(upperBound).append(StringUtil.lineSeparator);
        // lower bound
        buffer.append('\t').append("LowerBound : ").append(lowerBound).append(StringUtil.lineSeparator);

        return buffer.toString();
    }

    /**
     * Reads rangeValuesRef once, so high, low and current in the snapshot all come from one
     * consistent set of range values, even while other threads update the holder.
     */
    public BoundedRangeStatisticImpl toValueObject() {
        RangeValues rValues = rangeValuesRef.get();
        return new BoundedRangeStatisticImpl(shortName, name, unit, desc, startTime, lastSampleTime,
            rValues.getHigh(), rValues.getLow(), rValues.getCurrent(), upperBound, lowerBound);
    }
}
