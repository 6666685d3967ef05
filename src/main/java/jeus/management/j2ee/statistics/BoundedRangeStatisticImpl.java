package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.BoundedRangeStatistic;

import jeus.util.StringUtil;

/**
 * Immutable, serializable snapshot of a bounded range statistic, handed out to management clients.
 * BoundedRangeStatisticHolder is the mutable, live counterpart.
 */
public class BoundedRangeStatisticImpl extends RangeStatisticImpl implements BoundedRangeStatistic {

    /**
     * Fixed so that serialized snapshots stay compatible between client and server. Change it only
     * when the serialized form really changes.
     */
    private static final long serialVersionUID = 596516254508578143L;
    /**
     * Final and set once in a constructor, like every field of this snapshot.
     */
    private final long upperBound;
    private final long lowerBound;

    /**
     * Constructs a BoundedRangeStatisticImpl with the specified
     * attributes.
     *
     * @param pName  The name of the Statistic this object is for.
     * @param pUnit  The unit of measurement.
     * @param pDesc  The description of the Statistic this object is for.
     * @param pUpperbound The upperbound for this statistic.
     * @param pLowerBound The lowerbound for this statistic.
     */
    public BoundedRangeStatisticImpl(String pName, String pUnit, String pDesc,
                                     long pUpperbound, long pLowerBound) {
        // Delegates with a null short name. Callers that need the short-form statistic name must
        // use the sName overload.
        this(null, pName, pUnit, pDesc, pUpperbound, pLowerBound);
    }


    /**
     * Constructs a BoundedRangeStatisticImpl with the specified
     * attributes.
     *
     * @param sName  The statShortName.
     * @param pName  The name of the Statistic this object is for.
     * @param pUnit  The unit of measurement.
     * @param pDesc  The description of the Statistic this object is for.
     * @param pUpperbound The upperbound for this statistic.
     * @param pLowerBound The lowerbound for this statistic.
     */
    public BoundedRangeStatisticImpl(String sName, String pName, String pUnit, String pDesc,
                                     long pUpperbound, long pLowerBound) {

        // Only the descriptive fields are set here. The range values stay at whatever
        // RangeStatisticImpl gives them by default.
        super(sName, pName, pUnit, pDesc);

        upperBound = pUpperbound;
        lowerBound = pLowerBound;
    }

    /**
     * Constructs a BoundedRangeStatisticImpl with the specified
     * attributes.
     *   @param sName The statShortName.
     * @param pName          The name of the Statistic this object is for.
     * @param pUnit          The unit of measurement.
     * @param pDesc          The description of the Statistic this object is
     *                       for.
     * @param startTime      The start time for the Statistic this object
     *                       is for.
     * @param lastSampleTime The last sample time for the Statistic this object
     *                       is for.
     * @param high           The high value for the Statistic this object
     *                       is for.
     * @param low            The low value for the Statistic this object
     *                       is for.
     * @param current        The current value for the Statistic this object
     *                       is for.
     * @param upperBound     The upperbound for this statistic.
     * @param lowerBound     The lowerbound for this statistic.
     */
    public BoundedRangeStatisticImpl(String sName, String pName, String pUnit, String pDesc,
                                     long startTime, long lastSampleTime,
                                     long high, long low, long current,
                                     long upperBound, long lowerBound) {

        // Used by BoundedRangeStatisticHolder.toValueObject to copy a live holder into a snapshot.
        // The argument order must match the parameter list exactly, because every value is a long
        // and a swap would still compile.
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
     * Same label as the holder. Code that reads statistics may tell types apart by this string, so
     * keep the two in step.
     */
    public String getStatisticName() {
        return "BoundedRangeStatistic";
    }


    /**
     * The output matches BoundedRangeStatisticHolder.toString line for line, so a live holder and
     * its snapshot print alike.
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
}
