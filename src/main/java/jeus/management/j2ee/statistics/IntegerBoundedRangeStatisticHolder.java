/*
 * Adds fixed lower and upper limits to the integer range statistic, so a caller can try a change
 * and learn from the boolean result whether it stayed inside them. The bounded increase and
 * decrease use the same compare-and-set retry on the inherited rangeValuesRef as the unbounded
 * ones. They give up before writing anything when the new current value would leave the limits.
 * The bounds are plain fields set by the constructors or setters, and only these checks, toString
 * and toValueObject read them.
 */
package jeus.management.j2ee.statistics;

import jeus.util.StringUtil;

public class IntegerBoundedRangeStatisticHolder
    extends IntegerRangeStatisticHolder {
	private int upperBound;
    private int lowerBound;

    /**
     * Constructs an IntegerBoundedRangeStatisticHolder object.
     * 
     * @param pUpperbound
     *            the upper bound of this statistic
     */
    public IntegerBoundedRangeStatisticHolder(String pName, String pUnit,
            String pDesc, int pUpperbound, int pLowerBound) {
        // A null short name is passed on to the full constructor.
        this(null, pName, pUnit, pDesc, pUpperbound, pLowerBound);
    }

    public IntegerBoundedRangeStatisticHolder(String sName, String pName, String pUnit,
            String pDesc, int pUpperbound, int pLowerBound) {
        super(sName, pName, pUnit, pDesc);
        upperBound = pUpperbound;
        lowerBound = pLowerBound;
    }

    public IntegerBoundedRangeStatisticHolder(String sName, String pName, String pUnit,
            String pDesc, long startTime, long lastSampleTime, int high, int low,
            int current, int upperBound, int lowerBound) {
        // Restores a statistic from saved high, low and current values together with its bounds;
        // current is not checked against the bounds here.
        super(sName, pName, pUnit, pDesc, startTime, lastSampleTime, high, low, current);

        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
    }

    /**
     * Gets the upper bound of this BoundedRangeStatistic.
     * 
     * @return the upper bound
     */
    public int getUpperBound() {
        return upperBound;
    }

    /**
     * Gets the lower bound of this BoundedRangeStatistic.
     * 
     * @return the lower bound
     */
    public int getLowerBound() {
        return lowerBound;
    }

    public String getStatisticName() {
        return "BoundedRangeStatistic";
    }
    
    public boolean increaseBounded() {
        return increaseBounded(1);
    }
    
    /**
     * Loops until the swap succeeds, checking the bound against each fresh snapshot, so a
     * concurrent change can make a later pass fail. Example: current 9, amount 2 and upperBound 10
     * give 11, so it returns false and nothing is stored or sampled. Before the statistic is
     * started, only high follows the new current, and isStarted is left unchanged.
     */
    public boolean increaseBounded(int amount) {
        IntegerRangeValues rValues, newValues;
        do {
            rValues = rangeValuesRef.get();
            int current = rValues.getCurrent() + amount;
            if(current > upperBound) {
                return false;
            }
            newValues = new IntegerRangeValues(rValues.getHigh(), rValues.getLow(), current);
            if(isStarted) {
                setWaterMark(newValues);
            } else {
                // set high watermark
                newValues.setHigh(current);
            }
        } while (!rangeValuesRef.compareAndSet(rValues, newValues));
        sampled();
        return true;
    }

    public boolean decreaseBounded() {
        return decreaseBounded(1);
    }

    /**
     * Works like increaseBounded but against lowerBound: current 0, amount 1 and lowerBound 0 give
     * -1, so it returns false. On a call before start it sets low to the new current and marks the
     * statistic started.
     */
    public boolean decreaseBounded(int amount) {
        IntegerRangeValues rValues, newValues;
        do {
            rValues = rangeValuesRef.get();
            int current = rValues.getCurrent() - amount;
            if(current < lowerBound) {
                return false;
            }
            newValues = new IntegerRangeValues(rValues.getHigh(), rValues.getLow(), current);
            if(isStarted) {
                setWaterMark(newValues);
            } else {
                // set low watermark
                newValues.setLow(current);
                isStarted = true;
            }
        } while (!rangeValuesRef.compareAndSet(rValues, newValues));
        sampled();
        return true;
    }

    /**
     * Both bounds are inclusive, and the watermarks and sampling are left to set. With bounds
     * 0..10, the value 10 is stored and 11 returns false.
     */
    public boolean setBounded(int value) {
        // check only current value
        if (value >= lowerBound && value <= upperBound) {
            set(value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the string of this statistic information to display.
     * 
     * @return the string of this statistic information to display
     */
    public String toString() {
        String stat = super.toString();
        StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
        buffer.append('\t').append("UpperBound : ").append(upperBound)
                .append(StringUtil.lineSeparator);
        buffer.append('\t').append("LowerBound : ").append(
                lowerBound).append(StringUtil.lineSeparator);
        return buffer.toString();
    }

    /**
     * Returns a serializable BoundedRangeStatisticImpl snapshot of this statistic.
     * 
     * @return the <code>BoundedRangeStatisticImpl</code> value object
     */
    public BoundedRangeStatisticImpl toValueObject() {
        // A single read of the reference gives high, low and current from the same snapshot.
        IntegerRangeValues rValues = rangeValuesRef.get();
        return new BoundedRangeStatisticImpl(shortName, name, unit, desc, startTime, lastSampleTime, rValues.getHigh(), rValues.getLow(), rValues
                .getCurrent(), upperBound, lowerBound);
    }

    /**
     * Only the field changes, never the stored current value. Example: with current 7,
     * setUpperBound(5) leaves current at 7, and the next increaseBounded returns false.
     */
    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setBounds(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

}
