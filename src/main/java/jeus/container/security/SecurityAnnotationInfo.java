/*
 * Holds the security settings read from one class's annotations: the class name, its declared
 * roles, a run-as role, and a list of per-method entries. Callers fill it through the setters and
 * addMethodSecurityInfo, then read it back through the getters.
 */
package jeus.container.security;

import java.util.ArrayList;
import java.util.List;

public class SecurityAnnotationInfo {

    private String className; 

    private List<String> declaredRoles; 

    private String runAsRole; 

    /**
     * Created once and final, so entries keep accumulating across adds. getMethodList returns this
     * same live list, not a copy.
     */
    private final List<MethodSecurityInfo> methodList = new ArrayList<MethodSecurityInfo>(); 

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDeclaredRoles(List<String> declaredRoles) {
        this.declaredRoles = declaredRoles;
    }

    public void setRunAsRole(String runAsRole) {
        this.runAsRole = runAsRole;
    }

    public void addMethodSecurityInfo(MethodSecurityInfo info) {
        methodList.add(info);
    }

    /**
     * Returns an empty array instead of null when no roles were set. Otherwise it copies the list
     * into a new array of the same size.
     */
    public String[] getDeclaredRoles() {
        if (declaredRoles == null) {
            return new String[0];
        }

        return declaredRoles.toArray(new String[declaredRoles.size()]);
    }

    public String getRunAsRole() {
        return runAsRole;
    }

    public List<MethodSecurityInfo> getMethodList() {
        return methodList;
    }
}
