/*
 * Static entry points to the work area. Each getUserWorkArea call returns a new UserWorkAreaImpl,
 * but every such instance works on the shared stack kept in WorkAreaContext.
 */
package jeus.workarea;

public class WorkAreaServiceHelper {

    public static UserWorkArea getUserWorkArea() {
        return new UserWorkAreaImpl();
    }

    public static void clearUserWorkArea() {
        UserWorkAreaImpl.clear();
    }

    public static Object getPropagationContext() {
        return WorkAreaPropagationUtil.getCurrent();
    }

    public static void setPropagatedContext(Object obj) {
        WorkAreaPropagationUtil.setPropagatedContext(obj);
    }
}
