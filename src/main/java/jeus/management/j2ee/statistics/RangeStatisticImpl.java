/*
 * Serializable value object that holds a range statistic's high and low water marks and current
 * value as plain fields, next to the name, unit, description and times kept by StatisticImpl.
 * RangeStatisticHolder.toValueObject fills it from one atomic snapshot.
 */
package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

import jeus.util.StringUtil;

/**
 * <em>RangeStatistic<em> isn't JEUS extension stats.
 */
public class RangeStatisticImpl extends StatisticImpl implements RangeStatistic {
    private static final long serialVersionUID = 7477427376273170636L;
    protected long high;
    protected long low;
    protected long current;
    boolean isStarted;

    /**
     * This constructor and the next leave high, low and current at zero.
     */
    public RangeStatisticImpl(String pName, String pUnit, String pDesc) {
        super(pName, pUnit, pDesc);
    }

    public RangeStatisticImpl(String sName, String pName, String pUnit, String pDesc){
        super(sName, pName, pUnit, pDesc);
    }

    public RangeStatisticImpl(String sName, String pName, String pUnit, String pDesc, long startTime, long lastSampleTime,
                                long high, long low, long current) {
        super(sName, pName, pUnit, pDesc, startTime, lastSampleTime);
        this.high = high;
        this.low = low;
        this.current = current;
    }

    @Override
    public long getHighWaterMark() {
        return high;
    }

    @Override
    public long getLowWaterMark() {
        return low;
    }

    @Override
    public long getCurrent() {
        return current;
    }

    @Override
    public String getShortStats() {
        // Uses the same R:high:current:low text as RangeStatisticHolder.getShortStats, so a live
        // holder and its value object print alike.
        return "R:" + high + ":" + current + ":" + low;
    }

    @Override
    public String getStatisticName() {
        return "RangeStatistic";
    }

    /**
     * Returns a textual description of the Statistic data.
     */
    @Override
    public String toString() {
        // Appends tab-indented high, current and low lines after the inherited text, each ended by
        // StringUtil.lineSeparator.
        String stat = super.toString();
        StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
        buffer.append('\t').append("High watermark : ").append(high).append(StringUtil.lineSeparator);
        buffer.append('\t').append("Current : ").append(current).append(StringUtil.lineSeparator);
        buffer.append('\t').append("Low watermark : ").append(low).append(StringUtil.lineSeparator);
        return buffer.toString();
    }
}
