/*
 * Tracks an integer's current value together with its highest and lowest values, and many threads
 * can update it without locks. All three numbers live in one IntegerRangeValues object behind
 * rangeValuesRef. Every update reads that object, builds a new one, adjusts the watermarks and
 * swaps it in with compareAndSet, retrying if another thread got there first. The isStarted flag
 * changes how the first updates treat the watermarks, and sampled() runs after each successful
 * swap. Readers take the reference once, so they see a consistent triple.
 */
package jeus.management.j2ee.statistics;

import java.util.concurrent.atomic.AtomicReference;

import jeus.util.StringUtil;

public class IntegerRangeStatisticHolder
    extends StatisticHolder {

    /**
     * AtomicReference.compareAndSet compares object identity, so a published IntegerRangeValues
     * must not be mutated. Each update builds a fresh object and alters it only before the swap.
     */
    protected AtomicReference<IntegerRangeValues> rangeValuesRef;
    /**
     * Stays false until the first decrease, set or compareAndSet. While it is false, the
     * watermarks are seeded from the new value instead of being widened.
     */
    protected volatile boolean isStarted;

    public IntegerRangeStatisticHolder(String pName, String pUnit,
            String pDesc) {
        super(pName, pUnit, pDesc);
        rangeValuesRef = new AtomicReference<IntegerRangeValues>(new IntegerRangeValues());
    }

    public IntegerRangeStatisticHolder(String sName, String pName,
            String pUnit, String pDesc) {
        super(sName, pName, pUnit, pDesc);
        rangeValuesRef = new AtomicReference<IntegerRangeValues>(new IntegerRangeValues());
    }

    public IntegerRangeStatisticHolder(String sName, String pName, String pUnit,
            String pDesc, long startTime, long lastSampleTime, int high, int low, int current) {
        super(sName, pName, pUnit, pDesc, startTime, lastSampleTime);
        rangeValuesRef = new AtomicReference<IntegerRangeValues>(new IntegerRangeValues(high, low, current));
    }
    
    /**
     * Widens at most one watermark so that it covers current. With high 5, low 2 and current 7,
     * high becomes 7; with current 3, neither changes.
     */
    protected void setWaterMark(IntegerRangeValues newValues) {
        if (newValues.getCurrent() > newValues.getHigh()) {
            newValues.setHigh(newValues.getCurrent());
        } else if (newValues.getCurrent() < newValues.getLow()) {
            newValues.setLow(newValues.getCurrent());
        }
    }

    public void increase() {
        increase(1);
    }

    /**
     * Before start, only high is set to the new value. From the zero-valued initial object,
     * increase(3) gives current 3, high 3 and low 0, and isStarted stays false.
     */
    public void increase(int amount) {
        IntegerRangeValues rValues, newValues;
        do {
            rValues = rangeValuesRef.get();
            int current = rValues.getCurrent() + amount;
            newValues = new IntegerRangeValues(rValues.getHigh(), rValues.getLow(), current);
            if(isStarted) {
                setWaterMark(newValues);
            } else {
                newValues.setHigh(current);
            }
        } while (!rangeValuesRef.compareAndSet(rValues, newValues));
        sampled();
    }

    public void decrease() {
        decrease(1);
    }

    /**
     * The first decrease before start sets low to the new value and marks the statistic started.
     * Continuing the example, decrease(1) gives current 2, high 3 and low 2.
     */
    public void decrease(int amount) {
        IntegerRangeValues rValues, newValues;
        do {
            rValues = rangeValuesRef.get();
            int current = rValues.getCurrent() - amount;
            newValues = new IntegerRangeValues(rValues.getHigh(), rValues.getLow(), current);
            if(isStarted) {
                setWaterMark(newValues);
            } else {
                newValues.setLow(current);
                // The flag is set before the swap, so if the swap fails, the retry sees isStarted
                // true and goes through setWaterMark.
                isStarted = true;
            }
        } while (!rangeValuesRef.compareAndSet(rValues, newValues));
        sampled();
    }
    
    /**
     * Replaces current outright. The first set before start makes high, low and current all equal
     * the value, so set(4) gives 4, 4, 4 and drops any watermark from earlier increases.
     */
    public void set(int value) {
        IntegerRangeValues rValues, newValues;
        do {
            rValues = rangeValuesRef.get();
            newValues = null;
            if(isStarted) {
                newValues = new IntegerRangeValues(rValues.getHigh(), rValues.getLow(), value);
                setWaterMark(newValues);
            } else {
                // both high and low watermark have the same value (==first value)
                newValues = new IntegerRangeValues(value, value, value);
                isStarted = true;
            }
        } while (!rangeValuesRef.compareAndSet(rValues, newValues));
        sampled();
    }

    /**
     * Returns false as soon as a pass finds current different from expect. The loop retries only
     * when another thread replaced the reference between the read and the swap. Example: with
     * current 5, compareAndSet(5, 8) stores 8 and raises high to 8 if high was lower.
     */
    public boolean compareAndSet(int expect, int update) {
        IntegerRangeValues rValues, newValues;
        do {
            rValues = rangeValuesRef.get();
            if(rValues.getCurrent() != expect) return false;
            newValues = null;
            if(isStarted) {
                newValues = new IntegerRangeValues(rValues.getHigh(), rValues.getLow(), update);
                setWaterMark(newValues);
            } else {
                // both high and low watermark have the same value (==first value)
                newValues = new IntegerRangeValues(update, update, update);
                isStarted = true;
            }
        } while (!rangeValuesRef.compareAndSet(rValues, newValues));
        sampled();
        return true;
    }

    /**
     * The format is R:high:current:low; high 8, current 5 and low 1 give R:8:5:1.
     */
    public String getShortStats() {
        IntegerRangeValues rValues = rangeValuesRef.get();
        return new StringBuilder("R:").append(rValues.getHigh()).append(':')
            .append(rValues.getCurrent()).append(':').append(rValues.getLow()).toString();
    }

    public String getStatisticName() {
        return "RangeStatistic";
    }
    
    public String toString() {
        IntegerRangeValues rValues = rangeValuesRef.get();
        String stat = super.toString();
        StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
        buffer.append('\t').append("High watermark : ").append(
                rValues.getHigh()).append(StringUtil.lineSeparator);
        buffer.append('\t').append("Current : ").append(
                rValues.getCurrent()).append(StringUtil.lineSeparator);
        buffer.append('\t').append("Low watermark : ").append(
                rValues.getLow()).append(StringUtil.lineSeparator);
        return buffer.toString();
    }

    /**
     * Returns a serializable RangeStatisticImpl snapshot of this statistic.
     * 
     * @return the <code>RangeStatisticImpl</code> value object
     */
    public RangeStatisticImpl toValueObject() {
        // One read of the reference keeps the three numbers consistent with each other, while the
        // inherited name and time fields are read separately.
        IntegerRangeValues rValues = rangeValuesRef.get();
        return new RangeStatisticImpl(shortName, name, unit, desc, startTime, lastSampleTime, rValues
                .getHigh(), rValues.getLow(), rValues.getCurrent());
    }

    public int getHighWaterMark() {
        return rangeValuesRef.get().getHigh();
    }

    public int getLowWaterMark() {
        return rangeValuesRef.get().getLow();
    }

    public int getCurrent() {
        return rangeValuesRef.get().getCurrent();
    }
    
    /**
     * A mutable holder for the three numbers; the default constructor leaves all of them at 0.
     */
    static class IntegerRangeValues {
        private int high;
        private int low;
        private int current;

        public IntegerRangeValues() {}

        public IntegerRangeValues(int high, int low, int current) {
            this.high = high;
            this.low = low;
            this.current = current;
        }

        public int getHigh() {
            return high;
        }

        public int getLow() {
            return low;
        }

        public int getCurrent() {
            return current;
        }

        public void setHigh(int high) {
            this.high = high;
        }

        public void setLow(int low) {
            this.low = low;
        }

        public void setCurrent(int current) {
            this.current = current;
        }
    }
}
