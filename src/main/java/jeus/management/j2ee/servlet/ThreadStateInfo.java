/*
 * Carries a snapshot of one pool thread's state and request counters, and renders it as text for
 * monitoring. The constructor fixes the display name, the numeric thread id and the report mode.
 * The caller then fills the public fields directly before the object is serialized or printed.
 * getStatusString gives a one-word state and getSmallDetail a compact counters line. toString
 * gives a line whose content depends on mode, ranging from state only to state, timestamp,
 * counters and URI.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadStateInfo implements Serializable {

	private static final long serialVersionUID = 2197050811876223172L;
	/**
	 * Report modes stored in mode and matched in toString; any other value makes toString print
	 * only the bracketed thread name.
	 */
	public static final int GET_RUNNING_STATE = 0;
	public static final int GET_PROCESSING_INFO = 1;
	public static final int GET_ALL_INFO = 2;
	/**
	 * Rendered like GET_ALL_INFO, except that a non-null qString is appended to the URI after a
	 * question mark.
	 */
	public static int GET_ALL2_INFO = 3;
	
	/**
	 * Used only by toString in the two all-info modes, to print checkTime, which new Date reads as
	 * milliseconds since the epoch.
	 */
	public SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	public long tid;
	public int mode;// one of the GET_* constants
	
	/**
	 * getStatusString and toString check these in the order blocked, reconnecting, active. A
	 * thread flagged both blocked and active is therefore reported as blocked, and all false reads
	 * as waiting.
	 */
	public boolean active, blocked, alive;
	public boolean reconnecting;
	/**
	 * Printed as rt for the blocked, reconnecting and active states and as wt for the waiting
	 * state.
	 */
	public long elapsedTime;
	
	public String threadId;
	public String runningApp;
	public String qString;

	/**
	 * These counters are only copied into the output; nothing in this class derives avgProcTime or
	 * totalAvgProcTime from the other fields.
	 */
	public long requestCount, totalProcTimePerMonitoring, successfulRequestCount, avgProcTime;
	public long totalRequestCount, totalProcTime, totalSuccessfulRequestCount;
	public long checkTime, totalAvgProcTime;
	public int step, totalAsynchronousProcessingCountPerMonitoring, totalAsynchronousProcessingCount;

	public String address;
	
	/**
	 * Fields other than these three stay at zero, false or null until the caller sets them; a null
	 * runningApp is appended as the text "null".
	 */
	public ThreadStateInfo(String id, long tid, int mode) {
		this.threadId = id; 
		this.mode = mode; 
		this.tid = tid;
	}
	
	public String getStatusString() {
		if(blocked) { 
			// With blocked true and address "a" this returns "blocked(a)"; with address null it
			// returns just "blocked".
			return address != null ? "blocked("+address+")" : "blocked";
		} else if(reconnecting) {
			return "reconnecting";
		} else if(active) {
			return address != null ? "active("+address+")" : "active";
		} else {
			return address != null ? "waiting("+address+")" : "waiting";
		}
	}
	
	public String getSmallDetail() {
		StringBuilder detaileInfo = new StringBuilder();
		// Builds three bracketed groups. For example, elapsedTime 120, requestCount 4, avgProcTime
		// 30, totalRequestCount 10, totalAvgProcTime 25, step 2 and runningApp "/x" give "[rt=120
		// ms][req=4, avgTime=30 ms, total=10, total avgTime=25ms ,2][uri=/x]".
		detaileInfo.append("[rt=").append(elapsedTime).append(" ms]");
		detaileInfo.append("[req=").append(requestCount).append(", avgTime=").append(avgProcTime).append(" ms, total=").append(totalRequestCount).append(", total avgTime=").append(totalAvgProcTime).append("ms ,").append(step).append("]");
		detaileInfo.append("[uri=").append(runningApp).append("]");
		return detaileInfo.toString();
	}

	@Override
	public String toString() {
		StringBuilder state = new StringBuilder();
		state.append("[").append(threadId).append("]");
		// Running-state mode prints only the state, elapsed time and URI. For example, threadId
		// "t1", active, elapsedTime 120 and runningApp "/x" yield "[t1][active , rt=120 ms,
		// uri=/x]".
		if(mode == GET_RUNNING_STATE) {
			if(blocked) {
				state.append("[blocked , rt=").append(elapsedTime).append(" ms, uri=").append(runningApp).append("]");
			} else if(reconnecting) {
				state.append("[reconnecting , rt=").append(elapsedTime).append(" ms, uri=").append(runningApp).append("]");
			} else if(active) {
				state.append("[active , rt=").append(elapsedTime).append(" ms, uri=").append(runningApp).append("]");
			} else {
				state.append("[waiting, wt=").append(elapsedTime).append(" ms]");
			}
		} else if(mode == GET_PROCESSING_INFO) {
			// Processing-info mode ignores the state flags and prints only the four request
			// counters.
			state.append("[reqs=").append(requestCount).append(", avgTime=").append(avgProcTime).append(" ms, total=").append(totalRequestCount).append(", total avgTime=").append(totalAvgProcTime).append("ms]");
        } else if(mode == GET_ALL_INFO || mode == GET_ALL2_INFO) {
        	if(blocked) {
        		state.append("[blocked , ").append(df.format(new Date(checkTime))).append(", rt=").append(elapsedTime).append(" ms]");
				state.append("[req=").append(requestCount).append(", avgTime=").append(avgProcTime).append(" ms, total=").append(totalRequestCount).append(", total avgTime=").append(totalAvgProcTime).append("ms, ").append(step).append("]");
                // The query string is shown only in GET_ALL2_INFO mode and only when it is
                // non-null; otherwise just the URI is printed.
                if(mode == GET_ALL_INFO || qString == null) {
                	state.append("[uri=").append(runningApp).append("][alive=").append(alive).append("]");
                } else {
                	state.append("[uri=").append(runningApp).append("?").append(qString).append("][alive=").append(alive).append("]");
                }
        	} else if(reconnecting) {
        		state.append("[reconnecting , ").append(df.format(new Date(checkTime))).append(", rt=").append(elapsedTime).append(" ms]");
                state.append("[req=").append(requestCount).append(", avgTime=").append(avgProcTime).append(" ms, total=").append(totalRequestCount).append(", total avgTime=").append(totalAvgProcTime).append("ms, ").append(step).append("]");
                if(mode == GET_ALL_INFO || qString == null) {
                	state.append("[uri=").append(runningApp).append("][alive=").append(alive).append("]");
                } else {
                	state.append("[uri=").append(runningApp).append("?").append(qString).append("][alive=").append(alive).append("]");
                }
        	} else if(active) {
        		state.append("[active , ").append(df.format(new Date(checkTime))).append(", rt=").append(elapsedTime).append(" ms]");
                state.append("[req=").append(requestCount).append(", avgTime=").append(avgProcTime).append(" ms, total=").append(totalRequestCount).append(", total avgTime=").append(totalAvgProcTime).append("ms, ").append(step).append("]");
                if(mode == GET_ALL_INFO || qString == null) {
                	state.append("[uri=").append(runningApp).append("][alive=").append(alive).append("]");
                } else {
                	state.append("[uri=").append(runningApp).append("?").append(qString).append("][alive=").append(alive).append("]");
                }
            } else {
            	// A waiting thread's line has no URI or query string, and its elapsed time is
            	// labeled wt instead of rt.
            	state.append("[waiting, ").append(df.format(new Date(checkTime))).append(", wt=").append(elapsedTime).append(" ms]");
                state.append("[req=").append(requestCount).append(", avgTime=").append(avgProcTime).append(" ms, total=").append(totalRequestCount).append(", total avgTime=").append(totalAvgProcTime).append(" ms, ").append(step).append("][alive=").append(alive).append("]");
            }
        }
		return state.toString();
	}
	
	public String getThreadId(){
		return threadId;
	}
	
	public long getTid() {
		return tid;
	}

}
