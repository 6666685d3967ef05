package jeus.management.j2ee.servlet;

import java.util.Map;
import java.util.Vector;

import javax.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StateManageable;
import jeus.management.j2ee.StatisticsProvider;

/**
 * MBean contract for the web engine's worker thread pool; the setters let a management client
 * retune the pool while it runs.
 */
public interface ThreadPoolMoMBean extends J2EEManagedObjectMBean, StatisticsProvider, StateManageable {
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "ThreadPool_WEBC";
	/**
	 * Types of the parent objects this MBean is registered under, in the order they appear here.
	 */
	String[] parentKeyMap = new String[]{"WebEngine", "J2EEServer"};

	/**
	 * Same result as getThreadState(ThreadStateInfo.GET_ALL_INFO) would give; the entries'
	 * toString output depends on the mode they carry.
	 */
	Vector<ThreadStateInfo> getThreadState_ALL_INFO();

    /**
     * Gets Thread state information for the specified type.
     * 
     * @param infoType a constant indicating information type
     */
	Vector<ThreadStateInfo> getThreadState(int infoType);

	/**
     * Sets the minimum number of ThreadPool Threads.
     * 
     * @param min minimum ThreadPool size
     */
	void setmin(int min);

    /**
     * Gets the minimum number of ThreadPool Threads.
     * 
     * @see #setmin(int)
     */
	int getmin();

    /**
     * Sets the maximum number of ThreadPool Threads.
     * 
     * @param max maximum ThreadPool size
     */
	void setmax(int max);

    /**
     * Gets the maximum number of ThreadPool Threads.
     * 
     * @see #setmax(int)
     */
	int getmax();

	/**
     * Sets the maximum number of ThreadPool Threads that are added at a time.
     * 
     * @param step number of Threads that are added at a time
     */
	void setstep(int step);

    /**
     * Gets the maximum number of ThreadPool Threads that are added at a time.
     * 
     * @see #setstep(int)
     */
	int getstep();

    /**
     * Gets the maximum size of the queue that holds the requests.
     */
	@Description(value="각 요청정보를 담고 있는 queue의 max-size")
	int getmaxQueue();

	/**
     * Sets the maximum amount of time a Thread may stay idle.
     * After this time, the Thread is removed from the pool.
     * 
     * @param maxIdleTime max-idle-time value
     */
	@Description(value="작업 쓰레드 풀에서 제거되기 전에 idle 상태로 머물러 있는 작업 쓰레드의 최대 대기 시간")
	void setmaxIdleTime(@Description(value="max-idle-time 값") long maxIdleTime);
	/**
     * Gets the maximum amount of time a Thread may stay idle.
     * After this time, the Thread is removed from the pool.
     * 
     * @see #setmaxIdleTime(long)
     */
	@Description(value="작업 쓰레드 풀에서 제거되기 전에 idle 상태로 머물러 있는 작업 쓰레드의 최대 대기 시간")
	long getmaxIdleTime();

	/**
     * Sets the maximum size of the queue that holds requests before ThreadPool Threads are created.
     * 
     * @param wqmax maximum size of wait queue
     */
	void setmaxWaitQueue(int wqmax);
	/**
     * Gets the maximum size of the queue that holds requests before ThreadPool Threads are created.
     * 
     * @see #setmaxWaitQueue(int)
     */
	@Description(value="작업 쓰레드가 생성되기 전의 요청정보를 담는 queue의 최대 크기(size)")
	int getmaxWaitQueue();
	
	/**
     * Sets the maximum duration for which a thread is allowed to be active.
     * 
     * @param time maximum duration for which a thread is allowed to be active
     */
	@Description(value="각 작업 쓰레드의 최대 실행시간")
	void setMaxThreadActiveTime(@Description(value="작업 쓰레드의 최대 실행시간") String time);
	
	/**
     * Sets the ratio of running threads to all worker threads.
     * 
     * @param time ratio of running threads
     */
	@Description(value="총 작업 쓰레드 중, 실행되고 있는 쓰레드의 비율")
	void setNotifyThreshold(@Description(value="총 작업 쓰레드 중, 실행되고 있는 쓰레드의 비율") String time);
	/**
     * Sets the ratio of running threads to all worker threads at which the web container is restarted.
     * 
     * @param time ratio of running threads
     */
	@Description(value="총 작업 쓰레드 중, 웹 컨테이너가 재 실행되기 전까지 실행되고 있는 쓰레드의 비율")
	void setRestartThreshold(@Description(value="총 작업 쓰레드 중, 실행되고 있는 쓰레드의 비율") String time);
	/**
     * Gets the maximum duration for which a thread is allowed to be active.
     * 
     * @see #setMaxThreadActiveTime(String)
     */
	@Description(value="각 작업 쓰레드의 최대 실행시간")
	String getMaxThreadActiveTime();
	
	/**
     * Gets the ratio of running threads to all worker threads.
     * 
     * @see #setNotifyThreshold(String)
     */
	@Description(value="총 작업 쓰레드 중, 실행되고 있는 쓰레드의 비율")
	String getNotifyThreshold();
	/**
     * Gets the ratio of running threads to all worker threads at which the web container is restarted.
     * 
     * @see #setRestartThreshold(String)
     */
	@Description(value="총 작업 쓰레드 중, 웹 컨테이너가 재 실행되기 전까지 실행되고 있는 쓰레드의 비율")
	String getRestartThreshold();

	/**
     * Sets whether to generate an interrupt for a thread when it has executed for too long.
     * 
     * @param value tells whether to generate an interrupt for a thread when it has been executed for a too long time
     */
	@Description(value="행시간이 종료된 작업 쓰레드의 interrupt 발생 유무")
	void setInterruptThread(@Description(value="해당 쓰레드의 interrupt 여부") String value);
	/**
     * Gets the current setting whether an interrupt is generated for a thread when it has completed the execution time.
     * 
     * @see #setInterruptThread(String)
     */
	@Description(value="행시간이 종료된 작업 쓰레드의 interrupt 발생 유무")
	String getInterruptThread();

    /**
     * Sets whether to send an email notification when a thread exceeds its maximum active time.
     * 
     * @param value that indicates whether to do notification
     */
	@Description(value="실행시간이 종료된 작업 쓰레드 정보의 이메일 통보 유무")
	void setActiveTimeoutNotification(@Description(value="이메일 통보 유무") String value);
	
	/**
	 * Returns the value set through setActiveTimeoutNotification(String).
	 */
	String getActiveTimeoutNotification();
	
    /**
     * Clears this object's statistics.
     */
	void clearStats();
	
    /**
     * Makes the ThreadPool to interrupt the specified thread.
     * 
     * @param threadId the ID of the thread to be interrupted
     */
	boolean interruptThread(long threadId);
	
    /**
     * Makes the ThreadPool to interrupt all the Threads. 
     */
	void interruptAllThreads();
	
    /**
     * Returns the current stack trace of the specified Thread in string.
     * 
     * @param threadId an ID of a Thread
     * @return this Thread's current stack trace string 
     */
	String getThreadStackTrace(long threadId);
	
    /**
     * Returns a map containing thread IDs and stack trace pairs.
     * 
     * @return map with thread IDs as the keys and stack trace strings as the values
     */
	Map<Long, String> getStackTraceOfAllThreads();
}
