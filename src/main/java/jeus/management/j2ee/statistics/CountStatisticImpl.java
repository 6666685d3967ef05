package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.util.StringUtil;

/**
 * Serializable value counterpart of CountStatisticHolder. The count is never changed after
 * construction.
 */
public class CountStatisticImpl extends StatisticImpl implements CountStatistic {

    /**
     * Keeps snapshots readable across client and server. Change it only when the serialized fields
     * change.
     */
    private static final long serialVersionUID = -7825771003685957101L;
    /**
     * Left at 0 by the constructors that take no count argument.
     */
    private long count;

    /**
     * Constructs a CountStatisticImpl with the specified attributes.
     *
     * @param pName The name of the Statistic this object is for.
     * @param pUnit The unit of measurement.
     * @param pDesc The description of the Statistic this object is for.
     */
    public CountStatisticImpl(String pName, String pUnit, String pDesc) {
        super(pName, pUnit, pDesc);
    }

    /**
     * Constructs a CountStatisticImpl with the specified attributes.
     *
     * @param sName The statShortName.
     * @param pName The name of the Statistic this object is for.
     * @param pUnit The unit of measurement.
     * @param pDesc The description of the Statistic this object is for.
     */
    public CountStatisticImpl(String sName, String pName, String pUnit, String pDesc) {
        super(sName, pName, pUnit, pDesc);
    }

    /**
     * Constructs a CountStatisticImpl with the specified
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
    public CountStatisticImpl(String sName, String pName, String pUnit, String pDesc,
                                 long startTime, long lastSampleTime,
                                 long count) {
        // Used by CountStatisticHolder.toValueObject; the times arrive already captured by the
        // holder.
        super(sName, pName, pUnit, pDesc, startTime, lastSampleTime);
        this.count = count;
    }

    /**
     * Retrieve the current count value for this statistic.
     *
     * @return The count value.
     */
    public long getCount() {
        return count;
    }

    /**
     * Retreive short version of statistics value string.
     *
     * @return short value string
     */
    public String getShortStats() {
        // Same format as the holder. For example, a count of 7 gives "C:7".
        return "C:" + getCount();
    }

    public String getStatisticName() {
        return "CountStatistic";
    }


    /**
     * The output matches CountStatisticHolder.toString, so a holder and its snapshot print alike.
     */
    public String toString() {
        final String stat = super.toString();
        final StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
        buffer.append('\t').append("count : ").append(getCount()).append(StringUtil.lineSeparator);
        return buffer.toString();
    }
}
