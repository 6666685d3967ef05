/*
 * Declares the management interface through which a JMX client reads and tunes a server thread
 * pool. It covers sizing and keep-alive settings, running counters, work queue figures, and
 * per-thread details. It also offers operations to interrupt a thread or fetch its stack trace.
 * Timing statistics come through the inherited StatisticsProvider contract rather than through
 * methods declared here.
 */
package jeus.management.j2ee.thread;

import java.util.List;

import javax.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.util.pool.ThreadInfo;

/**
 * MBean Interface that manages ThreadPool in JEUS. ThreadPool follows the
 * standard specifications that java.util.concurrent.ThreadPoolExecutor by
 * default exists in JDK.
 */
@Description("JEUS에서 사용하는 쓰레드 풀을 관리한다."
		+ "기본적으로 JDK에 존재하는 java.util.concurrent.ThreadPoolExecutor의 의미를 따른다.")
public interface ThreadPoolMBean extends J2EEManagedObjectMBean, StatisticsProvider {

	public static final String J2EE_TYPE = "JeusService";

	public static final String JEUS_TYPE = "ThreadPool";

	public static final String[] parentKeyMap = new String[] { "J2EEServer" };

	/**
	 * The name does not start with get or is, so standard MBean introspection exposes this as an
	 * operation, not as the getter of an attribute.
	 */
	@Description("keep-alive 타임아웃이 발생하면서 쓰레드가 idle상태일 때, core pool size 아래로까지 쓰레드들을 종료, 정리할지의 여부를 나타낸다."
			+"리턴 값이 true일 경우 non-core 쓰레드들에 적용되는 keep-alive 정책이 그대로 적용이 되어, core pool size"
			+" 아래로까지 쓰레드들이 줄어 들 수 있다."
			+"리턴 값이 false일 경우 core 쓰레드들은 결코 종료되지 않고, 비록 idle상태일지라도 core 쓰레드들은 계속 유지된다.")
	public boolean allowsCoreThreadTimeOut();
	
	/**
	 * Lacks the set prefix, so it is also exposed as an operation; it does not pair with
	 * allowsCoreThreadTimeOut into one read-write attribute.
	 */
	@Description("core 쓰레드들에 타임아웃을 적용하여 쓰레드의 상태가 idle일 때, keep-alive time에 따라 쓰레드를 종료, 정리할지의 정책 여부를 설정한다."
							+"true로 설정할 경우 non-core 쓰레드들에 적용되는 keep-alive정책이 그대로 적용이 되어, core pool size"
							+" 아래로까지 쓰레드들이 줄어 들 수 있다."
							+"false로 설정할 경우 core 쓰레드들은 결코 종료되지 않고, 비록 idle상태일지라도 core 쓰레드들은 계속 유지된다.")
	public void allowCoreThreadTimeOut(
			@Description("core 쓰레드들에 타임아웃 적용 여부")
			boolean allowCoreThreadTimeOut);

	@Description("쓰레드의 keep-alive time."
			+"keep-alive time은 core size를 넘어선 쓰레드들이 idle상태일 때 타임아웃이 발생할 경우"
			+" 그 쓰레드를 종료시키기 위한 설정이다.")
	public long getKeepAliveTime();

	/**
	 * Together with getKeepAliveTime this forms the read-write KeepAliveTime attribute; the value
	 * passed in is read as milliseconds.
	 */
	@Description("쓰레드의 keep-alive time."
			+"keep-alive time은 core size를 넘어선 쓰레드들이 idle상태일 때 타임아웃이 발생할 경우"
			+" 그 쓰레드를 종료시키기 위한 설정이다.")
	public void setKeepAliveTime(
			@Description("milli-seconds단위의 기다리기위한 time")
			long milliSeconds);

	@Description("최대의 허용 가능한 쓰레드 개수")
	public int getMaximumPoolSize();

	/**
	 * Pairs with getMaximumPoolSize to make MaximumPoolSize a writable attribute; the same pairing
	 * applies to CorePoolSize below.
	 */
	@Description("최대의 허용 가능한 쓰레드 개수")
	public void setMaximumPoolSize(
			@Description("롭게 적용할 허용 가능한 쓰레드 개수의 최대치")
			int maximumPoolSize);

	@Description("core pool size")
	public int getCorePoolSize();
	
	@Description("core pool size")
	public void setCorePoolSize(
			@Description("새로 적용할 core pool size")
			int corePoolSize);

	/**
	 * Counts like this one are described as approximate because threads change state while the
	 * figure is being read.
	 */
	@Description("태스크들을 수행하고 있는 active상태의 쓰레드들의 대략적 개수")
	public int getActiveCount();

	@Description("수행하기 위해 스케쥴된 태스크들의 대략적 총 개수")
	public long getTaskCount();

	@Description("수행이 완료된 태스크들의 대략적 총 개수")
	public long getCompletedTaskCount();

	@Description("쓰레드 풀에서 유지하고 있는 현재 쓰레드들의 개수")
	public int getPoolSize();

	/**
	 * Declared as long, unlike the int returned by getPoolSize.
	 */
	@Description("쓰레드 풀에서 지금까지 유지해 온 쓰레드들의 개수 중 가장 많이 유지했던 개수")
	public long getLargestPoolSize();

	@Description("쓰레드 풀에서 유지하고 있는 work queue의 이름")
	public String getWorkQueueName();

	@Description("work queue가 이상적으로 blocking없이(메모리, 리소스의 제약이 없는 상태에서) 받아 들일 수 있는"
			+" 추가적인 element(태스크)들의 개수")
	public int getWorkQueueRemainingCapacity();

	@Description("현재 보유하고 있는 work queue의 element(task)들의 개수")
	public int getWorkQueueSize();

	/**
	 * Returns a raw List, so callers get no compile-time element type.
	 */
	@Description("ThreadPoolMBean의 getThreadInfoList()로 대체되었음")
	public List getActiveThreadInfo();
	
	@Description("쓰레드 풀이 운용하고 있는 쓰레드들에 대한 상세 정보")
	public List<ThreadInfo> getThreadInfoList();
	
	/**
	 * Carries the same description as getThreadInfoList; nothing in this interface says how the
	 * two lists differ.
	 */
	@Description("쓰레드 풀이 운용하고 있는 쓰레드들에 대한 상세 정보")
	public List<ThreadInfo> getSnapshotOfThreads();

	@Description("레드 아이디(tid)에 해당하는 해당 쓰레드에 인터럽트(Interrupt)를 일으킨다."+
						 "인터럽트 대상은 태스크를 수행하고 있는 쓰레드일 수도 있고, 조건에 따라 idle 상태의 쓰레드만 인터럽트를 허용할 수 있다."+
						 "보통, 문제가 있는 블럭된(blocked) 쓰레드에 대해 사용자가 명시적으로 해당 쓰레드를 강제 종료시키기 위해 사용될 수 있다.")
	public void interruptWorker(@Description("인터럽트를 일으키려는 쓰레드의 아이디")long threadId,
			@Description("실행하고 있는 태스크에 대해 바로 인터럽트를 수행할 지 여부")boolean mayInterruptIfRunning); 
	
	/**
	 * The trace comes back as a single String, not as StackTraceElement objects.
	 */
	@Description("쓰레드 아이디(tid)에 해당하는 해당 쓰레드의 stack trace를 제공한다.")
	public String getStackTrace(
			@Description("stack trace를 얻고자 하는 쓰레드의 아이디")
			long threadId); 
}
