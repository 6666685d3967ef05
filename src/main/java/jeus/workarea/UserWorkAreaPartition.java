package jeus.workarea;

import java.util.Stack;

/**
 * The nested work areas of the current context, the innermost on top.
 */
class UserWorkAreaPartition extends Stack<UserWorkAreaItem> {
    /**
     * Stack methods are synchronized, as Vector's are.
     */
    private static final long serialVersionUID = 1L;
}
