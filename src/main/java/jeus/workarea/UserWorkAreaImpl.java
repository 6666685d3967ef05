/*
 * Implements nested, named scopes of key/value properties. The state is not held in this object
 * but in a UserWorkAreaPartition stack of UserWorkAreaItem maps kept in WorkAreaContext. begin
 * pushes a scope, complete pops it, and set and remove change only the top scope. get, getMode and
 * the read-only check search every scope from the top down, so an inner value hides an outer one
 * with the same key. Scopes rebuilt from a propagated context are non-originated; complete and set
 * reject them, and remove rejects them when the key is present there. Instances have no own state,
 * so all of them see the same current stack.
 */
package jeus.workarea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import jeus.context.WorkAreaContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WorkArea;

class UserWorkAreaImpl
        implements UserWorkArea {

    private static final JeusLogger logger = WorkAreaLogger.logger;

    public void begin(String name) {
        if (name == null) {
            throw new NullPointerException("Name cannot be null");
        }
        UserWorkAreaPartition uwap;
        // The stack is created lazily on the first begin; later calls push onto the existing one.
        if (getCurrent() == null) {
            uwap = new UserWorkAreaPartition();
            setCurrent(uwap);
        }
        uwap = getCurrent();
        uwap.push(new UserWorkAreaItem(name));

        // stackNum is the depth after the push, e.g. 2 for a second nested begin.
        if (logger.isLoggable(JeusMessage_WorkArea._1000_LEVEL)) {
            int stackNum = uwap.size();
            logger.log(JeusMessage_WorkArea._1000_LEVEL, JeusMessage_WorkArea._1000,
                       new Object[]{ name, stackNum });
        }
    }

    public void complete() throws NoWorkAreaException, NotOriginatorException {
        UserWorkAreaPartition uwap = getCurrent();
        if (uwap == null) {
            throw new NoWorkAreaException("UserWorkArea never begined");
        }
        if (uwap.size() == 0) {
            throw new NoWorkAreaException("All UserWorkAreas complete");
        }
        // Only the top scope's origin is checked, so a scope begun locally on top of propagated
        // ones can still be completed.
        if (!uwap.peek().isOriginated()) {
            throw new NotOriginatorException("This WorkArea is propagated. Can't modify");
        }

        UserWorkAreaItem item = uwap.pop();

        if (logger.isLoggable(JeusMessage_WorkArea._1001_LEVEL)) {
            String name = item != null ? item.getName() : null;
            // One is added back so the log shows the depth before the pop: with scopes a and b
            // open, completing b logs name b and depth 2.
            int stackNum = uwap.size() + 1;
            logger.log(JeusMessage_WorkArea._1001_LEVEL, JeusMessage_WorkArea._1001,
                       new Object[]{ name, stackNum });
        }
    }

    public String getName() {
        // Returns the innermost scope's name, or null when no stack exists or it is empty.
        Stack area = getCurrent();
        if (area == null) {
            return null;
        }
        if (!area.empty()) {
            if (area.peek() != null) {
                return ((UserWorkAreaItem) area.peek()).getName();
            }
        }
        return null;
    }

    public String[] retrieveAllKeys() {
        Stack area = getCurrent();
        if (area == null) {
            return null;
        }

        List<String> keyList = new ArrayList<>();
        UserWorkAreaItem item;
        String key;

        // Walks scopes bottom to top and keeps keys in first-seen order; a key present in several
        // scopes is listed once.
        for (int i = 0; i < area.size(); i++) {
            item = (UserWorkAreaItem) area.get(i);
            Iterator itr = item.keySet().iterator();
            while (itr.hasNext()) {
                key = (String) itr.next();
                if (!keyList.contains(key)) {
                    keyList.add(key);
                }
            }
        }

        // Returns null rather than an empty array when no scope holds any key.
        if (keyList.size() == 0) {
            return null;
        }

        String[] keyArray = new String[keyList.size()];
        for (int i = 0; i < keyList.size(); i++) {
            keyArray[i] = keyList.get(i);
        }

        return keyArray;
    }

    public void set(String key, Serializable value, PropertyModeType mode)
            throws NoWorkAreaException, NotOriginatorException, PropertyReadOnlyException {

        if (key == null || mode == null) {
            throw new NullPointerException("Key cannot be null");
        }

        if (getCurrent() == null) {
            throw new NoWorkAreaException("UserWorkArea never begined");
        }

        if (getCurrent().empty()) {
            throw new NoWorkAreaException("All UserWorkAreas complete");
        }

        UserWorkAreaItem item = getCurrent().peek();

        if (!item.isOriginated()) {
            throw new NotOriginatorException("This WorkArea is propagated. Can't modify");
        }

        // The read-only check searches all scopes, so a READ_ONLY value in an outer scope also
        // blocks setting that key, even though the new value would go only into the top scope.
        UserWorkAreaValueItem valueItem = getValueItem(key);

        if ((valueItem != null) && (valueItem.getMode() == PropertyModeType.READ_ONLY)) {
            throw new PropertyReadOnlyException("Property mode is READ_ONLY. Can't modify");
        }

        // Replaces any value for the key in the top scope; a value for the same key in an outer
        // scope is untouched and becomes visible again after complete.
        item.put(key, new UserWorkAreaValueItem(value, mode));
    }

    public void set(String key, Serializable value)
            throws NoWorkAreaException, NotOriginatorException, PropertyReadOnlyException {
        set(key, value, PropertyModeType.NORMAL);
    }

    /**
     * Returns null both when the key is absent and when no stack exists.
     */
    public Serializable get(String key) {
        if (key == null) {
            throw new NullPointerException("Key cannot be null");
        }
        UserWorkAreaValueItem item = getValueItem(key);
        if (item != null) {
            return item.getValue();
        }
        return null;
    }

    public PropertyModeType getMode(String key) {
        if (key == null) {
            throw new NullPointerException("Key cannot be null");
        }
        UserWorkAreaValueItem item = getValueItem(key);
        if (item != null) {
            return item.getMode();
        }
        return null;
    }

    public void remove(String key)
            throws NoWorkAreaException, NotOriginatorException, PropertyReadOnlyException {

        if (key == null) {
            throw new NullPointerException("Key cannot be null");
        }

        UserWorkAreaPartition userWorkAreaPartition = getCurrent();
        if (userWorkAreaPartition == null) {
            throw new NoWorkAreaException("UserWorkArea never begined");
        }

        if (userWorkAreaPartition.empty()) {
            throw new NoWorkAreaException("All UserWorkAreas complete");
        }

        UserWorkAreaItem areaItem = userWorkAreaPartition.peek();
        // A key held only by an outer scope, or by none, is left as is without any error; the
        // origin and read-only checks run only when the top scope holds the key.
        if (areaItem.containsKey(key)) {
            if (!areaItem.isOriginated()) {
                throw new NotOriginatorException("This WorkArea is propagated. Can't modify");
            }

            UserWorkAreaValueItem item = areaItem.get(key);

            if (item.getMode().equals(PropertyModeType.READ_ONLY)) {
                throw new PropertyReadOnlyException("Property mode is READ_ONLY. Can't modify");
            }
            areaItem.remove(key);
        }
    }


    /**
     * Package-level static access lets WorkAreaPropagationUtil and WorkAreaServiceHelper work on
     * the same stack as instances of this class.
     */
    static UserWorkAreaPartition getCurrent() {
        return (UserWorkAreaPartition) WorkAreaContext.getCurrent();
    }

    static void setCurrent(UserWorkAreaPartition workArea) {
        WorkAreaContext.setCurrent(workArea);
    }

    static void clear() {
        WorkAreaContext.clear();
    }

    private UserWorkAreaValueItem getValueItem(String key) {
        UserWorkAreaPartition partition = getCurrent();
        if (partition == null) {
            return null;
        }

        UserWorkAreaItem item;
        UserWorkAreaValueItem valueItem;

        // Searches from the top down, so with scopes [outer{k=1}, inner{k=2}] the result for k is
        // the inner value 2.
        for (int i = partition.size() - 1; i > -1; i--) {
            item = partition.get(i);
            valueItem = item.get(key);
            if (valueItem != null) {
                return valueItem;
            }
        }
        return null;
    }
}
