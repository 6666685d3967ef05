/*
 * Watches EJB request threads: each request takes a Ticket by calling getTicket and hands it back
 * by calling returnTicket on the same thread, and a daemon loop in run periodically moves tickets
 * older than maxIdleTime from workinglist to blockedlist. When a ticket is moved, the stack of
 * resources it recorded is released forcibly. When the number of blocked tickets reaches
 * maxBlockedThread, restart logs the event and emails a notification. A separate registry of
 * EJBThread objects, keyed by thread id and grouped by container, is used to report on those
 * threads, dump their stacks and interrupt them. With maxBlockedThread set to -1, all ticket
 * tracking and the monitor loop are switched off.
 */
package jeus.ejb.ejbserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.ejb.EJBException;
import javax.xml.bind.JAXBException;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;
import jeus.server.InvocationStack;
import jeus.server.ResourceLeakManager;
import jeus.util.CopyOnWriteMap;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.logging.SmtpHandler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.message.JeusMessage_EJB8;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SmtpSenderType;

public class ActiveManager extends Thread {
	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.ejb.ejbserver.activeManager");

	/**
	 * Number of tickets created up front; the pool never holds more than MaxCap.
	 */
	private static final int InitCap = 200;
	private static final int MaxCap = 1000;
	private long CheckInterval;

	private final Ticket[] freelist = new Ticket[MaxCap];
	/**
	 * freelist is used as a stack, with pooled tickets in slots 0 to available-1; it is also the
	 * lock for workinglist and blockedlist changes.
	 */
	private int available;

	/**
	 * Both tables map a Ticket to the InvocationStack of the thread holding it; a ticket sits in
	 * at most one of them at a time.
	 */
	private Hashtable workinglist = new Hashtable(MaxCap);
	private Hashtable blockedlist = new Hashtable(MaxCap);
	/**
	 * Holds the ticket taken by getTicket on this thread so that returnTicket can find it.
	 */
	private ThreadLocal ticket = new ThreadLocal();

	private long currentTime;
	/**
	 * Written by checkBlockThread and read by the monitor loop and the getters, which run on
	 * different threads.
	 */
	private volatile int numBlockedThread = 0;
	private int maxBlockedThread;
	private long maxIdleTime;

	private boolean running = true;
	private final Object sync = new Object();

	/**
	 * Keyed by Thread.getId(); containerThreadsMap groups the same objects by container hash, and
	 * each set in it is locked on itself.
	 */
	private final ConcurrentHashMap<Long, EJBThread> ejbThreadMap = new ConcurrentHashMap<Long, EJBThread>();
	private final CopyOnWriteMap<Integer, Collection<EJBThread>> containerThreadsMap = new CopyOnWriteMap<Integer, Collection<EJBThread>>();

	/**
	 * Returns null when no default engine exists.
	 */
	public static ActiveManager currentActiveManager() {
		EJBEngine engine = EJBEngine.getDefaultEngine();
		if (engine != null)
			return engine.getActiveManager();
		return null;
	}

	/**
	 * @param maxBlockedThread
	 *            the maximum number of the blocked threads that triggers the
	 *            server restart Note: Do not restart if it is -1.
	 * @param maxIdleTime
	 *            the wait time to change the thread state to blocked
	 * @param checkInterval
	 *            the check interval to check the blocked threads, if it is -1.
	 *            the default value is 5min.
	 * @param smtpDesc
	 *            the smtp descriptor for sending email to the manager in case
	 *            if server is down
	 */
	public ActiveManager(int maxBlockedThread, long maxIdleTime,
			long checkInterval, SmtpSenderType smtpDesc) throws Exception {
		super("jeus.ejb.ejbserver.ActiveManager");

		this.maxBlockedThread = maxBlockedThread;

		// The default value is 5min.
		if (checkInterval <= 0) {
			checkInterval = 300000L;
		}

		// The check interval is capped at half of maxIdleTime; for example, maxIdleTime 60000
		// gives 30000, so the default of 300000 becomes 30000.
		long checkThreadhold = (long) (maxIdleTime * 0.5);

		if (checkInterval > checkThreadhold) {
			checkInterval = checkThreadhold;
		}

		this.CheckInterval = checkInterval;

		// CheckInterval is already set here, but a disabled manager creates no tickets and is not
		// made a daemon.
		if (maxBlockedThread == -1)
			return;

		this.maxIdleTime = maxIdleTime;

		available = InitCap;
		for (int i = 0; i < InitCap; i++) {
			freelist[i] = new Ticket();
		}

		// Sends log records from this logger by email, which restart relies on for its
		// notification.
		if (smtpDesc != null) {
			SmtpHandler handler = new SmtpHandler();
			SmtpHandlerType smtpHandler = convertSmtpHandlerType(smtpDesc);
			JeusLoggerConfiguration.setSmtpHandler(smtpHandler, handler,
					new SimpleFormatter(), null);
			logger.setSmtpHandler(handler);
			if (logger.isLoggable(JeusMessage_EJB8._5052_LEVEL))
				logger.log(JeusMessage_EJB8._5052_LEVEL,
						JeusMessage_EJB8._5052);
		}

		// A daemon thread does not keep the JVM alive.
		setDaemon(true);
	}

	public void addEJBThread(EJBThread ejbThread) {
		ejbThreadMap.put(ejbThread.getThreadId(), ejbThread);
		int containerHashCode = ejbThread.getContainerHashCode();
		Collection<EJBThread> threadCollection = containerThreadsMap
				.get(containerHashCode);
		// putIfAbsent settles a race between two threads creating the set for the same container:
		// the thread that loses adopts the winner's set.
		if (threadCollection == null) {
			threadCollection = new HashSet<EJBThread>();
			Collection<EJBThread> collection = containerThreadsMap
					.putIfAbsent(containerHashCode, threadCollection);
			if (collection != null)
				threadCollection = collection;
		}

		synchronized (threadCollection) {
			threadCollection.add(ejbThread);
		}
	}

	public void removeEJBThread(long threadId) {
		EJBThread ejbThread = ejbThreadMap.remove(threadId);
		if (ejbThread == null)
			return;
		int containerHashCode = ejbThread.getContainerHashCode();
		Collection<EJBThread> threadCollection = containerThreadsMap
				.get(containerHashCode);
		if (threadCollection != null)
			synchronized (threadCollection) {
				threadCollection.remove(ejbThread);
			}

		// Thread.interrupted also clears the flag, so an interrupt delivered during the call shows
		// up once as an EJBException, and only after the thread has been unregistered.
		if (Thread.interrupted())
			throw new EJBException(
					"The current thread has been interrupted.");
	}

	/**
	 * @param threadId
	 * @return thread info
	 */
	public EJBThreadInfo getRMIThreadInfo(long threadId) {
		EJBThread ejbThread = ejbThreadMap.get(threadId);
		if (ejbThread == null)
			return null;
		return ejbThread.getThreadInfo();
	}

	/**
	 * @return array list of thread infos
	 */
	public ArrayList<EJBThreadInfo> getAllRMIThreadInfos() {
		Collection<EJBThread> ejbThreads = ejbThreadMap.values();
		ArrayList<EJBThreadInfo> infos = new ArrayList<EJBThreadInfo>();
		for (EJBThread ejbThread : ejbThreads)
			infos.add(ejbThread.getThreadInfo());
		return infos;
	}

	/**
	 * @return thread's stack trace string
	 */
	public String getThreadStackTrace(long threadId) {
		EJBThread ejbThread = ejbThreadMap.get(threadId);
		if (ejbThread != null)
			return ejbThread.getStackTrace();
		else
			return null;
	}

	public boolean interruptThread(long threadId) {
		EJBThread ejbThread = ejbThreadMap.get(threadId);
		if (ejbThread != null) {
			ejbThread.interrupt();
			return true;
		} else {
			return false;
		}
	}

	public void interruptThread() {
		// interrupt all threads
		Collection<EJBThread> ejbThreads = ejbThreadMap.values();
		for (EJBThread ejbThread : ejbThreads) {
			if (ejbThread != null)
				ejbThread.interrupt();
		}
	}

	/**
	 * Interrupts all threads registered for the given container.
	 * 
	 * @param container
	 */
	public void interruptThread(BeanContainer container) {
		// The lookup uses the identity hash, so it finds only EJBThreads that were built with
		// System.identityHashCode of this container.
		int containerHashCode = System.identityHashCode(container);
		Collection<EJBThread> ejbThreads = containerThreadsMap
				.get(containerHashCode);
		if (ejbThreads != null) {
			// This iteration takes the set's lock, like addEJBThread and
			// removeEJBThread.
			synchronized (ejbThreads) {
				for (EJBThread ejbThread : ejbThreads) {
					ejbThread.interrupt();
				}
			}
		}
	}

	/**
	 * @param threadId
	 */
	public void setThreadStateToActive(long threadId) {
		EJBThread ejbThread = ejbThreadMap.get(threadId);
		if (ejbThread != null)
			ejbThread.setThreadStateToActive();
	}

	private SmtpHandlerType convertSmtpHandlerType(SmtpSenderType smtpDesc)
			throws JAXBException {
		SmtpHandlerType smtpHandler = new ObjectFactory()
				.createSmtpHandlerType();
		smtpHandler.setBccAddress(smtpDesc.getBccAddress());
		smtpHandler.setCcAddress(smtpDesc.getCcAddress());
		smtpHandler.setFromAddress(smtpDesc.getFromAddress());
		// The handler level is FINEST so the handler lets every record through and the logger's
		// own level does the filtering.
		smtpHandler.setLevel(LoggingLevelType.valueOf(Level.FINEST.getName()));
		smtpHandler.setName("smtp sender");
		smtpHandler.setSmtpHostAddress(smtpDesc.getSmtpHostAddress());
		smtpHandler.setToAddress(smtpDesc.getToAddress());
		smtpHandler.setSenderId(smtpDesc.getSenderId());
		smtpHandler.setSenderPassword(smtpDesc.getSenderPassword());
		smtpHandler.setProperty(smtpDesc.getProperty());
		return smtpHandler;
	}

	/**
	 * Pops a pooled ticket, or allocates a new one when the pool is empty, stamps it with the
	 * current time, and records the caller's invocation stack under it.
	 */
	public void getTicket() {
		if (maxBlockedThread == -1)
			return;

		InvocationStack myStack = ResourceLeakManager.getCurrentStack();
		Ticket tk;

		synchronized (freelist) {
			if (available == 0) {
				tk = new Ticket();
			} else {
				tk = freelist[available - 1];
				available--;
			}

			tk.time = System.currentTimeMillis();
			workinglist.put(tk, myStack);
		}

		ticket.set(tk);

		return;
	}

	public void returnTicket() {
		if (maxBlockedThread == -1)
			return;

		Object doneObject;
		// if it's been used
		Ticket tk = (Ticket) ticket.get();
		if (tk != null) {
			synchronized (freelist) {
				doneObject = workinglist.remove(tk);
				blockedlist.remove(tk);

				// A ticket that checkBlockThread already moved to blockedlist has had its pool
				// slot refilled with a fresh Ticket, so only tickets still in workinglist go back
				// to the pool, up to MaxCap.
				if (doneObject != null && available < MaxCap) {
					freelist[available] = tk;
					available++;
				}
			}
		}
	}

	public void close() {
		if (maxBlockedThread == -1)
			return;

		synchronized (sync) {
			running = false;
			sync.notify();
		}
	}

	// ActiveManager main routine
	@Override
	public void run() {
		if (maxBlockedThread == -1) {
			return;
		}
		while (true) {
			try {
				// running is checked before and after the wait, so a close during the wait ends
				// the loop without one more scan.
				synchronized (sync) {
					if (!running) {
						return;
					}

					sync.wait(CheckInterval);

					if (!running) {
						return;
					}
				}

				checkBlockThread();

				// The count is recomputed at every interval, so restart repeats on each pass for
				// as long as enough tickets stay blocked.
				if (numBlockedThread >= maxBlockedThread) {
					restart();
				}

			} catch (Throwable t) {
				// Catching Throwable keeps the monitor loop alive after any failure.
				if (logger.isLoggable(JeusMessage_EJB7._4901_LEVEL))
					logger.logp(JeusMessage_EJB7._4901_LEVEL,
							"ActiveManager", "run",
							JeusMessage_EJB7._4901, t);
			}
		}
	}

	private void checkBlockThread() {
		Ticket tk;
		currentTime = System.currentTimeMillis();

		long elapsedTime;
		InvocationStack thisStack;
		// The enumeration walks a Hashtable without holding the freelist lock; each key found is
		// checked again under the lock.
		Enumeration e = workinglist.keys();
		while (e.hasMoreElements()) {
			tk = (Ticket) e.nextElement();
			elapsedTime = (currentTime - tk.time);

			// For example, with maxIdleTime 60000, a ticket stamped at 10000 and a current time of
			// 75000 gives an elapsed time of 65000, so the ticket is moved.
			if (elapsedTime > maxIdleTime) {
				synchronized (freelist) {
					thisStack = (InvocationStack) workinglist.remove(tk);
					// The owner may have returned the ticket between the enumeration and taking
					// the lock; remove then gives null and the ticket is skipped.
					if (thisStack == null)
						continue;
					if (thisStack != null)
						blockedlist.put(tk, thisStack);
					// The blocked thread keeps its ticket, so a fresh Ticket takes its place in
					// the pool.
					if (available < MaxCap) {
						freelist[available] = new Ticket();
						available++;
					}
				}
				// routine to prevent the response to the waiting
				// abnormal-transaction
				thisStack.releaseAllResourcesForcibly();
			}
		}
		// The count includes tickets blocked in earlier scans that have not yet been returned.
		numBlockedThread = blockedlist.size();
	}

	/**
	 * Does not stop the server: it logs the blocked count and, when the mail level is enabled,
	 * sends the same details by email.
	 */
	private void restart() throws EJBServerException {
		String engineName = EJBEngine.getDefaultEngine().getName();
		int index_ = engineName.indexOf("_");
		String serverName;
		// The server name is the part before the first underscore; "server1_engine" gives
		// "server1", and a name that starts with "_" or has none is used whole.
		if (index_ > 0) {
			serverName = engineName.substring(0, engineName.indexOf("_"));
		} else {
			serverName = engineName;
		}

		try {
			if (logger.isLoggable(JeusMessage_EJB7._4902_LEVEL))
				logger.log(JeusMessage_EJB7._4902_LEVEL,
						JeusMessage_EJB7._4902, numBlockedThread, serverName);
			if (logger.isLoggable(JeusMessage_EJB11._7084_LEVEL)) {
				String mailSubject = JeusMessageBundles.getMessage(
						JeusMessage_EJB7._4902, numBlockedThread, serverName);
				String msg = JeusMessageBundles.getMessage(
						JeusMessage_EJB11._7084, engineName, numBlockedThread,
						serverName);
				logger.sendEmailNotification(JeusMessage_EJB11._7084_LEVEL,
						mailSubject, msg);
			}
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_EJB7._4903_LEVEL))
				logger.logp(JeusMessage_EJB7._4903_LEVEL,
						"ActiveManager", "restart",
						JeusMessage_EJB7._4903, e);
		}
	}

	public int getMaxBlockedThread() {
		return maxBlockedThread;
	}

	public float getBlockedThreadRatio() {
		checkBlockThread();
		// Both getters rescan first; for example, 3 blocked tickets with a limit of 10 gives 0.3.
		return (float) numBlockedThread / (float) maxBlockedThread;
	}

	public int getNumBlockedThread() {
		checkBlockThread();
		return numBlockedThread;
	}

	/**
	 * Object for saving the thread information
	 * 
	 * @see ActiveManager#getTicket()
	 */
	public static class Ticket {
		/**
		 * Time in milliseconds when getTicket issued this ticket; the object's identity is its key
		 * in workinglist and blockedlist.
		 */
		public long time;
	}
}
