/*
 * Applies a runtime change to a thread-pooling setting to one live ManagedThreadPoolImpl and
 * records each outcome, activated or pending, in a ConfigurationChange tree below the parent
 * change. A caller builds it with the parent change and the pool it governs, then calls update
 * once with the Modify. A shared (reserved) setting resizes the governed pool and gives the
 * difference to or takes it from the system pool's maximum. A dedicated setting is diffed field by
 * field and applied by updateDedicatedThreadPool. A switch between the system, reserved and
 * dedicated kinds is never applied live; it is logged and left pending.
 */
package jeus.server.config;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import jeus.descriptor.bind.ThreadPoolingDescriptorJaxbHelper;
import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ManagedThreadPoolImpl;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ActionOnStuckThreadType;
import jeus.xml.binding.jeusDD.DedicatedPoolType;
import jeus.xml.binding.jeusDD.StuckThreadHandlingType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;
import jeus.xml.binding.jeusDD.TmConfigType;

public class ThreadPoolingTypeObserver extends AbstractModifyObserver {
    /**
     * Change node of the enclosing configuration; its query is the prefix of this observer's
     * query, and update takes the "pooling" child change from it.
     */
    private ConfigurationChange parentChange;

    /**
     * Field names compared inside a dedicated pool; updateDedicatedThreadPool handles the changed
     * fields in the order of this array.
     */
    private static final String[] dedicatedQueries = QueryFactory.TP_SUBS;

    /**
     * Live pool that this observer resizes; the constructor's cast means the given pool must be a
     * ManagedThreadPoolImpl.
     */
    private ManagedThreadPoolImpl currentThreadPool;

    /**
     * Server-wide system pool; it is compared by identity with currentThreadPool to tell whether
     * the governed pool is the system pool itself, and its maximum is adjusted when reserved
     * threads change.
     */
    private ManagedThreadPoolImpl currentSystemThreadPool;

    public ThreadPoolingTypeObserver(ConfigurationChange parentChange, ManagedThreadPool threadPool) {
        this.parentChange = parentChange;
        // For example, a parent query of "tmConfig" gives "tmConfig.pooling", which is both the
        // path read from the root object and the key of the child change.
        query = parentChange.getQuery() + "." + "pooling";
        queries = QueryFactory.DED_TP_SUBS;
        currentThreadPool = (ManagedThreadPoolImpl) threadPool;
        currentSystemThreadPool = (ManagedThreadPoolImpl) ManagedThreadPoolFactory.getSystemThreadPool();
    }

    @Override
    public String getQuery() {
        return query;
    }

    /**
     * Returns the stored ThreadPoolingType, updated in place, when the change was applied, or null
     * when it was only recorded as pending, so a caller stores the result only when it is
     * non-null.
     */
    public ThreadPoolingType update(Observable observable, Modify modify) {
        ConfigurationChange poolChange = parentChange.getChildChange(getQuery());

        // An Add means a pooling element appears where there was none, so a pool on the system
        // pool would need its own pool; that cannot be done on a running server.
        if (modify instanceof Add) {
            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                        "A system thread pool cannot be changed to a reserved system thread pool or dedicated thread pool.");
            pending(modify, poolChange);
            return null;
        }
        // A Delete is the reverse: a reserved or dedicated pool would fall back to the system
        // pool, which is also left pending.
        if (modify instanceof Delete) {
            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                        "A reserved system thread pool or dedicated thread pool cannot be changed to a system thread pool.");
            pending(modify, poolChange);
            return null;
        }

        // The currently applied pooling settings; null means the running server has no pooling
        // element at this path, so the same refusal as for an Add is logged.
        ThreadPoolingType resultThreadPoolingType = (ThreadPoolingType) Utils.read(observable.getRootObject(),
                getQuery());
        if (resultThreadPoolingType == null) {
            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                        "A system thread pool cannot be changed to a reserved system thread pool or dedicated thread pool.");
            pending(modify, poolChange);
            return null;
        }

        ThreadPoolingType oldThreadPoolingType = (ThreadPoolingType) modify.getOldValue();
        ThreadPoolingType newThreadPoolingType = (ThreadPoolingType) modify.getNewValue();

        // Both the applied and the requested settings use the shared form; the old value may still
        // have been dedicated, which isOldShared records.
        if (resultThreadPoolingType.isSetShared() && newThreadPoolingType.isSetShared()) {
            boolean isOldShared = oldThreadPoolingType.isSetShared();

            poolChange.setValues(oldThreadPoolingType, newThreadPoolingType, resultThreadPoolingType);

            ConfigurationChange sharedChange =
                    getObserverChildConfigurationChange(poolChange, "shared");
            sharedChange.setValues(oldThreadPoolingType.getShared(), newThreadPoolingType.getShared(),
                    resultThreadPoolingType.getShared());

            ConfigurationChange reservedNum =
                    getObserverChildConfigurationChange(sharedChange, "reservedThreadNum");
            int newReservedNum = newThreadPoolingType.getShared().getReservedThreadNum();
            // When the old value was not shared there is no old reserved count, so the applied
            // count serves as the baseline.
            int oldReservedNum = isOldShared ? oldThreadPoolingType.getShared().getReservedThreadNum()
                    : resultThreadPoolingType.getShared().getReservedThreadNum();
            // Keeps the total thread count constant: with a system maximum of 100, an old reserve
            // of 10 and a new reserve of 15, the system maximum becomes 100 + 10 - 15 = 95.
            int newSystemThreadPoolMax = currentSystemThreadPool.getMaximumPoolSize() + oldReservedNum - newReservedNum;

            // A separate pool with a new reserve of 0 would have to become the system pool, so
            // nothing is resized and the applied value shown stays the stored count.
            if (currentSystemThreadPool != currentThreadPool && newReservedNum == 0) {
                if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                    logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                            "A reserved system thread pool or dedicated thread pool cannot be changed to a system thread pool.");
                reservedNum.setPending();
                reservedNum.setValues(
                        isOldShared ? oldReservedNum : "none (dedicated pool)",
                        newReservedNum,
                        resultThreadPoolingType.getShared().getReservedThreadNum());
                return null;
            } else if (currentSystemThreadPool == currentThreadPool) {
                if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                    logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                            "A system thread pool cannot be changed to a reserved system thread pool or dedicated thread pool.");
                if (newReservedNum != 0) {
                    reservedNum.setPending();
                } else {
                    reservedNum.setActivated();
                }
                reservedNum.setValues(
                        isOldShared ? oldReservedNum : "none (dedicated pool)",
                        newReservedNum,
                        0);
                return null;
            } else {
                // Core and maximum are both set to the reserve, so the reserved pool keeps a fixed
                // size.
                currentThreadPool.setCorePoolSize(newReservedNum);
                currentThreadPool.setMaximumPoolSize(newReservedNum);
                currentSystemThreadPool.setMaximumPoolSize(newSystemThreadPoolMax);

                // Storing the new count makes the next change compare against it.
                resultThreadPoolingType.getShared().setReservedThreadNum(newReservedNum);
                reservedNum.setActivated();
            }
            // Records the old count, or "none (dedicated pool)" when the pool was dedicated
            // before, with the new and the applied count.
            reservedNum.setValues(
                    isOldShared ? oldReservedNum : "none (dedicated pool)",
                    newReservedNum,
                    newReservedNum);
            return resultThreadPoolingType;


        } else if (resultThreadPoolingType.isSetDedicated() && newThreadPoolingType.isSetDedicated()) {
            // Tells whether the old value was dedicated; if not, the applied dedicated settings
            // serve as the baseline for the diff below.
            boolean isOldDedicated = oldThreadPoolingType.isSetDedicated();
            poolChange.setValues(oldThreadPoolingType, newThreadPoolingType, resultThreadPoolingType);

            ConfigurationChange dedicatedChange =
                    getObserverChildConfigurationChange(poolChange, "dedicated");
            DedicatedPoolType resultDedicatedType = resultThreadPoolingType.getDedicated();
            // Yields a Modify for each field in dedicatedQueries that differs between the baseline
            // and the new dedicated settings.
            Map<String, Modify> dedicatedChanges =
                    trackingChanges(
                            isOldDedicated ? oldThreadPoolingType.getDedicated() : resultDedicatedType,
                            newThreadPoolingType.getDedicated(), dedicatedQueries);
            dedicatedChange.setValues(
                    isOldDedicated ? oldThreadPoolingType.getDedicated() : resultDedicatedType,
                    newThreadPoolingType.getDedicated(),
                    resultDedicatedType);

            // Applies each changed field to the live pool and to resultDedicatedType, which is
            // part of the returned object.
            updateDedicatedThreadPool(dedicatedChanges, resultDedicatedType, dedicatedChange);
            return resultThreadPoolingType;
        }

        // Reached for any other combination, such as applied shared settings with requested
        // dedicated ones or the reverse.
        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                    "A reserved system thread pool cannot be changed to a dedicated thread pool, or vice versa.");
        pending(modify, poolChange);
        return null;
    }

    /**
     * Walks dedicatedQueries and skips fields without a Modify. min, max and keepAliveTime are
     * applied to the live pool and stored, queueSize stays pending, and stuck-thread handling is
     * merged field by field before its checker is restarted.
     */
    private void updateDedicatedThreadPool(Map<String, Modify> dedicatedChanges, DedicatedPoolType resultDedicatedType, ConfigurationChange dedicatedChange) {
        for (String query : dedicatedQueries) {
            Modify modify = dedicatedChanges.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            this.getClass().getSimpleName(), modify);

                ConfigurationChange childChange = getObserverChildConfigurationChange(dedicatedChange, query);
                if (query.equals("min")) {
                    Integer value = (Integer) modify.getNewValue();
                    // min sets the core pool size and max the maximum pool size.
                    currentThreadPool.setCorePoolSize(value);
                    resultDedicatedType.setMin(value);
                    activate(modify, childChange);
                } else if (query.equals("max")) {
                    Integer value = (Integer) modify.getNewValue();
                    currentThreadPool.setMaximumPoolSize(value);
                    resultDedicatedType.setMax(value);
                    activate(modify, childChange);
                } else if (query.equals("keepAliveTime")) {
                    Long value = (Long) modify.getNewValue();
                    // The configured keep-alive time is taken as milliseconds.
                    currentThreadPool.setKeepAliveTime(value, TimeUnit.MILLISECONDS);
                    resultDedicatedType.setKeepAliveTime(value);
                    activate(modify, childChange);
                } else if (query.equals("queueSize")) {
                    // The queue size of a running pool is not changed here, so it is only recorded
                    // as pending.
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
                                "This is not a dynamic configuration.");
                    pending(modify, childChange);
                } else if (query.equals("stuckThreadHandling")) {
                    // If no stuck-thread settings are stored yet, a new object filled with
                    // defaults is attached, so the setters below always have a target.
                    StuckThreadHandlingType resultStuckHandlingType = resultDedicatedType.getStuckThreadHandling();
                    if (resultStuckHandlingType == null) {
                        resultStuckHandlingType = objectFactory.createStuckThreadHandlingType();
                        resultDedicatedType.setStuckThreadHandling(resultStuckHandlingType);
                        XmlUtils.fillDefault(resultStuckHandlingType);
                    }
                    // The old values, or the stored values when there were none, are the baseline;
                    // each field that is not changed keeps that value when the checker is restarted.
                    StuckThreadHandlingType currentStuckHandlingType = modify.getOldValue() != null
                            ? (StuckThreadHandlingType) modify.getOldValue() : resultStuckHandlingType;
                    Long maxTime = currentStuckHandlingType.getMaxStuckThreadTime();
                    ActionOnStuckThreadType action = currentStuckHandlingType.getActionOnStuckThread();
                    Long stuckThreadCheckPeriod = currentStuckHandlingType.getStuckThreadCheckPeriod();

                    // A second diff, over the stuck-thread fields only, between the old and the
                    // new stuck-thread settings.
                    Map<String, Modify> stuckHandlingChanges =
                            trackingChanges(modify.getOldValue(),
                            modify.getNewValue(), QueryFactory.STUCK_THREAD_HANDLING_SUBS);
                    Modify maxStuckThreadTimeModify = stuckHandlingChanges.get("maxStuckThreadTime");
                    if (maxStuckThreadTimeModify != null) {
                        // A Delete resets the field to its schema default from XmlUtils, not to
                        // the old value; the other two fields follow the same rule below.
                        if (maxStuckThreadTimeModify instanceof Delete) {
                            maxTime = XmlUtils.
                                    getDefaultValue(
                                            ((Object) resultStuckHandlingType).getClass(),
                                            "maxStuckThreadTime",
                                            Long.class);
                        } else {
                            maxTime = (Long) maxStuckThreadTimeModify.getNewValue();
                        }
                        resultStuckHandlingType.setMaxStuckThreadTime(maxTime);
                        ConfigurationChange aChange =
                                getObserverChildConfigurationChange(childChange, "maxStuckThreadTime");
                        activate(maxStuckThreadTimeModify, aChange);
                    }

                    Modify actionOnStuckModify = stuckHandlingChanges.get("actionOnStuckThread");
                    if (actionOnStuckModify != null) {
                        if (actionOnStuckModify instanceof Delete) {
                            action = XmlUtils.
                                    getDefaultValue(
                                            ((Object) resultStuckHandlingType).getClass(),
                                            "actionOnStuckThread",
                                            ActionOnStuckThreadType.class);
                        } else {
                            action = (ActionOnStuckThreadType) actionOnStuckModify.getNewValue();
                        }
                        resultStuckHandlingType.setActionOnStuckThread(action);
                        ConfigurationChange aChange =
                                getObserverChildConfigurationChange(childChange, "actionOnStuckThread");
                        activate(actionOnStuckModify, aChange);
                    }

                    Modify checkPeriodTimeModify = stuckHandlingChanges.get("stuckThreadCheckPeriod");
                    if (checkPeriodTimeModify != null) {
                        if (checkPeriodTimeModify instanceof Delete) {
                            stuckThreadCheckPeriod = XmlUtils.
                                    getDefaultValue(
                                            ((Object) resultStuckHandlingType).getClass(),
                                            "stuckThreadCheckPeriod",
                                            Long.class);

                        } else {
                            stuckThreadCheckPeriod = (Long) checkPeriodTimeModify.getNewValue();
                        }
                        resultStuckHandlingType.setStuckThreadCheckPeriod(stuckThreadCheckPeriod);
                        ConfigurationChange aChange =
                                getObserverChildConfigurationChange(childChange, "stuckThreadCheckPeriod");
                        activate(checkPeriodTimeModify, aChange);
                    }

                    // The checker is restarted once, with all three values, whenever any of them
                    // changed; an unchanged value comes from the baseline, so changing only the
                    // check period keeps the old maximum time and action.
                    if (maxStuckThreadTimeModify != null || actionOnStuckModify != null || checkPeriodTimeModify != null) {
                        currentThreadPool.startStuckThreadChecker(
                                maxTime, ThreadPoolingDescriptorJaxbHelper.getStuckActionType(action), stuckThreadCheckPeriod);
                        // Records the whole old and new stuck-thread settings, with the stored
                        // settings as the applied value.
                        childChange.setValues(modify.getOldValue(), modify.getNewValue(), resultDedicatedType.getStuckThreadHandling());
                    }
                }
            }
        }
    }


    private void replaceNewThreadPool(TmConfigType resultJaxb, ThreadPoolingType newThreadPoolingType) {
    }
}
