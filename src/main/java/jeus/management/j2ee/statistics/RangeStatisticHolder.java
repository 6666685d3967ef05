/*
 * Tracks a value that moves up and down, together with its high and low water marks, and updates
 * them without locks. The three numbers sit in one RangeValues snapshot behind an AtomicReference.
 * increase, decrease and set copy the snapshot, adjust the copy, swap it in with compareAndSet
 * (retrying on contention) and then call the inherited sampled. A volatile isStarted flag decides
 * whether the marks are reset or compared.
 */
package jeus.management.j2ee.statistics;

import java.util.concurrent.atomic.AtomicReference;

import jeus.util.StringUtil;

/**
 * Holds the values of a <code>javax.management.j2ee.statistics.RangeStatistic</code>,
 * in which the values can go both up and down over time. This stat is
 * appropriate for values that have no restrictions on the boundaries
 * (such as number of beans in a pool).
 *
 */
public class RangeStatisticHolder extends StatisticHolder {

	  /**
	   * Within this class a published RangeValues is never changed; updates change only their
	   * fresh copy, so a single get sees a consistent high, low and current.
	   */
	  protected AtomicReference<RangeValues> rangeValuesRef;
	  /**
	   * False until the first decrease or set. Until then, increase lets high follow current, and
	   * the first decrease resets low to current.
	   */
	  private volatile boolean isStarted;


	  public RangeStatisticHolder(String pName, String pUnit, String pDesc) {
	      super(pName, pUnit, pDesc);
	      rangeValuesRef = new AtomicReference<RangeValues>(new RangeValues());
	  }

	  public RangeStatisticHolder(String sName, String pName, String pUnit, String pDesc){
	      super(sName, pName, pUnit, pDesc);
	      rangeValuesRef = new AtomicReference<RangeValues>(new RangeValues());
	  }

	  public RangeStatisticHolder(String sName, String pName, String pUnit, String pDesc, long startTime, long lastSampleTime,
				   long high, long low, long current) {
	      super(sName, pName, pUnit, pDesc, startTime, lastSampleTime);
	      // isStarted is still false here, so the first increase replaces the seeded high and the
	      // first decrease replaces the seeded low.
	      rangeValuesRef = new AtomicReference<RangeValues>(new RangeValues(high, low, current));
	  }

	  /**
	   * Each getter reads the reference separately, so three getter calls can mix values from
	   * different updates. getShortStats, toString and toValueObject each read it once.
	   */
	  public long getHighWaterMark() {
	      return rangeValuesRef.get().getHigh();
	  }

	  public long getLowWaterMark() {
		  return rangeValuesRef.get().getLow();
	  }

	  public long getCurrent() {
		  return rangeValuesRef.get().getCurrent();
	  }

	  /**
	   * Widens only the mark that current crosses: with high 5 and low 1, current 7 raises high to
	   * 7, while current 0 lowers low to 0.
	   */
	  private void setWaterMark(RangeValues newValues) {
		  if(newValues.getCurrent() > newValues.getHigh()) {
			  newValues.setHigh(newValues.getCurrent());
		  } else if(newValues.getCurrent() < newValues.getLow()) {
			  newValues.setLow(newValues.getCurrent());
		  }
	  }
	  
	  /** Increase the value by 1. The higher water mark of
	      this class will be incremented, if the values exceeds it.
	  */
	  public void increase() {
			increase(1);
		}

	  public void increase(int amount) {
		  RangeValues rValues;
		  RangeValues newValues;
		  
		  // A failed compareAndSet means another thread swapped the reference after get, so the
		  // copy is rebuilt from the newer snapshot.
		  do {
			  rValues = rangeValuesRef.get();
			  long current = rValues.getCurrent() + amount;
			  newValues = new RangeValues(rValues.getHigh(), rValues.getLow(), current);
			  // Starting from all zeros, increase(3) gives high 3, current 3 and low 0, with
			  // isStarted still false.
			  if(isStarted) {
				  setWaterMark(newValues);
			  } else {
				  newValues.setHigh(current);
			  }
		  }while(!rangeValuesRef.compareAndSet(rValues, newValues));
		  
		  // Runs once per call, after the new values are published, not once per retry.
		  sampled();
	  }
	  

	  /** Decrease the value by 1.
	  */
	  public void decrease() {
		  decrease(1);
	  }

	  public void decrease(int amount) {
		  RangeValues rValues;
		  RangeValues newValues;
		  
		  do {
			  rValues = rangeValuesRef.get();
			  long current = rValues.getCurrent() - amount;
			  newValues = new RangeValues(rValues.getHigh(), rValues.getLow(), current);
			  if(isStarted) {
				  setWaterMark(newValues);
			  } else {
				  // Continuing the example, decrease(1) gives high 3, current 2 and low 2 and
				  // starts the range; a later increase(5) then raises high to 7.
				  newValues.setLow(current);
				  isStarted = true;
			  }
		  } while(!rangeValuesRef.compareAndSet(rValues, newValues));
		  
		  sampled();
	  }

	  public void set(long value) {
		  RangeValues rValues;
		  RangeValues newValues;
		  
		  do {
			  rValues = rangeValuesRef.get();
			  newValues = null;
			  
			  if(isStarted) {
				  newValues = new RangeValues(rValues.getHigh(), rValues.getLow(), value);
				  setWaterMark(newValues);
			  } else {
				  // A first set collapses all three values onto the given one.
				  newValues = new RangeValues(value, value, value);
				  isStarted = true;
			  }
		  }while(!rangeValuesRef.compareAndSet(rValues, newValues));
		  
		  sampled();
	  }

	  public String getShortStats() {
		  RangeValues rValues = rangeValuesRef.get();
		  // With high 7, current 7 and low 2 this yields R:7:7:2.
		  return "R:" + rValues.getHigh() + ":" + rValues.getCurrent() + ":" + rValues.getLow();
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
		  RangeValues rValues = rangeValuesRef.get(); 
	      String stat = super.toString();
	      StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
	      buffer.append('\t').append("High watermark : ").append(rValues.getHigh()).append(StringUtil.lineSeparator);
	      buffer.append('\t').append("Current : ").append(rValues.getCurrent()).append(StringUtil.lineSeparator);
	      buffer.append('\t').append("Low watermark : ").append(rValues.getLow()).append(StringUtil.lineSeparator);
	      return buffer.toString();
	  }
	  
	  @Override
	  public RangeStatisticImpl toValueObject() {
		  RangeValues rValues = rangeValuesRef.get();
		  // isStarted is not carried over; only the snapshot's numbers and the inherited name,
		  // unit, description and times are copied.
		  return new RangeStatisticImpl(shortName, name, unit, desc, startTime, lastSampleTime,
		    		   			rValues.getHigh(), rValues.getLow(), rValues.getCurrent());
	  }
	  
	  /**
	   * The no-argument constructor leaves all three values at zero, which is the starting state
	   * of holders built without explicit values.
	   */
	  static class RangeValues {
		  private long high;
		  private long low;
		  private long current;
		  
		  public RangeValues() {}
		  
		  public RangeValues(long high, long low, long current) {
			  this.high = high;
			  this.low = low;
			  this.current = current;
		  }
		  
		  public long getHigh() {
			  return high;
		  }
		  
		  public long getLow() {
			  return low;
		  }
		  
		  public long getCurrent() {
			  return current;
		  }
		  
		  public void setHigh(long high) {
			  this.high = high;
		  }
		  
		  public void setLow(long low) {
			  this.low = low;
		  }
		  
		  public void setCurrent(long current) {
			  this.current = current;
		  }
	  }
}
