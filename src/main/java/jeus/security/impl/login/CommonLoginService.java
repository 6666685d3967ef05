/*
 * Gives each thread its own stack of subjects, with a separate thread-local that always mirrors
 * the top of that stack, or null when the stack is empty. Login services push onto this stack, and
 * logout pops from it. Subclasses supply only the login and permission-check logic.
 */
package jeus.security.impl.login;

import java.security.Permission;

import jeus.security.base.CodeSubject;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.util.ArrayListStack;

public abstract class CommonLoginService {

    protected CommonLoginService(){}
    
    public abstract void doLogin(Subject subject, boolean trusted) throws ServiceException, jeus.security.base.SecurityException;

    public abstract void doCheckPermission(String contextId, Permission permission) throws ServiceException, jeus.security.base.SecurityException;

    /**
     * initialValue gives each thread an empty stack on first use, so get never returns null.
     */
    private static final ThreadLocal<ArrayListStack<Subject>> subjectStack = new ThreadLocal<ArrayListStack<Subject>>() {
        @Override protected ArrayListStack<Subject> initialValue() {
            return new ArrayListStack<Subject>();
        }
    };
    private static final ThreadLocal<Subject> currentSubject = new ThreadLocal<Subject>();

    public static Subject doGetCurrentSubject() {
        return currentSubject.get();
    }

    /**
     * Walks from the top down and returns the newest subject that is not a CodeSubject. For the
     * stack [userA, code1] it returns userA. It returns null if the stack is empty or holds only
     * code subjects.
     */
    public static Subject doGetLatestUserSubject() {
        ArrayListStack<Subject> stack = subjectStack.get();
        for (int i = stack.size() -1; i >= 0; i--) {
            Subject subject = stack.get(i);
            if (!(subject instanceof CodeSubject)) {
                return subject;
            }
        }

        return null;
    }

    /**
     * Logout only pops one level and returns the subject it removed, or null if the stack was
     * already empty.
     */
    public static Subject doLogout() {
        return popSubject();
    }

    public static void doClearSubjectStack() throws ServiceException {
        ArrayListStack<Subject> stack = subjectStack.get();
        stack.clear();
        currentSubject.set(null);
    }

    /**
     * A null subject is ignored, leaving both the stack and the current subject unchanged.
     */
    public static void pushSubject(Subject subject) {
        if(subject!=null) {
            ArrayListStack<Subject> stack = subjectStack.get();
            stack.push(subject);
            currentSubject.set(subject);
        }
    }

    /**
     * After a pop the current subject becomes the new top. For [A, B], the first pop returns B
     * with A current; the second returns A with no current subject.
     */
    private static Subject popSubject() {
        ArrayListStack<Subject> stack = subjectStack.get();
        if (!stack.isEmpty()) {
            Subject sub = stack.pop();
            if (stack.isEmpty()) {
                currentSubject.set(null);
            } else {
                currentSubject.set(stack.peek());
            }
            return sub;
        } else {
            return null;
        }
    }
}
