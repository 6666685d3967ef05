/*
 * Converts the current work-area stack to and from a plain structure of HashMap, ArrayList and
 * Serializable arrays, so that it can travel with a call. getCurrent builds this structure from
 * the stack that UserWorkAreaImpl keeps. setPropagatedContext rebuilds a stack from it, installs
 * it as current and marks each scope non-originated, so the receiver can read the scopes but
 * cannot set values in them or complete them. Both methods depend on the same three key names and
 * on the null entry at index 0 of the scope list.
 */
package jeus.workarea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WorkArea;

public class WorkAreaPropagationUtil {

    private static final JeusLogger logger = WorkAreaLogger.logger;

    private static final String USERWORKAREA_NAME = "userworkarea";
    private static final String ITEM_NAME = "name";
    private static final String ITEM_VALUE = "item";

    static Map<String, Serializable> getCurrent() {

        UserWorkAreaPartition partition = UserWorkAreaImpl.getCurrent();

        // With no stack, or an empty one, nothing is propagated and null is returned.
        if ((partition == null) || (partition.size() == 0)) {
            return null;
        }

        Map<String, Serializable> partitionMap = new HashMap<String, Serializable>(1);

        Map<String, Serializable> areaItemMap;
        ArrayList<Map> stackList = new ArrayList<Map>();
        // Index 0 is a null placeholder, and setPropagatedContext starts reading at index 1;
        // scopes [outer, inner] become [null, outerMap, innerMap].
        stackList.add(0, null);

        UserWorkAreaItem item;

        for (int i = 0; i < partition.size(); i++) {
            item = partition.get(i);

            areaItemMap = new HashMap<String, Serializable>();
            areaItemMap.put(ITEM_NAME, item.getName());

            Serializable[] areaValueItem;
            ArrayList<Serializable[]> valueItemList = new ArrayList<Serializable[]>();
            Iterator itr = item.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                UserWorkAreaValueItem valueItem = item.get(key);
                // Each property becomes a [key, value, mode] triple; setPropagatedContext reads
                // the triple back in this same order.
                areaValueItem = new Serializable[3];
                areaValueItem[0] = key;
                areaValueItem[1] = valueItem.getValue();
                areaValueItem[2] = valueItem.getMode();
                valueItemList.add(areaValueItem);
            }
            areaItemMap.put(ITEM_VALUE, valueItemList);

            stackList.add(areaItemMap);
        }

        partitionMap.put(USERWORKAREA_NAME, stackList);

        // The logged name is the top scope's.
        if (logger.isLoggable(JeusMessage_WorkArea._1100_LEVEL)) {
            int stackSize = partition.size();
            item = partition.peek();
            String lastStackName = item.getName();
            logger.log(JeusMessage_WorkArea._1100_LEVEL, JeusMessage_WorkArea._1100,
                       new Object[]{
                               stackSize,
                               lastStackName
                       });
        }
        return partitionMap;
    }

    @SuppressWarnings("unchecked")
    static void setPropagatedContext(Object context) {
        // A null context means nothing was propagated, and the current stack is left unchanged.
        if (context == null) {
            return;
        }

        try {
            if (!(context instanceof Map)) {
                throw new Exception("Propagated WorkArea context object " + context + " is not valid");
            }

            Map<String, Serializable> partitionMap = (Map<String, Serializable>) context;

            UserWorkAreaPartition userWorkArea = new UserWorkAreaPartition();

            Map areaItemMap;
            UserWorkAreaItem areaItem;

            ArrayList stackList = (ArrayList) partitionMap.get(USERWORKAREA_NAME);

            // Starting at 1 skips the placeholder; pushing the entries in list order restores the
            // bottom-to-top order of the sender's stack.
            for (int i = 1; i < stackList.size(); i++) {
                areaItemMap = (Map) stackList.get(i);
                String name = (String) areaItemMap.get(ITEM_NAME);
                areaItem = new UserWorkAreaItem(name);
                // Marking scopes non-originated is what makes complete and set on the receiving
                // side throw NotOriginatorException, and remove throw it when the key is in the
                // top scope.
                areaItem.setOriginated(false);

                String key;
                Serializable value;
                PropertyModeType mode;
                UserWorkAreaValueItem valueItem;
                Serializable[] valueItemArray;

                ArrayList valueList = (ArrayList) areaItemMap.get(ITEM_VALUE);
                for (int j = 0; j < valueList.size(); j++) {
                    valueItemArray = (Serializable[]) valueList.get(j);
                    key = (String) valueItemArray[0];
                    value = valueItemArray[1];
                    mode = (PropertyModeType) valueItemArray[2];
                    valueItem = new UserWorkAreaValueItem(value, mode);
                    areaItem.put(key, valueItem);
                }

                userWorkArea.push(areaItem);
            }

            // The rebuilt stack replaces whatever stack was current before.
            UserWorkAreaImpl.setCurrent(userWorkArea);

            if (logger.isLoggable(JeusMessage_WorkArea._1101_LEVEL)) {
                int stackSize = userWorkArea.size();
                areaItem = userWorkArea.peek();
                String lastStackName = areaItem.getName();
                logger.log(JeusMessage_WorkArea._1101_LEVEL, JeusMessage_WorkArea._1101,
                           new Object[]{
                                   stackSize,
                                   lastStackName
                           });
            }
        } catch (Throwable ex) {
            // Any failure (a context that is not a Map, a missing entry that causes a
            // NullPointerException, a failed cast) is only logged; if it happens before
            // setCurrent, the previous stack stays current.
            if (logger.isLoggable(JeusMessage_WorkArea._1102_LEVEL)) {
                logger.log(JeusMessage_WorkArea._1102_LEVEL, JeusMessage_WorkArea._1102, ex);
            }
        }
    }

}
