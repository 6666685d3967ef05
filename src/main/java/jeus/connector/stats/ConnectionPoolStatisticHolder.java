/*
 * Exposes one of the pool's sizes (maximum, current or idle) as a bounded range statistic. Each
 * instance shares an AtomicReference to an immutable FullConditionData snapshot with the pool
 * statistics object. On every read it fetches the latest snapshot and takes the high, low and
 * current values for its TYPE. The upper and lower bounds are kept in its own fields and changed
 * only through the setters.
 */
package jeus.connector.stats;

import java.util.concurrent.atomic.AtomicReference;

import jeus.connector.stats.ConnectionPoolStatistics.FullConditionData;
import jeus.connector.stats.ConnectionPoolStatistics.FullConditionData.IntegerRangeValues;
import jeus.management.j2ee.statistics.BoundedRangeStatisticImpl;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.util.StringUtil;

public class ConnectionPoolStatisticHolder extends StatisticHolder {
    private int upperBound;
    private int lowerBound;
    /**
     * Chooses which size of the shared snapshot this holder reports; it must not be null, because
     * a switch on a null enum throws NullPointerException.
     */
    private final TYPE type;
    /**
     * Only read here, never replaced, so each read sees whatever snapshot was last installed
     * through this shared reference.
     */
    private final AtomicReference<FullConditionData> fullConditionData;

    enum TYPE {
        MAX,
        CURRENT,
        IDLE,
    }

    public ConnectionPoolStatisticHolder(String pName, String pUnit, String pDesc,
                                         int pUpperbound, int pLowerBound,
                                         TYPE type,
                                         AtomicReference<FullConditionData> fullConditionData) {
        // Delegates with a null short name; everything else is passed through unchanged.
        this(null, pName, pUnit, pDesc, pUpperbound, pLowerBound, type, fullConditionData);
    }

    public ConnectionPoolStatisticHolder(String sName, String pName, String pUnit, String pDesc,
                                         int pUpperbound, int pLowerBound,
                                         TYPE type,
                                         AtomicReference<FullConditionData> fullConditionData) {
        super(sName, pName, pUnit, pDesc);

        upperBound = pUpperbound;
        lowerBound = pLowerBound;
        this.type = type;
        this.fullConditionData = fullConditionData;
    }

    @Override
    public String getStatisticName() {
        return "BoundedRangeStatistic";
    }

    @Override
    public String toString() {
        String stat = super.toString();
        StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
        // Fetched once so the high, current and low values printed together come from the same
        // snapshot, even if the pool changes during formatting.
        IntegerRangeValues rValues = getRangeValue();
        buffer.append('\t').append("High watermark : ").append(rValues.getHigh())
                .append(StringUtil.lineSeparator);
        buffer.append('\t').append("Current : ").append(rValues.getCurrent())
                .append(StringUtil.lineSeparator);
        buffer.append('\t').append("Low watermark : ").append(rValues.getLow())
                .append(StringUtil.lineSeparator);
        buffer.append('\t').append("UpperBound : ").append(upperBound)
                .append(StringUtil.lineSeparator);
        buffer.append('\t').append("LowerBound : ").append(lowerBound)
                .append(StringUtil.lineSeparator);

        return buffer.toString();
    }

    @Override
    public BoundedRangeStatisticImpl toValueObject() {
        // One snapshot read keeps high, low and current consistent with each other; start and
        // sample times come from the inherited fields.
        IntegerRangeValues rValues = getRangeValue();
        return new BoundedRangeStatisticImpl(
                this.shortName, this.name, this.unit, this.desc,
                this.startTime, this.lastSampleTime,
                rValues.getHigh(), rValues.getLow(), rValues.getCurrent(),
                this.upperBound, this.lowerBound);
    }

    private IntegerRangeValues getRangeValue() {
        // The reference is read once per call; IDLE, and any type other than MAX or CURRENT, takes
        // the default branch.
        FullConditionData snapshot = fullConditionData.get();
        switch (type) {
            case MAX:
                return snapshot.getMaxRangeValues();
            case CURRENT:
                return snapshot.getCurrentRangeValues();
            default:
                return snapshot.getIdleRangeValues();
        }
    }

    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    /**
     * Takes lower first and then upper, which is the reverse of the constructor's order of upper
     * then lower.
     */
    public void setBounds(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
