/*
 * Lifecycle contract for managed objects. It defines five numeric states, the notification type
 * string for each state, a shared event description, and operations to query state and start time
 * and to start or stop.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="상태(State) 관리를 하는 MBean을 나타낸다.")
public interface StateManageable
{
	//===================================================================
	// Attributes
	//===================================================================
	static int STARTING = 0;

	/**
	 * The numeric values 0 to 4 double as indexes into eventType.
	 */
	static int RUNNING = 1;

	static int STOPPING = 2;

	static int STOPPED = 3;
	
	static int FAILED = 4;
	
	public static final String START_EVENT      	= "j2ee.state.starting";
	public static final String RUNNING_EVENT      	= "j2ee.state.running";
	public static final String FAILED_EVENT     	= "j2ee.state.failed";
	public static final String STOPPING_EVENT  		= "j2ee.state.stopping";
	public static final String STOPPED_EVENT  		= "j2ee.state.stopped";
	
	/**
	 * The entries follow the numeric state order, not the order of the declarations above.
	 * Example: STOPPING is 2, and eventType[2] is STOPPING_EVENT, while FAILED is 4 and maps to
	 * FAILED_EVENT, so eventType[state] yields the matching event.
	 */
	public static final String[] eventType = {
		START_EVENT,
		RUNNING_EVENT,
		STOPPING_EVENT,
		STOPPED_EVENT,
		FAILED_EVENT
	};
	
	public static final String eventDescription = "Standard events for state manageable objects";

	
	//===================================================================
	// Operations
	//===================================================================
	@Description(value="이 MBean의 상태(STARTING, RUNNING, STOPPING, STOPPED, FAILED)")
	int getstate();
	
	@Description(value="이 MBean이 시작한 시간")
	long getstartTime();
	
	@Description(value="이 MBean을 시작한다.")
	void start() throws Exception;

	@Description(value="이 MBean과 자식 MBean들을 시작한다.")
	void startRecursive() throws Exception;

	/**
	 * There is no separate recursive stop, because stop itself covers the children.
	 */
	@Description(value="이 MBean과 자식 MBean들을 정지한다.")
	void stop() throws Exception;
}
