package jeus.ejb.timer;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

import jeus.ejb.BeanContainer;
import jeus.ejb.BeanContext;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB2;
import jeus.util.message.JeusMessage_EJB7;

/**
 * A wrapper class for the TimerService API. The role of this class is to add the start date and timerServiceConfig
 * information, in addition to any information specified in the original API call to the timer info.
 * It then calls on the EJBTimerExecutor to create the timer.
 */
public class TimerServiceImpl implements TimerService {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer.service");

	/**
	 * The executor is looked up once, when this service is built, and every timer created through
	 * this service goes to that executor.
	 */
	private EJBTimerExecutor timerExecutor = EJBTimerExecutor.currentTimerExecutor();
	private final BeanContext ejbContext;
	private final BeanContainer beanContainer;
	private final String moduleName;
	private final String beanName;

	/**
	 * Creates the timer service for the bean owning the given context.
	 */
	public TimerServiceImpl(BeanContext ejbContext) {
		this.ejbContext = ejbContext;
		this.beanContainer = ejbContext.getContainer();
		this.moduleName = beanContainer.getModuleId();
		this.beanName = beanContainer.getBeanName();
	}

	/**
	 * Creates a single action persistent timer with the specified duration and with the specified
	 * timer info.
	 *
	 * @param duration the elapsed time in milliseconds after which the timer should expire.
	 * @param info a Serializable object containing info that will be delivered to the expiration
	 * callback.
	 *
	 * @return A Timer object.
	 */
	@Override
	public Timer createTimer(long duration, java.io.Serializable info) throws IllegalArgumentException,
			IllegalStateException, javax.ejb.EJBException {
		// A default TimerConfig is persistent, so this overload always asks for a persistent timer
		// carrying the given info.
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);
		return createSingleActionTimer(duration, timerConfig);
	}

	/**
	 * Creates a single action timer with the specified duration and with the specified
	 * timer info, information on timer information persistence.
	 *
	 * @param duration the elapsed time in milliseconds after which the timer should expire.
	 * @param timerConfig a TimerConfig object containing the immutable (once set) timer configuration.
	 *
	 * @return A Timer object.
	 */
	@Override
	public Timer createSingleActionTimer(long duration, TimerConfig timerConfig) throws IllegalArgumentException,
			IllegalStateException, javax.ejb.EJBException {
		// The operation check runs before any argument check, so a call made where timer
		// operations are not allowed fails on that check even when the arguments are also bad.
		ejbContext.checkOperationsAllowed(BeanContext.OP_Timer_ALL);
		// Zero is accepted and means "expire as soon as possible"; only negative durations are
		// rejected.
		checkIfRightDuration(duration);
		checkIfTimedObject();
		// For entity beans the config must be persistent; other bean types accept either kind.
		checkIfEntityBean(timerConfig);
		
		// create a new interval duration interpreter that will be used by the timer source
		long nextExpirationTime = System.currentTimeMillis() + duration;
		Date initialExpirationTime = new Date(nextExpirationTime);
		// The config is copied, so calls the caller makes later on its own TimerConfig do not
		// change this timer.
		TimerInformation timerInfo = new TimerInformation(
				beanContainer.getTimeoutMethod(),
				cloneTimerConfig(timerConfig),
				new IntervalDurationInterpretor(0), // specify 0 duration
				initialExpirationTime, getEntityPrimaryKey());
		
		TimerImpl timerImpl = null;
		// Any failure from the executor is logged and surfaces as an EJBException; an EJBException
		// is rethrown as is rather than being wrapped a second time.
		try {
			// create timer
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_EJB2._2404_LEVEL)) {
				logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);
			}
			if (e instanceof javax.ejb.EJBException) {
				throw (javax.ejb.EJBException) e;
			} 					
			throw new javax.ejb.EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		// The persistence label comes from the caller's config, which holds the same value as the
		// copy given to the timer.
		if (logger.isLoggable(JeusMessage_EJB2._2406_LEVEL)) {
			logger.log(JeusMessage_EJB2._2406_LEVEL, JeusMessage_EJB2._2406, new Object[] { moduleName, beanName,
					getPersistenceParam(timerConfig), String.valueOf(duration), timerImpl} );
		}
		return timerImpl;
	}

	/**
	 * ScheduleExpression is mutable, so every field is copied so that later changes by the caller
	 * cannot alter a scheduled timer. The argument must be non-null; checkIfRightSchedule runs
	 * before this is called.
	 */
	private ScheduleExpression cloneScheduleExpression (ScheduleExpression scheduleEx) {
		ScheduleExpression anotherScheduleEx = new ScheduleExpression();
		anotherScheduleEx.second(scheduleEx.getSecond());
		anotherScheduleEx.minute(scheduleEx.getMinute());
		anotherScheduleEx.hour(scheduleEx.getHour());
		anotherScheduleEx.dayOfWeek(scheduleEx.getDayOfWeek());
		anotherScheduleEx.month(scheduleEx.getMonth());
		anotherScheduleEx.dayOfMonth(scheduleEx.getDayOfMonth());
		anotherScheduleEx.year(scheduleEx.getYear());
		anotherScheduleEx.timezone(scheduleEx.getTimezone());
		anotherScheduleEx.start(scheduleEx.getStart());
		anotherScheduleEx.end(scheduleEx.getEnd());
		return anotherScheduleEx;
	}

	/**
	 * Only the info and the persistence flag are carried over. A null config stays null.
	 */
	private TimerConfig cloneTimerConfig (TimerConfig timerConfig) {
		if (timerConfig != null) {
			timerConfig = new TimerConfig(timerConfig.getInfo(), timerConfig.isPersistent());
		}
		return timerConfig;
	}

	/**
	 * Creates an interval persistent timer with the specified initialDuration, intervalDuration
	 * and with the specified timer info.
	 *
	 * @param initialDuration the elapsed time in milliseconds that must precede the first
	 * timeout delivered by this timer.
	 * @param intervalDuration indicates the number of milliseconds that are to elapse between
	 * timeouts for this timer.
	 * @param info a java.io.Serializable object containing info that will be delivered to the expiration
	 * callback.
	 *
	 * @return A timer Object.
	 */
	@Override
	public Timer createTimer(long initialDuration, long intervalDuration, java.io.Serializable info)
			throws IllegalArgumentException, IllegalStateException, javax.ejb.EJBException {
		// A default TimerConfig is persistent, so this overload always asks for a persistent
		// timer.
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);
		return createIntervalTimer(initialDuration, intervalDuration, timerConfig);
	}

	/**
	 * Creates an interval timer with the specified initialDuration, intervalDuration, the specified
	 * timer info, and information on timer persistence.
	 *
	 * @param initialDuration the elapsed time in milliseconds that must precede the first
	 * timeout delivered by this timer.
	 * @param intervalDuration indicates the number of milliseconds that are to elapse between
	 * timeouts for this timer.
	 * @param timerConfig a TimerConfig object, containing the immutable (once set) timer configuration.
	 *
	 * @return A timer Object.
	 */
	@Override
	public Timer createIntervalTimer(long initialDuration, long intervalDuration,
			TimerConfig timerConfig) throws IllegalArgumentException,
			IllegalStateException, javax.ejb.EJBException {
		ejbContext.checkOperationsAllowed(BeanContext.OP_Timer_ALL);
		checkIfRightDuration(initialDuration);
		// Both durations may be zero. An interval of 0 builds the same interpreter that the
		// single-action timers use.
		checkIfRightDuration(intervalDuration);
		checkIfTimedObject();
		checkIfEntityBean(timerConfig);
		
		// first expiration is the initial duration from now, then every interval duration
		long nextExpirationTime = System.currentTimeMillis() + initialDuration;
		Date initialExpirationTime = new Date(nextExpirationTime);
		TimerInformation timerInfo = new TimerInformation(
				beanContainer.getTimeoutMethod(),
				cloneTimerConfig(timerConfig),
				new IntervalDurationInterpretor(intervalDuration),
				initialExpirationTime, getEntityPrimaryKey());
		
		TimerImpl timerImpl = null;
		try {
			// create timer
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_EJB2._2404_LEVEL)) {
				logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);
			}
			if (e instanceof javax.ejb.EJBException) {
				throw (javax.ejb.EJBException) e;
			}
			throw new javax.ejb.EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		if (logger.isLoggable(JeusMessage_EJB2._2407_LEVEL)) {
			logger.log(JeusMessage_EJB2._2407_LEVEL, JeusMessage_EJB2._2407, new Object[] { moduleName, beanName,
					getPersistenceParam(timerConfig), String.valueOf(initialDuration),
					String.valueOf(intervalDuration), timerImpl} );
		}

		return timerImpl;
	}

	/**
     * Creates a non-calendar single action persistent timer with the specified expiration and with
	 * the specified timer info.
	 *
     * @param expiration an instant in time at which the timer should
     * first expire. If this has past when the timer is created, the
     * create call will succeed and the timer will be considered an
     * existing timer and eventually expire.
	 * @param info a java.io.Serializable object containing info that will be delivered to the expiration
	 * callback.
	 *
	 * @return A timer object.
	 */
	@Override
	public Timer createTimer(java.util.Date expiration, java.io.Serializable info) throws IllegalArgumentException,
			IllegalStateException, javax.ejb.EJBException {
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);
		return createSingleActionTimer(expiration, timerConfig);
	}

	/**
     * Creates a non-calendar single action timer with the specified
     * expiration and with the specified timer configuration.
     *
     * @param expiration an instant in time at which the timer should
     * first expire. If this has past when the timer is created, the
     * create call will succeed and the timer will be considered an
     * existing timer and eventually expire.
     * @param timerConfig a TimerConfig object containing the immutable (once set) timer configuration.
     *
     * @return A timer object.
     */
	@Override
	public Timer createSingleActionTimer(java.util.Date expiration, TimerConfig timerConfig)
			throws IllegalArgumentException, IllegalStateException, javax.ejb.EJBException {
		ejbContext.checkOperationsAllowed(BeanContext.OP_Timer_ALL);
		// A date in the past is accepted and the timer still expires; only null and dates before
		// the epoch are rejected.
		checkIfRightExpiration(expiration);
		checkIfTimedObject();
		checkIfEntityBean(timerConfig);
		
		TimerInformation timerInfo = new TimerInformation(
				beanContainer.getTimeoutMethod(),
				cloneTimerConfig(timerConfig), new IntervalDurationInterpretor(0), expiration,
				getEntityPrimaryKey());

		TimerImpl timerImpl = null;
		try {
			// create timer
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_EJB2._2404_LEVEL)) {
				logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);
			}
			if (e instanceof javax.ejb.EJBException) {
				throw (javax.ejb.EJBException) e;
			}
			throw new javax.ejb.EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		if (logger.isLoggable(JeusMessage_EJB2._2409_LEVEL)) {
			logger.log(JeusMessage_EJB2._2409_LEVEL, JeusMessage_EJB2._2409, new Object[] { moduleName, beanName,
					getPersistenceParam(timerConfig), expiration, timerImpl} );
		}

		return timerImpl;
	}

	/**
     * Creates a non-calendar interval persistent timer with the specified
     * initialExpiration, intervalDuration and with the specified timer info.
     *
	 * @param initialExpiration an instant in time at which the timer should
     * first expire. If this has past when the timer is created, the
     * create call will succeed and the timer will be considered an
     * existing timer and eventually expire.
	 * @param intervalDuration indicates the number of milliseconds that are to elapse between
	 * timeouts for this timer.
	 * @param info a java.io.Serializable object containing info that will be delivered to the expiration
	 * callback.
	 *
	 * @return A timer object.
	 */
	@Override
	public Timer createTimer(java.util.Date initialExpiration,
			long intervalDuration, java.io.Serializable info) throws IllegalArgumentException,
			IllegalStateException, javax.ejb.EJBException {
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);
		return createIntervalTimer(initialExpiration, intervalDuration, timerConfig);
	}

	/**
     * Creates a non-calendar interval timer with the specified
     * initialExpiration, intervalDuration and with the specified timer configuration.
     *
	 * @param initialExpiration an instant in time at which the timer should
     * first expire. If this has past when the timer is created, the
     * create call will succeed and the timer will be considered an
     * existing timer and eventually expire.
	 * @param intervalDuration indicates the number of milliseconds that are to elapse between
	 * timeouts for this timer.
     * @param timerConfig a TimerConfig object containing the immutable (once set) timer configuration.
     *
     * @return A timer object.
     */
	@Override
	public Timer createIntervalTimer(java.util.Date initialExpiration,
			long intervalDuration, TimerConfig timerConfig) throws IllegalArgumentException,
			IllegalStateException, javax.ejb.EJBException {
		ejbContext.checkOperationsAllowed(BeanContext.OP_Timer_ALL);
		checkIfRightExpiration(initialExpiration);
		checkIfRightDuration(intervalDuration);
		checkIfTimedObject();
		checkIfEntityBean(timerConfig);
		
		TimerInformation timerInfo = new TimerInformation(
				beanContainer.getTimeoutMethod(),
				cloneTimerConfig(timerConfig),
				new IntervalDurationInterpretor(intervalDuration),
				initialExpiration, getEntityPrimaryKey());

		TimerImpl timerImpl = null;
		try {
			// create timer
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_EJB2._2404_LEVEL)) {
				logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);
			}
			if (e instanceof javax.ejb.EJBException) {
				throw (javax.ejb.EJBException) e;
			}
			throw new javax.ejb.EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		if (logger.isLoggable(JeusMessage_EJB2._2410_LEVEL)) {
			logger.log(JeusMessage_EJB2._2410_LEVEL, JeusMessage_EJB2._2410, new Object[] { moduleName, beanName,
					getPersistenceParam(timerConfig), initialExpiration, 
					String.valueOf(intervalDuration), timerImpl} );
		}

		return timerImpl;
	}

	/**
     * Creates a calendar persistent timer, whose expiration
     * expression is configured by the schedule expression.
     *
     * @param schedule a schedule expression indicating when
     * timeouts should occur.
     *
     * @return A timer object.
     */
    @Override
    public Timer createCalendarTimer(ScheduleExpression schedule)
            throws IllegalArgumentException, IllegalStateException, javax.ejb.EJBException {
		// A default TimerConfig makes this a persistent calendar timer.
		return createCalendarTimer(schedule, new TimerConfig());
    }

    /**
     * Creates a calendar timer with the specified schedule
     * and with the specified timer configuration.
     *
     * @param schedule a schedule expression indicating when
     * timeouts should occur.
	 * @param timerConfig a TimerConfig object containing the immutable (once set) timer configuration.
     *
     * @return A timer object.
     */
    @Override
    public Timer createCalendarTimer(ScheduleExpression schedule, TimerConfig timerConfig)
            throws IllegalArgumentException, IllegalStateException, javax.ejb.EJBException {
		ejbContext.checkOperationsAllowed(BeanContext.OP_Timer_ALL);
		checkIfRightSchedule(schedule);
		checkIfTimedObject();
		// Passing null makes the entity bean check always fail for entity beans, so an entity bean
		// can never get a calendar timer.
		checkIfEntityBean(null);
		
		// create a new calendar interpreter that will be used by the timer source
		ScheduleExpressionInterpretor interpretor =
				new ScheduleExpressionInterpretor(cloneScheduleExpression(schedule));
		
		// create a TimerInformation object that encapsulates all the timer info
		TimerInformation timerInfo = new TimerInformation(
				beanContainer.getTimeoutMethod(), cloneTimerConfig(timerConfig),
				interpretor, null);
		
		TimerImpl timerImpl = null;
		try {
			// create timer
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		} catch (Exception e) {
			// Calendar creation failures use their own message and include the schedule in the
			// log.
			if (logger.isLoggable(JeusMessage_EJB2._2405_LEVEL)) {
				logger.log(JeusMessage_EJB2._2405_LEVEL, JeusMessage_EJB2._2405, schedule, e);
			}
			if (e instanceof javax.ejb.EJBException) {
				throw (javax.ejb.EJBException) e;
			}
			throw new javax.ejb.EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2405), e);
		}

		if (logger.isLoggable(JeusMessage_EJB2._2408_LEVEL)) {
			logger.log(JeusMessage_EJB2._2408_LEVEL, JeusMessage_EJB2._2408, new Object[] { moduleName, beanName,
					getPersistenceParam(timerConfig), interpretor.getScheduleExpressionAsDebugString(), timerImpl} );
		}

		return timerImpl;
    }

	/**
	 * Returns the label used in creation log messages. A null config counts as persistent.
	 */
	private String getPersistenceParam(TimerConfig timerConfig) {
		String label;

		if (timerConfig == null) {
			label = "persistent";
		} else {
			if (!timerConfig.isPersistent()) {
				label = "non-persistent";
			} else {
				label = "persistent";
			}
		}
		return label;
	}

	/**
	 * Retrieves the timer(s) belonging to the bean. The timers
	 * returned can be persistent and non persistent.
	 *
	 * @return A collection of timer references.
	 */
	@Override
	public Collection<javax.ejb.Timer> getTimers() throws IllegalStateException, javax.ejb.EJBException {
		ejbContext.checkOperationsAllowed(BeanContext.OP_Timer_ALL);

		// The result is a new set, so changing it does not touch the container's timers. A timer
		// found in both lists is kept once, as decided by its equals.
		HashSet<Timer> allSet = new HashSet<Timer>();
		allSet.addAll(beanContainer.getAllPersistentTimers());
		allSet.addAll(beanContainer.getAllNonpersistentTimers());
		return allSet;
	}

	/**
	 * <p/>
	 * Retrieves all timers of all bean containers in the module.
	 * <p/>
	 */
	@Override
	public Collection<javax.ejb.Timer> getAllTimers() throws IllegalStateException, javax.ejb.EJBException {
		HashSet<Timer> allSet = new HashSet<Timer>();
		
		// The loop variable hides the field. Inside the loop beanContainer is each container of
		// the module, and this.beanContainer is the service's own container.
		for (BeanContainer beanContainer : this.beanContainer.getModuleDeployer().getAllContainers()) {
			allSet.addAll(beanContainer.getAllPersistentTimers());
			allSet.addAll(beanContainer.getAllNonpersistentTimers());
		}
		
		return allSet;
	}

	/**
	 * A bean without a timeout method is refused with an EJBException, not an
	 * IllegalStateException.
	 */
	private void checkIfTimedObject() {
		// check if bean has a TIMEOUT
		if (!beanContainer.isTimedObject()) {
			throw new javax.ejb.EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4794));
		}
	}

	private void checkIfRightSchedule(ScheduleExpression schedule) {
        if (schedule == null) {
            throw new IllegalArgumentException("Schedule cannot be null.");
        }
	}

	/**
	 * Also used for interval durations. Zero passes the check.
	 */
	private void checkIfRightDuration(long initialDuration) {
		if (initialDuration < 0) {
			throw new IllegalArgumentException("Negative duration : "
					+ initialDuration);
		}
	}

	private void checkIfRightExpiration(java.util.Date expiration) {
		// Dates at or after the epoch pass, including dates already in the past.
		if (expiration == null || expiration.getTime() < 0) {
			throw new IllegalArgumentException("Invalid expiration : "
					+ expiration);
		}
	}
	
	/**
	 * A null config stands for a calendar timer. Entity beans take only non-null, persistent
	 * configs.
	 */
	private void checkIfEntityBean(TimerConfig timerConfig) {
		if (beanContainer.getBeanInfo().isEntityBean()) {
			if (timerConfig == null) {
				throw new javax.ejb.EJBException("The entity bean does not support calendar timers.");
			}
			if (!timerConfig.isPersistent()) {
				throw new javax.ejb.EJBException("The entity bean does not support non-persistent timers.");
			}
		}
	}
	
	/**
	 * For entity beans the context must be an EntityContextImpl; the cast fails otherwise.
	 */
	private Object getEntityPrimaryKey() {
		if (!beanContainer.getBeanInfo().isEntityBean()) {
			return null;
		}
		
		return ((EntityContextImpl)ejbContext).getPrimaryKey();
	}
}
