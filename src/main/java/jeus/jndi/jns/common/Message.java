package jeus.jndi.jns.common;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A message of the naming service protocol: an operation code, the binding environment and up to
 * fifteen numbered items. Requests carry their arguments in the items (0 and 1 the name and the
 * object or second name, 5 attributes, 6 attribute ids, 7 modification items, 8 search controls,
 * 9 listener id, 10 event type, 11 filter, 12 filter arguments, 13 scope, 14 main principal);
 * replies carry their result in item 0.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 3287641512871390542L;

    /** Number of items a message can carry. */
    public static final int ITEM_COUNT = 15;

    private final int code;

    /** The environment travels as its bit mask; -1 when the message has none. */
    private final int envValue;

    /**
     * Valid indices are 0 to 14; any other index throws ArrayIndexOutOfBoundsException in get and
     * put.
     */
    private final Object[] items = new Object[ITEM_COUNT];

    public Message(int code, Environment env) {
        this.code = code;
        // A null environment is stored as -1 and read back as null.
        this.envValue = env == null ? -1 : env.toInt();
    }

    public Message(int code, Environment env, Object first, Object second) {
        this(code, env);
        items[0] = first;
        items[1] = second;
    }

    public int getCode() {
        return code;
    }

    /**
     * The kind of message, derived from its code: 1 for a request from a client, 2 for a
     * replication or cluster notice sent by a server, 3 for an error reply, 4 for a normal reply
     * and 405 for a naming event.
     */
    public int getType() {
        return JNSCode.getType(code);
    }

    public Environment getEnvironment() {
        // Rebuilt from the mask on each call, so callers get a new Environment every time.
        return envValue == -1 ? null : new Environment(envValue);
    }

    public Object get(int index) {
        return items[index];
    }

    public void put(int index, Object item) {
        items[index] = item;
    }

    public String toString() {
        // Trailing empty items are left out of the text. With items 0 and 2 set, three items print
        // and the middle one is null.
        int last = ITEM_COUNT;
        while (last > 0 && items[last - 1] == null) {
            last--;
        }
        return "Message[" + JNSCode.getString(code) + "(" + code + "), env=" + envValue
                + ", items=" + Arrays.toString(Arrays.copyOf(items, last)) + "]";
    }
}
