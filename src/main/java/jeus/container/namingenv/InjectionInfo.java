package jeus.container.namingenv;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import jeus.util.ReflectionUtils;

/**
 * An injection is a process of registering a reference of an object
 * to another object using a dependency injection feature.
 * This class represent injection information for member(target) object that 
 * will use a dependent object as by bound name such as 'java:comp/env/name'.
 * This class describes member, environment name and type.
 */
public class InjectionInfo {

    public enum InjectionType {
        FIELD, METHOD
    }

    protected InjectionType memberType;
    protected Member member;
    protected Class targetType;
    protected String envName;

    public InjectionInfo (String envName, Member member)
            throws IllegalArgumentException{
        this.envName = envName;
        this.member = member;
        if (member instanceof Field) {
            memberType = InjectionType.FIELD;
            Field field = (Field)member;
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers))
                throw new IllegalArgumentException("injection field should not be final");
            targetType = field.getType();
        } else if (member instanceof Method) {
            memberType = InjectionType.METHOD;
            Method setMethod = (Method)member;
            Class[] paramTypes = setMethod.getParameterTypes();
            if (paramTypes.length != 1)
                throw new IllegalArgumentException("injection method should have one parameter");
            targetType = paramTypes[0];
        } else{
            throw new IllegalArgumentException("member is not field nor method");
        }
    }

    /**
     * Returns Target type.
     * @return target type.
     */
    public Class getTargetType() {
        return targetType;
    }

    /**
     * Returns memver type. field or method.
     * @return memver type.
     */
    public InjectionType getMemberType() {
        return memberType;
    }

    /**
     * Returns the member.
     * @return member.
     */
    public Member getMember () {
        return member;
    }

    /**
     * Return a declaring class of a member.
     * @return declaring class.
     */
    public Class getDeclaringClass () {
        return member.getDeclaringClass();
    }

    /**
     * Returns environment name for a member(target).
     * @return environment name.
     */
    public String getEnvName() {
        return envName;
    }

    /**
     * Relative env names are resolved under java:comp/env. Unlike EnvRef, java:app/env is never
     * chosen here.
     */
    public String getBindName() {
        if(envName.startsWith("java:"))
            return envName;
        return "java:comp/env/" + envName;
    }

    /**
     * inject to target the value
     * @param targetInstance target to be injected
     * @param value resource value for the injection
     */
    public void inject (Object targetInstance, Object value)
            throws InjectionException {

        AccessibleObject accessible = (AccessibleObject)member;
        try {
            if(!accessible.isAccessible())
                ReflectionUtils.setAccessible(accessible, true);
            switch (memberType) {
                case FIELD:
                    Field field = (Field)member;
                    // A null value rewrites the field's current value, so the field keeps its
                    // default instead of being cleared. For methods, null is passed to the setter
                    // as is.
                    if (value == null)
                        // keep value in the field
                        value = field.get(targetInstance);
                    field.set(targetInstance, value);
                    break;
                case METHOD:
                    Method method = (Method)member;
                    method.invoke(targetInstance, value);
                    break;
            }
        } catch (IllegalArgumentException ex) {
            throw new InjectionException("Injection failed - value is not assignable: "
                    + "expected type = " + targetType + ", value type = "
                    + (value == null ? null : value.getClass()), ex);
        } catch (Exception ex) {
            throw new InjectionException("Injection failed - " + member, ex);
        }
    }

    /**
     * get hash code for this object
     */
    public int hashCode() {
        // The hash uses only the member, while equals also compares envName. This stays
        // consistent: equal objects have equal members.
        Member m = getMember();
        return m.hashCode();
    }

    /**
     * returns true if other object is equals to this object
     * 
     * @param o other object
     * @return true if this object equals to o
     */
    public boolean equals(Object o) {
        if (o instanceof InjectionInfo) {
            InjectionInfo that = (InjectionInfo)o;
            return envName.equals(that.envName) && member.equals(that.member);
        } else {
            return false;
        }
    }

    public String toString() {
        return "InjectionInfo:" + "envName=" + envName + ", member=" + memberType + ":" + member;
    }

}
