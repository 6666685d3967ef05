/*
 * Keeps a bounded LIFO stack of reusable pool elements and hands their creation, disposal and
 * overflow handling to an InstantRecyclerControlable container. getObject pops the top element or
 * asks the container for a new one, and putObject pushes an element back until max is reached,
 * passing any extra to the container. tryShrink, at most once per resizingPeriod, and clear both
 * trim the stack between beforeShrink and afterShrink, disposing each removed element through
 * beforeRemove. After clear, getObject throws and every returned object goes to the container.
 */
package jeus.ejb.container;

import java.rmi.RemoteException;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB5;

/**
 * Container에서 pool element를 재사용하기 위한 pool이다.
 * <br/>min size와 max size를 가지며, min개의 element를 미리 만들어 둔다.
 * <br/>max개를 넘는 반환 object는 container에 넘겨 처리하게 하고,
 * 남은 element가 없으면 container를 통해 새로 만든다.
 * <br/>resizingPeriod마다 tryShrink가 불리면 남은 element를 min개까지 줄인다.
 *
 */
public class InstantRecycler {
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.container.cache");

    /**
     * Stack storage with max slots; slots below available hold idle elements, and every slot at or
     * above available is null.
     */
    private Object[] objects;

    private InstantRecyclerControlable container;

    /**
     * Number of idle elements on the stack, which is also the index of the next free slot.
     */
    private int available;
    /**
     * Counts the elements this recycler accounts for, idle plus handed out: getObject adds one
     * when it must create, and overflow in putObject or each removal subtracts one.
     */
    private int size;
    private int min;
    private int max;
    /**
     * Set only by clear and never reset.
     */
    private boolean cleared;

    private Object shrinkState;

    /**
     * Minimum milliseconds between two shrinks; lastResizingTime starts at zero, so the first
     * tryShrink normally proceeds.
     */
    private long resizingPeriod;
    private long lastResizingTime;

    public InstantRecycler(int min, int max, long resizingPeriod, InstantRecyclerControlable con) throws ContainerException {
        if (logger.isLoggable(JeusMessage_EJB5._3801_LEVEL))
            logger.logp(JeusMessage_EJB5._3801_LEVEL, "InstantRecycler", "<init>", JeusMessage_EJB5._3801, new Object[] { String.valueOf(min), String.valueOf(max) });
        cleared = false;
        objects = new Object[max];
        this.max = max;
        available = 0;
        container = con;
        this.resizingPeriod = resizingPeriod;
        this.min = min;
        int i = 0;
        try {
            // If createPoolElement throws partway, the finally still records the elements already
            // made; e.g. with min 5 and a failure on the fourth call, size and available are both
            // 3 when the exception leaves.
            for (; i < min; i++) {
                objects[available] = con.createPoolElement();
                available++;
            }
        } finally {
            size = available;
        }
        if (logger.isLoggable(JeusMessage_EJB5._3802_LEVEL))
            logger.logp(JeusMessage_EJB5._3802_LEVEL, "InstantRecycler", "<init>", JeusMessage_EJB5._3802);
    }

    public void putObject(Object obj) throws RemoteException {
        if (logger.isLoggable(JeusMessage_EJB5._3803_LEVEL))
            logger.logp(JeusMessage_EJB5._3803_LEVEL, "InstantRecycler", "putObject", JeusMessage_EJB5._3803, obj);

        synchronized (this) {
            // An object is stored only while the recycler is live and has a free slot; e.g. with
            // max 10 and available 10 it is not stored and size drops by one.
            if (!cleared && available < max) {
                objects[available] = obj;
                available++;
                return;
            } else
                size--;
        }

        // Runs after the lock is released, so the container's handling of the overflow object does
        // not block other callers of this recycler.
        container.handleIncomingObjectAtCleared(obj);
    }


    /**
     * container가 pool을 초기화할 때에만 사용되는 함수이다.
     */
    protected void putObjectAtInit(Object obj) {
        if (logger.isLoggable(JeusMessage_EJB5._3804_LEVEL))
            logger.logp(JeusMessage_EJB5._3804_LEVEL, "InstantRecycler", "putObjectAtInit", JeusMessage_EJB5._3804, obj);
        // Unlike putObject, ignores cleared and max and raises size, counting the object as a new
        // member.
        synchronized (this) {
            objects[available] = obj;
            available++;
            size++;
        }
    }

    public Object getObject() throws ContainerException {
        if (logger.isLoggable(JeusMessage_EJB5._3805_LEVEL))
            logger.logp(JeusMessage_EJB5._3805_LEVEL, "InstantRecycler", "getObject", JeusMessage_EJB5._3805);
        synchronized (this) {
            // Checked under the lock, so no element is handed out once clear has run.
            checkCleared();
            // The slot is nulled after popping so the stack keeps no reference to an element in
            // use; when empty, size is raised before the container creates one.
            if (available > 0) {
                available--;
                Object result = objects[available];
                objects[available] = null;
                return result;
            } else
                size++;
        }
        // must not be in synchronized block.
        return container.createPoolElement();
    }

    private void checkCleared() throws ContainerException {
        if (cleared) {
            if (logger.isLoggable(JeusMessage_EJB5._3806_LEVEL))
                logger.logp(JeusMessage_EJB5._3806_LEVEL, "InstantRecycler", "checkCleared", JeusMessage_EJB5._3806);
            throw new ContainerException(JeusMessage_EJB5._3806, new String[0]);
        }
    }

    public int size() {
        return size;
    }

    public int available() {
        return available;
    }

    public void tryShrink() {
        long currentTime = System.currentTimeMillis();
        // E.g. with resizingPeriod 60000 and a last shrink at time T, every call before T+60000
        // returns at once.
        if (currentTime - lastResizingTime < resizingPeriod)
            return;
        lastResizingTime = currentTime;
        // beforeShrink runs before taking the lock and afterShrink runs in finally, so the
        // container gets its token back even if the loop fails.
        Object shrinkStatus = container.beforeShrink();
        try {
            synchronized (this) {
                // Trims from the top down to min; e.g. available 7 and min 3 removes the elements
                // in slots 6, 5, 4 and 3. A removal error goes to the container and the loop
                // continues.
                while (available > min) {
                    try {
                        removeOneElement();
                    } catch (Throwable e) {
                     container.throwException(e);
                    }
                }
            }
        } finally {
            container.afterShrink(shrinkStatus);
        }
    }

    private void removeOneElement() throws Throwable {
        if (logger.isLoggable(JeusMessage_EJB5._3807_LEVEL))
            logger.logp(JeusMessage_EJB5._3807_LEVEL, "InstantRecycler", "removeOneElement", JeusMessage_EJB5._3807);
        // Counters and slot are updated before beforeRemove, so an element whose disposal fails is
        // still out of the stack and out of size; both callers hold this lock.
        available--;
        size--;
        Object ejbCon = objects[available];
        objects[available] = null;
        container.beforeRemove(ejbCon);
    }

    public void clear() {
        if (logger.isLoggable(JeusMessage_EJB5._3808_LEVEL))
            logger.logp(JeusMessage_EJB5._3808_LEVEL, "InstantRecycler", "clear", JeusMessage_EJB5._3808);
        // This locks this, so it is mutually exclusive with the methods synchronized on this.
        synchronized (this) {
            // Unlike tryShrink, ignores resizingPeriod and calls beforeShrink and afterShrink
            // while holding this lock.
            shrinkState = container.beforeShrink();
            try {
                // Set before draining, so a getObject waiting on the lock fails afterwards and a
                // later putObject sends its object to the container.
                cleared = true;
                // Drains only idle elements; handed-out ones are not touched here and come back
                // through putObject.
                while (available > 0) {
                    try {
                        removeOneElement();
                    } catch (Throwable ex) {
                        container.throwException(ex);
                    }
                }
            } finally {
                container.afterShrink(shrinkState);
            }
        }
    }
}
