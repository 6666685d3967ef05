/*
 * Collects the standard security annotations of classes into one SecurityAnnotationInfo.
 * processClass records the class name, the values of every DeclareRoles found through ClassUtil,
 * and the RunAs role if one is present. processMethod adds one MethodSecurityInfo for each public,
 * non-static method, unless method-level processing is switched off. The field, constructor and
 * finish callbacks do nothing. The info object is created once per processor and initialize does
 * not reset it, so method entries from every processed method pile up in the same list.
 */
package jeus.container.security;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.annotation.security.RunAs;

import jeus.container.annotation.AnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.util.ClassUtil;

public class SecurityAnnotationProcessor implements AnnotationProcessor {

    /**
     * Single result object shared by every call on this processor; it is never replaced.
     */
    private SecurityAnnotationInfo securityInfo = new SecurityAnnotationInfo(); 
    /**
     * When true, processMethod returns at once and adds no method entries.
     */
    private boolean ignoreMethodLevel; 

    /**
     * Get security annotation info
     *
     * @return Security Annotation Info
     */
    public SecurityAnnotationInfo getSecurityInfo() {
        return securityInfo;
    }

    /**
     * Get ignoreMethodLevel info
     *
     * @return True if method level is ignored
     */
    public boolean isIgnoreMethodLevel() {
        return ignoreMethodLevel;
    }

    /**
     * Set ignore method level info
     */
    public void setIgnoreMethodLevel(boolean ignore) {
        ignoreMethodLevel = ignore;
    }

    /**
     * Nothing to prepare: the result of earlier classes is kept (see securityInfo).
     */
    public void initialize(Class target) {
    }

    /**
     * Process the annotations in class-level
     *
     * @param cls processing class
     * @exception InvalidAnnotationException if annotation is invalid
     */
    public void processClass(Class cls)
            throws InvalidAnnotationException {

        securityInfo.setClassName(cls.getName());

        // Gathers every DeclareRoles annotation that ClassUtil reports for cls, with Object.class
        // passed as the bound. Their values are merged in the order returned, and duplicates are
        // kept.
        List<DeclareRoles> rolesList = ClassUtil.getAllAnnotations(cls, DeclareRoles.class, Object.class);
        ArrayList<String> roles = new ArrayList<String>();

        for(DeclareRoles declareRoles : rolesList) {
            String[] value = declareRoles.value();

            if(value != null && value.length > 0) {
                for(String v : value) {
                    roles.add(v);
                }
            }
        }

        // Always stores a new list, which may be empty, so earlier roles never survive a later
        // processClass call.
        securityInfo.setDeclaredRoles(roles);

        // The run-as role is only set when RunAs is present. Without it, any role stored by an
        // earlier call stays.
        if (cls.isAnnotationPresent(RunAs.class)) {
            String runAs = ((RunAs) cls.getAnnotation(RunAs.class)).value();

            securityInfo.setRunAsRole(runAs);
        }
    }

    /**
     * Do nothing.
     */
    public void processField(Field field)
            throws InvalidAnnotationException {

    }

    /**
     * Do nothing.
     */
    public void processConstructor(Constructor constructor) throws InvalidAnnotationException {

    }

    /**
     * Process the annotations in method-level
     */
    public void processMethod(Method m)
            throws InvalidAnnotationException {

        if (ignoreMethodLevel) {
            return;
        }

        MethodSecurityInfo methodInfo;
        int mods = m.getModifiers();

        // Non-public and static methods get no entry at all.
        if (!Modifier.isPublic(mods) || Modifier.isStatic(mods)) {
            return;
        }

        // Method-level annotations win over class-level ones and are checked in the order DenyAll,
        // RolesAllowed, PermitAll. The first one found decides, so a method carrying both DenyAll
        // and PermitAll is recorded as denied.
        if (m.isAnnotationPresent(DenyAll.class)) {
            methodInfo = MethodSecurityInfo.createDeniedAll(m);
            securityInfo.addMethodSecurityInfo(methodInfo);
            return;
        }

        if (m.isAnnotationPresent(RolesAllowed.class)) {
            methodInfo = MethodSecurityInfo.createRoleAllowed(m, getRolesAllowed(m));
            securityInfo.addMethodSecurityInfo(methodInfo);
            return;
        }

        if (m.isAnnotationPresent(PermitAll.class)) {
            methodInfo = MethodSecurityInfo.createPermittedAll(m);
            securityInfo.addMethodSecurityInfo(methodInfo);
            return;
        }

        // The fallback reads the class that declares m, not the class given to processClass. For
        // example, a public method declared in a PermitAll parent is recorded as permitted even
        // when the subclass carries DenyAll.
        Class declClass = m.getDeclaringClass();
        if (declClass.isAnnotationPresent(DenyAll.class)) {
            methodInfo = MethodSecurityInfo.createDeniedAll(m);
        } else if (declClass.isAnnotationPresent(RolesAllowed.class)) {
            methodInfo = MethodSecurityInfo.createRoleAllowed(m, getRolesAllowed(declClass));

        } else if (declClass.isAnnotationPresent(PermitAll.class)) {
            methodInfo = MethodSecurityInfo.createPermittedAll(m);
        } else {
            // With no annotation on the method or on its declaring class, the method is still
            // recorded, as unspecified, rather than skipped.
            methodInfo = MethodSecurityInfo.createUnspecified(m);
        }

        securityInfo.addMethodSecurityInfo(methodInfo);
    }

    /**
     * Do nothing.
     */
    public void processFinished() {

    }

    /**
     * Get the annotated element's roles
     */
    private String[] getRolesAllowed(AnnotatedElement element) {
        // Returns null when the element has no RolesAllowed. Both callers reach this only after
        // isAnnotationPresent has confirmed the annotation, so they get its value array.
        RolesAllowed roles = element.getAnnotation(RolesAllowed.class);
        if (roles != null) {
            return roles.value();
        }

        return null;
    }
}
